/*
 * Decodes a BMP from a stream into an opaque Image. read buffers every byte, checks the header and
 * turns each pixel into 0xFFRRGGBB, writing the top row first. getImage then returns the result,
 * and close drops both the bytes and the image.
 */
package Centurion.lib.bmp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

/**
 * Uncompressed Windows BMP (BITMAPINFOHEADER or later): 1, 4 and 8 bits with a palette, 24 and
 * 32 bits; rows bottom-up or top-down (negative height).
 */
public final class ImageDecoder
{

private Image image;
private byte[] data;


/**
 * Reads an n-byte little-endian value at offset at. With n=4 the top byte lands in the sign bit,
 * so a top-down height comes out negative.
 */
private int word(int at,int n)
{
 int v=0;
 for (int i=n-1;i>=0;i--)
   v=v<<8|data[at+i]&255;
 return v;
}


public void read(InputStream in) throws Exception
{
 ByteArrayOutputStream out=new ByteArrayOutputStream();
 byte[] buf=new byte[4096];
 for (int n;(n=in.read(buf))>0;)
   out.write(buf,0,n);
 data=out.toByteArray();
 int w=word(18,4),h=word(22,4),bits=word(28,2),start=word(10,4),palette=14+word(14,4);
 if (data[0]!='B' | data[1]!='M' | word(30,4)!=0 | w<=0 | h==0
   | " 1 4 8 24 32 ".indexOf(" "+bits+" ")<0)
   throw new Exception("BMP");
 int rows=Math.abs(h),stride=(w*bits+31)/32*4;
 int[] p=new int[w*rows];
 for (int y=0;y<rows;y++)
 {
  int row=start+(h>0 ? rows-1-y : y)*stride;
  for (int x=0;x<w;x++)
  {
   int at=row+x*bits/8;
   // Example with 4 bits and x=3: the pixel is in byte row+1 and the shift is 8-4-4=0, so the low
   // nibble picks the palette entry.
   if (bits<=8)
     at=palette+4*((data[at]&255)>>(8-bits-x*bits%8)&(1<<bits)-1);
   p[y*w+x]=0xFF000000|word(at,3);
  }
 }
 image=Image.createRGBImage(p,w,rows,false);
}


public Image getImage()
{
 return image;
}


public void close()
{
 image=null;
 data=null;
}
}
