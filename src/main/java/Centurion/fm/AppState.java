package Centurion.fm;

import Centurion.converter.ConvertScreen;
import Centurion.image.ImageViewer;
import Centurion.lib.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The file manager: its shared state, the kept settings, the key handling and the dialogs that the
 * plug-ins use too, and mainLoop, the main window with the file list, its four tabs and everything
 * they open. Paths are phone paths without "file:///"; a folder ends with '/'.
 */
public final class AppState
{

// texts by index (Gallery.loadTexts), the colours (setPalette) and the images (Gallery.loadImages)
public static String[] labels;
public static int[][] palette;
public static Image[] images;
// the list: entries[0] is "[..]" in a folder; itemCount entries follow; topIndex is the first
// shown, cursor the row of the cursor in the view
public static String[] entries;
public static int topIndex,cursor,itemCount;
public static String currentDir="";
// the marked files (full paths); lastPicked is the index of the last one, -1 when none is marked
public static String[] pickedFiles;
public static int lastPicked=-1;
// devices found by BluetoothDiscovery and their service addresses
public static String[] deviceNames,deviceUrls;
// the three rows of drawChoiceMenu and the check list's handler; null rows are left out
public static String firstItem,secondItem,thirdItem;
// settings: 1 = Russian; text size 1..5; colour scheme 1..5; 0 automatic, 1 ExternalFiles, 2 FileSystem
public static int language,sizeOption=1,colorScheme=1,storageType;
// cyclicCursor: the cursor goes round from the last entry to the first; statusBar: status bar shown
public static boolean cyclicCursor,statusBar=true,showPrompt;
// the fifth colour scheme's name; "" when there is none
public static String extraOption="";
// the text editor's input mode: 0 ABC, 1 abc, 2 digits, 3 and 4 Cyrillic upper and lower case
public static int inputMode;
public static int keyFire,keyRight,keyLeft,keyUp,keyDown,keyClear,keyDelete;
// the UI period in milliseconds
public static int frameDelay=100;
// repeatMode: held keys repeat; repeatDone: the first repeat delay has passed; keyConsumed: the key that
// opened a screen is still to be ignored
public static boolean repeatMode,repeatDone,keyConsumed;
public static String title="Centurion",footer="",appName;
// slot flags of the plug-ins (1 the viewer, 3 the converter): abortFlags, left with its state kept;
// reloadFlags, to start on a new file
public static boolean[] abortFlags=new boolean[4],reloadFlags=new boolean[4];
public static int langVersion,trafficKb,transferResult,quality,textWidth;
public static boolean sendEnabled;

static final int SOFT_LEFT=-6,SOFT_RIGHT=-7;
static final int FILE=0,NEW=1,SETTINGS=2,LANGUAGE=3,SIZE=4,SCHEME=5,INFO=6,CHOICE=7,SEND=8;
static final int OPEN=0,OPEN_WITH=1,ARCHIVE=2,FILEAPI=3;
// the accent colours of the four schemes: highlight and the title gradient's start, and its end
static final int[][] SCHEMES={{200,80,0,255,190,80},{10,36,106,120,160,230},{0,110,40,120,200,130},{90,90,90,190,190,190}};
static final String[] MODES={"ABC","abc","123","\u0410\u0411\u0412","\u0430\u0431\u0432"};
// the focused tab 1..4 (0: the list has the focus); the key presses that waitForKey handed out
static int tab,seen;
// the text editor runs, so the status bar shows the input mode (cleared when it returns)
public static boolean editing;
// the user stopped a transfer
static boolean cancelled;
// a dialog's place, set by box()
static int dx,dy,dw,dh;
static String[] menuItems;


/** Reads the kept settings and the key codes; without settings the first-start prompt is due. */
public static void loadSettings()
{
 // The key codes differ between phones, so they are asked of the canvas.
 Canvas c=MainCanvas.currentScreen;
 keyUp=c.getKeyCode(Canvas.UP);
 keyDown=c.getKeyCode(Canvas.DOWN);
 keyLeft=c.getKeyCode(Canvas.LEFT);
 keyRight=c.getKeyCode(Canvas.RIGHT);
 keyFire=c.getKeyCode(Canvas.FIRE);
 // the phones' C key and a PC keyboard's backspace
 keyClear=-8;
 keyDelete=8;
 showPrompt=true;
 try
 {
  RecordStore rs=RecordStore.openRecordStore("Settings",true);
  // Record 1 holds the settings; the reads must stay in the order of saveSettings.
  if (rs.getNumRecords()>0)
  {
   DataInputStream in=new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
   language=in.readInt();
   sizeOption=in.readInt();
   colorScheme=in.readInt();
   storageType=in.readInt();
   cyclicCursor=in.readBoolean();
   statusBar=in.readBoolean();
   trafficKb=in.readInt();
   // Reached only when every field was read; a short record leaves the first-start prompt due.
   showPrompt=false;
  }
  rs.closeRecordStore();
 }
 catch (Exception ex)
 {}
 setPalette();
}


static void saveSettings()
{
 try
 {
  ByteArrayOutputStream bos=new ByteArrayOutputStream();
  DataOutputStream out=new DataOutputStream(bos);
  // Keep this order in step with loadSettings.
  out.writeInt(language);
  out.writeInt(sizeOption);
  out.writeInt(colorScheme);
  out.writeInt(storageType);
  out.writeBoolean(cyclicCursor);
  out.writeBoolean(statusBar);
  out.writeInt(trafficKb);
  byte[] b=bos.toByteArray();
  RecordStore rs=RecordStore.openRecordStore("Settings",true);
  if (rs.getNumRecords()>0)
    rs.setRecord(1,b,0,b.length);
  else
    rs.addRecord(b,0,b.length);
  rs.closeRecordStore();
 }
 catch (Exception ex)
 {}
}


static void setPalette()
{
 // colorScheme counts from 1, so it picks row colorScheme-1.
 int[] s=SCHEMES[colorScheme-1];
 int[] a={s[0],s[1],s[2]};
 palette=new int[][]{{255,255,255},{0,0,0},{255,255,255},{212,208,200},{128,128,128},{232,230,226},{64,64,64},
  a,a,{0,0,0},a,a,{0,0,0},{160,160,160},{s[3],s[4],s[5]}};
}


/** The file manager's main window, until the user ends the program. */
public static void mainLoop() throws Exception
{
 repeatMode=true;
 currentDir="";
 tab=0;
 lastPicked=-1;
 saveSettings();
 refresh(false);
 drawMain();
 // The key that started the main window is not taken as a command.
 keyConsumed=true;
 while (true)
 {
  waitForKey();
  int k=MainCanvas.keyCode;
  if (k==SOFT_RIGHT)
  {
   // The right soft key asks to exit from the list and from the tabs alike.
   if (confirm(title,labels[7],true))
     return;
  }
  else if (tab==0)
  {
   if (up())
     move(-1);
   else if (down())
     move(1);
   else if (fire())
     open(false);
   else if (left() | right())
     tab=1;
   else if (k==SOFT_LEFT)
   {
    tab=1;
    if (runTab())
      return;
   }
  }
  else if (left())
    tab=tab==1 ? 4 : tab-1;
  else if (right())
    tab=tab%4+1;
  else if (up() | down())
    tab=0;
  else if (fire() && runTab())
    return;
  drawMain();
 }
}


/** Opens the focused tab: the file menu, settings, information, or the exit question. */
static boolean runTab() throws Exception
{
 ScreenPainter.drawTabHighlight(true,tab,true);
 if (tab==1)
   fileMenu();
 else if (tab==2)
   settings();
 else if (tab==3)
   info();
 else
   return confirm(title,labels[7],true);
 return false;
}


// ---------------------------------------------------------------- keys

static boolean up()
{
 return MainCanvas.keyCode==keyUp | MainCanvas.keyCode==Canvas.KEY_NUM2;
}

static boolean down()
{
 return MainCanvas.keyCode==keyDown | MainCanvas.keyCode==Canvas.KEY_NUM8;
}

static boolean left()
{
 return MainCanvas.keyCode==keyLeft | MainCanvas.keyCode==Canvas.KEY_NUM4;
}

static boolean right()
{
 return MainCanvas.keyCode==keyRight | MainCanvas.keyCode==Canvas.KEY_NUM6;
}

static boolean fire()
{
 return MainCanvas.keyCode==keyFire | MainCanvas.keyCode==Canvas.KEY_NUM5;
}


/**
 * Waits for the next key press. A held key repeats while repeatMode, first after up to eight half
 * periods, then every period; Fire never repeats. While keyConsumed, the key that is down is not new.
 */
public static void waitForKey() throws Exception
{
 boolean repeat=false;
 // a key that a screen has used up does not count as a new press
 if (keyConsumed)
   seen=MainCanvas.presses;
 // Repeats only a key still held with no new press since the last one.
 if (MainCanvas.presses==seen & MainCanvas.keyCode!=0 & repeatMode & MainCanvas.keyCode!=keyFire & MainCanvas.keyCode!=Canvas.KEY_NUM5)
 {
  if (!repeatDone)
    for (int i=0;i<8 & MainCanvas.keyCode!=0 & MainCanvas.presses==seen;i++)
      Thread.sleep(frameDelay/2);
  else
    Thread.sleep(frameDelay);
  // A repeat counts only if the same key is still down.
  repeat=repeatDone=MainCanvas.keyCode!=0 & MainCanvas.presses==seen;
 }
 while (!repeat & (MainCanvas.presses==seen | MainCanvas.keyCode==0))
 {
  Thread.sleep(frameDelay/2);
  // A release resets repeatDone, so the next hold waits the long delay again.
  repeatDone&=MainCanvas.keyCode!=0;
 }
 seen=MainCanvas.presses;
 keyConsumed=false;
}


/** Called on every pass of the text editor: the key # changes the input mode. */
public static void idleTask()
{
 editing=true;
 if (MainCanvas.keyCode==Canvas.KEY_POUND)
   inputMode=(inputMode+1)%5;
 AppState2.drawStatus();
}


/** A new Fire or right soft key press during a transfer asks to stop it. */
static boolean cancelPressed()
{
 // Only a press newer than the last handed out counts; seen is moved on so it is not counted
 // twice.
 cancelled=MainCanvas.presses!=seen & (fire() | MainCanvas.keyCode==SOFT_RIGHT);
 if (cancelled)
   seen=MainCanvas.presses;
 return cancelled;
}


// ---------------------------------------------------------------- main window

/** Draws the frame, the list and the tabs. */
static void drawMain()
{
 editing=false;
 footer="/"+currentDir;
 ScreenPainter.drawFrame();
 drawList();
 AppState2.drawStatus();
 ScreenPainter.drawTabHighlight(tab>0,tab,false);
}


public static void prepare()
{
 drawMain();
}


public static void clearScreen()
{
 drawList();
}


static int rows()
{
 int rh=MainCanvas.reservedHeight;
 // List height over row height, e.g. rh 12 and height 320: (320-17-8-69)/14 = 16 rows.
 return (MainCanvas.height-(rh+5)-8-(rh*2+45))/(rh+2);
}


static void drawList()
{
 int rh=MainCanvas.reservedHeight,w=MainCanvas.width;
 int top=rh*2+44,bottom=MainCanvas.height-(rh+5)-8,rows=rows();
 // The scroll bar appears only when the entries do not fit; rh 13 gives a bar 8 pixels wide.
 int bar=entries.length>rows ? rh/3*2 : 0;
 MainCanvas.graphics.setColor(palette[0][0],palette[0][1],palette[0][2]);
 MainCanvas.graphics.fillRect(6,top,w-12,bottom-top);
 TextUtil.wrapText=false;
 for (int i=0;i<rows & topIndex+i<entries.length;i++)
 {
  String e=entries[topIndex+i];
  // Marked entries are drawn with the icons font.
  TextUtil.drawText(MainCanvas.graphics,marked(currentDir+e) ? MainCanvas.icons : MainCanvas.sprites,e,9,
   top+1+(rh+2)*i,0,w-9-bar);
 }
 TextUtil.wrapText=true;
 if (bar>0)
 {
  MainCanvas.graphics.setColor(palette[5][0],palette[5][1],palette[5][2]);
  MainCanvas.graphics.fillRect(w-6-bar,top,bar,bottom-top);
  int th=(bottom-top)*rows/entries.length;
  // entries.length>rows holds here, so the divisor is never 0.
  ScreenPainter.drawBevelFill(w-6-bar,top+(bottom-top-th)*topIndex/(entries.length-rows),bar-1,th-1);
 }
 ScreenPainter.drawSelectionRect(cursor,w-6-bar);
}


static String entry()
{
 return entries[topIndex+cursor];
}


/** Puts the cursor on entry i, scrolling the view as needed. */
static void place(int i)
{
 int rows=rows();
 if (i<topIndex)
   topIndex=i;
 if (i>=topIndex+rows)
   topIndex=i-rows+1;
 cursor=i-topIndex;
}


static void move(int d)
{
 int i=topIndex+cursor+d;
 if (cyclicCursor)
   i=(i+entries.length)%entries.length;
 if (i>=0 & i<entries.length)
   place(i);
}


/** Reads the current folder again; keep leaves the cursor on the same name. */
public static void refresh(boolean keep) throws Exception
{
 // keep needs a list already read; on the first call there is none.
 select(keep & entries!=null ? entry() : null);
}


/** Reads the current folder again and puts the cursor on the name (on the first entry without it). */
static void select(String name) throws Exception
{
 String[] names=FileSystem.list(currentDir);
 // Below the roots "[..]" comes first and is left out of the sort.
 int o=currentDir.length()>0 ? 1 : 0;
 entries=new String[names.length+o];
 if (o==1)
   entries[0]="[..]";
 System.arraycopy(names,0,entries,o,names.length);
 itemCount=names.length;
 sortFileList();
 topIndex=0;
 cursor=0;
 // A name that is not found leaves the cursor on the first entry.
 for (int i=0;i<entries.length;i++)
   if (entries[i].equals(name))
     place(i);
}


/** Folders first, then files, each by name. */
public static void sortFileList()
{
 // Insertion sort over the itemCount names after "[..]", which stays at index 0.
 for (int i=entries.length-itemCount+1;i<entries.length;i++)
 {
  String e=entries[i];
  int j=i;
  while (j>entries.length-itemCount && before(e,entries[j-1]))
  {
   entries[j]=entries[j-1];
   j--;
  }
  entries[j]=e;
 }
}


static boolean before(String a,String b)
{
 if (a.endsWith("/")!=b.endsWith("/"))
   return a.endsWith("/");
 return a.toLowerCase().compareTo(b.toLowerCase())<0;
}


/** Fire on an entry, or Open from the file menu (which always asks how to open a file). */
static void open(boolean ask) throws Exception
{
 String e=entry();
 if (e.equals("[..]"))
 {
  // "a/b/" becomes "a/" with the cursor on "b/", the folder just left.
  String dir=currentDir.substring(0,currentDir.length()-1);
  currentDir=dir.substring(0,dir.lastIndexOf('/')+1);
  select(dir.substring(currentDir.length())+"/");
  return;
 }
 if (e.endsWith("/"))
 {
  String dir=currentDir;
  currentDir+=e;
  try
  {
   refresh(false);
  }
  catch (Exception ex)
  {
   currentDir=dir;
   refresh(true);
   showError(labels[4],labels[23]+" "+labels[56],false,true,false,true);
  }
  return;
 }
 int kind=handler(e);
 if (ask | kind==0)
 {
  // Without a handler the first open choice cannot be checked and the second starts checked.
  firstItem=kind==0 ? null : labels[kind==1 ? 77 : kind==2 ? 82 : 83];
  box(dialogWidth(),rh()*4+16);
  int r=radios(OPEN,2,kind==0 ? 1 : 0,null);
  if (r<0)
    return;
  if (r==1)
  {
   box(dialogWidth(),rh()*5+18);
   // Cancel gives -1+1 = 0, which run ignores.
   kind=radios(OPEN_WITH,3,kind>0 ? kind-1 : 0,null)+1;
  }
 }
 run(kind);
}


/** 1 the image viewer, 2 the converter, 3 the bzip2 unpacker, 0 none. */
static int handler(String name)
{
 String n=name.toLowerCase();
 if (isImage(n))
   return 1;
 if (n.endsWith(".mp3"))
   return 2;
 return n.endsWith(".bz2") ? 3 : 0;
}


/** Image files, by their name. */
public static boolean isImage(String name)
{
 String n=name.toLowerCase();
 return n.endsWith(".png") | n.endsWith(".jpg") | n.endsWith(".jpeg") | n.endsWith(".gif") | n.endsWith(".bmp");
}


static void run(int kind) throws Exception
{
 if (kind==1)
   viewer(true);
 else if (kind==2)
   converter();
 else if (kind==3)
   unpack(entry());
}


/** Opens the image viewer; while it is minimized it resumes, or starts on the new file. */
static void viewer(boolean newFile) throws Exception
{
 appName="Collosseo";
 // Only a viewer that is already active is told to load the new file.
 reloadFlags[1]=AppState2.active[1] & newFile;
 keyConsumed=true;
 ImageViewer.show();
 // the key that closed or minimized the viewer
 keyConsumed=true;
}


static void converter() throws Exception
{
 appName="Converto";
 ConvertScreen.runConversion();
}


// ---------------------------------------------------------------- menus

static int rh()
{
 return MainCanvas.reservedHeight;
}


static int dialogWidth()
{
 return MainCanvas.width-MainCanvas.width/8;
}


/** Centres a dialog of the given size above the status bar. */
static void box(int w,int h)
{
 dw=w;
 dh=h;
 dx=(MainCanvas.width-w)/2;
 // Centred in the height above the status bar, never above row 1.
 dy=(MainCanvas.height-(rh()+5)-h)/2;
 if (dy<1)
   dy=1;
}


/**
 * Runs a menu: up and down move the highlight, Fire or right chooses a row that is not greyed,
 * left or the right soft key goes back (-1). Returns the chosen row, from 0.
 */
static int menu(int kind,int x,int y,int w,int rows,int row) throws Exception
{
 int rh=rh(),shown=rows,first=0;
 int bottom=MainCanvas.height-(rh+5);
 // a submenu, placed right of its row, ends inside the screen
 x=Math.min(x,MainCanvas.width-8-w);
 if (y+rows*(rh+2)+rh>bottom)
   y=bottom-rows*(rh+2)-rh;
 // A menu never starts above rh+33; when it does not fit, fewer rows are shown and the highlight
 // scrolls them.
 if (y<rh+33)
 {
  y=rh+33;
  shown=(bottom-y-rh)/(rh+2);
 }
 int h=shown*(rh+2)+rh;
 while (true)
 {
  if (row<first)
    first=row;
  if (row>=first+shown)
    first=row-shown+1;
  // rows too long for the menu are cut at its edge, not wrapped over the next row
  TextUtil.wrapText=false;
  if (kind==FILE)
    ScreenPainter.drawFileMenu(x,y,w,h,shown,row-first+1,first,menuItems,true);
  else if (kind==NEW)
    ScreenPainter.drawNewMenu(x,y,w,h,row);
  else if (kind==SETTINGS)
    ScreenPainter.drawSettingsMenu(x,y,w,h,row+1,true);
  else if (kind==LANGUAGE)
    ScreenPainter.drawLanguageMenu(x,y,w,h,row+1);
  else if (kind==SIZE)
    ScreenPainter.drawSizeMenu(x,y,w,h,row+1);
  else if (kind==SCHEME)
    ScreenPainter.drawSchemeMenu(x,y,w,h,row+1);
  else if (kind==INFO)
    ScreenPainter.drawInfoMenu(x,y,w,h,row+1);
  else if (kind==CHOICE)
    ScreenPainter.drawChoiceMenu(x,y,w,h,row+1);
  else
    ScreenPainter.drawSendMenu(x,y,w,h,row);
  TextUtil.wrapText=true;
  waitForKey();
  // Up and down go round the rows.
  if (up())
    row=(row+rows-1)%rows;
  else if (down())
    row=(row+1)%rows;
  else if (left() | MainCanvas.keyCode==SOFT_RIGHT)
    return -1;
  else if ((fire() | right()) && enabled(kind,row))
    return row;
 }
}


/** The greying rules that the painters draw. */
static boolean enabled(int kind,int row)
{
 boolean parent=entry().endsWith("[..]");
 int area=MainCanvas.width*MainCanvas.height;
 if (kind==FILE)
 {
  if (row==0)
    return !parent;
  if (row==2)
    return !parent & lastPicked<itemCount-1 & !atRoots() & !entryMarked();
  if (row==3 | row==4)
    return lastPicked>=0 & !cannotPasteHere();
  if (row==5)
    return lastPicked>=0;
  if (row>=6 & row<=9)
    return !(parent & lastPicked==-1);
 }
 if (kind==NEW & row==2)
   return !(parent & lastPicked==-1);
 if (kind==SIZE & row>0)
   return area>(row<3 ? 19200 : 23232);
 if (kind==SEND)
   return sendEnabled;
 return true;
}


/** The list shows the phone's roots, where nothing can be marked. */
public static boolean atRoots()
{
 return currentDir.length()==0;
}


/** The entry under the cursor is marked already. */
public static boolean entryMarked()
{
 return marked(currentDir+entry());
}


/** The list cannot take the marked files: it shows the roots, or the first marked file lies here. */
public static boolean cannotPasteHere()
{
 // Only the first marked file's folder is compared.
 return currentDir.length()==0 || (lastPicked>=0 && parentOf(pickedFiles[0]).equals(currentDir));
}


static boolean marked(String path)
{
 for (int i=0;i<=lastPicked;i++)
   if (pickedFiles[i].equals(path))
     return true;
 return false;
}


static String parentOf(String path)
{
 String p=path.endsWith("/") ? path.substring(0,path.length()-1) : path;
 return p.substring(0,p.lastIndexOf('/')+1);
}


static String nameOf(String path)
{
 return path.substring(parentOf(path).length());
}


/** The marked files, or else the entry under the cursor. */
static String[] targets()
{
 if (lastPicked<0)
   return new String[]{currentDir+entry()};
 String[] t=new String[lastPicked+1];
 System.arraycopy(pickedFiles,0,t,0,t.length);
 return t;
}


static void fileMenu() throws Exception
{
 int[] index={19,20,21,22,25,28,32,34,37,47,48};
 menuItems=new String[index.length];
 for (int i=0;i<index.length;i++)
   menuItems[i]=labels[index[i]];
 int x=8,y=rh()+33,w=MainCanvas.width*3/4;
 int r=menu(FILE,x,y,w,11,0);
 if (r<0)
   return;
 tab=0;
 if (r==0)
   open(true);
 else if (r==1)
   newMenu(x+w/3,y+2*(rh()+2),w);
 else if (r==2)
 {
  // The array grows by one slot per mark.
  String[] p=new String[lastPicked+2];
  for (int i=0;i<=lastPicked;i++)
    p[i]=pickedFiles[i];
  p[++lastPicked]=currentDir+entry();
  pickedFiles=p;
 }
 else if (r==3 | r==4)
   paste(r==4);
 else if (r==5)
   lastPicked=-1;
 else if (r==6)
 {
  // Only a file can be sent.
  sendEnabled=!targets()[0].endsWith("/");
  if (menu(SEND,x+w/3,y+7*(rh()+2),w,1,0)==0)
    send();
 }
 else if (r==7)
   delete();
 else if (r==8)
   rename();
 else if (r==9)
   properties();
 else
 {
  firstItem=currentDir.length()>0 ? labels[77] : null;
  // The converter row shows while it is minimized or when the entry is an MP3.
  secondItem=abortFlags[3] | handler(entry())==2 ? labels[82] : null;
  thirdItem=null;
  int n=(firstItem!=null ? 1 : 0)+(secondItem!=null ? 1 : 0);
  if (n==0)
    return;
  r=menu(CHOICE,x+w/3,y+10*(rh()+2),w,n,0);
  drawMain();
  // With only the converter row, row 0 is the converter.
  if (r==0 & firstItem!=null)
    viewer(false);
  else if (r>=0)
    converter();
 }
}


/** "New": a folder, a file, a bzip2 archive of the marked files or the entry, or an HTTP download. */
static void newMenu(int x,int y,int w) throws Exception
{
 int r=menu(NEW,x,y,w,4,0);
 drawMain();
 if (r==0 | r==1)
 {
  String name=askName(r,"","");
  if (name!=null && freeName(name))
  {
   // A trailing '/' creates a folder.
   if (FileSystem.createFile(currentDir+name+(r==0 ? "/" : "")))
     select(name+(r==0 ? "/" : ""));
   else
     showError(labels[4],labels[55],false,true,false,true);
  }
 }
 else if (r==2)
   pack();
 else if (r==3)
   download();
}


/**
 * An empty name, one that is taken in the current folder, or any among the roots (where nothing can
 * be written) is refused with a message.
 */
static boolean freeName(String name) throws Exception
{
 String error=null;
 if (currentDir.length()==0)
   error=labels[55];
 else if (name.length()==0)
   error=labels[52];
 else if (FileSystem.exists(currentDir+name) | FileSystem.exists(currentDir+name+"/"))
   error=labels[53];
 if (error!=null)
   showError(labels[4],error,false,true,false,true);
 return error==null;
}


/**
 * The name dialog (drawNameDialog; index 0 new folder, 1 new file, 2 and 3 rename a folder or a
 * file, 4 name the unpacked file): the name is edited in the field until Fire, then OK or Cancel.
 * Returns the trimmed name, or null.
 */
static String askName(int index,String label,String value) throws Exception
{
 box(dialogWidth(),rh()*5+8);
 int state=0;
 while (true)
 {
  TextUtil.wrapText=false;
  ScreenPainter.drawNameDialog(index,label,currentDir,value,dx,dy,dw,dh,state,false);
  TextUtil.wrapText=true;
  if (state==0)
  {
   value=ScreenPainter.editText(value,dx+6,dy+rh()*2+4,dw-12,64,true);
   editing=false;
   // the Fire press that ended the editing is used up, even when it came during a multi-tap
   seen=MainCanvas.presses;
   state=1;
   continue;
  }
  waitForKey();
  // Left and right swap between OK (1) and Cancel (2).
  if (left() | right())
    state=3-state;
  else if (up())
    state=0;
  else if (MainCanvas.keyCode==SOFT_RIGHT)
    return null;
  else if (fire())
  {
   TextUtil.wrapText=false;
   ScreenPainter.drawNameDialog(index,label,currentDir,value,dx,dy,dw,dh,state,true);
   TextUtil.wrapText=true;
   Thread.sleep(frameDelay*2);
   return state==1 ? value.trim() : null;
  }
 }
}


/**
 * A dialog of n radio rows and OK/Cancel, placed by box(): up and down move the cursor over the
 * rows and the buttons, Fire on a row checks it, Fire on OK returns the checked row, on Cancel -1.
 */
static int radios(int kind,int n,int checked,String value) throws Exception
{
 int at=0;
 boolean pressed=false;
 while (true)
 {
  TextUtil.wrapText=false;
  if (kind==OPEN)
    ScreenPainter.drawOpenPanel(dx,dy,dw,dh,at,checked,pressed);
  else if (kind==OPEN_WITH)
    ScreenPainter.drawOpenWithPanel(dx,dy,dw,dh,at,checked,pressed);
  else if (kind==ARCHIVE)
    ScreenPainter.drawArchivePanel(dx,dy,dw,dh,value,at+1,checked+1,pressed);
  else
    ScreenPainter.drawFileApiPanel(dx,dy,dw,dh,checked,at,pressed);
  TextUtil.wrapText=true;
  if (pressed)
  {
   Thread.sleep(frameDelay*2);
   return at==n ? checked : -1;
  }
  waitForKey();
  // Positions 0..n-1 are rows, n is OK and n+1 Cancel; with n=2 up from 0 goes to 3.
  if (up())
    at=(at+n+1)%(n+2);
  else if (down())
    at=(at+1)%(n+2);
  else if ((left() | right()) & at>=n)
    at=at==n ? n+1 : n;
  else if (MainCanvas.keyCode==SOFT_RIGHT)
    return -1;
  else if (fire())
  {
   if (at>=n)
     pressed=true;
   else if (kind!=OPEN | at==1 | firstItem!=null)
     checked=at;
  }
 }
}


/** A panel with an OK button: 0 system information, 1 about, 2 file properties. */
static void okPanel(int kind,String path,String name,int size,int[] space) throws Exception
{
 boolean pressed=false;
 while (true)
 {
  // rows too long for the panel are cut at its edge, not wrapped onto the next row
  TextUtil.wrapText=false;
  if (kind==0)
    ScreenPainter.drawPlatformInfo(dx,dy,dw,dh,pressed);
  else if (kind==1)
    ScreenPainter.drawAboutPanel(images[10],dx,dy,dw,dh,pressed);
  else
    ScreenPainter.drawFileDetails(dx,dy,dw,dh,pressed,path,name,size,space[0],space[1]);
  TextUtil.wrapText=true;
  if (pressed)
  {
   Thread.sleep(frameDelay*2);
   return;
  }
  waitForKey();
  pressed=fire() | MainCanvas.keyCode==SOFT_RIGHT;
 }
}


// ---------------------------------------------------------------- file operations

/** Copies or moves the marked files into the current folder; a name that exists is replaced on a yes. */
static void paste(boolean move) throws Exception
{
 String[] t=targets();
 box(dialogWidth(),rh()*6+14);
 cancelled=false;
 for (int i=0;i<t.length & !cancelled;i++)
 {
  String name=nameOf(t[i]),to=currentDir+name;
  // Skips pasting an item onto itself or a folder into itself, e.g. "a/b/" into "a/b/" gives
  // "a/b/b/".
  if (to.startsWith(t[i]))
    continue;
  if (FileSystem.exists(to) && !confirm(title,name+" "+labels[79],true))
    continue;
  if (!copy(t[i],to,move,i,t.length))
  {
   if (!cancelled)
     showError(labels[4],labels[80]+" "+name,false,true,false,true);
   // The first failed copy stops the rest.
   break;
  }
  // The source is removed only after its copy succeeded.
  if (move)
    remove(t[i]);
 }
 lastPicked=-1;
 refresh(true);
}


/** Copies a file, or a folder with all it holds; false on an error or a cancel. */
static boolean copy(String from,String to,boolean move,int done,int count) throws Exception
{
 if (from.endsWith("/"))
 {
  // An existing folder is merged into, not replaced.
  if (!FileSystem.exists(to) && !FileSystem.createFile(to))
    return false;
  String[] names=FileSystem.list(from);
  for (int i=0;i<names.length;i++)
    if (!copy(from+names[i],to+names[i],move,done,count))
      return false;
  return true;
 }
 try
 {
  if (!FileSystem.openRead(from))
    return false;
  FileSystem.openWrite(to);
  int size=(int)FileSystem.file.fileSize(),n=0,l=0;
  byte[] b=new byte[8192];
  while (l>=0)
  {
   TextUtil.wrapText=false;
   ScreenPainter.drawCopyProgress(move,from,to,count,done,size,n,dx,dy,dw,dh,cancelPressed(),true,true);
   TextUtil.wrapText=true;
   // Checked before each block, so a cancel never writes another block.
   if (cancelled)
     break;
   l=FileSystem.input.read(b);
   if (l>0)
   {
    FileSystem.output.write(b,0,l);
    n+=l;
   }
  }
 }
 catch (Exception ex)
 {
  return false;
 }
 finally
 {
  // FileSystem's one read and one write stream are freed on every path.
  FileSystem.closeFiles();
 }
 if (cancelled)
   FileSystem.deleteFile(to);
 return !cancelled;
}


/** Deletes a file, or a folder with all it holds. */
static boolean remove(String path) throws Exception
{
 if (path.endsWith("/"))
 {
  // A folder's contents go first; it cannot be deleted while it holds files.
  String[] names=FileSystem.list(path);
  for (int i=0;i<names.length;i++)
    remove(path+names[i]);
 }
 return FileSystem.deleteFile(path);
}


static void delete() throws Exception
{
 String[] t=targets();
 String what=t.length==1 ? nameOf(t[0]) : String.valueOf(t.length);
 if (!confirm(labels[33],labels[29]+" "+what+" "+labels[36],true))
   return;
 box(dialogWidth(),rh()*4+14);
 for (int i=0;i<t.length;i++)
 {
  TextUtil.wrapText=false;
  ScreenPainter.drawDeleteProgress(nameOf(t[i]),t.length,i,dx,dy,dw,dh,false,true,true);
  TextUtil.wrapText=true;
  if (!remove(t[i]))
  {
   showError(labels[4],labels[38],false,true,false,true);
   break;
  }
 }
 lastPicked=-1;
 refresh(true);
}


static void rename() throws Exception
{
 String path=targets()[0],name=nameOf(path);
 boolean folder=name.endsWith("/");
 if (folder)
   name=name.substring(0,name.length()-1);
 String to=askName(folder ? 2 : 3,name,name);
 // A cancel or an unchanged name does nothing.
 if (to==null || to.equals(name) || !freeName(to))
   return;
 if (!FileSystem.rename(path,to))
   showError(labels[4],labels[78],false,true,false,true);
 lastPicked=-1;
 select(to+(folder ? "/" : ""));
}


static void properties() throws Exception
{
 String path=targets()[0];
 box(dialogWidth(),(rh()+rh()/2)*6);
 okPanel(2,path,nameOf(path),sizeOf(path),FileSystem.getSpace(path));
}


/** The size of a file, or of all files in a folder. */
static int sizeOf(String path) throws Exception
{
 // getFileSize takes a full URL, unlike the other FileSystem calls here.
 if (!path.endsWith("/"))
   return FileSystem.getFileSize("file:///"+path);
 int size=0;
 String[] names=FileSystem.list(path);
 for (int i=0;i<names.length;i++)
   size+=sizeOf(path+names[i]);
 return size;
}


/** Packs the marked files, or the entry, each into "name.bz2" in the current folder. */
static void pack() throws Exception
{
 String[] t=targets();
 int[] blocks={1,2,3,5,7,9};
 box(dialogWidth(),rh()*9+12);
 // The block sizes are picked by row; row 5, the last, is checked first.
 int r=radios(ARCHIVE,6,5,nameOf(t[0])+".bz2");
 // A cancel (-1) skips the loop.
 for (int i=0;i<t.length & r>=0;i++)
 {
  String to=currentDir+nameOf(t[i])+".bz2";
  boolean failed=false;
  try
  {
   FileSystem.openWrite(to);
  }
  catch (Exception ex)
  {
   FileSystem.closeFiles();
   showError(labels[4],labels[55],false,true,false,true);
   break;
  }
  transferResult=0;
  try
  {
   FileTransfer.pack(t[i],nameOf(to),blocks[r]);
  }
  catch (Throwable ex)
  {
   failed=true;
  }
  FileSystem.closeFiles();
  // A failed or stopped archive is deleted.
  if (failed | transferResult==-1)
    FileSystem.deleteFile(to);
  if (failed)
    showError(labels[4],labels[110],false,true,false,true);
  // A stop ends the remaining files too.
  if (transferResult==-1)
    break;
 }
 refresh(true);
}


/** The progress of packing; true when the user stops it. */
public static boolean showProgress(String title,String file,int total,int done) throws Exception
{
 TextUtil.wrapText=false;
 ScreenPainter.drawFileProgress(true,cancelPressed(),true,title,file,total,done);
 TextUtil.wrapText=true;
 return cancelled;
}


/** Called by FileTransfer.pack before it closes the archive: the source is closed. */
public static void finishPacking()
{
 try
 {
  FileSystem.input.close();
  FileSystem.file.close();
 }
 catch (Exception ex)
 {}
}


/** Unpacks a .bz2 file of the current folder into a file named by the user. */
static void unpack(String name) throws Exception
{
 // "a.bz2" suggests "a"; any other name gets ".out" added.
 String to=askName(4,"",name.toLowerCase().endsWith(".bz2") ? name.substring(0,name.length()-4) : name+".out");
 if (to==null || !freeName(to))
   return;
 int r=-1;
 if (FileSystem.openRead(currentDir+name))
   r=FileTransfer.unpack(FileSystem.input,currentDir+to);
 else
   finishUnpacking();
 // 1 is done, 0 a bad archive whose output is deleted, below 0 a file error.
 if (r==0)
 {
  FileSystem.deleteFile(currentDir+to);
  showError(labels[4],labels[109],false,true,false,true);
 }
 else if (r<0)
   showError(labels[4],labels[55],false,true,false,true);
 select(r==1 ? to : name);
}


/** Called by FileTransfer.unpack when it ends: the files are closed. */
public static void finishUnpacking()
{
 FileSystem.closeFiles();
}


/** The HTTP download dialog: the address, then the file's name; OK downloads into the current folder. */
static void download() throws Exception
{
 String url="http://",name="";
 int row=0;
 boolean pressed=false;
 box(dialogWidth(),rh()*6+20);
 while (true)
 {
  TextUtil.wrapText=false;
  ScreenPainter.drawHttpPanel(dx,dy,dw,dh,url,name,row,pressed);
  TextUtil.wrapText=true;
  if (row<2)
  {
   if (row==0)
     url=ScreenPainter.editText(url,dx+6,dy+(rh()+2)*2,dw-12,250,true);
   else
     name=ScreenPainter.editText(name.length()>0 ? name : url.substring(url.lastIndexOf('/')+1),dx+6,dy+(rh()+2)*4,dw-12,64,true);
   editing=false;
   // As in askName, the Fire that ended the editing is used up.
   seen=MainCanvas.presses;
   row++;
   continue;
  }
  if (pressed)
    break;
  waitForKey();
  if (up())
    row=0;
  else if (left() | right())
    row=5-row;
  else if (MainCanvas.keyCode==SOFT_RIGHT)
    return;
  else if (fire())
    pressed=true;
 }
 Thread.sleep(frameDelay*2);
 if (row==3 || !freeName(name.trim()))
   return;
 String path=currentDir+name.trim();
 cancelled=false;
 int r=Downloader.downloadFile(url,path);
 if (cancelled)
   FileSystem.deleteFile(path);
 else if (r==1)
   showError(labels[51],labels[105],false,false,false,true);
 else
   showError(labels[4],labels[r==0 ? 55 : 108],false,true,false,true);
 // Keeps trafficKb with the settings.
 saveSettings();
 select(name.trim());
}


/** The download's progress, with the traffic counter; true when the user stops it. */
public static boolean showDownloadProgress(String title,String file,int total,int done) throws Exception
{
 TextUtil.wrapText=false;
 ScreenPainter.drawDownloadProgress(true,cancelPressed(),true,title,file,total,done);
 TextUtil.wrapText=true;
 return cancelled;
}


/** The texts again, in the current language (the viewer calls it after a language change). */
public static void refreshStrings()
{
 try
 {
  Gallery.loadTexts();
 }
 catch (Exception ex)
 {}
}


public static int freeMemory()
{
 return (int)Runtime.getRuntime().freeMemory();
}


/**
 * Sends the entry over Bluetooth: a device search, the device list (its left button searches
 * again), then the OBEX transfer to the chosen device.
 */
static void send() throws Exception
{
 String path=targets()[0];
 int row=0,scroll=0,focus=0;
 boolean searchAgain=true;
 while (true)
 {
  if (searchAgain && !search())
    return;
  if (searchAgain)
  {
   box(dialogWidth(),rh()*7+24);
   row=scroll=focus=0;
   searchAgain=false;
  }
  TextUtil.wrapText=false;
  ScreenPainter.drawDeviceList(dx,dy,dw,dh,true,focus,false,1,row,scroll);
  TextUtil.wrapText=true;
  waitForKey();
  // Two rows are visible; the device is row+scroll, and a move past them scrolls.
  if (down() & focus==0 & row+scroll<deviceNames.length-1)
  {
   if (row==1)
     scroll++;
   else
     row++;
  }
  else if (up() & focus==0 & row+scroll>0)
  {
   if (row==0)
     scroll--;
   else
     row--;
  }
  else if (left() | right())
    focus=focus==3 ? 0 : focus+1+(focus==0 ? 1 : 0);
  else if (MainCanvas.keyCode==SOFT_RIGHT)
    return;
  else if (fire())
  {
   TextUtil.wrapText=false;
   ScreenPainter.drawDeviceList(dx,dy,dw,dh,true,focus,true,1,row,scroll);
   TextUtil.wrapText=true;
   Thread.sleep(frameDelay*2);
   searchAgain=focus==2;
   // Only a device whose address starts with "btspp:" gets the file.
   if (focus==3 || (focus==0 && !deviceUrls[row+scroll].startsWith("btspp:")))
     return;
   if (focus==0)
     break;
  }
 }
 FileTransferThread transfer=new FileTransferThread(path,deviceUrls[row+scroll],4);
 transfer.start();
 box(dialogWidth(),rh()*4+14);
 // Polled once per period until the transfer thread ends.
 while (!transfer.done & !transfer.failed)
 {
  TextUtil.wrapText=false;
  ScreenPainter.drawProgressDialog(dx,dy,dw,dh,true,labels[116],nameOf(path),transfer.totalSize,transfer.bytesSent,false,0,0,
   false);
  TextUtil.wrapText=true;
  Thread.sleep(frameDelay);
 }
 showError(transfer.done ? labels[51] : labels[4],labels[transfer.done ? 97 : 3],false,!transfer.done,false,true);
}


/** The device search with its animation; false when it is stopped or finds nothing (after a message). */
static boolean search() throws Exception
{
 deviceNames=null;
 deviceUrls=null;
 BluetoothDiscovery discovery=new BluetoothDiscovery();
 discovery.start();
 box(dialogWidth(),rh()*5+rh()/2+42);
 for (int step=0;!discovery.finished & !discovery.failed;step++)
 {
  ScreenPainter.drawSearchPanel(dx,dy,dw,dh,true,images[11],images[12],images[5],step%20,0,false);
  Thread.sleep(frameDelay);
  if (cancelPressed())
  {
   // Setting finished ends the search thread's wait as well.
   discovery.finished=true;
   return false;
  }
 }
 if (deviceNames==null || deviceNames.length==0)
 {
  showError(labels[51],labels[114],false,false,false,true);
  return false;
 }
 return true;
}


// ---------------------------------------------------------------- settings and information

static void settings() throws Exception
{
 int x=8,y=rh()+33,w=MainCanvas.width*3/4,r=0;
 while ((r=menu(SETTINGS,x,y,w,5,r))>=0)
 {
  int sx=x+w/3,sy=y+(r+1)*(rh()+2);
  if (r==0)
    cyclicCursor=!cyclicCursor;
  else if (r==1)
    statusBar=!statusBar;
  else if (r==2)
  {
   int l=menu(LANGUAGE,sx,sy,w,2,language==1 ? 0 : 1);
   if (l>=0)
   {
    // Menu row 0 is language 1, row 1 is language 0.
    language=1-l;
    Gallery.loadTexts();
    langVersion++;
   }
  }
  else if (r==3)
  {
   firstItem=labels[13];
   secondItem=labels[14];
   thirdItem=null;
   int c=menu(CHOICE,sx,sy,w,2,0);
   if (c==0 && (c=menu(SIZE,sx+w/4,sy,w,5,sizeOption-1))>=0)
   {
    // After a size change the cursor stays on the same entry.
    String name=entry();
    sizeOption=c+1;
    Gallery.clearCache();
    Gallery.reloadImages();
    Gallery.measureLineHeight();
    select(name);
   }
   else if (c==1 && (c=menu(SCHEME,sx+w/4,sy,w,extraOption.length()>0 ? 5 : 4,colorScheme-1))>=0)
   {
    colorScheme=c+1;
    setPalette();
    langVersion++;
   }
  }
  else
  {
   box(dialogWidth(),rh()*7+12);
   int m=radios(FILEAPI,3,storageType,null);
   if (m>=0)
     storageType=m;
  }
  saveSettings();
  drawMain();
  ScreenPainter.drawTabHighlight(true,tab,true);
 }
}


static void info() throws Exception
{
 int r=menu(INFO,8,rh()+33,MainCanvas.width*3/4,4,0);
 drawMain();
 if (r==0 | r==1)
 {
  box(dialogWidth(),r==0 ? (rh()+rh()/2)*6 : rh()*5+48);
  okPanel(r,null,null,0,null);
 }
 else if (r==2)
   showInfo(labels[67],labels[85]);
 else if (r==3)
 {
  String news=Downloader.loadNewsText();
  saveSettings();
  if (news!=null)
    showInfo(labels[104],news);
 }
}


// ---------------------------------------------------------------- dialogs

/**
 * The message dialog: altFont draws the text in the message font, pressed draws OK pressed at
 * first; with wait it stays until OK (Fire), else it shows for a moment; redraw then draws the
 * main window again.
 */
public static void showError(String title,String text,boolean redraw,boolean altFont,boolean pressed,boolean wait)
 throws Exception
{
 // the key that opened the dialog, maybe in a plug-in's own loop, is not an answer
 keyConsumed=true;
 int w=dialogWidth(),rh=rh();
 // One row per wrapped line, e.g. w 210 and a 500-pixel text: 500/194 = 2 extra rows.
 box(w,rh*3+rh/3+10+TextUtil.textWidth(MainCanvas.sprites,text,0)/(w-16)*rh);
 ScreenPainter.drawMessagePanel(dx,dy,dw,dh,title,text,altFont,pressed);
 if (wait)
 {
  do
    waitForKey();
  while (!fire() & MainCanvas.keyCode!=SOFT_RIGHT);
  ScreenPainter.drawMessagePanel(dx,dy,dw,dh,title,text,altFont,true);
 }
 // Without wait the message stays ten periods, one second at 100 ms.
 Thread.sleep(wait ? frameDelay*2 : frameDelay*10);
 if (redraw)
   drawMain();
}


/** The yes/no question; yesFirst puts the cursor on yes. */
public static boolean confirm(String title,String text,boolean yesFirst) throws Exception
{
 // the key that opened the dialog, maybe in a plug-in's own loop, is not an answer
 keyConsumed=true;
 int w=dialogWidth(),rh=rh();
 boolean no=!yesFirst;
 box(w,rh*3+rh/3+10+TextUtil.textWidth(MainCanvas.sprites,text,0)/(w-16)*rh);
 while (true)
 {
  ScreenPainter.drawQuestionPanel(dx,dy,dw,dh,title,text,no,false);
  waitForKey();
  if (left() | right())
    no=!no;
  else if (MainCanvas.keyCode==SOFT_RIGHT)
    return false;
  else if (fire())
  {
   ScreenPainter.drawQuestionPanel(dx,dy,dw,dh,title,text,no,true);
   Thread.sleep(frameDelay*2);
   return !no;
  }
 }
}


/** A long text in the text viewer; up and down scroll it by lines, Fire closes it. */
public static void showInfo(String title,String text) throws Exception
{
 // the key that opened the dialog, maybe in a plug-in's own loop, is not an answer
 keyConsumed=true;
 // A stack of earlier scroll positions, so up returns exactly to the previous page.
 int[] back=new int[text.length()+1];
 int scroll=0,n=0;
 int bottom=MainCanvas.height-(rh()+5);
 while (true)
 {
  int next=ScreenPainter.drawTextViewer(title,2,1,MainCanvas.width-4,bottom-3,false,text,scroll);
  waitForKey();
  if (down() & next>=0)
  {
   back[n++]=scroll;
   scroll=next;
  }
  else if (up() & n>0)
    scroll=back[--n];
  else if (fire() | MainCanvas.keyCode==SOFT_RIGHT)
  {
   ScreenPainter.drawTextViewer(title,2,1,MainCanvas.width-4,bottom-3,true,text,scroll);
   Thread.sleep(frameDelay*2);
   return;
  }
 }
}


/** A number from min to max: up and down or a digit key change it, Fire takes it. */
public static int selectNumber(String title,String text,int value,int min,int max) throws Exception
{
 // the key that opened the dialog, maybe in a plug-in's own loop, is not an answer
 keyConsumed=true;
 box(dialogWidth(),rh()*4+18);
 while (true)
 {
  TextUtil.wrapText=false;
  ScreenPainter.drawInputPanel(dx,dy,dw,dh,title,text,String.valueOf(value),1,false);
  TextUtil.wrapText=true;
  waitForKey();
  int k=MainCanvas.keyCode;
  if (k==keyUp & value<max)
    value++;
  else if (k==keyDown & value>min)
    value--;
  else if (k>=Canvas.KEY_NUM0+min & k<=Canvas.KEY_NUM0+max & k<=Canvas.KEY_NUM9)
    value=k-Canvas.KEY_NUM0;
  else if (fire())
  {
   TextUtil.wrapText=false;
   ScreenPainter.drawInputPanel(dx,dy,dw,dh,title,text,String.valueOf(value),1,true);
   TextUtil.wrapText=true;
   Thread.sleep(frameDelay*2);
   return value;
  }
 }
}


// ---------------------------------------------------------------- life cycle

public static void onPause()
{
 saveSettings();
}


/** Keeps the settings and stops the work that runs in the background. */
public static void shutdown() throws Exception
{
 saveSettings();
 AppState2.running=false;
 // Stops a conversion that runs in the background.
 if (ConvertScreen.worker!=null)
   ConvertScreen.worker.cancelled=true;
 if (AppState2.active[1])
   ImageViewer.close();
}

}
