// Stand-in for the app's bzip2 output stream (an outside library kept under letter names):
// hands on to commons-compress. The caller writes the "BZ" signature itself, so it is dropped here.
package Centurion.lib.e;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

public class a
{
private final BZip2CompressorOutputStream z;

public a(OutputStream out,int blockSize) throws IOException
{
 z=new BZip2CompressorOutputStream(new FilterOutputStream(out)
  {
   int skipped;
   public void write(int b) throws IOException { if (skipped<2) skipped++; else out.write(b); }
  },Math.max(1,Math.min(9,blockSize)));
}

public void write(int b) throws IOException { z.write(b); }
public void close() throws IOException { z.close(); }
}
