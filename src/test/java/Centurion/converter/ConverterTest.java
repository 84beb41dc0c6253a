package Centurion.converter;

import static Centurion.Phone.*;
import static org.junit.Assert.*;

import Centurion.fm.AppState;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The converter as the file manager opens it: conversions, leaving one running, stopping, failing. */
public class ConverterTest
{

@BeforeClass
public static void boot() throws Exception
{
 open();
 // tone44.mp3 is copied into the phone's c/ folder.
 Files.copy(ConverterTest.class.getResourceAsStream("tone44.mp3"),new File(root,"tone44.mp3").toPath());
 // 90 s of MP3 frames twenty times over: half an hour of sound, long enough to be stopped midway
 byte[] frames=org.apache.commons.io.IOUtils.toByteArray(ConverterTest.class.getResourceAsStream("long.mp3"));
 java.io.FileOutputStream out=new java.io.FileOutputStream(new File(root,"long.mp3"));
 for (int i=0;i<20;i++)
   out.write(frames);
 out.close();
 // 5000 zero bytes under an .mp3 name.
 Files.write(new File(root,"text.mp3").toPath(),new byte[5000]);
 // Fire on c/ in the roots list opens it.
 key(FIRE);
 await("the root c/",5,() -> AppState.currentDir.equals("c/"));
}

/** Opens the MP3 in the converter and starts it at the quality (0 = 8 kHz, 1 = 16 kHz). */
static void convert(String name,int quality) throws Exception
{
 go(name);
 key(FIRE);
 await("the converter",5,() -> showing("ConvertScreen.waitForKeys"));
 // The keys that switch the quality to 16 kHz before starting.
 if (quality==1)
 {
  key(UP);
  key(RIGHT);
  key(FIRE);
  key(DOWN);
 }
 key(FIRE);
 // Fire keeps the priority offered.
 await("the priority",5,() -> showing("AppState.selectNumber"));
 key(FIRE);
 await("the worker",5,() -> ConvertScreen.worker!=null);
}

/** The right button: leaves the converter (a running conversion is stopped after the question). */
static void close(boolean ask) throws Exception
{
 key(RIGHT);
 key(FIRE);
 if (ask)
 {
  await("the question",5,() -> showing("AppState.confirm"));
  key(FIRE);
 }
 // Waits until both the worker is cleared and the converter's loop has ended.
 await("the list",10,() -> ConvertScreen.worker==null & !showing("ConvertScreen.runConversion"));
}

@Test
public void convertsAt8And16kHz() throws Exception
{
 for (int q=0;q<2;q++)
 {
  convert("tone44.mp3",q);
  await("the end of the conversion",20,() -> ConvertScreen.worker.state==1);
  close(false);
  // The second run finds tone44.wav already there and writes tone44_.wav.
  byte[] wav=Files.readAllBytes(new File(root,q==0 ? "tone44.wav" : "tone44_.wav").toPath());
  // The low two bytes of the little-endian rate are enough for 8000 and 16000.
  int rate=wav[24]&255|(wav[25]&255)<<8;
  assertEquals(q==0 ? 8000 : 16000,rate);
  assertEquals(1.071,(wav.length-44)/2.0/rate,0.026);
 }
}

@Test
public void keepsConvertingWhenLeftAndStopsAfterTheQuestion() throws Exception
{
 convert("long.mp3",0);
 // the left button leaves the converter with its work going on
 key(FIRE);
 await("the list",5,() -> showing("AppState.mainLoop") & !showing("ConvertScreen.runConversion"));
 ConvertThread worker=ConvertScreen.worker;
 assertEquals(0,worker.state);
 assertTrue(AppState.abortFlags[3]);
 key(FIRE);
 await("the converter again",5,() -> showing("ConvertScreen.waitForKeys"));
 // Reopening shows the running worker, not a new one.
 assertSame(worker,ConvertScreen.worker);
 close(true);
 await("the stop",10,() -> !worker.isAlive());
 assertEquals(-1,worker.state);
 // A stopped conversion leaves no WAV file and no list entry.
 assertFalse(new File(root,"long.wav").exists());
 assertFalse(java.util.Arrays.asList(AppState.entries).contains("long.wav"));
}

@Test
public void aFileThatIsNotMp3EndsInTheError() throws Exception
{
 convert("text.mp3",0);
 await("the failure",10,() -> ConvertScreen.failed);
 assertEquals(-1,ConvertScreen.worker.state);
 close(false);
 assertFalse(new File(root,"text.wav").exists());
}
}
