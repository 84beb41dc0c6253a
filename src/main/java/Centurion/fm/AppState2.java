package Centurion.fm;

import Centurion.lib.ImageUtil;
import Centurion.lib.TextUtil;

import java.util.Calendar;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The file manager's background thread and the plug-in slots. Slot 1 is the image viewer, slot 3
 * the converter; slots 0 and 2 stand for media players, which this program does not have.
 * The thread keeps the bottom strip of the screen (the clock and the icons of the opened plug-ins)
 * up to date while the foreground code works.
 */
public final class AppState2 extends Thread
{

public static AppState2 instance;
// a plug-in is open (it may be minimized)
public static boolean[] active=new boolean[4];
// a plug-in was left with its work kept, to be resumed
public static boolean[] slotReady=new boolean[4];
public static String[] slotTitles=new String[4];
public static Image[] slotImages=new Image[4];
// cleared while a plug-in has released the shared fonts and images
public static boolean graphicsLoaded=true;
public static boolean promptShown;
// cleared by AppState.shutdown to end the thread
static boolean running;
static Image strip;


/**
 * Wakes once a second to redraw the status strip; any exception from a redraw is swallowed, so the
 * loop runs until running is cleared.
 */
public final void run()
{
running=true;
while (running)
{
 try
 {
  Thread.sleep(1000);
  if (AppState.statusBar)
    drawStatus();
 }
 catch (Throwable ex)
 {}
}
}


/**
 * The status bar below the frame: the input mode while the text editor runs, else the icons of the
 * opened plug-ins, and the clock; only its background when the setting hides it.
 */
static synchronized void drawStatus()
{
 // Nothing is drawn while a plug-in holds the shared graphics or before the sprites exist.
 if (!graphicsLoaded | MainCanvas.sprites==null)
   return;
 int h=MainCanvas.reservedHeight+5,w=MainCanvas.width,x=2;
 // The strip is reused across redraws and made again only when the height changes.
 if (strip==null || strip.getHeight()!=h)
   strip=Image.createImage(w,h);
 Graphics g=strip.getGraphics();
 int[] c=AppState.palette[3];
 g.setColor(c[0],c[1],c[2]);
 g.fillRect(0,0,w,h);
 if (AppState.statusBar)
 {
  if (AppState.editing)
    TextUtil.drawText(g,MainCanvas.sprites,AppState.MODES[AppState.inputMode],x,2,0,w);
  else
    for (int i=0;i<4;i++)
      if (active[i] & slotImages[i]!=null)
      {
       // Icons are scaled to an (h-5)-pixel square; the next one starts h-3 further on, leaving a
       // 2-pixel gap.
       g.drawImage(ImageUtil.scale(slotImages[i],h-5,h-5),x,2,Graphics.TOP|Graphics.LEFT);
       x+=h-3;
      }
  int m=getDateField(Calendar.MINUTE);
  // Minutes are padded to two digits and hours are not, so 9:05 rather than 09:05.
  String time=getDateField(Calendar.HOUR_OF_DAY)+(m<10 ? ":0" : ":")+m;
  // Right-aligned, 3 pixels from the edge.
  TextUtil.drawText(g,MainCanvas.sprites,time,w-TextUtil.textWidth(MainCanvas.sprites,time,0)-3,2,0,w);
 }
 // Drawn over the bottom h rows of the frame.
 MainCanvas.graphics.drawImage(strip,0,MainCanvas.height-h,Graphics.TOP|Graphics.LEFT);
 ScreenPainter.refreshScreen();
}


public static int getDateField(int field)
{
 return Calendar.getInstance().get(field);
}


/**
 * A complete BMP file of the image: 24 bits per pixel, or 8 with a 256-colour palette (optionally
 * Floyd-Steinberg dithered).
 */
public static byte[] encodeImage(Image image,int bits,boolean dither) throws Exception
{
 // the 8-bit palette is a 6x7x6 colour cube: index = r*42+g*6+b, entries 252..255 black
 int w=image.getWidth(),h=image.getHeight(),stride=(w*bits/8+3)&~3,start=bits==8 ? 1078 : 54;
 byte[] f=new byte[start+stride*h];
 f[0]='B';
 f[1]='M';
 putInt(f,2,f.length);
 putInt(f,10,start);
 putInt(f,14,40);
 putInt(f,18,w);
 putInt(f,22,h);
 f[26]=1;
 f[28]=(byte)bits;
 // Entries are stored blue, green, red, unused. For example i=47 gives blue 5*51=255, green 0, red
 // 1*51=51.
 for (int i=0;i<252 & bits==8;i++)
 {
  f[54+i*4]=(byte)(i%6*51);
  f[55+i*4]=(byte)(i/6%7*255/6);
  f[56+i*4]=(byte)(i/42*51);
 }
 // Three ints per pixel plus one pixel of margin on each side, so x-1 and x+1 stay in range.
 int[] px=new int[w],error=new int[w*3+6],below=new int[w*3+6];
 for (int y=0;y<h;y++)
 {
  image.getRGB(px,0,w,0,y,w,1);
  // error[] holds the diffused error (x16) for this row, below[] for the next one, one pixel
  // of margin on each side
  int[] t=error;
  error=below;
  below=t;
  // The swapped-in array still holds an old row and must be zeroed before it collects new error.
  for (int i=0;i<below.length;i++)
    below[i]=0;
  // BMP rows run bottom-up, so image row y lands at row h-1-y.
  for (int x=0,p=start+(h-1-y)*stride;x<w;x++)
    if (bits==24)
    {
     // Stored blue, green, red; alpha is dropped.
     f[p++]=(byte)px[x];
     f[p++]=(byte)(px[x]>>8);
     f[p++]=(byte)(px[x]>>16);
    }
    else
    {
     int index=0;
     for (int c=0;c<3;c++)
     {
      // Green has 7 levels (0..6), red and blue 6 (0..5).
      int top=c==1 ? 6 : 5,e=x*3+3+c;
      // c=0 reads red, 1 green, 2 blue. The error is stored x16, so /16 restores it. For example
      // v=200 and top=5 give q=(1000+127)/255=4.
      int v=Math.max(0,Math.min(255,(px[x]>>16-8*c&255)+error[e]/16)),q=(v*top+127)/255;
      // Builds ((r*7)+g)*6+b, which equals r*42+g*6+b.
      index=index*(top+1)+q;
      if (dither)
      {
       // Weights 7, 3, 5 and 1 go right, below-left, below and below-right; they are used as-is
       // because the error is kept x16.
       v-=q*255/top;
       error[e+3]+=v*7;
       below[e-3]+=v*3;
       below[e]+=v*5;
       below[e+3]+=v;
      }
     }
     f[p++]=(byte)index;
    }
 }
 return f;
}


/**
 * Little-endian, as BMP header fields require.
 */
private static void putInt(byte[] b,int at,int v)
{
 for (int i=0;i<4;i++)
   b[at+i]=(byte)(v>>8*i);
}

}
