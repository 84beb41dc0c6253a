// Stand-in for the receiving phone: a device on BlueCove's emulated stack with an OBEX Object Push service
// that saves each file it is sent, under its NAME header, into the folder args[0]; with no args, no service.
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

public class ObexPushServer extends ServerRequestHandler
{
File folder;

/** args: folder [service name]. */
public static void main(String[] args) throws Exception
{
 LocalDevice device=LocalDevice.getLocalDevice();
 device.setDiscoverable(DiscoveryAgent.GIAC);
 ObexPushServer handler=new ObexPushServer();
 SessionNotifier notifier=args.length==0 ? null : (SessionNotifier)Connector.open("btgoep://localhost:"+new UUID(0x1105)
  +";name="+(args.length>1 ? args[1] : "OBEX Object Push"));
 System.out.println("ready "+device.getBluetoothAddress()+" "+device.getFriendlyName());
 if (notifier==null)
   Thread.sleep(Long.MAX_VALUE);
 handler.folder=new File(args[0]);
 while (true)
   notifier.acceptAndOpen(handler);
}

public int onPut(Operation op)
{
 try
 {
  String name=new File((String)op.getReceivedHeaders().getHeader(HeaderSet.NAME)).getName();
  InputStream in=op.openInputStream();
  OutputStream out=new FileOutputStream(new File(folder,name));
  byte[] buffer=new byte[4096];
  for (int n;(n=in.read(buffer))>0;)
    out.write(buffer,0,n);
  out.close();
  in.close();
  System.out.println("received "+name);
  return ResponseCodes.OBEX_HTTP_OK;
 }
 catch (IOException ex)
 {
  return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
 }
}
}
