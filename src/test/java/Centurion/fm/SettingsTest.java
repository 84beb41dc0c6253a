package Centurion.fm;

import static Centurion.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The settings tab, the information tab, the first-start prompt, and the exit with the settings kept. */
public class SettingsTest
{

@BeforeClass
public static void firstStart() throws Exception
{
 start("file");
 await("the prompt",20,() -> showing("PromptScreen.show"));
 // the prompt's answer: Russian
 key(UP);
 key(FIRE);
 await("the main window",10,() -> showing("AppState.mainLoop"));
 // Russian is language 1. Label 9 is the caption that reads "Language" once English is chosen.
 assertEquals(1,AppState.language);
 assertEquals("\u042f\u0437\u044b\u043a",AppState.labels[9]);
}

/** Opens the settings tab's row n. */
static void settings(int row) throws Exception
{
 keys(RIGHT,2);
 key(FIRE);
 await("the settings",5,() -> showing("AppState.menu"));
 keys(DOWN,row);
 key(FIRE);
}

@Test
public void eachSettingTakesEffect() throws Exception
{
 settings(3);
 // Interface ▸ Text size ▸ the second size
 key(FIRE);
 key(DOWN);
 key(FIRE);
 await("the bigger text",5,() -> MainCanvas.reservedHeight==12);
 // Interface ▸ Colour scheme ▸ the second scheme
 key(FIRE);
 key(DOWN);
 key(FIRE);
 key(DOWN);
 key(FIRE);
 await("the blue scheme",5,() -> AppState.palette[8][2]==106);
 // File API: the third row (FileSystem), then OK
 keys(DOWN,1);
 key(FIRE);
 keys(DOWN,2);
 key(FIRE);
 keys(DOWN,1);
 key(FIRE);
 await("the file API",5,() -> AppState.storageType==2);
 // the language: English, and back
 keys(UP,2);
 key(FIRE);
 key(DOWN);
 key(FIRE);
 await("English",5,() -> AppState.labels[9].equals("Language"));
 key(FIRE);
 key(UP);
 key(FIRE);
 await("Russian",5,() -> AppState.language==1);
 key(LEFT);
 key(DOWN);
}

@Test
public void theInformationOpensAndTheHelpScrolls() throws Exception
{
 for (int row=0;row<3;row++)
 {
  keys(RIGHT,3);
  key(FIRE);
  keys(DOWN,row);
  key(FIRE);
  await("the panel",5,() -> showing("AppState.okPanel") | showing("AppState.showInfo"));
  // Only the third panel scrolls, so a DOWN there must change the drawn pixels.
  if (row==2)
  {
   int[] before=screen();
   key(DOWN);
   assertFalse(java.util.Arrays.equals(before,screen()));
  }
  key(FIRE);
  key(DOWN);
 }
}

static int[] screen()
{
 // The whole back buffer, one ARGB int per pixel.
 int[] rgb=new int[MainCanvas.width*MainCanvas.height];
 MainCanvas.buffer.getRGB(rgb,0,MainCanvas.width,0,0,MainCanvas.width,MainCanvas.height);
 return rgb;
}

@Test
public void theSettingsAreKeptAfterTheExit() throws Exception
{
 settings(0);
 key(LEFT);
 key(DOWN);
 // Opening row 0 switched the cyclic cursor on.
 assertTrue(AppState.cyclicCursor);
 key(SOFT2);
 await("the question",5,() -> showing("AppState.confirm"));
 key(FIRE);
 await("the end",10,() -> MainCanvas.currentScreen==null);
 // Both values are cleared by hand, so the asserts after the restart can pass only if the saved
 // settings were read back.
 AppState.cyclicCursor=false;
 AppState.language=0;
 boot("file");
 await("the main window",20,() -> showing("AppState.mainLoop"));
 // Once settings are saved, the first-start prompt must not return.
 assertFalse(showing("PromptScreen.show"));
 assertTrue(AppState.cyclicCursor);
 assertEquals(1,AppState.language);
}
}
