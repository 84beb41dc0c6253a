package Centurion.converter;

import Centurion.fm.FileSystem;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Converts an MP3 file into a WAV file: PCM, one channel, 16-bit samples, 8000 Hz (quality 0) or
 * 16000 Hz (quality 1). Paths are phone paths without "file:///"; the target exists and is empty.
 *
 * The files are opened here through the connector and not through FileSystem, whose one read and
 * one write stream are shared by the app, which may copy or download files while this runs.
 *
 * The output stream cannot seek, so the header is written first with sizes taken from a first
 * pass that only reads the frame headers. The second pass decodes frame by frame and writes as it
 * goes, so memory does not grow with the song. A frame that fails to decode is written as silence
 * and counted as an error; the output is cut or padded to the length of the first pass.
 *
 * On failure (no frame decodes, a file error) and on cancel the target is deleted and state
 * is -1.
 */
public final class ConvertThread extends Thread
{
/**
 * 0 while running, 1 after a finished conversion, -1 after a failure or a cancel; the screen polls
 * it from another thread.
 */
public volatile int state;
public volatile boolean cancelled;
/** Progress bar: frames in the MP3 (total) and frames converted (done). */
public int barTotal=1,barDone;
String source,target;
int rate,inRate,frames,errors;
InputStream in;
OutputStream out;
byte[] buf=new byte[4096];
int k,last,cnt;
long done,sum;

public ConvertThread(String source,String target,int quality)
{
 this.source=source;
 this.target=target;
 rate=quality==0?8000:16000;
}

/**
 * The status line prints this number followed by the "kHz" label: the MP3's sample rate in kHz.
 */
public int sourceKhz()
{
 return inRate/1000;
}

/** Frames in the MP3, counted up during the first pass. */
public int totalCount()
{
 return frames;
}

/** Frames that failed to decode and were written as silence. */
public int errorCount()
{
 return errors;
}

public void run()
{
 try
 {
  // close() runs before state is set, so the WAV is complete on disk once the screen sees 1.
  convert();
  close();
  state=1;
 }
 catch (Throwable t)
 {
  close();
  // A half-written target is never left behind.
  FileSystem.deleteFile(target);
  state=-1;
 }
}

void convert() throws Exception
{
 // first pass: samples per channel from the frame headers
 in=Connector.openInputStream("file:///"+source);
 Bitstream bs=new Bitstream(in);
 Header h;
 long samples=0;
 while (!cancelled && (h=next(bs))!=null)
 {
   // The rate of the first frame is taken for the whole file.
   if (frames==0)
     inRate=h.frequency();
   samples+=length(h);
   frames++;
   bs.closeFrame();
 }
 in.close();
 if (frames==0 || cancelled)
   throw new Exception();
 barTotal=frames;
 // Output length at the target rate, e.g. 1000 frames of 1152 samples at 44100 Hz to 8000 Hz:
 // 1152000*8000/44100 = 208979 samples.
 long count=samples*rate/inRate;
 // Two bytes per mono 16-bit sample, e.g. 208979 samples give 417958 bytes.
 int size=(int)count*2;
 // A 44-byte RIFF/WAVE header whose dots are filled by put: RIFF size, fmt length 16, PCM 1, one
 // channel, rate, byte rate, block align 2, 16 bits, data size.
 byte[] w="RIFF....WAVEfmt ....................data....".getBytes();
 put(w,4,36+size,4);
 put(w,16,16,4);
 put(w,20,1,2);
 put(w,22,1,2);
 put(w,24,rate,4);
 put(w,28,rate*2,4);
 put(w,32,2,2);
 put(w,34,16,2);
 put(w,40,size,4);
 out=Connector.openOutputStream("file:///"+target);
 out.write(w);
 // second pass: decode, mix to mono and resample. Input sample n belongs to output sample
 // n*rate/inRate; each output sample is the mean of its input samples, or when upsampling the
 // previous value repeated.
 in=Connector.openInputStream("file:///"+source);
 bs=new Bitstream(in);
 Decoder decoder=new Decoder();
 long n=0;
 // Stopping at done==count cuts the output to the length of the header.
 while (!cancelled && done<count && (h=next(bs))!=null)
 {
   short[] pcm=null;
   int ch=1;
   int len=length(h);
   try
   {
    SampleBuffer sb=(SampleBuffer)decoder.decodeFrame(h,bs);
    pcm=sb.getBuffer();
    ch=sb.getChannelCount();
    // The decoder's buffer length wins over the header estimate; a failed frame keeps the estimate
    // and gives silence.
    len=sb.getBufferLength()/ch;
   }
   catch (Exception ex)
   {
    errors++;
   }
   bs.closeFrame();
   for (int i=0;i<len;i++)
   {
     int v=0;
     if (pcm!=null)
     {
      for (int c=0;c<ch;c++)
        v+=pcm[i*ch+c];
      v/=ch;
     }
     // Flushes every output sample before this input's slot, so the running sum only ever holds
     // the inputs of one output sample.
     emit(Math.min(n*rate/inRate,count));
     sum+=v;
     cnt++;
     n++;
   }
   barDone++;
 }
 // Every frame that was read failed to decode.
 if (cancelled || errors==frames)
   throw new Exception();
 // Pads up to count with the last value when the decoded samples fell short.
 emit(count);
 out.write(buf,0,k);
}

static Header next(Bitstream bs)
{
 try
 {
  return bs.readFrame();
 }
 catch (Exception ex)
 {
  // A read error ends the stream just as its end does.
  return null;
 }
}

/** Samples per channel in a frame. */
static int length(Header h)
{
 return h.layer()==1?384:h.layer()==3&&h.version()!=Header.MPEG1?576:1152;
}

/** Writes output samples up to (not including) index upTo. */
void emit(long upTo) throws Exception
{
 while (done<upTo)
 {
   if (cnt>0)
   {
    // When upsampling, cnt is 0 for the repeated slots, so last is written again.
    last=(int)(sum/cnt);
    sum=0;
    cnt=0;
   }
   buf[k++]=(byte)last;
   buf[k++]=(byte)(last>>8);
   done++;
   // The buffer has an even length, so a sample's two bytes are never split between writes.
   if (k==buf.length)
   {
    out.write(buf);
    k=0;
   }
 }
}

static void put(byte[] b,int at,int v,int len)
{
 for (int i=0;i<len;i++)
   b[at+i]=(byte)(v>>(8*i));
}

void close()
{
 // Either stream may be null or closed already; errors are ignored.
 try { in.close(); } catch (Exception ex) {}
 try { out.close(); } catch (Exception ex) {}
}

}
