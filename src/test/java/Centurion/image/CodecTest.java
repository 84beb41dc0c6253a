/*
 * Checks the image codecs with round trips and with files built byte by byte. image() makes
 * repeatable pictures to encode and decode again, while bmpFile, lzw and frame assemble BMP and
 * GIF input so each expected pixel can be traced by hand. rgb flattens any Image to row-major ARGB
 * ints for exact comparison, and the emulator is started once first so the MIDP Image class works.
 */
package Centurion.image;

import static org.junit.Assert.*;

import Centurion.Phone;
import Centurion.fm.AppState2;
import Centurion.lib.ImageUtil;
import Centurion.lib.bmp.ImageDecoder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The image codecs (BMP in and out, GIF in, PNG out) and the image operations, on the
 * emulator's Image.
 */
public class CodecTest
{

@BeforeClass
public static void phone() throws Exception
{
 Phone.start("memory");
}

static int[] rgb(Image im)
{
 int w=im.getWidth(),h=im.getHeight();
 int[] p=new int[w*h];
 im.getRGB(p,0,w,0,0,w,h);
 return p;
}

/**
 * Builds an opaque picture from a multiplicative hash of index times seed, masked to 24 bits, so a
 * seed always gives the same pixels and pixel 0 is black.
 */
static Image image(int w,int h,int seed)
{
 int[] p=new int[w*h];
 for (int i=0;i<p.length;i++)
   p[i]=0xFF000000|(int)(i*seed*2654435761L>>>7)&0xFFFFFF;
 return Image.createRGBImage(p,w,h,false);
}

static Image bmp(byte[] file) throws Exception
{
 ImageDecoder d=new ImageDecoder();
 d.read(new ByteArrayInputStream(file));
 return d.getImage();
}

/**
 * Rounds a channel to the nearest of top+1 even levels and back: v=100 with top=5 gives
 * (500+127)/255=2, then 2*255/5=102, while top=6 gives 85.
 */
static int nearest(int v,int top)
{
 return (v*top+127)/255*255/top;
}

@Test
public void bmpRoundTrips() throws Exception
{
 Image im=image(7,5,3);
 int[] src=rgb(im);
 byte[] f=AppState2.encodeImage(im,24,false);
 assertEquals(54+24*5,f.length);
 assertArrayEquals(src,rgb(bmp(f)));
 int[] got=rgb(bmp(AppState2.encodeImage(im,8,false)));
 for (int i=0;i<src.length;i++)
 {
  int p=src[i];
  // The undithered 8-bit file is expected to hold the nearest of 6 red, 7 green and 6 blue levels,
  // so the flat grey 100 below becomes 102, 85, 102, which is 0xFF665566.
  assertEquals(0xFF000000|nearest(p>>16&255,5)<<16|nearest(p>>8&255,6)<<8|nearest(p&255,5),got[i]);
 }
 // a flat grey between two levels: nearest colour is off by 15 in green, dithering keeps the mean
 int[] grey=new int[32*32];
 java.util.Arrays.fill(grey,0xFF646464);
 Image flat=Image.createRGBImage(grey,32,32,false);
 assertEquals(0xFF665566,rgb(bmp(AppState2.encodeImage(flat,8,false)))[100]);
 long sum=0;
 for (int p : rgb(bmp(AppState2.encodeImage(flat,8,true))))
   sum+=p>>8&255;
 assertEquals(100,sum/1024.0,2);
}

/** A BMP file with a BITMAPINFOHEADER; rows as given (in file order). */
static byte[] bmpFile(int w,int h,int bits,int[] palette,int[] rows)
{
 ByteArrayOutputStream o=new ByteArrayOutputStream();
 int start=54+palette.length*4;
 // The size field is four 0xFF bytes, and the pixel offset keeps only its low byte, so start must
 // stay below 256; a negative height writes its sign bytes and marks a top-down bitmap.
 int[] head={'B','M',-1,-1,-1,-1,0,0,0,0,start,0,0,0,40,0,0,0,w,w>>8,0,0,h,h>>8,h>>16,h>>24,1,0,bits,0};
 for (int b : head)
   o.write(b);
 for (int i=30;i<54;i++)
   o.write(0);
 for (int c : palette)
   for (int k=0;k<4;k++)
     o.write(c>>8*k);
 for (int b : rows)
   o.write(b);
 return o.toByteArray();
}

@Test
public void bmpDecodesLayouts() throws Exception
{
 // 3x2 top-down 24-bit: rows of 9 bytes padded to 12
 Image td=bmp(bmpFile(3,-2,24,new int[0],new int[]{0,0,255, 0,255,0, 255,0,0, 9,9,9,
  1,2,3, 4,5,6, 7,8,9, 9,9,9}));
 assertArrayEquals(new int[]{0xFFFF0000,0xFF00FF00,0xFF0000FF,0xFF030201,0xFF060504,0xFF090807},rgb(td));
 // 3x2 bottom-up 4-bit palette: rows of 2 bytes padded to 4
 int[] pal={0x000000,0xFFFFFF,0x123456};
 // Rows come bottom first and high nibble first: 0x21,0x00 gives indices 2,1,0 for the bottom row,
 // 0x12,0x20 gives 1,2,2 for the top, and 7,7 pad each row.
 Image p4=bmp(bmpFile(3,2,4,pal,new int[]{0x21,0x00,7,7, 0x12,0x20,7,7}));
 assertArrayEquals(new int[]{0xFFFFFFFF,0xFF123456,0xFF123456,0xFF123456,0xFFFFFFFF,0xFF000000},rgb(p4));
 Image bad=null;
 try
 {
  bad=bmp("GIF89a not a bitmap at all, just some text to read".getBytes());
 }
 catch (Exception ex)
 {}
 assertNull(bad);
}

/** LZW data of min code size 2 that clears the table every two codes, so codes stay 3 bits. */
static void lzw(ByteArrayOutputStream o,int[] px)
{
 // Minimum code size 2 makes 4 the clear code, 5 the end code and 6 the first entry; clearing
 // before every pixel pair adds at most entry 6, so pixel values must be indices 0 to 3.
 o.write(2);
 int bits=0,n=0;
 long acc=0;
 int[] codes=new int[px.length*3/2+3];
 int c=0;
 for (int i=0;i<px.length;i++)
 {
  if (i%2==0)
    codes[c++]=4;
  codes[c++]=px[i];
 }
 codes[c++]=5;
 ByteArrayOutputStream d=new ByteArrayOutputStream();
 for (int i=0;i<c;i++)
 {
  acc|=(long)codes[i]<<bits;
  for (bits+=3;bits>=8;bits-=8,acc>>>=8)
    d.write((int)acc);
 }
 if (bits>0)
   d.write((int)acc);
 // The length is one byte, so the data must fit one sub-block of 255 bytes, which is at most 680
 // codes.
 o.write(d.size());
 o.write(d.toByteArray(),0,d.size());
 o.write(0);
}

static void frame(ByteArrayOutputStream o,int delay,int flags,int trans,int x,int y,int w,int h,
 int[] lct,int[] px)
{
 // Positions, sizes and the delay (in hundredths of a second) are written as a low byte and a zero
 // byte, so they must stay below 256; flag 0x80 with size field 0 means a local table of exactly
 // two colours.
 int[] b={0x21,0xF9,4,flags,delay,0,trans,0,0x2C,x,0,y,0,w,0,h,0,lct==null ? 0 : 0x80};
 for (int v : b)
   o.write(v);
 for (int i=0;lct!=null && i<lct.length;i++)
   for (int k=16;k>=0;k-=8)
     o.write(lct[i]>>k);
 lzw(o,px);
}

@Test
public void gifAnimationIsComposed() throws Exception
{
 ByteArrayOutputStream o=new ByteArrayOutputStream();
 o.write("GIF89a".getBytes(),0,6);
 int[] head={3,0,2,0,0x81,0,0, 255,0,0, 0,255,0, 0,0,255, 255,255,255};
 for (int v : head)
   o.write(v);
 // 1: the whole screen, kept (disposal 1); 2: at 1,1 with index 3 transparent, then cleared
 // (disposal 2); 3: one pixel with a local table
 frame(o,5,1<<2,0,0,0,3,2,null,new int[]{0,1,2,3,0,1});
 frame(o,0,2<<2|1,3,1,1,2,1,null,new int[]{3,2});
 frame(o,20,0,0,0,0,1,1,new int[]{0,0xFFFF00},new int[]{1});
 o.write(0x3B);
 GifDecoder g=new GifDecoder();
 g.read(new ByteArrayInputStream(o.toByteArray()));
 assertEquals(3,g.getFrameCount());
 int R=0xFFFF0000,G=0xFF00FF00,B=0xFF0000FF,W=0xFFFFFFFF;
 assertArrayEquals(new int[]{R,G,B,W,R,G},rgb(g.getFrame(0)));
 // Frame 2's transparent index 3 keeps red at (1,1), and its index 2 puts blue at (2,1).
 assertArrayEquals(new int[]{R,G,B,W,R,B},rgb(g.getFrame(1)));
 int[] last=rgb(g.getFrame(2));
 assertArrayEquals(new int[]{0xFFFFFF00,G,B,W},new int[]{last[0],last[1],last[2],last[3]});
 // Frame 2's disposal 2 cleared its 2x1 area to transparent before frame 3 drew yellow at (0,0).
 assertEquals(0,last[4]>>>24);
 assertEquals(0,last[5]>>>24);
 // Delays are hundredths times ten, and frame 2's zero delay is expected to read as 100.
 assertEquals(50,g.getDelay(0));
 assertEquals(100,g.getDelay(1));
 assertEquals(200,g.getDelay(2));
 assertNull(g.getFrame(3));
 assertNull(g.getFrame(-1));

 // real LZW (full tables, code growth, interlacing) from the JDK's writer
 BufferedImage bi=new BufferedImage(90,70,BufferedImage.TYPE_BYTE_INDEXED);
 for (int y=0;y<70;y++)
   for (int x=0;x<90;x++)
     bi.setRGB(x,y,x<30 ? 0xFF336699 : 0xFF000000|(int)(x*y*2654435761L>>>11)&0xE0E0C0);
 ByteArrayOutputStream j=new ByteArrayOutputStream();
 javax.imageio.ImageIO.write(bi,"gif",j);
 g=new GifDecoder();
 g.read(new ByteArrayInputStream(j.toByteArray()));
 // Read back from bi, so it holds the palette colours actually stored, not those passed to setRGB.
 int[] want=bi.getRGB(0,0,90,70,null,0,90);
 assertArrayEquals(want,rgb(g.getFrame(0)));
}

@Test
public void pngRoundTrips() throws Exception
{
 // more than 65535 bytes of rows: several stored blocks
 Image im=image(200,120,5);
 // 120 rows of 1 filter byte plus at least 600 pixel bytes make 72,120 bytes or more.
 byte[] png=new PngEncoder(im,false,100,9).encode();
 assertArrayEquals(rgb(im),rgb(Image.createImage(png,0,png.length)));
}

@Test
public void imageOperations() throws Exception
{
 Image im=image(3,2,7);
 int[] p=rgb(im);
 try
 {
  ImageUtil.scale(im,0,5);
  fail();
 }
 catch (IllegalArgumentException ex)
 {}
 int[] s=rgb(ImageUtil.scale(im,6,2));
 assertEquals(p[2],s[5]);
 assertEquals(p[3],s[7]);
 Image r=ImageUtil.rotate(im,90);
 assertEquals(2,r.getWidth());
 assertEquals(3,r.getHeight());
 // clockwise: the bottom-left pixel comes to the top-left
 assertArrayEquals(new int[]{p[3],p[0],p[4],p[1],p[5],p[2]},rgb(r));
 assertArrayEquals(new int[]{p[5],p[4],p[3],p[2],p[1],p[0]},rgb(ImageUtil.rotate(im,180)));
 Image big=image(40,20,1),t=ImageUtil.rotate(big,30);
 // A 30-degree turn of 40x20 needs a 44.6 by 37.3 box (40cos30+20sin30 by 40sin30+20cos30),
 // rounded up; its corner falls outside the turned picture, so it is transparent.
 assertEquals(45,t.getWidth());
 assertEquals(38,t.getHeight());
 assertEquals(0,rgb(t)[0]>>>24);
 assertArrayEquals(new int[]{p[1],p[4]},rgb(ImageUtil.crop(im,1,0,1,2)));
 Image glyph=Image.createRGBImage(new int[]{0x80000000,0xFF000000,0x00000000,0xFF123456},4,1,true);
 assertArrayEquals(new int[]{0x800000FF,0xFF0000FF,0x000000FF,0xFF123456},
  rgb(ImageUtil.recolor(glyph,0,0,0,0,0,255)));
}
}
