/*
 * Reads the whole stream into a byte array and walks its blocks with a shared cursor, pos. Graphic
 * control extensions set the delay, transparent index and disposal for the next image. Each image
 * descriptor first undoes the previous frame's disposal, then LZW-decodes its indices and paints
 * them onto one persistent screen buffer. A full-screen snapshot of that buffer is stored per
 * frame, with its delay in a parallel vector. read must run before the frame getters.
 */
package Centurion.image;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * GIF87a/89a decoder. Every frame is composed on the logical screen the way browsers show
 * animations: frame offsets, transparency, disposal (2 clears to transparent, 3 restores).
 */
final class GifDecoder
{

private Vector frames=new Vector(),delays=new Vector();
private byte[] data;
private int pos;


private int u8()
{
 return data[pos++]&255;
}


private int u16()
{
 return u8()|u8()<<8;
}


private int[] colors(int packed,int[] table)
{
 if ((packed&0x80)==0)
   return table;
 int[] t=new int[256];
 // The table holds 2<<(packed&7) entries: a value of 7 gives 256, so the 256-slot array never
 // overflows.
 for (int i=0;i<2<<(packed&7);i++)
   t[i]=0xFF000000|u8()<<16|u8()<<8|u8();
 return t;
}


/**
 * The data of a run of sub-blocks, up to the terminator.
 */
private byte[] blocks()
{
 ByteArrayOutputStream out=new ByteArrayOutputStream();
 for (int n;(n=u8())>0;pos+=n)
   out.write(data,pos,n);
 return out.toByteArray();
}


/**
 * 0 when read to the trailer, 1 on a format error (the frames decoded so far are kept).
 */
int read(InputStream in)
{
 try
 {
  ByteArrayOutputStream out=new ByteArrayOutputStream();
  byte[] buf=new byte[4096];
  for (int n;(n=in.read(buf))>0;)
    out.write(buf,0,n);
  data=out.toByteArray();
  if (!new String(data,0,3).equals("GIF"))
    return 1;
  pos=6;
  int sw=u16(),sh=u16(),packed=u8();
  // Skips the background colour index and the pixel aspect ratio.
  pos+=2;
  int[] global=colors(packed,new int[256]),screen=new int[sw*sh],saved=null;
  int dispose=0,delay=0,transparent=-1,lastDispose=0,lx=0,ly=0,lw=0,lh=0;
  for (int block;(block=u8())!=0x3B;)
    if (block==0x21)
    {
     if (u8()==0xF9)
     {
      // Skips the block size byte, which is always 4 for this extension.
      pos++;
      packed=u8();
      delay=u16();
      transparent=u8();
      // Bit 0 of the packed field says whether the transparent index is used at all.
      if ((packed&1)==0)
        transparent=-1;
      dispose=packed>>2&7;
     }
     blocks();
    }
    else if (block==0x2C)
    {
     // the previous frame's disposal
     for (int y=ly;y<ly+lh & lastDispose==2;y++)
       for (int x=lx;x<lx+lw;x++)
         if (x<sw & y<sh)
           screen[y*sw+x]=0;
     if (lastDispose==3 & saved!=null)
       System.arraycopy(saved,0,screen,0,screen.length);
     // Disposal 3 needs the screen as it was before this frame is drawn, so the snapshot is taken
     // here.
     saved=dispose==3 ? screen.clone() : null;
     lx=u16();
     ly=u16();
     lw=u16();
     lh=u16();
     packed=u8();
     int[] table=colors(packed,global);
     int min=u8();
     byte[] pixels=lzw(blocks(),min,lw*lh);
     // interlaced rows come in passes: every 8th from 0, every 8th from 4, every 4th from 2,
     // every 2nd from 1
     for (int i=0,y=0,pass=0,step=(packed&0x40)!=0 ? 8 : 1;i<lh;i++)
     {
      for (int x=0;x<lw;x++)
      {
       int c=pixels[i*lw+x]&255;
       if (c!=transparent & lx+x<sw & ly+y<sh)
         screen[(ly+y)*sw+lx+x]=table[c];
      }
      // When y runs past the frame, the next pass starts at 8>>pass with twice that as its step: 4
      // and 8, then 2 and 4, then 1 and 2. The loop repeats for frames too short to hold a pass.
      for (y+=step;y>=lh & pass<3 & step>1;step=y*2)
        y=8>>++pass;
     }
     frames.addElement(Image.createRGBImage(screen,sw,sh,true));
     // GIF delays are in hundredths of a second, so 5 becomes 50 ms; values under 2 become 100 ms.
     delays.addElement(new Integer(delay<2 ? 100 : delay*10));
     lastDispose=dispose;
     dispose=delay=0;
     transparent=-1;
    }
    else
      return 1;
  return 0;
 }
 catch (Exception ex)
 {
  return 1;
 }
 finally
 {
  data=null;
 }
}


/**
 * LZW-decoded colour indices of one frame; missing ones stay 0.
 */
private static byte[] lzw(byte[] in,int min,int count)
{
 byte[] out=new byte[count],suffix=new byte[4096],stack=new byte[4097];
 short[] prefix=new short[4096];
 // With min 8, clear is 256, end is 257, the first free code is 258, and codes start at 9 bits.
 int clear=1<<min,size=min+1,next=clear+2,old=-1,first=0,bits=0,buffer=0,at=0,n=0;
 for (int i=0;i<clear;i++)
   suffix[i]=(byte)i;
 while (n<count)
 {
  // Bits are taken least significant first; if the input runs out, the indices read so far are
  // returned.
  for (;bits<size;bits+=8)
  {
   if (at>=in.length)
     return out;
   buffer|=(in[at++]&255)<<bits;
  }
  int code=buffer&(1<<size)-1,current=code,sp=0;
  buffer>>>=size;
  bits-=size;
  if (code==clear)
  {
   size=min+1;
   next=clear+2;
   old=-1;
   continue;
  }
  if (code==clear+1)
    break;
  if (old<0)
  {
   out[n++]=(byte)code;
   old=first=code;
   continue;
  }
  // A code not yet in the table is the previous string plus its own first index.
  if (code>=next)
  {
   stack[sp++]=(byte)first;
   code=old;
  }
  // The prefix chain yields the string's indices last to first; they are popped in order below.
  for (;code>=clear;code=prefix[code])
    stack[sp++]=suffix[code];
  first=code;
  stack[sp++]=(byte)first;
  if (next<4096)
  {
   prefix[next]=(short)old;
   suffix[next++]=(byte)first;
   // The code width grows once the table fills the current width, up to 12 bits; past 4096 entries
   // the table stays frozen.
   if (next==1<<size & size<12)
     size++;
  }
  old=current;
  while (sp>0 & n<count)
    out[n++]=stack[--sp];
 }
 return out;
}


int getFrameCount()
{
 return frames.size();
}


Image getFrame(int n)
{
 return n>=0 & n<frames.size() ? (Image)frames.elementAt(n) : null;
}


int getDelay(int n)
{
 return ((Integer)delays.elementAt(n)).intValue();
}
}
