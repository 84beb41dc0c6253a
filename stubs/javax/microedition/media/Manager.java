// Stand-in for MicroEmulator's JSR-135 Manager (whose createPlayer(String) returns null): shadows it on the
// class path and answers "capture://video" with the host camera stand-in. MicroEmulator calls no other member.
package javax.microedition.media;

import java.io.IOException;

public final class Manager
{
/**
 * A null locator gives MediaException here, whereas JSR-135 throws IllegalArgumentException.
 */
public static Player createPlayer(String locator) throws IOException,MediaException
{
 if ("capture://video".equals(locator))
   return new standin.CameraPlayer();
 throw new MediaException("no player for "+locator);
}
}
