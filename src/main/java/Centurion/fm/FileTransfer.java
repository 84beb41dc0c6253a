/*
 * Compresses a file into a bzip2 archive and restores one, using the Apache bzip2 streams over
 * whichever of ExternalFiles or FileSystem AppState.storageType selects. pack writes into an
 * output the caller has already opened and reads the source in blocks of at most 8192 bytes,
 * reporting progress before each block. unpack checks the two signature bytes that pack writes,
 * then streams the rest into a newly opened file, calling finishUnpacking on each return.
 */
package Centurion.fm;

import java.io.DataInputStream;
import java.io.InputStream;

import org.apache.tools.bzip2.CBZip2InputStream;
import org.apache.tools.bzip2.CBZip2OutputStream;

public final class FileTransfer
{


/**
 * The caller must open the destination for writing first; pack opens only the source, and it
 * writes the signature straight away.
 */
public final static void pack(String sourceFileName,String destFileName,int blockSize) throws Throwable
{
 // bzip2 stream signature "BZ"
 if (AppState.storageType==1)
  {
   ExternalFiles.output.write(66);
   ExternalFiles.output.write(90);
  }
   else
  {
   FileSystem.output.write(66);
   FileSystem.output.write(90);
  }
CBZip2OutputStream out;
if (AppState.storageType == 1)
   out = new CBZip2OutputStream (ExternalFiles.output,blockSize);
else
   out = new CBZip2OutputStream (FileSystem.output,blockSize); 
try
{ 
int count=0;
boolean opened=false;
int length=0;
if (AppState.storageType == 1)
  {
   opened=ExternalFiles.openRead(sourceFileName);
   length=(int)ExternalFiles.file.fileSize();
  }
 else
  {
   opened=FileSystem.openRead(sourceFileName);   
   length=(int)FileSystem.file.fileSize();   
  }
// An empty or unopenable source counts as a failure and reaches the catch, which closes out and
// rethrows.
if (!opened|(length==0))
  throw new Exception(); 
count=0;
byte buffer[]=null;
if (length>8192)
  {
  buffer=new byte[8192];
  int x=ScreenPainter.remainder(length,8192);
  // Example: a length of 20000 reads two full 8192-byte blocks here and then the remaining x bytes
  // below; a length that is an exact multiple of 8192 skips that last step.
  for (int i=1;i<=length/8192;i++)
   { 
    count=count+buffer.length;
    // A true result from showProgress ends packing early: out is closed and
    // AppState.transferResult becomes -1.
    if  (AppState.showProgress(AppState.labels[112]+" "+AppState.labels[113],destFileName,length,count))
      { 
        AppState.finishPacking();
        out.close();
        AppState.transferResult = -1;
        return;
      }
    if (AppState.storageType == 1)
       new DataInputStream(ExternalFiles.input).readFully(buffer);
     else
       new DataInputStream(FileSystem.input).readFully(buffer);
    writeBytes(out,buffer);
    }
   if (x!=0)
    {
     buffer=new byte[x];
     count=count+buffer.length;
     if  (AppState.showProgress(AppState.labels[112]+" "+AppState.labels[113],destFileName,length,count))
       { 
        AppState.finishPacking();
        out.close();
        AppState.transferResult = -1;
        return;
       }
      if (AppState.storageType == 1)      
        new DataInputStream(ExternalFiles.input).readFully(buffer);
      else
        new DataInputStream(FileSystem.input).readFully(buffer);
     writeBytes(out,buffer);
    }
  }
 else
  {
  buffer=new byte[length];
  count=count+buffer.length;
  if  (AppState.showProgress(AppState.labels[112]+" "+AppState.labels[113],destFileName,length,count))
    { 
     AppState.finishPacking();
     out.close();
    AppState.transferResult = -1;
     return;
    }
  if (AppState.storageType == 1)      
    new DataInputStream(ExternalFiles.input).readFully(buffer);
  else
    new DataInputStream(FileSystem.input).readFully(buffer);
  writeBytes(out,buffer);
  }
 AppState.finishPacking();
 out.close();  
}
catch (Throwable ex)
{
 AppState.finishPacking();
 out.close();
 throw new Throwable();
}
}


private final static void writeBytes(CBZip2OutputStream out,byte buffer[]) throws Throwable
{
for (int i=0;i<buffer.length;i++)
 {
 // Java bytes are signed, so negative values are shifted into 0..255; for example, -1 is written
 // as 255.
 if (buffer[i]>=0)
   out.write(buffer[i]);
   else
   out.write(256+buffer[i]);
 }
}


/**
 * Returns 1 on success, -1 if the destination cannot be opened, and 0 for a bad signature or any
 * other error.
 */
public final static int unpack(InputStream archive,String destFileName)
{ 
try
{
// expect the bzip2 signature "BZ"
int d=archive.read();
if (d!=66)
  throw new Throwable();
d=archive.read();
if (d!=90)
  throw new Throwable();
CBZip2InputStream in = new CBZip2InputStream (archive); 
try
{
 if (AppState.storageType==1)
  ExternalFiles.openWrite(destFileName);
 else 
  FileSystem.openWrite(destFileName);
}
 catch (Throwable ex)
{
 AppState.finishUnpacking();
  return -1;
}
byte buffer[] = new byte[8*1024];
int len = 0;
do
{
 // The first pass writes zero bytes, since len starts at 0 before any read.
 if (AppState.storageType==1)
  ExternalFiles.output.write(buffer,0,len);
else 
  FileSystem.output.write(buffer,0,len);
}
while ((len = in.read(buffer,0,buffer.length)) != -1);
in.close();
}
catch (Throwable ex)
{
 AppState.finishUnpacking();
  return 0;
}
AppState.finishUnpacking();
return 1;
}
 
}
