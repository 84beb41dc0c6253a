package Centurion.fm;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.obex.HeaderSet;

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
 // Starts at 1 rather than 0 until run() measures the source.
 totalSize=1;
 bytesSent=0;
 bufferSize=1024*bSize;
}


public final void run()
{
synchronized (this)   
{
StreamConnection source = null;
DataInputStream in = null;
Centurion.lib.g.f session = null;
Centurion.lib.g.b put=null;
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
    source= (StreamConnection) Connector.open(sourceUrl);
    in = source.openDataInputStream(); 
    totalSize=Downloader.measure(in);
    in.close();
    source.close();
   }
   else
    totalSize=fileSize;
    
 source= (StreamConnection) Connector.open(sourceUrl);
 in = source.openDataInputStream(); 
 session = new Centurion.lib.g.f((StreamConnection) Connector.open(destUrl));
 Centurion.lib.g.a headers = session.a(session.a());
 headers.a(HeaderSet.NAME, sourceUrl.substring(sourceUrl.lastIndexOf('/')+1, sourceUrl.length()));  
 // The LENGTH header carries the length as a Long, so totalSize must be final before the header is
 // built.
 headers.a(HeaderSet.LENGTH,new Long(totalSize));
 put = session.c(headers);
 byte data[]=null;
if (totalSize<=bufferSize)
  {
   data=new byte[totalSize];
   in.readFully(data);
   put.openOutputStream().write(data);
   bytesSent=totalSize;
  }
   else
 {
  data=new byte[bufferSize];
  // For 2500 bytes with a 1024 buffer: two full chunks, then a 452-byte tail.
  int x=ScreenPainter.remainder(totalSize,bufferSize);
  for (int count=0;count<totalSize/bufferSize;count++)
   {
    in.readFully(data);
    put.openOutputStream().write(data);
    bytesSent=bytesSent+bufferSize;
   }
  if (x!=0)
   {
    data=new byte[x];
    in.readFully(data);
    put.openOutputStream().write(data);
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
 if (put!=null)
   put.close();
 if (session!=null)
 {
  session.b(null);
  session.close();
 }
 if (in!=null)
   in.close();
 if (source!=null)
   source.close();
} 
catch (Exception ex) 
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
