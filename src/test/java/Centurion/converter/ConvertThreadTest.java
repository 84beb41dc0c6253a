package Centurion.converter;

import static org.junit.Assert.assertEquals;

import Centurion.Phone;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * tone44.mp3 (MPEG-1, 44100 Hz, stereo) and tone22.mp3 (MPEG-2, 22050 Hz, mono) hold a 1 s
 * 440 Hz tone made with lame; with lame's Info frame and padding each has 41 frames, 1.0710 s.
 */
public class ConvertThreadTest
{
@BeforeClass
public static void boot() throws Exception
{
 Phone.start("memory");
}

static ConvertThread convert(String source,int quality) throws Exception
{
 // Both files convert into this same out.wav.
 new File(Phone.root,"out.wav").createNewFile();
 ConvertThread t=new ConvertThread("c/"+source,"c/out.wav",quality);
 t.start();
 // A thread still running after 60 s leaves state unequal to 1, and the test fails.
 t.join(60000);
 return t;
}

static void put(String resource) throws Exception
{
 InputStream in=ConvertThreadTest.class.getResourceAsStream(resource);
 Files.copy(in,new File(Phone.root,resource).toPath(),StandardCopyOption.REPLACE_EXISTING);
}

@Test
public void convertsToMonoPcmOfTheSameLength() throws Exception
{
 // stereo MPEG-1 to 8 kHz, mono MPEG-2 to 16 kHz
 String[] names={"tone44.mp3","tone22.mp3"};
 for (int f=0;f<2;f++)
   {
     // The quality follows the file: tone44 at 0 (8 kHz), tone22 at 1 (16 kHz).
     int q=f;
     put(names[f]);
     ConvertThread t=convert(names[f],q);
     String what=names[f]+" quality "+q;
     assertEquals(what,1,t.state);
     assertEquals(what,41,t.totalCount());
     assertEquals(what,0,t.errorCount());
     byte[] w=Files.readAllBytes(new File(Phone.root,"out.wav").toPath());
     ByteBuffer b=ByteBuffer.wrap(w).order(ByteOrder.LITTLE_ENDIAN);
     int rate=q==0?8000:16000;
     assertEquals(what,"RIFF", new String(w,0,4,"US-ASCII"));
     // A 44-byte PCM WAV header: 16-byte fmt chunk, format 1, one channel, byte rate rate*2, block
     // align 2, 16 bits. At 8 kHz, 1.071 s is about 8568 samples, 17136 bytes.
     assertEquals(what,w.length-8,b.getInt(4));
     assertEquals(what,"WAVEfmt ", new String(w,8,8,"US-ASCII"));
     assertEquals(what,16,b.getInt(16));
     assertEquals(what,1,b.getShort(20));
     assertEquals(what,1,b.getShort(22));
     assertEquals(what,rate,b.getInt(24));
     assertEquals(what,rate*2,b.getInt(28));
     assertEquals(what,2,b.getShort(32));
     assertEquals(what,16,b.getShort(34));
     assertEquals(what,"data", new String(w,36,4,"US-ASCII"));
     assertEquals(what,w.length-44,b.getInt(40));
     // within one frame (26 ms) of the MP3's duration
     assertEquals(what,1.0710,(w.length-44)/2.0/rate,0.026);
     // the tone keeps its pitch: 440 rises from below -2000 to above 2000 in the 1 s
     int periods=0;
     boolean low=false;
     // A period counts only after a dip below -2000 and a rise above 2000. Noise near zero cannot
     // add periods.
     for (int i=44;i<w.length;i+=2)
     {
       short s=b.getShort(i);
       if (s<-2000)
         low=true;
       if (s>2000 && low)
       {
        periods++;
        low=false;
       }
     }
     assertEquals(what,440,periods,5);
   }
}
}
