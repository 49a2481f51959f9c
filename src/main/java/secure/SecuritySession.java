package secure;

import JalviRex.JalviRex;
import Utility.Filer;
import Utility.Global;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

/**
 * A device's secure session. Mode 1 is SNMPv3's user-based security with the community as the user
 * name, without authentication or privacy. The devices' modes come from Nms/security.properties, a
 * line <IP>=<mode> a device.
 */
public class SecuritySession {

  private static Properties modes = null;
  private static Hashtable sessions = new Hashtable();

  private UdpAddress address;
  private OctetString user = null;
  private byte[] engineID = null;

  /**
   * Returns the device's mode when it is the mode asked for, else null.
   */
  public static synchronized Short getSecurityMode(String IP, short mode){
    if ( modes == null ){
      modes = new Properties();
      try {
        modes.load(Filer.getInputStream("security.properties"));
      } catch ( Exception e ){
        // no settings: no device is in a secure mode
      }
    }
    String m = modes.getProperty(IP);
    return ( m != null && m.trim().equals(String.valueOf(mode)) ) ? Short.valueOf(mode) : null;
  }

  public static SecuritySession getSession(String name){
    return (SecuritySession)sessions.get(name);
  }

  public static void addSession(String name, SecuritySession ss){
    sessions.put(name, ss);
  }

  public SecuritySession(String IP){
    address = new UdpAddress(IP + "/161");
  }

  /**
   * Discovers the device's engine ID and registers the user for it: 0 on success, 1 when the
   * device does not answer.
   */
  public int handShake(String community) throws IOException {
    Snmp snmp = JalviRex.getSnmp();
    byte[] id = snmp.discoverAuthoritativeEngineID(address, Global.timeout * 1000L);
    if ( id == null )
      return 1;
    user = new OctetString(community);
    engineID = id;
    snmp.getUSM().addUser(user, new OctetString(engineID), new UsmUser(user, null, null, null, null));
    return 0;
  }

  public void close() throws IOException {
    if ( engineID != null )
      JalviRex.getSnmp().getUSM().removeAllUsers(user, new OctetString(engineID));
    user = null;
    engineID = null;
  }

  /**
   * The SNMPv3 target of this session's device, user and engine ID.
   */
  public Target getTarget(){
    return new UserTarget(address, user, engineID, SecurityLevel.NOAUTH_NOPRIV);
  }
}
