package Centurion.fm;

import Centurion.lib.ImageUtil;
import Centurion.lib.TextUtil;

import javax.microedition.lcdui.Image;

/**
 * Loads the images, the three bitmap fonts and the texts.
 *
 * <p>Glyph sheet /Centurion/fm/fontN.png, N = AppState.sizeOption: 161 cells, 16 to a row, in the
 * order ASCII 32..126, U+0410..U+044F, U+0401, U+0451. A cell is sheet width / 16 wide and h + 1
 * high, h the line height (so h = sheet height / 11 - 1). Its top h rows hold the glyph, black with
 * alpha, from the cell's left edge; its bottom row is opaque for the glyph's width and clear after.
 * A font is an Image[0x452] indexed by char, chars outside the sheet holding the '?' glyph.</p>
 */
public final class Gallery
{

public static void loadImages() throws Exception
{
 AppState.loadSettings();
 images();
}

public static void loadIcons() throws Exception
{
 // The three fonts are cut from the same sheet and differ only in the colour the black glyphs are
 // recoloured to.
 MainCanvas.icons=font(200,0,0);
}

public static void loadSprites() throws Exception
{
 MainCanvas.sprites=font(0,0,0);
}

public static void loadTiles() throws Exception
{
 MainCanvas.tiles=font(255,255,255);
}

public static void measureLineHeight() throws Exception
{
 // Every glyph is cropped h rows tall, so the height of '?' equals the line height of the current
 // sheet.
 MainCanvas.reservedHeight=MainCanvas.sprites['?'].getHeight();
}

public static void loadTexts() throws Exception
{
 String[] l=AppState.labels=TextUtil.readLines(AppState.language==1 ? "/Centurion/fm/ru.txt" : "/Centurion/fm/en.txt",120);
 MainCanvas.sizeOptions=new String[]{l[92],l[93],l[94],l[95],l[96]};
 MainCanvas.optionNames=new String[]{l[57],l[58],l[59],l[64]};
}

public static void clearCache()
{
 MainCanvas.icons=MainCanvas.sprites=MainCanvas.tiles=null;
 AppState.images=null;
 System.gc();
}

/**
 * This does not re-measure the line height or reload the texts.
 */
public static void reloadImages() throws Exception
{
 images();
 loadIcons();
 loadSprites();
 loadTiles();
}

private static void images() throws Exception
{
 // Images i0 to i12 are loaded. A missing one throws and stops loadImages.
 AppState.images=new Image[13];
 for (int i=0;i<13;i++)
   AppState.images[i]=Image.createImage("/Centurion/fm/i"+i+".png");
}

/** Cuts the sheet of the current size into a font of colour r,g,b. */
private static Image[] font(int r,int g,int b) throws Exception
{
 Image sheet=ImageUtil.recolor(Image.createImage("/Centurion/fm/font"+AppState.sizeOption+".png"),0,0,0,r,g,b);
 int cw=sheet.getWidth()/16,h=sheet.getHeight()/11-1,w;
 int[] row=new int[cw];
 Image[] font=new Image[0x452];
 for (int i=0;i<161;i++)
 {
  // Cell i sits at column i % 16 and row i / 16. Rows are h + 1 apart because of the width row
  // under each glyph.
  int x=i%16*cw,y=i/16*(h+1);
  sheet.getRGB(row,0,cw,x,y+h,cw,1);
  w=0;
  // w stops at the first clear pixel of the width row, so a glyph's width row must be opaque
  // without gaps.
  while (w<cw && row[w]>>>24!=0)
    w++;
  // 0x3b1 + i maps cells 95 to 158 onto 0x410 to 0x44f. Cells 159 and 160 go to 0x401 and 0x451,
  // the last index of the array.
  font[i<95 ? 32+i : i<159 ? 0x3b1+i : i==159 ? 0x401 : 0x451]=ImageUtil.crop(sheet,x,y,w,h);
 }
 // This runs after the loop because font['?'], cell 31, is only set inside it.
 for (int c=0;c<0x452;c++)
   if (font[c]==null)
     font[c]=font['?'];
 return font;
}
}
