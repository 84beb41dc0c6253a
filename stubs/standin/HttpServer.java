// Stand-in for the web servers the app downloads from: serves one host folder on the loopback, answering any
// host's URL with the folder's file whose name ends the URL's path (the longest such name). The app's JVM uses it
// as its HTTP proxy.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public class HttpServer
{
public static void main(String[] args) throws IOException
{
 ServerSocket server=new ServerSocket(args.length>0 ? Integer.parseInt(args[0]) : 8080,50,InetAddress.getLoopbackAddress());
 final File dir=new File(args.length>1 ? args[1] : ".");
 while (true)
  {
   final Socket s=server.accept();
   new Thread() { public void run() { serve(s,dir); } }.start();
  }
}

static void serve(Socket s,File dir)
{
 try
  {
   BufferedReader in=new BufferedReader(new InputStreamReader(s.getInputStream(),"ISO-8859-1"));
   String[] request=String.valueOf(in.readLine()).split(" ");
   for (String h=in.readLine(); h!=null&&h.length()>0; h=in.readLine()) {}
   String path=request.length>1 ? request[1].replaceAll("[?#].*","") : "";
   String name="";
   String[] names=dir.list();
   for (int i=0;i<names.length;i++)
     if (path.endsWith(names[i]) && names[i].length()>name.length())
       name=names[i];
   File f=new File(dir,name);
   boolean head=request[0].equals("HEAD"), found=(head|request[0].equals("GET"))&&f.isFile();
   byte[] body=found ? Files.readAllBytes(f.toPath()) : new byte[0];
   OutputStream out=s.getOutputStream();
   out.write(((found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found")+"\r\nContent-Length: "+body.length
     +"\r\nContent-Type: application/octet-stream\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
   if (!head) out.write(body);
   out.flush();
  }
 catch (IOException e) { System.err.println(e); }
 finally { try { s.close(); } catch (IOException e) {} }
}
}
