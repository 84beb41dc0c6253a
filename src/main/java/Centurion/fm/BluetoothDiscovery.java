/*
 * Finds nearby Bluetooth devices and, for each one, the RFCOMM URL of its OBEX service, writing
 * the names and URLs into AppState.deviceNames and AppState.deviceUrls. The thread's run starts an
 * inquiry and polls every 100 ms while the listener callbacks fill devices and inquiryStatus,
 * where -1 means a step is still pending. Once the inquiry completes, it searches each device in
 * turn and waits for serviceSearchCompleted before moving on, because searchServices,
 * servicesDiscovered and parseServiceRecord share currentDevice and serviceUrl. Callers watch
 * finished and failed to learn the outcome.
 */
package Centurion.fm;

import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public final class BluetoothDiscovery extends Thread implements DiscoveryListener
{

public boolean finished=false,failed=false;
Vector devices;
int inquiryStatus;
DiscoveryAgent agent;
RemoteDevice currentDevice;
String serviceUrl;


public BluetoothDiscovery() 
{
 devices = new Vector();
 // -1 marks that the inquiry has not reported yet; inquiryCompleted overwrites it with the
 // discovery type.
 inquiryStatus=-1;
}


public final void run()
{
startInquiry();
synchronized (this)   
{
while (true)
{
 if (finished|failed)
 break;   
 if (inquiryStatus==-1)
 {
  pause(100);
  continue;
 }
try
{
 if (inquiryStatus==INQUIRY_COMPLETED)
 { 
   // Both arrays are sized from the inquiry's device count, so index i of the names and the URLs
   // describes the same device.
   AppState.deviceNames=new String [devices.size()];
   AppState.deviceUrls=new String [devices.size()];
   for (int i=0;i<devices.size();i++)
   {
    AppState.deviceNames[i]=((RemoteDevice) devices.elementAt(i)).getFriendlyName(true);
    searchServices((RemoteDevice) devices.elementAt(i));
    // wait for the service search of this device to complete
    while(true)
    { 
      if (finished|failed)
      {
       reset();
       return;
      }
      if (inquiryStatus==-1)
      { 
        pause(100);
        continue;
      }
      else
      {
        // A device gets a URL only when its search completed and a record was parsed; an error, no
        // records or an ended search leaves the placeholder label.
        if ((inquiryStatus==SERVICE_SEARCH_COMPLETED)&(serviceUrl!=null))
        AppState.deviceUrls[i]=serviceUrl;
          else
        AppState.deviceUrls[i]=AppState.labels[72];   
      }
      break;
    }
   }
 }
 else
  failed=true;
}
catch (Exception ex)
{
 failed=true;
} 
 // Leaves the outer loop after a single pass, whether or not the inquiry succeeded.
 break;
}
if (finished|failed)
   reset(); 
else
   {
     reset();
     finished=true;
    }
}
}


private void pause(int millis)
{
 try 
 {
   Thread.sleep(millis);
 } 
 catch (Exception ex) {}  
}


public final void startInquiry()
{
try
{
 agent=LocalDevice.getLocalDevice().getDiscoveryAgent();
 agent.startInquiry(DiscoveryAgent.GIAC,this);
}
catch (Exception ex)
{
 pause(3000);
 failed=true;
}
}


public final void deviceDiscovered(RemoteDevice remoteDevice,DeviceClass deviceClass)
{
try
{
devices.addElement(remoteDevice);
}
catch (Exception ex) 
{ 
failed=true;
}
}


public final void inquiryCompleted(int discType)
{
 inquiryStatus=discType;
}


public final void searchServices(RemoteDevice device)
{
try
{
// A device whose search cannot start or whose record cannot be read only keeps the placeholder in
// its URL slot and leaves failed clear, so one bad device does not stop the rest.
failed=false;
inquiryStatus=-1;
currentDevice=device;
serviceUrl=null;
UUID uuidSet[] = new UUID[1];
// UUID 0x0008 is the OBEX protocol, which the search looks for.
uuidSet[0] = new UUID(0x0008);
LocalDevice localDevice=LocalDevice.getLocalDevice();
DiscoveryAgent discoveryAgent=localDevice.getDiscoveryAgent();
discoveryAgent.searchServices(null,uuidSet,device,this);
}
catch (Exception ex) 
{ 
inquiryStatus=SERVICE_SEARCH_ERROR;
}
}


public final void servicesDiscovered(int transId,ServiceRecord[] serviceRecords)
{ 
try
{
// Only the first record is used; a parse error leaves serviceUrl null, so the device gets the
// placeholder.
parseServiceRecord(serviceRecords[0]);
}
catch (Exception ex) 
{
serviceUrl=null;
}
}
  

public final void serviceSearchCompleted(int transId,int respCode)
{
inquiryStatus=respCode;
}


public final void parseServiceRecord(ServiceRecord serviceRecord) throws Exception
{
// find the RFCOMM channel in the protocol descriptor list
int channel=0;
DataElement descriptorList=serviceRecord.getAttributeValue(0x0004);
Enumeration protocols=(Enumeration)descriptorList.getValue();
while (protocols.hasMoreElements())
{
DataElement protocol=(DataElement)protocols.nextElement();
Enumeration parameters=(Enumeration) protocol.getValue();
DataElement protocolUuid=(DataElement)parameters.nextElement();
// 0x0003 is the RFCOMM protocol UUID, and its next parameter is the channel number; if no RFCOMM
// entry is found, the channel stays 0.
if(protocolUuid.getValue().equals(new UUID(0x0003)))
{
DataElement channelElement=(DataElement) parameters.nextElement();
channel=(int) channelElement.getLong();
break;
}
} 
serviceUrl="btspp://"+currentDevice.getBluetoothAddress()+":"+channel+";master=false;encrypt=false;authenticate=false";
}


public final void reset()
{
devices=null;
agent=null;
currentDevice=null;
serviceUrl=null;
inquiryStatus=0;
}


}
