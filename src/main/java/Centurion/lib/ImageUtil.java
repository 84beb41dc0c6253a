package Centurion.lib;

import javax.microedition.lcdui.Image;

/**
 * Image operations on ARGB pixels; each returns a new image.
 */
public final class ImageUtil
{

/**
 * Reads the whole image as row-major ARGB with scanlength w, so pixel (x,y) is at y*w+x.
 */
static int[] pixels(Image image)
{
 int w=image.getWidth(),h=image.getHeight();
 int[] p=new int[w*h];
 image.getRGB(p,0,w,0,0,w,h);
 return p;
}


/**
 * Nearest-neighbour scaling; IllegalArgumentException when a size is not positive.
 */
public static Image scale(Image image,int width,int height)
{
 if (width<=0 | height<=0)
   throw new IllegalArgumentException();
 int w=image.getWidth(),h=image.getHeight();
 int[] src=pixels(image),dst=new int[width*height];
 // Integer division keeps source indices in 0..h-1 and 0..w-1. With w=10 and width=4, x=3 reads
 // column 30/4=7.
 for (int y=0;y<height;y++)
   for (int x=0;x<width;x++)
     dst[y*width+x]=src[y*h/height*w+x*w/width];
 return Image.createRGBImage(dst,width,height,true);
}


/**
 * Rotation clockwise by the given degrees into the bounding box of the turned image; the
 * uncovered corners are transparent white.
 */
public static Image rotate(Image image,int degrees)
{
 double a=Math.toRadians(degrees);
 // 16.16 fixed point, exact for the right angles
 int c=(int)Math.floor(Math.cos(a)*65536+0.5),s=(int)Math.floor(Math.sin(a)*65536+0.5);
 int w=image.getWidth(),h=image.getHeight();
 // Rounds the turned box up to whole pixels. At 90 degrees c=0 and s=65536, so nw=h and nh=w.
 int nw=(w*Math.abs(c)+h*Math.abs(s)+65535)>>16,nh=(w*Math.abs(s)+h*Math.abs(c)+65535)>>16;
 int[] src=pixels(image),dst=new int[nw*nh];
 for (int y=0;y<nh;y++)
   for (int x=0;x<nw;x++)
   {
    // pixel centres relative to the image centres, in half pixels
    int dx=2*x+1-nw,dy=2*y+1-nh;
    // The shift of 17 undoes the 16.16 scale and the half pixels, and w*65536 adds w/2 to reach
    // the source centre. At 0 degrees this gives sx=(65536*(2x+1))>>17=x.
    int sx=(c*dx+s*dy+w*65536)>>17,sy=(c*dy-s*dx+h*65536)>>17;
    // Alpha 0, so corners outside the source are transparent.
    dst[y*nw+x]=sx>=0 & sx<w & sy>=0 & sy<h ? src[sy*w+sx] : 0xFFFFFF;
   }
 return Image.createRGBImage(dst,nw,nh,true);
}


/**
 * The region must lie inside the image.
 */
public static Image crop(Image image,int x,int y,int width,int height)
{
 int[] p=new int[width*height];
 image.getRGB(p,0,width,x,y,width,height);
 return Image.createRGBImage(p,width,height,true);
}


/**
 * Every pixel of colour r,g,b gets newR,newG,newB; its alpha is kept.
 */
public static Image recolor(Image image,int r,int g,int b,int newR,int newG,int newB)
{
 int[] p=pixels(image);
 // Components are taken as 0..255. A larger value spills into the neighbouring byte.
 int from=r<<16|g<<8|b,to=newR<<16|newG<<8|newB;
 for (int i=0;i<p.length;i++)
   if ((p[i]&0xFFFFFF)==from)
     p[i]=p[i]&0xFF000000|to;
 return Image.createRGBImage(p,image.getWidth(),image.getHeight(),true);
}
}
