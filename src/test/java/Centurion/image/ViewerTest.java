/*
 * Drives the image viewer through the emulator's keys. boot makes test pictures with the external
 * convert command; each test then opens a file from the list, presses toolbar actions through tool
 * and press, and reads ImageViewer's static fields by reflection to check the result. The tests
 * run in name order because they share the folder and the viewer: c saves a.bmp, a_.bmp and
 * a_.png, d deletes d.bmp, and e adds a photo.
 */
package Centurion.image;

import static Centurion.Phone.*;
import static org.junit.Assert.*;

import Centurion.fm.AppState;
import Centurion.fm.AppState2;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The image viewer as the file manager opens it, with its toolbar actions and the camera stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ViewerTest
{

@BeforeClass
public static void boot() throws Exception
{
 // CameraPlayer reads its snapshot file from this property.
 System.setProperty("camera.picture","stubs/camera.png");
 open();
 String[][] pictures={{"a.png","60x40","xc:#3080ff"},{"b.jpg","300x200","gradient:red-blue"},{"d.bmp","50x30","gradient:white-black"}};
 for (int i=0;i<pictures.length;i++)
   run("convert","-size",pictures[i][1],pictures[i][2],(i==2 ? "BMP3:" : "")+new File(root,pictures[i][0]));
 run("convert","-size","40x40","xc:red","xc:lime","xc:blue","-set","delay","20",new File(root,"c.gif").getPath());
 // e.png has a picture's name but not its content, so the viewer has to report it rather than show
 // it.
 Files.write(new File(root,"e.png").toPath(),"not a picture".getBytes());
 Files.write(new File(root,"notes.txt").toPath(),"not a picture".getBytes());
 new File(root,"g").mkdir();
 for (int i=1;i<3;i++)
   run("convert","-size","40x40","xc:red","xc:blue","-set","delay","300",new File(root,"g/"+i+".gif").getPath());
 key(FIRE);
 await("the root c/",5,() -> AppState.currentDir.equals("c/"));
}

static void run(String... command) throws Exception
{
 assertEquals(0,new ProcessBuilder(command).start().waitFor());
}

static Object get(String name) throws Exception
{
 // get(null) reads only static fields, so every name passed here must be a static field of
 // ImageViewer.
 java.lang.reflect.Field f=ImageViewer.class.getDeclaredField(name);
 f.setAccessible(true);
 return f.get(null);
}

static int number(String name) throws Exception
{
 return ((Integer)get(name)).intValue();
}

static Image image() throws Exception
{
 return (Image)get("currentImage");
}

/** Opens the file from the list in the viewer. */
static void view(String name) throws Exception
{
 go(name);
 key(FIRE);
 await("the viewer",10,() -> showing("ImageViewer.waitForInput") && get("fileName").equals(name));
}

/** Presses the toolbar's action k (1..16), scrolling the toolbar with its arrows as needed. */
static void tool(int k) throws Exception
{
 // Positions 1 to buttonCount-1 show actions scrollOffset+1 onward, with scroll arrows at position
 // 0 and at buttonCount; for example, with 8 slots, action 10 needs offset 3 and then position 7,
 // reached after the right arrow has been pressed until scrollOffset is 3.
 int slots=number("buttonCount");
 int offset=Math.max(0,k-(slots-1));
 while (number("scrollOffset")!=offset)
 {
  int arrow=number("scrollOffset")<offset ? 0 : slots;
  while (number("selectedButton")!=arrow)
    press(arrow==0 ? LEFT : RIGHT);
  press(FIRE);
  await("the toolbar",10,() -> showing("ImageViewer.waitForInput"));
 }
 while (number("selectedButton")!=k-offset)
   press(number("selectedButton")<k-offset ? RIGHT : LEFT);
 press(FIRE);
 // Gives the action time to take effect before the caller checks it, since press does not wait
 // after FIRE.
 Thread.sleep(800);
}

/** Presses a key once the viewer waits for one (a key pressed while it works is not seen). */
static void press(int code) throws Exception
{
 await("the viewer's keys",10,() -> showing("ImageViewer.waitForInput"));
 key(code);
 // After FIRE the viewer may close or open a dialog, so waiting for its keys could stall; after
 // other keys the wait lets selectedButton settle before it is read again.
 if (code!=FIRE)
   await("the viewer's keys",10,() -> showing("ImageViewer.waitForInput"));
}

/** Closes the viewer. */
static void close() throws Exception
{
 tool(3);
 await("the list",5,() -> showing("AppState.mainLoop") & !showing("ImageViewer.show"));
}

static int[] pixels(Image image)
{
 int[] p=new int[image.getWidth()*image.getHeight()];
 image.getRGB(p,0,image.getWidth(),0,0,image.getWidth(),image.getHeight());
 return p;
}

@Test
public void aShowsEachFormatAndGoesThroughTheFolder() throws Exception
{
 view("a.png");
 assertEquals(60,image().getWidth());
 tool(6);
 assertEquals("b.jpg",get("fileName"));
 assertEquals(300,image().getWidth());
 tool(6);
 assertEquals("c.gif",get("fileName"));
 GifDecoder gif=(GifDecoder)get("gifDecoder");
 // Identity with the decoder's own frames shows that the animation reached frame 2 and wrapped to
 // frame 0.
 await("the last frame",5,() -> image()==gif.getFrame(2));
 await("the first frame again",5,() -> image()==gif.getFrame(0));
 tool(6);
 assertEquals("d.bmp",get("fileName"));
 assertEquals(50,image().getWidth());
 tool(6);
 assertEquals("e.png",get("fileName"));
 // The unreadable e.png is expected to set a message instead of an image.
 assertNotNull(get("message"));
 tool(5);
 assertEquals("d.bmp",get("fileName"));
 close();
}

@Test
public void bZoomsRotatesPansAndGoesFullScreen() throws Exception
{
 view("a.png");
 tool(9);
 // 66 is 60 enlarged by a tenth; the next action gives 60 back.
 assertEquals(66,image().getWidth());
 tool(10);
 assertEquals(60,image().getWidth());
 tool(13);
 // Turning the 60x40 picture makes it taller than 40.
 assertTrue(image().getHeight()>40);
 tool(12);
 assertEquals(40,image().getHeight());
 tool(8);
 assertEquals(Boolean.TRUE,get("compactLayout"));
 tool(8);
 assertEquals(Boolean.FALSE,get("compactLayout"));
 tool(6);
 assertEquals("b.jpg",get("fileName"));
 int x=number("imageX");
 tool(4);
 key(RIGHT);
 key(FIRE);
 // Panning right moves the picture left, lowering imageX.
 assertTrue(number("imageX")<x);
 tool(7);
 assertEquals(4,number("fileCount"));
 close();
}

/** Save as in the format (0 BMP 24-bit, 1 BMP 256 colours, 2 PNG) under the offered name. */
static void saveAs(int format) throws Exception
{
 tool(1);
 await("the name",5,() -> showing("ScreenPainter.editText"));
 key(FIRE);
 keys(DOWN,format);
 key(FIRE);
 // The format's moves plus 3-format moves always end on row 3.
 keys(DOWN,3-format);
 key(FIRE);
 if (format==1)
 {
  await("the dither question",5,() -> showing("AppState.confirm"));
  key(FIRE);
 }
}

@Test
public void cSavesBmpAndPngThatOpenAgainAsShown() throws Exception
{
 view("a.png");
 String[] names={"a.bmp","a_.bmp","a_.png"};
 for (int f=0;f<3;f++)
 {
  int[] shown=pixels(image());
  saveAs(f);
  String name=names[f];
  await("the saved file",20,() -> get("fileName").equals(name) && !showing("ImageViewer.saveImage"));
  int[] again=pixels(image());
  for (int i=0;i<shown.length;i++)
    for (int c=0;c<24;c+=8)
      assertEquals(shown[i]>>c&255,again[i]>>c&255,f==1 ? 51 : 0);
 }
 close();
}

@Test
public void dDeletesAfterTheQuestion() throws Exception
{
 view("d.bmp");
 tool(2);
 await("the question",5,() -> showing("AppState.confirm"));
 key(FIRE);
 await("the deletion",5,() -> !new File(root,"d.bmp").exists());
 close();
}

@Test
public void eTakesAPhotoAndSavesIt() throws Exception
{
 view("a.png");
 tool(14);
 await("the camera",5,() -> showing("ImageViewer.capturePhoto"));
 key(FIRE);
 await("the save question",10,() -> showing("AppState.confirm"));
 key(FIRE);
 await("the name",5,() -> showing("ScreenPainter.editText"));
 key(FIRE);
 keys(DOWN,3);
 key(FIRE);
 await("the photo",20,() -> ((String)get("fileName")).matches("photo_[0-9]+.bmp") && !showing("ImageViewer.saveImage"));
 assertEquals(120,image().getWidth());
 assertEquals(90,image().getHeight());
 assertTrue(new File(root,(String)get("fileName")).exists());
 close();
}

@Test
public void fMinimizedItResumesAndANewFileReloadsIt() throws Exception
{
 view("b.jpg");
 tool(15);
 await("the list",5,() -> showing("AppState.mainLoop") & !showing("ImageViewer.show"));
 // active[1] stays true while the viewer is minimised and turns false only once it is closed.
 assertTrue(AppState2.active[1]);
 // Applications ▸ Image viewer resumes it
 item(10);
 key(FIRE);
 await("the viewer again",10,() -> showing("ImageViewer.waitForInput"));
 assertEquals("b.jpg",get("fileName"));
 tool(15);
 // view waits for fileName a.png, so the minimised viewer must take the newly chosen file.
 view("a.png");
 close();
 assertFalse(AppState2.active[1]);
}

@Test
public void gShowsTheMarkedPictures() throws Exception
{
 String[] marked={"a.png","notes.txt","b.jpg"};
 for (int i=0;i<marked.length;i++)
 {
  go(marked[i]);
  item(2);
 }
 key(FIRE);
 await("the viewer",10,() -> showing("ImageViewer.waitForInput") && get("fileName").equals("a.png"));
 // notes.txt is not a picture, so only two of the three marked files are expected to count.
 assertEquals(2,number("fileCount"));
 tool(6);
 assertEquals("b.jpg",get("fileName"));
 close();
 // Unmark all
 item(5);
}

/** Two GIFs whose frames last 3 s: the next one starts animating once the first one's animator has ended. */
@Test
public void hAnimatesOneGifAtATime() throws Exception
{
 go("g/");
 key(FIRE);
 await("the folder",5,() -> AppState.currentDir.equals("c/g/"));
 view("1.gif");
 tool(6);
 assertEquals("2.gif",get("fileName"));
 int animators=0;
 java.util.Iterator it=Thread.getAllStackTraces().values().iterator();
 while (it.hasNext())
   animators+=java.util.Arrays.toString((Object[])it.next()).contains("ImageViewer.run") ? 1 : 0;
 assertEquals(1,animators);
 close();
}
}
