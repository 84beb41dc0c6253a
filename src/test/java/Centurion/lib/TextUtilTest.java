/*
 * Checks TextUtil's bitmap text against the fonts MainCanvas loads. Setup picks size option 1 and
 * reloads the images so the line height is 11, then each test draws into a fresh white image and
 * looks for non-white pixels inside or outside given rectangles.
 */
package Centurion.lib;

import static org.junit.Assert.*;

import Centurion.Phone;
import Centurion.fm.AppState;
import Centurion.fm.Gallery;
import Centurion.fm.MainCanvas;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextUtilTest
{
static final String TEXT="The quick brown fox jumps over the lazy dog, съешь же ещё этих булок";

@BeforeClass
public static void phone() throws Exception
{
 Phone.start("memory");
 // A fixed pause lets the emulator finish starting before the size option changes.
 Thread.sleep(1500);
 AppState.sizeOption=1;
 Gallery.reloadImages();
 Gallery.measureLineHeight();
 assertEquals(11,MainCanvas.reservedHeight);
 assertEquals(43,AppState.images[11].getWidth());
}

/** Pixels of the text drawn at (0,0) in a white 200x40 image. */
static int[] draw(Image[] font,String text,int maxX)
{
 Image im=Image.createImage(200,40);
 TextUtil.drawText(im.getGraphics(),font,text,0,0,0,maxX);
 int[] p=new int[200*40];
 im.getRGB(p,0,200,0,0,200,40);
 return p;
}

/**
 * True when any pixel in [x0,x1) by [y0,y1) of the 200-wide buffer has non-white RGB bits; alpha
 * is ignored.
 */
static boolean inked(int[] p,int x0,int y0,int x1,int y1)
{
 for (int y=y0;y<y1;y++)
   for (int x=x0;x<x1;x++)
     if ((p[y*200+x]&0xFFFFFF)!=0xFFFFFF)
       return true;
 return false;
}

@Test
public void cutsOrWrapsAtMaxX()
{
 int h=MainCanvas.reservedHeight;
 try
 {
  TextUtil.wrapText=false;
  int[] p=draw(MainCanvas.sprites,TEXT,80);
  assertTrue(inked(p,0,0,80,h));
  assertFalse(inked(p,80,0,200,40));
  assertFalse(inked(p,0,h,200,40));
 }
 finally
 {
  // wrapText is static, so it is restored even when an assertion fails, or later tests would draw
  // unwrapped.
  TextUtil.wrapText=true;
 }
 int[] p=draw(MainCanvas.sprites,TEXT,80);
 assertFalse(inked(p,80,0,200,40));
 assertTrue(inked(p,0,h,80,2*h));
}

@Test
public void widthsAndUnknownChars()
{
 Image[] f=MainCanvas.sprites;
 // The last argument adds exactly one pixel to this text's width.
 assertEquals(TextUtil.textWidth(f,TEXT,0)+1,TextUtil.textWidth(f,TEXT,1));
 // past the font's end, and a gap inside it
 assertArrayEquals(draw(f,"a??b",200),draw(f,"a\u4e2d\u00e9b",200));
 assertTrue(TextUtil.textWidth(f,"Ж",0)>TextUtil.textWidth(f,"?",0));
}

@Test
public void messageFontIsRed()
{
 int[] p=draw(MainCanvas.icons,"WWW",200);
 boolean red=false;
 for (int i=0;i<p.length;i++)
   red|=(p[i]>>16&255)>180 && (p[i]>>8&255)<60;
 assertTrue(red);
}

@Test
public void readLines() throws Exception
{
 assertEquals(120,TextUtil.readLines("/Centurion/fm/en.txt",120).length);
 try
 {
  TextUtil.readLines("/Centurion/fm/en.txt",100000);
  fail();
 }
 catch (Exception expected)
 {}
}

@Test
public void textBlockScrolls()
{
 Image im=Image.createImage(100,100);
 MainCanvas.graphics=im.getGraphics();
 int h=MainCanvas.reservedHeight;
 // Returns -1 when all text from the start offset fits, otherwise the offset where the second
 // drawn line begins: 2 for four lines in a three-line box, while from offset 2 the lines b to d
 // fit in 3h.
 assertEquals(-1,TextUtil.drawTextBlock("a\nb\nc",0,0,100,3*h+2,0,0));
 assertEquals(2,TextUtil.drawTextBlock("a\nb\nc\nd",0,0,100,3*h+2,0,0));
 assertEquals(-1,TextUtil.drawTextBlock("x\nb\nc\nd",0,0,100,3*h,0,2));
 String text=TEXT+" "+TEXT;
 int next=TextUtil.drawTextBlock(text,0,0,100,3*h,0,0);
 assertTrue(next>0 && text.charAt(next-1)==' ');
 assertTrue(TextUtil.textWidth(MainCanvas.sprites,text.substring(0,next-1),0)<=100);
}
}
