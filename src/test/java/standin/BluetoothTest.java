package standin;

import static org.junit.Assert.*;

import Centurion.Phone;
import Centurion.fm.AppState;
import Centurion.fm.BluetoothDiscovery;
import Centurion.fm.FileTransferThread;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The app finds the push server's OBEX service and sends it a file. One emulated Bluetooth world in this
 * JVM (BlueCove's emulator without RMI): the app's threads use the default stack, the server its own.
 */
public class BluetoothTest
{
static File inbox;
static String url;

@BeforeClass
public static void start() throws Exception
{
 File world=File.createTempFile("world",".properties");
 Files.write(world.toPath(),"deviceInquiryDuration=2\ndeviceName=Friend phone\n".getBytes());
 System.setProperty("bluecove.emulator.properties",world.getPath());
 // this thread's stack becomes the one of the threads without their own: the app's
 EmulatorTestsHelper.useThreadLocalEmulator();
 BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
 Phone.start("memory");
 inbox=Files.createTempDirectory("inbox").toFile();
 EmulatorTestsHelper.runNewEmulatorStack(() -> {
  try
  {
   ObexPushServer.main(new String[]{inbox.getPath()});
  }
  catch (Exception ex)
  {}
 });
 // the server registers its service a moment after its stack starts: search until it is found
 Phone.await("the push service",60,() -> {
  BluetoothDiscovery search=new BluetoothDiscovery();
  search.start();
  search.join(20000);
  return search.finished&&AppState.linkUrls[0].startsWith("btspp://");
 });
 assertArrayEquals(new String[]{"Friend phone"},AppState.linkNames);
 url=AppState.linkUrls[0];
 assertTrue(url,url.matches("btspp://[0-9A-F]{12}:[1-9][0-9]?;master=false;encrypt=false;authenticate=false"));
}

static FileTransferThread send(String url) throws Exception
{
 FileTransferThread transfer=new FileTransferThread("c/x.bin",url,1);
 transfer.start();
 transfer.join(30000);
 return transfer;
}

@Test
public void sendsFileInChunks() throws Exception
{
 byte[] data=new byte[5000];
 new Random(5).nextBytes(data);
 Files.write(new File(Phone.root,"x.bin").toPath(),data);
 FileTransferThread transfer=send(url);
 assertTrue(transfer.done&!transfer.failed);
 assertArrayEquals(data,Files.readAllBytes(new File(inbox,"x.bin").toPath()));
}

@Test
public void failsWithoutServer() throws Exception
{
 Files.write(new File(Phone.root,"x.bin").toPath(),new byte[10]);
 FileTransferThread transfer=send(url.replaceFirst(":[0-9]+;",":30;"));
 assertTrue(transfer.failed&!transfer.done);
}
}
