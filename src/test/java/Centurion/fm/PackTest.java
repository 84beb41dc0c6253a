package Centurion.fm;

import static Centurion.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** Packing a file into a .bz2 archive and unpacking one, checked against this machine's bzip2. */
public class PackTest
{
static byte[] data=new byte[20000];

@BeforeClass
public static void boot() throws Exception
{
 open();
 new java.util.Random(3).nextBytes(data);
 // Every third byte 'a' makes the random data compressible.
 for (int i=0;i<data.length;i+=3)
   data[i]='a';
 Files.write(new File(root,"p.txt").toPath(),data);
 Files.write(new File(root,"u.txt").toPath(),data);
 // bzip2 replaces u.txt by u.txt.bz2, so u.txt exists again only after unpacking.
 new ProcessBuilder("bzip2",new File(root,"u.txt").getPath()).start().waitFor();
 // Raw data under a .bz2 name is not a bzip2 stream.
 Files.write(new File(root,"bad.bz2").toPath(),data);
 // A valid bzip2 stream under an extension the app does not know.
 Files.copy(new File(root,"u.txt.bz2").toPath(),new File(root,"archive.dat").toPath());
 new FileOutputStream(new File(root,"empty")).close();
 key(FIRE);
 await("the root c/",5,() -> AppState.currentDir.equals("c/"));
}

/** New ▸ Archive on the entry, with the dialog's choice of block size left as it is. */
static void pack(String name) throws Exception
{
 go(name);
 item(1);
 // Row 2 of New is the archive.
 keys(DOWN,2);
 key(FIRE);
 await("the archive dialog",5,() -> showing("AppState.radios"));
 // Six rows down past the block-size choices to OK.
 keys(DOWN,6);
 key(FIRE);
}

@Test
public void packsAFileThatBzip2Unpacks() throws Exception
{
 pack("p.txt");
 // The archive must be listed right after p.txt and packing must have finished.
 await("the archive",10,() -> AppState.entries[AppState.cursor+AppState.topIndex+1].equals("p.txt.bz2") & !showing("AppState.pack"));
 Process p=new ProcessBuilder("bzip2","-dc",new File(root,"p.txt.bz2").getPath()).start();
 byte[] out=org.apache.commons.io.IOUtils.toByteArray(p.getInputStream());
 // bzip2 must exit with 0 and give back the same bytes.
 assertEquals(0,p.waitFor());
 assertArrayEquals(data,out);
}

@Test
public void anEmptySourceIsRefused() throws Exception
{
 pack("empty");
 await("the message",10,() -> showing("AppState.showError"));
 key(FIRE);
 await("the list",5,() -> !showing("AppState.showError"));
 assertFalse(new File(root,"empty.bz2").exists());
}

/** Opens the file (Fire), which unpacks a .bz2 file, and keeps the name offered for its content. */
static void unpack(String name) throws Exception
{
 go(name);
 key(FIRE);
 await("the name",5,() -> showing("ScreenPainter.editText"));
 // Two Fire presses accept the offered name.
 keys(FIRE,2);
}

@Test
public void unpacksWhatBzip2Packed() throws Exception
{
 unpack("u.txt.bz2");
 // The offered name drops the .bz2.
 await("the file",10,() -> current().equals("u.txt"));
 assertArrayEquals(data,Files.readAllBytes(new File(root,"u.txt").toPath()));
}

@Test
public void aFileThatIsNotBzip2IsRefused() throws Exception
{
 unpack("bad.bz2");
 await("the message",10,() -> showing("AppState.showError"));
 key(FIRE);
 assertFalse(new File(root,"bad").exists());
}


@Test
public void opensAFileOfNoKnownKindWithTheUnpackerChosen() throws Exception
{
 go("archive.dat");
 key(FIRE);
 await("how to open it",5,() -> showing("AppState.radios"));
 // Open is greyed (no application takes .dat) and is not checked; Open with... is, then OK
 key(FIRE);
 keys(DOWN,2);
 key(FIRE);
 // the unpacker, then OK
 await("the applications",5,() -> showing("ScreenPainter.drawOpenWithPanel") | showing("AppState.radios"));
 keys(DOWN,2);
 key(FIRE);
 key(DOWN);
 key(FIRE);
 await("the name",5,() -> showing("ScreenPainter.editText"));
 keys(FIRE,2);
 // A name without .bz2 gets ".out" added.
 await("the file",10,() -> current().equals("archive.dat.out"));
 assertEquals(data.length,new File(root,"archive.dat.out").length());
}
}
