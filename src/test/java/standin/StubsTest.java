package standin;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.Random;
import org.junit.Test;

/** The bzip2 streams against the system's bzip2, and the HTTP stand-in used as a proxy. */
public class StubsTest
{
static byte[] sample()
{
 byte[] d=new byte[250000]; // more than two 100k blocks
 Random r=new Random(7);
 for (int i=0;i<d.length;i++) d[i]=(byte)(i%3000<1500 ? r.nextInt(256) : i/100);
 return d;
}

static byte[] run(String... cmd) throws Exception
{
 Process p=new ProcessBuilder(cmd).start();
 ByteArrayOutputStream o=new ByteArrayOutputStream();
 byte[] b=new byte[8192];
 for (int n; (n=p.getInputStream().read(b))>0;) o.write(b,0,n);
 assertEquals(0,p.waitFor());
 return o.toByteArray();
}

@Test public void packedBytesUnpackWithSystemBzip2() throws Exception
{
 byte[] d=sample();
 for (int size: new int[]{1,9,4096})
  {
   ByteArrayOutputStream o=new ByteArrayOutputStream();
   o.write(66); o.write(90); // as FileTransfer.sendFile
   Centurion.lib.e.a z=new Centurion.lib.e.a(o,size);
   for (byte x: d) z.write(x&255);
   z.close();
   Path f=Files.createTempFile("st",".bz2");
   Files.write(f,o.toByteArray());
   assertArrayEquals("block size "+size,d,run("bzip2","-dc",f.toString()));
   Files.delete(f);
  }
}

@Test public void systemBzip2FileUnpacks() throws Exception
{
 byte[] d=sample();
 Path f=Files.createTempFile("st",".bin");
 Files.write(f,d);
 InputStream in=new ByteArrayInputStream(run("bzip2","-c",f.toString()));
 Files.delete(f);
 assertEquals('B',in.read()); // as FileTransfer.receiveFile
 assertEquals('Z',in.read());
 Centurion.lib.e.b z=new Centurion.lib.e.b(in);
 ByteArrayOutputStream o=new ByteArrayOutputStream();
 byte[] b=new byte[8192];
 for (int n; (n=z.read(b,0,b.length))!=-1;) o.write(b,0,n);
 z.close();
 assertArrayEquals(d,o.toByteArray());
}

@Test public void httpServesTheFileThatEndsThePath() throws Exception
{
 Path dir=Files.createTempDirectory("st");
 Files.write(dir.resolve("en.txt"),"news text".getBytes("UTF-8"));
 Proxy proxy=new Proxy(Proxy.Type.HTTP,new InetSocketAddress("localhost",Centurion.Phone.serve(dir.toFile())));
 HttpURLConnection c=(HttpURLConnection)new URL("http://some.host.invalid/files/x/news_en.txt").openConnection(proxy);
 assertEquals(200,c.getResponseCode());
 assertEquals(9,c.getContentLength());
 assertEquals("news text",new BufferedReader(new InputStreamReader(c.getInputStream(),"UTF-8")).readLine());
 c=(HttpURLConnection)new URL("http://other.invalid/en.txt/none.txt").openConnection(proxy);
 assertEquals(404,c.getResponseCode());
}
}
