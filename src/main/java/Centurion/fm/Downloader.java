package Centurion.fm;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class Downloader
{


/**
 * The length of a stream, found by skipping through it; capped near 256 MB, so longer streams are
 * measured short. One skip may stop short of the end, so it is called again until it skips nothing.
 */
static int measure(InputStream is) throws Exception
{
int size=0;
long n;
while ((n=is.skip(268435455-size))>0)
  size+=(int)n;
return size;
}

/**
 * Returns 1 on success, 0 if the file cannot be opened or written, -1 on any other error.
 */
public final static int downloadFile(String url,String filePath)
{
int result=1;
System.gc();
StreamConnection sc=null;
InputStream is=null;
try
{
// Chunks take a tenth of free memory; below 1 KB the download is refused.
int chunkSize=AppState.freeMemory()/10;
if (chunkSize<1024)
  throw new Exception(); 
// first pass only measures the size of the stream
sc=(StreamConnection)Connector.open(url);
is=sc.openInputStream();
int fullSize=measure(is);
is.close();
sc.close();
sc=(StreamConnection)Connector.open(url);
is=sc.openInputStream();
try
{
if (AppState.storageType==1)
 ExternalFiles.openWrite(filePath);
else
 FileSystem.openWrite(filePath);
}
catch (Exception ex)
{
try
{
is.close();
sc.close();
}
catch (Exception ignored)
{} 
 if (AppState.storageType==1)
   ExternalFiles.closeFiles();
 else 
   FileSystem.closeFiles();
 System.gc();
 return 0;
}
// Starts at 1, so the reported size runs one byte high.
int currentSize=1;
byte b[];
int l;
while (true)
{
 b=new byte[chunkSize];
 l=is.read(b);
if (l==-1)
  break;
currentSize=currentSize+l;
// Integer division drops partial kilobytes, so reads under 1024 bytes add nothing.
AppState.trafficKb+=l/1024;
// A true return means cancel; the partial file is closed and result stays 1.
if (AppState.showDownloadProgress(AppState.labels[73]+" "+url,filePath,fullSize,currentSize))
   break;
// A short read is trimmed so only received bytes are written.
if (l<chunkSize)
 {
  byte c[]=new byte[l];
  System.arraycopy(b,0,c,0,l);
  b=c;
 }
try
{
if (AppState.storageType==1)
   ExternalFiles.output.write(b);
else
   FileSystem.output.write(b);
}
catch (Exception ex)
{
 result=0;
 break;
}
}
is.close();
sc.close();
if (AppState.storageType==1)
   ExternalFiles.closeFiles();
else 
   FileSystem.closeFiles();
if (result==1)
	Thread.sleep(1000);
}
catch (Exception ex)
{
 result=-1;
 try
 {
  if (is!=null)
   is.close();
  if (sc!=null)
    sc.close();
 }
 catch (Exception ignored)
 {}
 if (AppState.storageType==1)
   ExternalFiles.closeFiles();
 else 
   FileSystem.closeFiles();
}
System.gc();
return result;
}
  


public final static String loadNewsText() 
{
StreamConnection sc=null;
InputStream is=null;
try
{
String news=new String(new byte[]{104, 116, 116, 112, 58, 47, 47, 106, 97, 114, 46, 119, 97, 112, 101, 114,
        46, 114, 117, 47, 102, 105, 108, 101, 115, 47, 99, 101, 110, 116, 117, 114, 105, 111, 110, 95, 110,
        101, 119, 115, 95});
String newsUrl="";
if (AppState.language==1)
  newsUrl=news+"ru.txt";
else    
  newsUrl=news+"en.txt";
System.out.println(newsUrl);
sc=(StreamConnection)Connector.open(newsUrl);
is=sc.openInputStream();
int fullSize=measure(is);
is.close();
sc.close();
if (fullSize==0)
  throw new Exception();
sc=(StreamConnection)Connector.open(newsUrl);
is=sc.openInputStream();
byte b[]=new byte[fullSize];
// one read may return only what has arrived so far
int l=0,r;
while (l<b.length && (r=is.read(b,l,b.length-l))>0)
  l+=r;
is.close();
sc.close(); 
// Any response under 1 KB is counted as one kilobyte of traffic.
if (l<1024)
 AppState.trafficKb++;
 else
 AppState.trafficKb+=l/1024;
 String newsStr="";
 int c;
 for (int i=0;i<l;i++)
 {
 // single-byte Cyrillic codes above 191 are shifted into the Unicode Cyrillic block
 c=toUnsigned(b[i]);
 // Maps 192..255 to 1040..1103, so 192 becomes 1040.
 if (c>191)
     c=c+848;
 newsStr=newsStr+(char)c;
 }
 return newsStr;
}
catch (Exception ex)
{ 
try
{
 if (is!=null)
   is.close();
 if (sc!=null)
   sc.close();
}
catch (Exception ignored)
{}
try
{
AppState.showError(AppState.labels[4],AppState.labels[99],true,true,false,true);
}
catch (Exception ignored)
{} 
}
return null; 
}


public final static int toUnsigned(byte b)
{
if (b>=0)
    return b;
else
    return 256+b;
}

}
