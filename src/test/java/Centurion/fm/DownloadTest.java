package Centurion.fm;

import static Centurion.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** HTTP downloads into the current folder and the news text, from the HTTP stand-in. */
public class DownloadTest
{
static byte[] data=new byte[3000];
static String english="News of the app.\n",russian="\u041d\u043e\u0432\u043e\u0441\u0442\u0438 \u044f\u0410.\n";

@BeforeClass
public static void boot() throws Exception
{
 File www=Files.createTempDirectory("www").toFile();
 // The fixed seed gives the same bytes on every run, so the saved file can be compared with this
 // array.
 new java.util.Random(2).nextBytes(data);
 Files.write(new File(www,"1").toPath(),data);
 Files.write(new File(www,"en.txt").toPath(),english.getBytes("UTF-8"));
 // The Russian news is stored in a single-byte code page, so loadNewsText must return it as the
 // same string as the escaped literal.
 Files.write(new File(www,"ru.txt").toPath(),russian.getBytes("windows-1251"));
 serve(www);
 open();
 key(FIRE);
 await("the root c/",5,() -> AppState.currentDir.equals("c/"));
}

/** New ▸ HTTP download of http://9/<digits>, keeping the name the address gives. */
static void download(String digits) throws Exception
{
 item(1);
 keys(DOWN,3);
 key(FIRE);
 await("the address field",5,() -> showing("ScreenPainter.editText"));
 // The address is typed as 9, then the slash, then the digits. In inputMode 2 the keys type
 // digits; in mode 0 the key 0 types punctuation.
 while (AppState.inputMode!=2)
   key('#');
 type("9");
 while (AppState.inputMode!=0)
   key('#');
 // the key 0 gives . , ? ! / in turn
 keys('0',5);
 while (AppState.inputMode!=2)
   key('#');
 type(digits);
 // Fire three times confirms the address and starts the download. Success and failure both end in
 // a showError message, which callers dismiss with one more Fire.
 keys(FIRE,3);
 await("the message",10,() -> showing("AppState.showError"));
}

@Test
public void downloadsAFileByItsAddress() throws Exception
{
 download("1");
 key(FIRE);
 await("the list",5,() -> current().equals("1"));
 assertArrayEquals(data,Files.readAllBytes(new File(root,"1").toPath()));
}

@Test
public void anAddressThatDoesNotExistEndsInTheError() throws Exception
{
 // A failed download must leave the list at this entry count and write no file named 2.
 int n=AppState.entries.length;
 download("2");
 key(FIRE);
 await("the list",5,() -> !showing("AppState.showError"));
 assertFalse(new File(root,"2").exists());
 assertEquals(n,AppState.entries.length);
}

/** The news from a web server that sends it in two parts, a moment apart, as a slow network does. */
@Test
public void readsNewsThatArrivesInParts() throws Exception
{
 final java.net.ServerSocket server=new java.net.ServerSocket(0,50,java.net.InetAddress.getLoopbackAddress());
 new Thread() { public void run() {
  try
  {
   while (true)
   {
    java.net.Socket s=server.accept();
    java.io.BufferedReader in=new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
    // Reads request headers up to the blank line. The reply's Content-Length covers both halves,
    // but the second half comes 500 ms later, so loadNewsText must keep reading until every byte
    // has arrived.
    while (in.readLine().length()>0) {}
    java.io.OutputStream out=s.getOutputStream();
    out.write(("HTTP/1.1 200 OK\r\nContent-Length: "+2*english.length()+"\r\nConnection: close\r\n\r\n"+english).getBytes());
    out.flush();
    Thread.sleep(500);
    out.write(english.getBytes());
    s.close();
   }
  }
  catch (Exception ex)
  {}
 } }.start();
 String port=System.getProperty("http.proxyPort");
 System.setProperty("http.proxyPort",""+server.getLocalPort());
 // Language 0 reads the English news, so two copies of english are expected.
 AppState.language=0;
 try
 {
  assertEquals(english+english,Downloader.loadNewsText());
 }
 finally
 {
  System.setProperty("http.proxyPort",port);
  server.close();
 }
}

@Test
public void showsTheNewsInBothLanguages() throws Exception
{
 for (int language=0;language<2;language++)
 {
  AppState.language=language;
  assertEquals(language==0 ? english : russian,Downloader.loadNewsText());
  // Three RIGHT presses, then row 3 of the menu that Fire opens, bring up the news in showInfo.
  key(RIGHT);
  keys(RIGHT,2);
  key(FIRE);
  keys(DOWN,3);
  key(FIRE);
  await("the news",10,() -> showing("AppState.showInfo"));
  key(FIRE);
  await("the list",5,() -> !showing("AppState.showInfo"));
  // the focus goes from the tabs back to the list
  key(DOWN);
 }
}
}
