/*
 * Boots the application: the constructor stores the MIDlet and its display in static fields,
 * startApp shows a new MainCanvas, and destroyApp shuts down app state, clears the canvas statics
 * and exits.
 */
package Centurion;

import Centurion.fm.AppState;
import Centurion.fm.MainCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet { 
    
public static MainMidlet instance;
public static Display display;

       
public MainMidlet()
{
 instance = this;
 // Cleared here so that the first MainCanvas built in startApp loads its resources and starts its
 // threads.
 MainCanvas.initialized=false;
 display = Display.getDisplay(this);
}

           
public final void startApp()
{
    MainCanvas.currentScreen=new MainCanvas();
    display.setCurrent(MainCanvas.currentScreen);
}


public final void pauseApp()
{
    AppState.onPause();
}    


public final void destroyApp(boolean unconditional)
{
    try 
    { 
     AppState.shutdown();
    } 
    catch (Exception e) 
    {}            
    MainCanvas.reset();
    MainCanvas.graphics=null;
    MainCanvas.buffer=null;
    MainCanvas.loopThread=null;   
    MainCanvas.currentScreen=null;  
    notifyDestroyed();   
}


}
