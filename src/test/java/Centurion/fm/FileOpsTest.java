/*
 * Tests the file menu with key presses on one phone that all tests share, so each test starts
 * where the previous one ended. boot fills c/ with a random data.bin, an empty folder dir, the
 * empty files move.txt and old, and a folder named 9, then enters c/. backToTheRoot climbs back to
 * c/ before every test and leaves the cursor on [..]. item picks menu rows by index, and name
 * types digits into the open editor.
 */
package Centurion.fm;

import static Centurion.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The file menu's operations on the phone's files, driven with the keys. */
public class FileOpsTest
{
static byte[] data=new byte[2500];

@BeforeClass
public static void boot() throws Exception
{
 open();
 // Seeded bytes let copies be compared byte for byte. Their 2500-byte length is also the size dir
 // must report after the copy.
 new java.util.Random(1).nextBytes(data);
 Files.write(new File(root,"data.bin").toPath(),data);
 new File(root,"dir").mkdir();
 new FileOutputStream(new File(root,"move.txt")).close();
 new FileOutputStream(new File(root,"old")).close();
 // The folder 9 makes the name 9 taken for refusesAnEmptyOrTakenName.
 new File(root,"9").mkdir();
 key(FIRE);
 await("the root c/",5,() -> AppState.currentDir.equals("c/"));
}

@Before
public void backToTheRoot() throws Exception
{
 // Fire on [..] goes up one level, so a test that ended in a subfolder still starts from c/.
 while (!AppState.currentDir.equals("c/"))
 {
  go("[..]");
  key(FIRE);
 }
 go("[..]");
}

/** Types a name into the name dialog that is open, in the digit input mode, and presses OK. */
static void name(String digits) throws Exception
{
 await("the name field",5,() -> showing("ScreenPainter.editText"));
 while (AppState.inputMode!=2)
   key('#');
 type(digits);
 // Two Fire presses are needed: one leaves the text field, the next presses OK.
 key(FIRE);
 key(FIRE);
}

static void newItem(int row,String digits) throws Exception
{
 // Row 0 of the New submenu makes a folder and row 1 makes a file.
 item(1);
 keys(DOWN,row);
 key(FIRE);
 name(digits);
}

@Test
public void makesAFolderAndAFile() throws Exception
{
 newItem(0,"12");
 await("the folder",5,() -> new File(root,"12").isDirectory());
 newItem(1,"3");
 await("the file",5,() -> new File(root,"3").isFile());
 assertEquals("3",current());
}

@Test
public void refusesAnEmptyOrTakenName() throws Exception
{
 int n=AppState.entries.length;
 // An empty name, and the taken name 9 used for a file, must each end in an error message, leaving
 // the entry count and the folder 9 unchanged.
 newItem(0,"");
 await("the message",5,() -> showing("AppState.showError"));
 key(FIRE);
 newItem(1,"9");
 await("the message",5,() -> showing("AppState.showError"));
 key(FIRE);
 await("the list",5,() -> showing("AppState.mainLoop") & !showing("AppState.showError"));
 assertEquals(n,AppState.entries.length);
 assertTrue(new File(root,"9").isDirectory());
}

@Test
public void cannotWriteAmongTheRoots() throws Exception
{
 // Fire on [..] in c/ opens the roots list, where currentDir is empty and making a file must fail.
 // Two presses of Fire then dismiss the message and enter c/ again.
 key(FIRE);
 await("the roots",5,() -> AppState.currentDir.length()==0);
 newItem(1,"5");
 await("the message",5,() -> showing("AppState.showError"));
 key(FIRE);
 key(FIRE);
 await("the root c/",5,() -> AppState.currentDir.equals("c/"));
}

@Test
public void renamesAFile() throws Exception
{
 go("old");
 item(8);
 // Menu item 8 renames. The field starts with the old name, so typing 7 gives old7.
 name("7");
 await("the new name",5,() -> new File(root,"old7").isFile());
 assertFalse(new File(root,"old").exists());
}

@Test
public void copiesAndMovesMarkedFilesIntoAFolder() throws Exception
{
 // Item 2 marks the file. Inside dir, item 3 copies the marked files there, after which lastPicked
 // must be back to -1, and item 4 moves them.
 go("data.bin");
 item(2);
 go("dir/");
 key(FIRE);
 await("dir",5,() -> AppState.currentDir.equals("c/dir/"));
 item(3);
 await("the copy",10,() -> new File(root,"dir/data.bin").length()==data.length);
 assertArrayEquals(data,Files.readAllBytes(new File(root,"dir/data.bin").toPath()));
 assertTrue(new File(root,"data.bin").exists());
 assertEquals(-1,AppState.lastPicked);
 key(FIRE);
 go("move.txt");
 item(2);
 go("dir/");
 key(FIRE);
 item(4);
 await("the move",10,() -> new File(root,"dir/move.txt").exists() & !new File(root,"move.txt").exists());
 // the properties of the folder count what it holds
 key(FIRE);
 go("dir/");
 item(9);
 await("the properties",5,() -> showing("AppState.okPanel"));
 // Item 9 shows the properties. sizeOf must count dir's content: the 2500-byte copy plus the empty
 // move.txt.
 assertEquals(data.length,AppState.sizeOf("c/dir/"));
 key(FIRE);
}

@Test
public void deletesAfterTheQuestion() throws Exception
{
 new FileOutputStream(new File(root,"gone")).close();
 // Two Fire presses go up to the roots and back into c/, so the list is read again and shows the
 // new file.
 key(FIRE);
 key(FIRE);
 go("gone");
 item(7);
 await("the question",5,() -> showing("AppState.confirm"));
 // RIGHT moves to the other button, so Fire declines and the file stays. The second time, Fire
 // accepts.
 key(RIGHT);
 key(FIRE);
 assertTrue(new File(root,"gone").exists());
 item(7);
 await("the question",5,() -> showing("AppState.confirm"));
 key(FIRE);
 await("the deletion",5,() -> !new File(root,"gone").exists());
}
}
