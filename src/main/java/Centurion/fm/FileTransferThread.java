package Centurion.fm;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class FileTransferThread extends Thread
{

String sourceUrl;
String destUrl;
public boolean done=false,failed=false;
public int totalSize,bytesSent;
private int bufferSize;


/**
 * Buffer size is given in kilobytes, so bSize 4 gives a 4096-byte chunk.
 */
public FileTransferThread(String sUrl,String dUrl,int bSize) 
{
 sourceUrl= "file:///"+sUrl;
 destUrl=dUrl;
 // Starts at 1 rather than 0 so progress computed as bytesSent/totalSize never divides by zero.
 totalSize=1;
 bytesSent=0;
 bufferSize=1024*bSize;
}


public final void run()
{
synchronized (this)   
{
StreamConnection gfsc = null;
InputStream gis = null;
Centurion.lib.g.f gfc = null;
Centurion.lib.g.b gfoc=null;
try
{    

 int fileSize=0; 
 if (AppState.storageType == 1)
     fileSize=ExternalFiles.getFileSize(sourceUrl);
   else
     fileSize=FileSystem.getFileSize(sourceUrl);
 // A size of -1 means the storage layer could not report it, so the stream is opened once just to
 // count bytes.
 if (fileSize==-1)
   {  
    // size unknown: measure it by skipping through the whole stream
    gfsc= (StreamConnection) Connector.open(sourceUrl);
    gis = gfsc.openInputStream(); 
    // Skip is capped near 256 MB; longer files are measured short. One skip may stop short of the
    // end, so it is called again until it skips nothing.
    totalSize=0;
    long n;
    while ((n=gis.skip(268435455-totalSize))>0)
      totalSize+=(int)n;
    gis.close();
    gfsc.close();
   }
   else
    totalSize=fileSize;
    
 gfsc= (StreamConnection) Connector.open(sourceUrl);
 gis = gfsc.openInputStream(); 
 gfc = new Centurion.lib.g.f((StreamConnection) Connector.open(destUrl));
 Centurion.lib.g.a datapack = gfc.a(gfc.a());
 datapack.a(1, sourceUrl.substring(sourceUrl.lastIndexOf('/')+1, sourceUrl.length()));  
 // Attribute 195 carries the length as a Long, so totalSize must be final before the header is
 // built.
 datapack.a(195,new Long((long)totalSize));
 gfoc = gfc.c(datapack);
 byte data[]=null;
if (totalSize<=bufferSize)
  {
   data=new byte[totalSize];
   new DataInputStream(gis).readFully(data);
   gfoc.openOutputStream().write(data);
   bytesSent=totalSize;
  }
   else
 {
  data=new byte[bufferSize];
  // For 2500 bytes with a 1024 buffer: two full chunks, then a 452-byte tail.
  int x=ScreenPainter.remainder(totalSize,bufferSize);
  for (int count=0;count<totalSize/bufferSize;count++)
   {
    new DataInputStream(gis).readFully(data);
    gfoc.openOutputStream().write(data);
    bytesSent=bytesSent+bufferSize;
   }
  if (x!=0)
   {
    data=new byte[x];
    new DataInputStream(gis).readFully(data);
    gfoc.openOutputStream().write(data);
    bytesSent=bytesSent+x;
   }
 }
}
catch (Throwable ex)
{
 failed=true;
}
// Runs after both success and failure; a handle that was never opened is null and skipped.
try 
{
 if (gfoc!=null)
   gfoc.close();
 if (gfc!=null)
 {
  gfc.b(null);
  gfc.close();
 }
 if (gis!=null)
   gis.close();
 if (gfsc!=null)
   gfsc.close();
} 
catch (Exception ex33) 
{}
sourceUrl=null;
destUrl=null;
totalSize=0;
bytesSent=0;
// done is set only when no step failed, so callers can poll done and failed.
if (!failed)
    done=true; 
}
}


}
