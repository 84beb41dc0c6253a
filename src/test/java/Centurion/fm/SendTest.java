package Centurion.fm;

import static Centurion.Phone.*;
import static org.junit.Assert.*;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Sending a file over Bluetooth from the file menu, in one emulated Bluetooth world in this JVM
 * (BlueCove's emulator): the app's threads use the default stack, the stand-in phones their own.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SendTest
{
/**
 * Filled from a fixed seed in boot. Test b compares the received file with it byte for byte.
 */
static byte[] data=new byte[5000];

@BeforeClass
public static void boot() throws Exception
{
 File world=File.createTempFile("world",".properties");
 Files.write(world.toPath(),"deviceInquiryDuration=2\ndeviceName=Friend phone\n".getBytes());
 System.setProperty("bluecove.emulator.properties",world.getPath());
 EmulatorTestsHelper.useThreadLocalEmulator();
 BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
 open();
 new java.util.Random(5).nextBytes(data);
 Files.write(new File(root,"s.bin").toPath(),data);
 key(FIRE);
 await("the root c/",5,() -> AppState.currentDir.equals("c/"));
}

/** Send ▸ Bluetooth on s.bin: the search runs. */
static void send() throws Exception
{
 go("s.bin");
 item(6);
 key(FIRE);
 await("the search",5,() -> showing("AppState.send"));
}

/** Starts a stand-in phone on a stack of its own; with no folder it offers no service. */
static void phone(String... folder) throws Exception
{
 EmulatorTestsHelper.runNewEmulatorStack(() -> {
  try
  {
   // Exceptions here are swallowed. A phone that fails then shows up as a wrong device count or a
   // missing file.
   standin.ObexPushServer.main(folder);
  }
  catch (Exception ex)
  {}
 });
}

@Test
public void aWithNoOtherPhoneTheSearchEndsInTheMessage() throws Exception
{
 send();
 await("the message",30,() -> showing("AppState.showError"));
 key(FIRE);
 await("the list",5,() -> !showing("AppState.send"));
}

@Test
public void bSendsTheFileToThePhoneThatOffersTheService() throws Exception
{
 File inbox=Files.createTempDirectory("inbox").toFile();
 phone(inbox.getPath());
 phone();
 // the phones register their service a moment after they start
 Thread.sleep(3000);
 send();
 await("the devices",30,() -> showing("AppState.send") & showing("AppState.waitForKey") & AppState.deviceNames!=null);
 assertEquals(2,AppState.deviceNames.length);
 // The found devices come in no fixed order. The one with an OBEX URL is picked, and the other
 // holds label 72 instead of a URL.
 int obex=AppState.deviceUrls[0].startsWith("btspp://") ? 0 : 1;
 assertEquals(AppState.labels[72],AppState.deviceUrls[1-obex]);
 assertTrue(AppState.deviceUrls[obex].matches("btspp://[0-9A-F]{12}:[1-9][0-9]?;master=false;encrypt=false;authenticate=false"));
 // Zero or one step, to the OBEX phone's row.
 keys(DOWN,obex);
 key(FIRE);
 // The end of a successful send is also reported on the message screen.
 await("the message",30,() -> showing("AppState.showError"));
 key(FIRE);
 assertArrayEquals(data,Files.readAllBytes(new File(inbox,"s.bin").toPath()));
}
}
