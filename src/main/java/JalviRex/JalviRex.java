package JalviRex;

import DframeMessage.DframeMessage;
import Utility.Filer;
import Utility.Global;
import Utility.Logger;
import WebBased.WebBased;

import java.io.IOException;
import java.util.Vector;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import secure.SecuritySession;

/**
 * Pings devices from the console and sends the program's SNMP requests.
 */
public class JalviRex {

  private static Snmp snmp = null;

  /**
   * The program's one SNMP session, opened on first use.
   */
  public static synchronized Snmp getSnmp() throws IOException {
    if ( snmp == null ){
      snmp = new Snmp(new DefaultUdpTransportMapping());
      SecurityModels.getInstance().addSecurityModel(
          new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0));
      snmp.listen();
    }
    return snmp;
  }

  /**
   * One GET a message to its IP, of each column with the message's index: SNMPv3 when the device
   * has a secure session, else SNMPv1 with the community. Each value is stored in its message and
   * the same Vector is returned; null when a device does not answer.
   */
  public static Vector snmpRequest(String community, Vector requests) throws IOException {
    for ( int i = 0; i < requests.size(); i++ ){
      DframeMessage d = (DframeMessage)requests.elementAt(i);
      SecuritySession ss = SecuritySession.getSession("snmp." + d.getIP());
      Target target;
      PDU pdu;
      if ( ss != null ){
        target = ss.getTarget();
        pdu = new ScopedPDU();
      } else {
        target = new CommunityTarget(new UdpAddress(d.getIP() + "/161"), new OctetString(community));
        pdu = new PDU();
      }
      target.setTimeout(Global.timeout * 1000L);
      target.setRetries(Global.retries);

      Vector cols = d.getGetCols();
      for ( int j = 0; j < cols.size(); j++ )
        pdu.add(new VariableBinding(new OID(cols.elementAt(j) + "." + d.getIndex())));

      PDU response = getSnmp().send(pdu, target).getResponse();
      if ( response == null )
        return null;
      for ( int j = 0; j < cols.size(); j++ )
        d.setValue((String)cols.elementAt(j), response.get(j).getVariable().toString());
    }
    return requests;
  }

  /**
   * Pings each device for its sysObjectID: java JalviRex.JalviRex community IP [IP ...]
   */
  public static void main(String[] args){
    if ( args.length < 2 ){
      System.err.println("usage: JalviRex.JalviRex <community> <IP> [<IP> ...]");
      System.exit(1);
    }
    Filer.init();
    WebBased.pConfigAndLogPath = Filer.getPath();
    Filer.createDirectory("Log");

    for ( int i = 1; i < args.length; i++ ){
      SnmpPing.ping(args[i], args[0], true);
      SnmpPing.ping(args[i], args[0], false);
    }
    for ( int i = 1; i < args.length; i++ ){
      Vector result = SnmpPing.getResult(args[i]);
      int error = SnmpPing.getLastError(args[i]);
      if ( result != null )
        System.out.println(args[i] + " " + ((DframeMessage)result.elementAt(0)).getValue("1.3.6.1.2.1.1.2"));
      else
        Logger.dump(args[i] + " error " + error);
    }
  }
}
