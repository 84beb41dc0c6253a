package Centurion.lib;

import Centurion.fm.MainCanvas;

import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text with the bitmap fonts of Gallery: a font is indexed by char, chars past its end
 * draw as '?'. Glyphs are one line (reservedHeight) high and stand 1 pixel apart.
 */
public final class TextUtil
{
/**
 * When false, drawText stops at the first glyph that passes maxX.
 */
public static boolean wrapText=true;

/** Draws text from (x,y); wraps at words (wrapText) or cuts at maxX. */
public static void drawText(Graphics g,Image[] font,String text,int x,int y,int mode,int maxX)
{
 int cx=x,n=text.length();
 for (int i=0;i<n;i++)
 {
  char c=text.charAt(i);
  // The font must have a glyph at index '?'.
  Image glyph=font[c<font.length ? c : '?'];
  // At each word start that is not at the line start, the whole word up to the next space is
  // measured. If it would pass maxX, drawing moves down one line first.
  if (wrapText && c!=' ' && cx>x && (i==0 || text.charAt(i-1)==' '))
  {
   int end=text.indexOf(' ',i);
   if (cx+textWidth(font,text.substring(i,end<0 ? n : end),0)>maxX)
   {
    cx=x;
    y+=MainCanvas.reservedHeight;
   }
  }
  // A glyph still too wide ends the text when not wrapping or when no space follows. Otherwise i
  // jumps so the loop's i++ lands on the next space, skipping the rest of the word.
  if (cx+glyph.getWidth()>maxX)
  {
   int end=text.indexOf(' ',i);
   if (!wrapText | end<0)
     return;
   // a space at the end of a line is dropped, a word wider than the line is cut
   if (c!=' ')
     i=end-1;
   continue;
  }
  g.drawImage(glyph,cx,y,Graphics.TOP|Graphics.LEFT);
  cx+=glyph.getWidth()+1;
 }
}

/** Width of text on one line; mode 1 counts the gap after the last glyph. */
public static int textWidth(Image[] font,String text,int mode)
{
 int w=0,n=text.length();
 for (int i=0;i<n;i++)
 {
  char c=text.charAt(i);
  w+=font[c<font.length ? c : '?'].getWidth()+1;
 }
 // Each glyph adds its width+1, so one gap is removed. Glyphs 5 and 6 wide give 12 in mode 0 and
 // 13 in mode 1.
 return n==0 ? 0 : w-1+mode;
}

/**
 * Draws text from offset scroll, word-wrapped, in whole lines inside the area. Returns the offset
 * of the second line drawn if text is left below the area, else -1.
 */
public static int drawTextBlock(String text,int x,int y,int width,int height,int mode,int scroll)
{
 Image[] font=MainCanvas.sprites;
 int rh=MainCanvas.reservedHeight,pos=scroll,n=text.length(),second=-1;
 MainCanvas.graphics.setClip(x,y,width,height);
 for (int line=0;pos<n;line++)
 {
  if (line==1)
    second=pos;
  // Only whole lines are drawn: height 50 with rh 12 gives 4 lines.
  if (line>=height/rh)
  {
   MainCanvas.graphics.setClip(0,0,MainCanvas.width,MainCanvas.height);
   return second;
  }
  // the line ends before a '\n', or at its last space that fits, or at its last char that fits
  int end=pos,space=-1,w=-1;
  while (end<n)
  {
   char c=text.charAt(end);
   if (c=='\n' || (w+=font[c<font.length ? c : '?'].getWidth()+1)>width)
     break;
   if (c==' ')
     space=end;
   end++;
  }
  // The break fell inside a word, so the line backs up to its last space. If nothing fitted, one
  // char is taken so that pos always advances.
  if (end<n && text.charAt(end)!='\n' && text.charAt(end)!=' ')
  {
   if (space>pos)
     end=space;
   else if (end==pos)
     end++;
  }
  drawText(MainCanvas.graphics,font,text.substring(pos,end),x,y+line*rh,0,x+width);
  // The '\n' or space that ended the line is skipped, not drawn on the next one.
  pos=end<n && (text.charAt(end)=='\n' || text.charAt(end)==' ') ? end+1 : end;
 }
 // The clip is reset to the full screen on both exits.
 MainCanvas.graphics.setClip(0,0,MainCanvas.width,MainCanvas.height);
 return -1;
}

/** Reads the first count lines of a UTF-8 resource; throws if it is missing or shorter. */
public static String[] readLines(String resource,int count) throws Exception
{
 InputStreamReader in=new InputStreamReader(TextUtil.class.getResourceAsStream(resource),"UTF-8");
 String[] lines=new String[count];
 StringBuffer line=new StringBuffer();
 int n=0,c;
 while (n<count && (c=in.read())!=-1)
 {
  // '\r' is dropped, so CRLF and LF files read the same.
  if (c=='\n')
  {
   lines[n++]=line.toString();
   line.setLength(0);
  }
  else if (c!='\r')
    line.append((char)c);
 }
 in.close();
 // A last line without '\n' counts; an empty trailing line does not.
 if (n<count && line.length()>0)
   lines[n++]=line.toString();
 if (n<count)
   throw new Exception(resource);
 return lines;
}
}
