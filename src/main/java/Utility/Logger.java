/*
 * Appends text messages to a log file under WebBased.pConfigAndLogPath and an optional
 * sub-directory, then shows each one through ClientInterlink.showError. setFilename fixes the file
 * and deletes any existing file of that name; if dump runs first, it calls setFilename itself with
 * a millisecond timestamp name. Each dump opens the file, appends one CRLF-terminated line and
 * closes it again, so the shared out field is non-null only during a write. setLogDir affects only
 * later setFilename calls.
 */
package Utility;

import WebBased.CWPrivilegeManager;
import WebBased.ClientInterlink;
import WebBased.WebBased;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import netscape.security.PrivilegeManager;

public class Logger {
    private static RandomAccessFile out = null;
    private static String fileName = null;
    private static String logDir = "Log";
    private static String path = null;
    private static String sep = File.separator;

    /**
     * A null or empty name is replaced by Filer.getUniqueFilename's timestamp. An empty logDir
     * puts the file directly in the config-and-log path.
     */
    public static void setFilename(String f) {

        path = WebBased.pConfigAndLogPath;
        if (logDir != null && !logDir.equals("")) path = path + logDir + sep;
        if (f == null || f.equals("")) {
            f = Filer.getUniqueFilename();
        }
        fileName = path + f;
        // Deleting first makes each newly chosen file start empty; a failed delete is ignored.
        eraseFile();
    }

    static void eraseFile() {
        File tmpFile = new File(fileName);
        tmpFile.delete();
    }

    public static synchronized void dump(String str, boolean insideSwing) {

        if (out == null) {
            if (fileName == null) {
                setFilename(null);
            }
            try {
                if (CWPrivilegeManager.isApplet) {
                    try {     // writing a file from an applet requires an enabled privilege
                        switch (CWPrivilegeManager.getBrowser()) {
                            case 1:
                                PrivilegeManager.enablePrivilege("UniversalFileAccess");
                                break;
                            case 3:
                                CWPrivilegeManager.mthd.invoke(null,CWPrivilegeManager.permission);
                                break;

                        }
                    } catch (Throwable e) {
                        System.err.println("\t *** Failed! Permission denied by user or other exception while enabling privilege.");
                        e.printStackTrace();
                        return;
                    }
                }

                out = new RandomAccessFile(fileName, "rw");
                // Seeking to the current length appends, so earlier messages are not overwritten.
                out.seek(out.length());
                out.writeBytes(str + "\r\n");
                // The message is shown only after it has been written; if the write throws, it is
                // reported on stderr instead.
                ClientInterlink.showError(str, false);
                out.close();
                out = null;
            } catch (IOException ioe) {
                System.err.println("Utility.Logger.dump:: Error writing error message to file [" + ioe + "]");
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ioe2) {
                    }
                    out = null;
                }
            }
        } else {
            System.err.println("Utility.Logger.dump:: Log file is not null !!! [" + out.toString() + "]");
        }
    }

    public static void dump(String str) {
        Logger.dump(str, true);
    }

    /**
     * Null is ignored, and an empty string places log files directly in the config-and-log path.
     */
    public static void setLogDir(String s) {
        if (s != null)
            logDir = s;
    }
}
