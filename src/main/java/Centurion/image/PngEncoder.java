/*
 * Turns an image into a PNG byte array: every row is packed as filter byte 0 followed by RGB or
 * RGBA samples. That data is wrapped in a zlib stream, and then written as IHDR, IDAT and IEND
 * chunks, each with its CRC.
 */
package Centurion.image;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Image;

/**
 * PNG writer: 8-bit truecolour (RGBA when encodeAlpha), no row filter, the zlib stream made of
 * stored deflate blocks, so the filter and compression arguments are not used.
 */
final class PngEncoder
{

private Image image;
private boolean alpha;
private static int[] crcTable;


PngEncoder(Image image,boolean encodeAlpha,int filter,int compression)
{
 this.image=image;
 alpha=encodeAlpha;
}


byte[] encode() throws Exception
{
 // Each row is one filter byte plus its samples, so a 10-pixel RGBA row takes 41 bytes.
 int w=image.getWidth(),h=image.getHeight(),bpp=alpha ? 4 : 3,line=1+w*bpp,size=line*h;
 byte[] raw=new byte[size];
 int[] px=new int[w];
 for (int y=0,p=0;y<h;y++)
 {
  image.getRGB(px,0,w,0,y,w,1);
  p++;
  for (int x=0;x<w;x++)
  {
   raw[p++]=(byte)(px[x]>>16);
   raw[p++]=(byte)(px[x]>>8);
   raw[p++]=(byte)px[x];
   if (alpha)
     raw[p++]=(byte)(px[x]>>24);
  }
 }
 // zlib: header, stored blocks of at most 65535 bytes, Adler-32
 ByteArrayOutputStream z=new ByteArrayOutputStream();
 DataOutputStream zd=new DataOutputStream(z);
 // 0x78 means deflate with a 32K window. A flag byte of 0x01 makes 0x7801 = 30721 = 31*991, which
 // the zlib header check requires.
 zd.writeShort(0x7801);
 int a=1,b=0;
 for (int at=0;at<size;)
 {
  int n=Math.min(65535,size-at);
  // A stored block header byte: BFINAL is set only on the last block, and BTYPE is 00.
  zd.writeByte(at+n==size ? 1 : 0);
  // LEN and its complement, least significant byte first
  zd.writeByte(n);
  zd.writeByte(n>>8);
  zd.writeByte(~n);
  zd.writeByte(~n>>8);
  zd.write(raw,at,n);
  for (int end=at+n;at<end;at++)
  {
   a=(a+(raw[at]&255))%65521;
   b=(b+a)%65521;
  }
 }
 zd.writeInt(b<<16|a);
 ByteArrayOutputStream out=new ByteArrayOutputStream();
 DataOutputStream d=new DataOutputStream(out);
 d.writeInt(0x89504E47);
 d.writeInt(0x0D0A1A0A);
 ByteArrayOutputStream ihdr=new ByteArrayOutputStream();
 DataOutputStream hd=new DataOutputStream(ihdr);
 hd.writeInt(w);
 hd.writeInt(h);
 // Bit depth 8, then colour type 6 (RGBA) or 2 (RGB).
 hd.writeShort(alpha ? 0x0806 : 0x0802);
 hd.writeByte(0);
 hd.writeShort(0);
 chunk(d,"IHDR",ihdr.toByteArray());
 raw=null;
 chunk(d,"IDAT",z.toByteArray());
 chunk(d,"IEND",new byte[0]);
 return out.toByteArray();
}


private static void chunk(DataOutputStream d,String type,byte[] data) throws Exception
{
 byte[] t=type.getBytes();
 d.writeInt(data.length);
 d.write(t);
 d.write(data);
 // The CRC-32 table is built once, on first use, from the reflected polynomial.
 if (crcTable==null)
 {
  crcTable=new int[256];
  for (int n=0;n<256;n++)
  {
   int c=n;
   for (int k=0;k<8;k++)
     c=(c&1)!=0 ? 0xEDB88320^c>>>1 : c>>>1;
   crcTable[n]=c;
  }
 }
 int c=-1;
 // The CRC covers the type and the data but not the length, and it starts from all ones.
 for (int i=0;i<4+data.length;i++)
   c=crcTable[(c^(i<4 ? t[i] : data[i-4]))&255]^c>>>8;
 d.writeInt(~c);
}
}
