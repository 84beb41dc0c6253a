package Centurion.fm;

import static Centurion.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The app starts to its main window and browses the phone's files with the keys. */
public class MainWindowTest
{

@BeforeClass
public static void boot() throws Exception
{
 open();
 new File(root,"docs").mkdir();
 new FileOutputStream(new File(root,"docs/a.txt")).close();
 // f00 to f29 are zero-padded to sort in order and make the list longer than a screen.
 for (int i=0;i<30;i++)
   new FileOutputStream(new File(root,"f"+(i<10 ? "0" : "")+i)).close();
}

@Test
public void browsesIntoAFolderAndBack() throws Exception
{
 // After open the roots list shows c/ under the cursor.
 assertEquals("c/",current());
 key(FIRE);
 await("the root's list",5,() -> AppState.currentDir.equals("c/"));
 assertEquals("[..]",AppState.entries[0]);
 assertEquals("docs/",AppState.entries[1]);
 key(DOWN);
 key(FIRE);
 await("the folder's list",5,() -> AppState.currentDir.equals("c/docs/"));
 assertEquals("a.txt",AppState.entries[1]);
 // Fire on [..] goes back with the cursor on the folder just left.
 key(FIRE);
 await("the way back",5,() -> AppState.currentDir.equals("c/"));
 assertEquals("docs/",current());
 // the list scrolls with the cursor and stops at the last entry
 keys(DOWN,40);
 await("the last entry",5,() -> current().equals("f29"));
 assertTrue(AppState.topIndex>0);
 // At the end, the cursor stays on the last visible row and the list has scrolled.
 assertEquals(AppState.rows()-1,AppState.cursor);
}
}
