package Centurion;

import Centurion.fm.AppState;
import Centurion.fm.MainCanvas;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.microemu.app.Headless;

/**
 * Starts the app in MicroEmulator's headless phone, in this JVM, the way the emulator starts it
 * (--appclassloader system, so the test sees the same static state), and presses its keys.
 * Each test class runs in its own JVM (see the surefire settings), so one phone per class.
 */
public final class Phone
{
/**
 * Game and soft keys are sent as these negative codes. Digits and '#' are sent as their char
 * codes.
 */
public static final int UP=-1,DOWN=-2,LEFT=-3,RIGHT=-4,FIRE=-5,SOFT1=-6,SOFT2=-7;
public static File home,root;

/** A fresh home with an empty phone root "c/"; RMS kept in files under home when rms is "file". */
public static void start(String rms) throws Exception
{
 // The temporary file is deleted only to get an unused name, which mkdirs then makes a folder.
 home=File.createTempFile("phone",".home");
 home.delete();
 root=new File(home,".microemulator/filesystem/c");
 root.mkdirs();
 // The emulator's .microemulator folder is looked up under this home, so each class starts with no
 // earlier files or settings.
 System.setProperty("user.home",home.getPath());
 boot(rms);
}

/** A fresh phone whose first-start prompt is answered (English): the main window's list is shown. */
public static void open() throws Exception
{
 start("memory");
 // The first boot gets the longest wait.
 await("the prompt",20,() -> showing("PromptScreen.show"));
 key(FIRE);
 // The list is loaded and the loop is waiting for a key, so keys sent now reach the main window.
 await("the main window",10,() -> AppState.entries!=null && showing("AppState.waitForKey"));
}

/** True while a thread of the app runs in the method, given as Class.method (e.g. a dialog). */
public static boolean showing(String method)
{
 // endsWith lets a short Class.method match the fully qualified class name.
 java.util.Iterator it=Thread.getAllStackTraces().values().iterator();
 while (it.hasNext())
 {
  StackTraceElement[] s=(StackTraceElement[])it.next();
  for (int i=0;i<s.length;i++)
    if ((s[i].getClassName()+"."+s[i].getMethodName()).endsWith(method))
      return true;
 }
 return false;
}

/** Presses the keys of the chars; the same key twice waits out the editor's multi-tap time. */
public static void type(String keys) throws Exception
{
 for (int i=0;i<keys.length();i++)
 {
  // A repeated char would otherwise cycle the same key's letters instead of entering a second one.
  if (i>0 && keys.charAt(i)==keys.charAt(i-1))
    Thread.sleep(1500);
  key(keys.charAt(i));
 }
}

/** Starts the MIDlet again on the same home (after the previous one has ended). */
public static void boot(String rms) throws Exception
{
 Headless.main(new String[]{"--rms",rms,"--appclassloader","system","--impl","org.microemu.cldc.file.FileSystem",
  "Centurion.MainMidlet"});
}

public static void key(int code) throws Exception
{
 // Gives the app time to get back to waiting for a key.
 Thread.sleep(100);
 // Press and release go to the same canvas even if the screen changes in between.
 MainCanvas screen=MainCanvas.currentScreen;
 screen.keyPressed(code);
 // held long enough for the editor's multi-tap, which looks at the key every 200 ms
 Thread.sleep(250);
 screen.keyReleased(code);
}

public static void keys(int code,int times) throws Exception
{
 for (int i=0;i<times;i++)
   key(code);
}

public interface Check { boolean ok() throws Exception; }

/** Waits up to the given seconds for the check to hold; fails the test otherwise. */
public static void await(String what,int seconds,Check check) throws Exception
{
 long end=System.currentTimeMillis()+seconds*1000L;
 while (System.currentTimeMillis()<end)
 {
  try
  {
   if (check.ok())
     return;
  }
  catch (RuntimeException ex)
  {}
  Thread.sleep(50);
 }
 // The screenshot and the loop thread's stack show where the app stopped.
 snap("target/timeout.png");
 String where="";
 StackTraceElement[] s=MainCanvas.loopThread.getStackTrace();
 for (int i=0;i<s.length && i<12;i++)
   where+="\n  "+s[i];
 throw new AssertionError("timed out waiting for "+what+" in /"+AppState.currentDir+" at "+current()+"; the app is at"+where);
}

/** Opens the file menu with the left soft key and chooses its item n (from 0). */
public static void item(int n) throws Exception
{
 key(SOFT1);
 await("the file menu",5,() -> showing("AppState.menu"));
 keys(DOWN,n);
 key(FIRE);
}

/** Moves the list cursor onto the entry. */
public static void go(String name) throws Exception
{
 int i=0;
 while (i<AppState.entries.length && !AppState.entries[i].equals(name))
   i++;
 // An absent name leaves i at entries.length, and the assertion then fails with the list.
 for (int n=0;n<200 && AppState.topIndex+AppState.cursor!=i;n++)
   key(AppState.topIndex+AppState.cursor>i ? UP : DOWN);
 assertEquals(java.util.Arrays.asList(AppState.entries).toString(),name,current());
}

/**
 * Starts the HTTP stand-in on a free loopback port, serving the folder, and makes it this JVM's HTTP
 * proxy (as start.sh does for the app); returns the port.
 */
public static int serve(File folder) throws Exception
{
 java.net.ServerSocket free=new java.net.ServerSocket(0,1,java.net.InetAddress.getLoopbackAddress());
 final String[] args={""+free.getLocalPort(),folder.getPath()};
 free.close();
 Thread t=new Thread() { public void run() { try { standin.HttpServer.main(args); } catch (Exception e) {} } };
 t.setDaemon(true);
 t.start();
 System.setProperty("http.proxyHost","localhost");
 System.setProperty("http.proxyPort",args[0]);
 await("the HTTP stand-in",5,() -> { new java.net.Socket("localhost",Integer.parseInt(args[0])).close(); return true; });
 return Integer.parseInt(args[0]);
}

/** Saves the phone's screen as a PNG file. */
public static void snap(String file) throws Exception
{
 int w=MainCanvas.width,h=MainCanvas.height;
 int[] rgb=new int[w*h];
 MainCanvas.buffer.getRGB(rgb,0,w,0,0,w,h);
 java.awt.image.BufferedImage shot=new java.awt.image.BufferedImage(w,h,java.awt.image.BufferedImage.TYPE_INT_RGB);
 shot.setRGB(0,0,w,h,rgb,0,w);
 javax.imageio.ImageIO.write(shot,"png",new File(file));
}

/** The name under the list cursor. */
public static String current()
{
 return AppState.entries[AppState.topIndex+AppState.cursor];
}
}
