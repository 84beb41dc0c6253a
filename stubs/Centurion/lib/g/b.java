// Stand-in for the app's OBEX library: a PUT operation. Its stream gathers the body and sends it in
// BODY packets that fit the peer's packet size; close() sends the rest as END-OF-BODY with the final bit.
package Centurion.lib.g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class b extends OutputStream
{
f session;
ByteArrayOutputStream body=new ByteArrayOutputStream();

b(f session)
{
 this.session=session;
}

public OutputStream openOutputStream()
{
 return this;
}

public void write(int x) throws IOException
{
 if (body.size()==session.max-6)
   session.body(0x02,0x48,body,0x90);
 body.write(x);
}

public void close() throws IOException
{
 session.body(0x82,0x49,body,0xA0);
}
}
