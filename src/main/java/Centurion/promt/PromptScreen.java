package Centurion.promt;

import Centurion.fm.AppState;
import Centurion.fm.Gallery;
import Centurion.fm.MainCanvas;
import Centurion.fm.ScreenPainter;

import javax.microedition.lcdui.Canvas;

/**
 * The prompt of the first start (AppState.showPrompt: no settings are kept yet): it asks for the
 * language of the texts before the main window opens.
 */
public final class PromptScreen
{

public static void show() throws Exception
{
 int rh=MainCanvas.reservedHeight;
 int w=MainCanvas.width*3/4,h=rh*3+4;
 int x=(MainCanvas.width-w)/2,y=(MainCanvas.height-h)/2;
 // Row 0 stands for language 1, since language=1-row on Fire.
 int row=AppState.language==1 ? 0 : 1;
 AppState.keyConsumed=true;
 while (true)
 {
  ScreenPainter.drawFrame();
  ScreenPainter.drawHeaderBar(true,x,y-rh-1,x+w,null,AppState.labels[9],x+w-4);
  ScreenPainter.drawLanguageMenu(x,y,w,h,row+1);
  AppState.waitForKey();
  int k=MainCanvas.keyCode;
  // There are two rows, so up and down both toggle.
  if (k==AppState.keyUp | k==AppState.keyDown | k==Canvas.KEY_NUM2 | k==Canvas.KEY_NUM8)
    row=1-row;
  else if (k==AppState.keyFire | k==Canvas.KEY_NUM5)
  {
   AppState.language=1-row;
   // The texts are reloaded in the chosen language before the main window uses them.
   Gallery.loadTexts();
   return;
  }
 }
}

}
