package Centurion.fm;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * File access through JSR-75. Paths are given without the "file:///" scheme; a folder path ends
 * with '/'. One file is open for reading (file, input) and one for writing (output) at a time.
 */
public class FileSystem
{

/**
 * Shared by every caller; closeFiles closes and clears all four.
 */
public static FileConnection file;
public static InputStream input;
public static OutputStream output;
static FileConnection target;


public static String apiName()
{
 return "JSR-75 FileConnection";
}


/**
 * The scheme is added here; callers pass bare paths.
 */
static FileConnection open(String path,int mode) throws Exception
{
 return (FileConnection)Connector.open("file:///"+path,mode);
}


/**
 * Opens the source for reading; false when it does not exist.
 */
public static boolean openRead(String path) throws Exception
{
 // On false, file stays open and input stays null; closeFiles still releases it.
 file=open(path,Connector.READ);
 if (!file.exists())
   return false;
 input=file.openInputStream();
 return true;
}


/**
 * Opens the target for writing from its start, creating it or cutting it to nothing first.
 */
public static void openWrite(String path) throws Exception
{
 // Without the truncate, a shorter write would leave the old file's tail in place.
 target=open(path,Connector.READ_WRITE);
 if (target.exists())
   target.truncate(0);
 else
   target.create();
 output=target.openOutputStream();
}


public static void closeFiles()
{
 // Each close has its own try, so one failure does not skip the rest; streams close before their
 // connections.
 try { if (input!=null) input.close(); } catch (Exception ex) {}
 try { if (output!=null) output.close(); } catch (Exception ex) {}
 try { if (file!=null) file.close(); } catch (Exception ex) {}
 try { if (target!=null) target.close(); } catch (Exception ex) {}
 input=null;
 output=null;
 file=null;
 target=null;
}


public static void writeFile(byte[] data,String path) throws Exception
{
 try
 {
  openWrite(path);
  output.write(data);
 }
 finally
 {
  closeFiles();
 }
}


public static byte[] readFile(String path) throws Exception
{
 try
 {
  if (!openRead(path))
    throw new Exception(path);
  byte[] data=new byte[(int)file.fileSize()];
  int n=0,l;
  // Stops when the array is full or the stream ends early; an early end leaves zeros at the tail.
  while (n<data.length && (l=input.read(data,n,data.length-n))>0)
    n+=l;
  return data;
 }
 finally
 {
  closeFiles();
 }
}


public static boolean exists(String path)
{
 return act(path,0,null);
}


/**
 * Creates an empty file, or a folder when the path ends with '/'; false when it cannot.
 */
public static boolean createFile(String path)
{
 return act(path,1,null);
}


/**
 * Deletes a file or an empty folder; false when it cannot.
 */
public static boolean deleteFile(String path)
{
 return act(path,2,null);
}


public static boolean rename(String path,String newName)
{
 return act(path,3,newName);
}


/**
 * Does one thing with the path: 0 tells whether it exists, 1 creates it, 2 deletes it, 3 renames
 * it; false when that cannot be done.
 */
static boolean act(String path,int what,String newName)
{
 FileConnection fc=null;
 try
 {
  // Only the existence test opens read-only.
  fc=open(path,what==0 ? Connector.READ : Connector.READ_WRITE);
  if (what==0)
    return fc.exists();
  // A trailing '/' makes a folder, and only when creating.
  if (what==1 & path.endsWith("/"))
    fc.mkdir();
  else if (what==1)
    fc.create();
  else if (what==2)
    fc.delete();
  else
    fc.rename(newName);
  return true;
 }
 catch (Exception ex)
 {
  return false;
 }
 finally
 {
  // fc is null when open threw; the resulting exception is swallowed.
  try { fc.close(); } catch (Exception ex) {}
 }
}


/**
 * Size of the file at a "file:///" URL, or -1 when it cannot be told.
 */
public static int getFileSize(String url)
{
 FileConnection fc=null;
 try
 {
  fc=(FileConnection)Connector.open(url,Connector.READ);
  return (int)fc.fileSize();
 }
 catch (Exception ex)
 {
  return -1;
 }
 finally
 {
  try { fc.close(); } catch (Exception ex) {}
 }
}


/**
 * Capacity (total) and free space in bytes of the root that holds the path.
 */
public static int[] getSpace(String path)
{
 FileConnection fc=null;
 try
 {
  fc=open(path,Connector.READ);
  // Clamped, so roots over 2 GB report Integer.MAX_VALUE instead of a negative number.
  return new int[]{(int)Math.min(fc.totalSize(),Integer.MAX_VALUE),(int)Math.min(fc.availableSize(),Integer.MAX_VALUE)};
 }
 catch (Exception ex)
 {
  // 0 and 0 when the root cannot be queried.
  return new int[]{0,0};
 }
 finally
 {
  try { fc.close(); } catch (Exception ex) {}
 }
}


/**
 * True when the folder exists and can be written; the root list ("") cannot.
 */
public static boolean canWrite(String dir)
{
 if (dir.length()==0)
   return false;
 FileConnection fc=null;
 try
 {
  fc=open(dir,Connector.READ);
  return fc.exists() && fc.canWrite();
 }
 catch (Exception ex)
 {
  return false;
 }
 finally
 {
  try { fc.close(); } catch (Exception ex) {}
 }
}


/**
 * Names in a folder, folders ending with '/'; for "" the phone's roots.
 */
public static String[] list(String dir) throws Exception
{
 Vector v=new Vector();
 Enumeration en;
 FileConnection fc=null;
 if (dir.length()==0)
   en=FileSystemRegistry.listRoots();
 else
 {
  fc=open(dir,Connector.READ);
  // true includes hidden entries.
  en=fc.list("*",true);
 }
 while (en.hasMoreElements())
   v.addElement(en.nextElement());
 if (fc!=null)
   fc.close();
 String[] names=new String[v.size()];
 v.copyInto(names);
 return names;
}

}
