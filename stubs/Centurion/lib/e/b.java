// Stand-in for the app's bzip2 input stream (an outside library kept under letter names):
// hands on to commons-compress. The caller has read the "BZ" signature itself, so it is pushed back.
package Centurion.lib.e;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

public class b
{
private final BZip2CompressorInputStream z;

public b(InputStream in) throws IOException
{
 PushbackInputStream p=new PushbackInputStream(in,2);
 p.unread(new byte[]{'B','Z'});
 z=new BZip2CompressorInputStream(p);
}

public int read(byte[] buf,int off,int len) throws IOException { return z.read(buf,off,len); }
public void close() throws IOException { z.close(); }
}
