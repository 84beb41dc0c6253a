// Stand-in for the app's OBEX library (kept under letter names): a header set, held already encoded
// as OBEX headers in the order they were added.
package Centurion.lib.g;

import java.io.ByteArrayOutputStream;

public class a
{
ByteArrayOutputStream d=new ByteArrayOutputStream();

/** Ids of the 0xC0 kind (LENGTH) take a 4-byte number; the others (NAME) a null-terminated unicode string. */
public void a(int id,Object value)
{
 d.write(id);
 if ((id&0xC0)==0xC0)
   put(((Number)value).longValue(),4);
 else
 {
  String s=(String)value;
  put(2*s.length()+5,2);
  for (int i=0;i<s.length();i++)
    put(s.charAt(i),2);
  put(0,2);
 }
}

void put(long v,int bytes)
{
 while (bytes-->0)
   d.write((int)(v>>>(8*bytes)));
}
}
