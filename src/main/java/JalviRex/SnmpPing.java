/*
 * Checks whether an SNMP device answers by requesting its sysObjectID, keeping one SnmpPing per IP
 * in a static table that all threads share. ping() starts at most one primary and one secondary
 * thread per device. The first thread to run sets up a security session when the device has a
 * security mode, then each thread sends the request. getResult and getLastError poll every 500 ms
 * until the status is DONE, and removePing drops the entry so that a later ping starts afresh.
 */
package JalviRex;

import DframeMessage.DframeMessage;

import java.util.Hashtable;
import java.util.Vector;

import secure.SecuritySession;

class SnmpPing implements Runnable {

  private static final int UNKNOWN = 0, IN_PROCESS_1 = 1, IN_PROCESS_2 = 2, DONE = 3;
  static final int ERROR_IN_DEVICE = 21, DEVICE_NOT_RESPONDING = 22;

  private static Hashtable allPings = new Hashtable();

  private String IP = null, community = null;
  private Object monitor = null;
  private Vector result = null;
  private volatile int ping_status = UNKNOWN;
  private Thread t1 = null, t2 = null;
  private int retry = 0;

  /**
   * Starts at 1 and stays 1 when the device has no security mode. A handshake result of 0 means
   * success, a result of 1 becomes ERROR_IN_DEVICE, and an exception gives 7.
   */
  private int error = 1;

  public static void ping(String IP, String community, boolean primary){
    SnmpPing ping = (SnmpPing)allPings.get(IP);
    if ( ping == null )
      ping = new SnmpPing(IP, community);

    synchronized(ping){
      if ( ping.ping_status == DONE )
        return;

      Thread th = new Thread(ping);
      if ( primary ){
        if ( ping.t1 == null )
          ping.t1 = th;
        else
          return;
      } else {
        if ( ping.t2 == null )
          ping.t2 = th;
        else
          return;
      }
      th.start();
    }
  }

  public void run(){
    boolean doit = false;
    synchronized(this){
      // A second thread finds IN_PROCESS_1, skips the handshake and goes straight to pingToDevice.
      switch ( ping_status ){
        case DONE:
          return;
        case UNKNOWN:
          ping_status = IN_PROCESS_1;
          doit = true;
          break;
      }
    }

    // only the first thread sets up the security session
    if ( doit ){
      if ( SecuritySession.getSecurityMode(IP, (short)1) != null ){
        SecuritySession ss = null;
        try {
          ss = SecuritySession.getSession("snmp."+IP);
          if ( ss == null )
            ss = new SecuritySession(IP);
          else
            ss.close();
          error = ss.handShake(community);
        } catch ( Exception e ){
          error = 7;
        }
        if ( error != 0 ){
          synchronized(this){
            if ( error == 1 )
              error = ERROR_IN_DEVICE;

            ping_status = DONE;
          }
          return;
        }
        // The session is registered only after a handshake that returned 0.
        SecuritySession.addSession("snmp."+IP, ss);
      } else
        error = 1;
    }

    pingToDevice();
  }

  private void pingToDevice(){
    Vector answer = null;
    synchronized(this){
      if ( ping_status == DONE )
        return;
    }

    try {
      // request sysObjectID
      DframeMessage d = new DframeMessage(
          0L, 3, "1.3.6.1.2.1.1.2", 0);
      d.setIP(IP);
      d.addGetCol("1.3.6.1.2.1.1.2");
      answer = new Vector(2);
      answer.addElement(d);
      answer = JalviRex.snmpRequest(community, answer);
    } catch ( Exception e ){
      answer = null;
    }

    synchronized(this){
      if ( ping_status == DONE )
        return;

      // The retry count is shared by both threads, so an answer from either thread finishes the
      // ping. For example, if the primary gets no answer, retry becomes 1 and it returns; if the
      // secondary then also fails, retry becomes 2, error becomes 22 and the result is null.
      retry++;
      if ( answer == null && retry != 2)
        return;
      if ( answer == null )
        error = DEVICE_NOT_RESPONDING;

      result = answer;
      ping_status = DONE;
    }

  }

  /**
   * Needs an earlier ping for this IP. If the wait is interrupted, it returns null.
   */
  public static Vector getResult(String IP){
    SnmpPing ping = (SnmpPing)allPings.get(IP);

    while ( ping.ping_status != DONE ){
      try {
        Thread.sleep(500L);
      } catch ( Exception e ){
        return null;
      }
    }

    return ping.result;
  }

  public static int getLastError(String IP){
    SnmpPing ping = (SnmpPing)allPings.get(IP);
    // Unlike getResult, an interruption here is ignored and the wait goes on.
    while ( ping.ping_status != DONE ){
      try {
        Thread.sleep(500L);
      } catch ( Exception e ){
      }
    }
    return ping.error;
  }

  public static void removePing(String IP){
    allPings.remove(IP);
  }

  public SnmpPing(String IP, String community){
    this.IP = IP;
    this.community = community;
    monitor = new Object();
    allPings.put(IP, this);
  }
}
