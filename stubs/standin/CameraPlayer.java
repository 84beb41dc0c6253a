// Stand-in for a phone camera ("capture://video"): a snapshot is the bytes of the host picture file named
// by -Dcamera.picture, the source size is that picture's size. It shows no preview: display calls do nothing.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public class CameraPlayer implements Player,VideoControl
{
private int state=UNREALIZED,width,height;

private static byte[] picture() throws MediaException
{
 String name=System.getProperty("camera.picture");
 try { if (name!=null) return Files.readAllBytes(new File(name).toPath()); } catch (IOException e) {}
 throw new MediaException("no camera picture: "+name);
}

public void realize() throws MediaException
{
 if (state==CLOSED) throw new IllegalStateException();
 if (state!=UNREALIZED) return;
 BufferedImage i=null;
 try { i=ImageIO.read(new ByteArrayInputStream(picture())); } catch (IOException e) {}
 if (i==null) throw new MediaException("camera picture is no image");
 width=i.getWidth();
 height=i.getHeight();
 state=REALIZED;
}

public void prefetch() throws MediaException { realize(); if (state==REALIZED) state=PREFETCHED; }
public void start() throws MediaException { prefetch(); state=STARTED; }
public void stop() { if (state==STARTED) state=PREFETCHED; }
public void deallocate() { if (state==PREFETCHED|state==STARTED) state=REALIZED; }
public void close() { state=CLOSED; }
public int getState() { return state; }
public long setMediaTime(long t) throws MediaException { throw new MediaException("live source"); }
public long getMediaTime() { return TIME_UNKNOWN; }
public long getDuration() { return TIME_UNKNOWN; }
public String getContentType() { return null; }
public void setLoopCount(int count) {}
/**
 * Listeners are dropped, so no PlayerListener ever gets an event, unlike JSR-135, which delivers
 * events such as STARTED.
 */
public void addPlayerListener(PlayerListener l) {}
public void removePlayerListener(PlayerListener l) {}
public Control[] getControls() { return new Control[]{this}; }
public Control getControl(String type)
{
 return type.equals("VideoControl")|type.equals(VideoControl.class.getName()) ? this : null;
}

public Object initDisplayMode(int mode,Object arg)
{
 if (mode!=USE_DIRECT_VIDEO) throw new IllegalArgumentException();
 return null;
}
public void setDisplayLocation(int x,int y) {}
public void setDisplaySize(int w,int h) {}
public void setVisible(boolean visible) {}
public int getSourceWidth() { return width; }
public int getSourceHeight() { return height; }
/**
 * The type is ignored and the file's bytes come back in the file's own format, whereas JSR-135
 * encodes the snapshot as the type asks.
 */
public byte[] getSnapshot(String type) throws MediaException { return picture(); }
}
