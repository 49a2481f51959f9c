/*
 * Tests SnmpPing and the console start against one local snmpd process that is started once for
 * the class, with Filer rooted in a temporary folder. Most tests ping an address with the true
 * call and then the false call, then read the result and the last error. Results are kept per
 * address across tests, so tests call removePing before an address they reuse. The snmpd process
 * is shared: one test kills and restarts it, and stopDevice destroys whichever process is current.
 */
package JalviRex;

import DframeMessage.DframeMessage;
import Utility.Filer;
import Utility.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Runs against Debian's snmpd with stubs/snmpd.conf; the test settings put 127.0.0.3 and
 * 127.0.0.2 in security mode 1.
 */
public class SnmpPingTest {

  private static final String SYS_OBJECT_ID = "1.3.6.1.2.1.1.2", LINUX_AGENT = "1.3.6.1.4.1.8072.3.2.10";

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  private static Process snmpd;

  @BeforeClass
  public static void startDevice() throws Exception {
    // Rooting Filer in the temporary folder puts the console test's Log directory there, where
    // that test reads the log back.
    Filer.setPath(tmp.getRoot().getPath());
    startSnmpd();
  }

  private static void startSnmpd() throws Exception {
    // -f keeps snmpd in the foreground, so this Process is the daemon itself and destroy stops it.
    snmpd = new ProcessBuilder("snmpd", "-f", "-C", "-c", "stubs/snmpd.conf")
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    // Gives snmpd time to bind its port; a ping sent before that would read as an unanswered
    // device.
    Thread.sleep(1500L);
  }

  @AfterClass
  public static void stopDevice(){
    snmpd.destroy();
  }

  /**
   * Same order of calls as the console start: the true call first, then the false call.
   */
  private static Vector ping(String IP, String community){
    SnmpPing.ping(IP, community, true);
    SnmpPing.ping(IP, community, false);
    return SnmpPing.getResult(IP);
  }

  private static String sysObjectID(Vector result){
    return ((DframeMessage)result.elementAt(0)).getValue(SYS_OBJECT_ID);
  }

  @Test
  public void plainPingUsesItsCommunityAndRemovePingAsksAgain(){
    SnmpPing.removePing("127.0.0.1");
    // snmpd drops a request with an unknown community, so no answer comes.
    assertNull(ping("127.0.0.1", "wrong"));
    assertEquals(SnmpPing.DEVICE_NOT_RESPONDING, SnmpPing.getLastError("127.0.0.1"));

    SnmpPing.removePing("127.0.0.1");
    assertEquals(LINUX_AGENT, sysObjectID(ping("127.0.0.1", "public")));
    assertEquals(1, SnmpPing.getLastError("127.0.0.1"));

    // a request that throws is no answer
    assertNull(ping("127.0.0.1:161", "public"));
    assertEquals(SnmpPing.DEVICE_NOT_RESPONDING, SnmpPing.getLastError("127.0.0.1:161"));
  }

  @Test
  public void anAnswerAfterAMissedOneIsASuccess() throws Exception {
    SnmpPing.removePing("127.0.0.1");
    // waitFor makes sure the old daemon is gone, so the next request really goes unanswered.
    snmpd.destroy();
    snmpd.waitFor();
    // With no retries, the true call sends a single request. The finally block restores 3 even if
    // the restart throws.
    Global.retries = 0;
    try {
      SnmpPing.ping("127.0.0.1", "public", true);
      // the primary's one request goes unanswered while the device restarts
      startSnmpd();
    } finally {
      Global.retries = 3;
    }
    SnmpPing.ping("127.0.0.1", "public", false);
    assertEquals(LINUX_AGENT, sysObjectID(SnmpPing.getResult("127.0.0.1")));
    assertEquals(1, SnmpPing.getLastError("127.0.0.1"));
  }

  @Test
  public void securePingShakesHandsFirst(){
    assertEquals(LINUX_AGENT, sysObjectID(ping("127.0.0.3", "secureuser")));
    assertEquals(0, SnmpPing.getLastError("127.0.0.3"));

    assertNull(ping("127.0.0.2", "secureuser"));
    assertEquals(SnmpPing.ERROR_IN_DEVICE, SnmpPing.getLastError("127.0.0.2"));
  }

  @Test
  public void consoleStartPrintsAnswersAndLogsErrors() throws Exception {
    SnmpPing.removePing("127.0.0.1");
    SnmpPing.removePing("127.0.0.2");
    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush pushes each println into the buffer before it is compared.
    System.setOut(new PrintStream(printed, true));
    try {
      JalviRex.main(new String[]{"public", "127.0.0.1", "127.0.0.2"});
    } finally {
      System.setOut(stdout);
    }
    assertEquals("127.0.0.1 " + LINUX_AGENT + System.lineSeparator(), printed.toString());
    File[] logs = new File(tmp.getRoot(), "Log").listFiles();
    // Takes the first listed file, so it relies on the Log directory holding just this log. Each
    // line is expected to end in CRLF.
    assertEquals("127.0.0.2 error 21\r\n", Files.readString(logs[0].toPath()));
  }
}
