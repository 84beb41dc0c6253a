// Stand-in for the app's OBEX library: an OBEX client session (CONNECT, PUT, DISCONNECT) over a
// StreamConnection; a response other than the expected 0x90 continue / 0xA0 success is an IOException.
package Centurion.lib.g;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import javax.microedition.io.StreamConnection;

public class f
{
StreamConnection conn;
DataInputStream in;
OutputStream out;
/** The peer's maximum packet length; the OBEX minimum until CONNECT tells it. */
int max=255;

public f(StreamConnection connection) throws IOException
{
 conn=connection;
 in=conn.openDataInputStream();
 out=conn.openOutputStream();
}

public a a()
{
 return new a();
}

/** CONNECT: OBEX 1.0, no flags, our maximum packet length 0xFFFF; keeps the peer's. */
public a a(a headers) throws IOException
{
 a p=new a();
 p.put(0x1000FFFF,4);
 headers.d.writeTo(p.d);
 byte[] r=send(0x80,p.d,0xA0);
 max=(r[2]&0xFF)<<8|r[3]&0xFF;
 return new a();
}

/** PUT: the headers go in a first packet, the body through the returned operation. */
public b c(a headers) throws IOException
{
 send(0x02,headers.d,0x90);
 return new b(this);
}

public a b(a headers) throws IOException
{
 send(0x81,headers==null ? new ByteArrayOutputStream() : headers.d,0xA0);
 return new a();
}

public void close() throws IOException
{
 in.close();
 out.close();
 conn.close();
}

/** Sends the bytes gathered in data as one BODY or END-OF-BODY header, then empties data. */
void body(int opcode,int id,ByteArrayOutputStream data,int ok) throws IOException
{
 a p=new a();
 p.d.write(id);
 p.put(data.size()+3,2);
 data.writeTo(p.d);
 data.reset();
 send(opcode,p.d,ok);
}

/** One request packet and its response; returns the response after its code and length. */
byte[] send(int opcode,ByteArrayOutputStream payload,int ok) throws IOException
{
 a p=new a();
 p.d.write(opcode);
 p.put(payload.size()+3,2);
 payload.writeTo(p.d);
 out.write(p.d.toByteArray());
 out.flush();
 int code=in.read();
 byte[] r=new byte[in.readUnsignedShort()-3];
 in.readFully(r);
 if (code!=ok)
   throw new IOException("OBEX response 0x"+Integer.toHexString(code));
 return r;
}
}
