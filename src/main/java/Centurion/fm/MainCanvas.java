/*
 * A full-screen canvas that shows an off-screen image, which the loop and other code draw into
 * through graphics, and records key input in static fields. The first instance measures the
 * screen, creates the buffer, loads images and texts, and starts the AppState2 thread and its own
 * loop thread; later instances skip this while initialized is true. The loop runs
 * AppState.mainLoop and, when that returns or throws, shuts the application down. reset clears the
 * shared state so that the next instance initializes again.
 */
package Centurion.fm;

import Centurion.MainMidlet;
import Centurion.promt.PromptScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable
{

public static int width,height,keyCode;
// counts the key presses, so that a key pressed again is told from a key held down
public static int presses;
public static Graphics graphics;
public static Image buffer;
public static boolean initialized;
public static Image[] sprites,tiles,icons;
public static Thread loopThread;
public static int reservedHeight;
public static String messages[],labels[];
// names of the five text sizes and the four colour schemes, in the current language
public static String[] sizeOptions,optionNames;
public static MainCanvas currentScreen;
public static int clipMode=2;

public MainCanvas()
{
super(false);
setFullScreenMode(true);
currentScreen=this;
keyCode=0;
if (!initialized)
{
width=getWidth();
height=getHeight();
buffer=Image.createImage(width,height);
graphics=buffer.getGraphics();
try
{
Gallery.loadImages();
Gallery.loadIcons();
Gallery.loadSprites();
Gallery.loadTiles();
Gallery.measureLineHeight();
Gallery.loadTexts();
}
catch (Exception ex)
{ 
 MainMidlet.instance.destroyApp(true);
}
AppState2.instance=new AppState2();
AppState2.instance.setPriority(Thread.NORM_PRIORITY);
AppState2.instance.start();
loopThread=new Thread(this);
loopThread.setPriority(Thread.MAX_PRIORITY);
loopThread.start();
initialized=true;
}
}


public final void paint(Graphics g)
{
// Mode 1 leaves the bottom reservedHeight+5 pixels outside the clip, so they are not redrawn from
// the buffer.
if (clipMode==1)
   g.setClip(0, 0, width,height-(reservedHeight+5));
else
   g.setClip(0, 0, width,height);
// 20 is TOP|LEFT, so the buffer is drawn from the top-left corner.
g.drawImage(buffer,0, 0,20);
}


public final void keyPressed(int i)
{
keyCode=i;
presses++;
}


public final void keyReleased(int i)
{
// 0 means no key is held.
keyCode=0;
}


public final void run()
{
try
{
if (AppState.showPrompt)
{
 PromptScreen.show();
 AppState2.promptShown=true;
}
AppState.mainLoop();
}
catch (Throwable ex)
{
try
{
graphics.setColor(0,0,0);
graphics.fillRect(0,0,width,height-(reservedHeight+6));
AppState.showError(AppState.labels[4],AppState.labels[5],false,true,false,false);
}
catch (Exception ignored)
{} 
}
try
{
AppState.shutdown();
}
catch (Exception ex)
{}
MainMidlet.instance.destroyApp(true);
}


public static final void reset()
{
initialized=false;
width=height=keyCode=0;
sprites=icons=tiles=null;
reservedHeight=0;
clipMode=0;
}

}
