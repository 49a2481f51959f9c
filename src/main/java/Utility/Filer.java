/*
 * Maps program-relative names to files and classpath resources under one base directory and
 * returns open streams. The base path is fixed once, either explicitly through setPath or lazily
 * from user.dir with a trailing Nms directory removed. Every file and directory lookup goes
 * through convertAndCheckPath, which joins the name to that path, collapses '..' levels and
 * rejects results outside the base path's parent. When running as an applet, each method that
 * reads files or properties first enables a browser privilege through CWPrivilegeManager. init
 * copies system properties into the shared static fields and does not touch the base path.
 */
package Utility;

import WebBased.CWPrivilegeManager;
import WebBased.WebBased;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.security.PrivilegeManager;

/** 
 * This class contains misc. utility functions operating with streams and files.<BR>
 * Each non-private data and method is static,<BR>
 * so there's no need to instantiate it.<BR>
 */
public class Filer {

    /**
     * Platform file separator, used to split and join every path built in this class.
     */
    public static String sep = File.separator;
    /**
     * Filled from system properties by init and null until then.
     */
    public static String classPath = null;
    public static String pathSeparator = null;
    private static String path = null; // generated automatically if not set
    /**
     * Defaults to CRLF and is replaced by the platform value once init reads the properties.
     */
    public static String lineSeparator = "\r\n";

    public static WebBased wb = null;

    /**
     * Stays 1.1 unless init parses java.version.
     */
    public static double javaVersion = 1.1;

    /**
     * A failed privilege request is only printed, and the property reads are still attempted. If
     * one of them throws SecurityException, the fields not yet assigned keep their previous
     * values.
     */
    public static void init() {

        if (CWPrivilegeManager.isApplet) {
            try {
                // reading system properties from an applet requires an enabled privilege
                switch (CWPrivilegeManager.getBrowser()) {
                    // Browser code 1 enables the privilege through the netscape PrivilegeManager,
                    // code 3 invokes CWPrivilegeManager.mthd reflectively with its stored
                    // permission, and any other code requests nothing.
                    case 1:
                        PrivilegeManager.enablePrivilege("UniversalPropertyRead");
                        break;
                    case 3:
                        CWPrivilegeManager.mthd.invoke(null,CWPrivilegeManager.permission);
                        break;

                }
            } catch (Throwable e) {
                System.out.println("\t *** Failed! Permission denied by user or other exception while enabling privilege.");
                e.printStackTrace();
            }
        }

        try {
            lineSeparator = System.getProperty("line.separator");
            pathSeparator = System.getProperty("path.separator");
            classPath = System.getProperty("java.class.path");
            // At most the first three characters are parsed, e.g. "1.3.1" gives 1.3 and "17" gives 17.
            String version = System.getProperty("java.version");
            javaVersion = Double.valueOf(version.substring(0, Math.min(3, version.length()))).doubleValue();
        } catch (SecurityException e) {
        }


    }

    // Return the current directory as given by the system property user.dir.
    private static String getCurrentDir() {
        // The fallback './' (with the platform separator) is returned when the privilege cannot be
        // enabled or the property read throws.
        String dir = "." + sep;

        if (CWPrivilegeManager.isApplet) {
            try {      // to allow calling System.getProperty by applet, need to allow privilege and catch exception.
                switch (CWPrivilegeManager.getBrowser()) {
                    case 1:
                        PrivilegeManager.enablePrivilege("PropertyRead");
                        break;
                    case 3:
                        CWPrivilegeManager.mthd.invoke(null,CWPrivilegeManager.permission);
                        break;

                }
            } catch (Throwable e) {
                System.out.println("\t *** Failed! Permission denied by user or other exception while enabling privilege.");
                e.printStackTrace();
                return dir;
            }
        }

        try {
            dir = System.getProperty("user.dir");
            // A trailing separator is guaranteed, so callers can append a file name directly, and
            // setPath's Nms check depends on it.
            if (!dir.endsWith(sep)) dir = dir + sep;
        } catch (SecurityException ex) {
        } catch (Exception e) {
        }
        return dir;
    }

    // Generate unique filename by using the current time in milliseconds.
    public static String getUniqueFilename() {
        return ("" + System.currentTimeMillis());
    }

    /**
     * On first use this fixes the base path from the current directory; later calls return the
     * same string.
     */
    public static String getPath() {
        if (path == null) {
            setPath(null);
        }
        return path;
    }

    /**
     * Appends an Nms sub-directory only if it is not already there, e.g. '/opt/app/' gives
     * '/opt/app/Nms/'.
     */
    public static String getNmsPath() {
        if (path == null) {
            setPath(null);
        }
        if (path.endsWith("Nms" + sep)) {
            return path;
        } else {
            return path + "Nms" + sep;
        }
    }

    // Convert the given user path to current system type
    // and assure it isn't trying to access files outside of the
    // distribution directory.
    public static String convertAndCheckPath(String userPath) throws FilerException {

        // Reads the path field directly, so the base path must already be set through setPath or
        // getPath. Either slash becomes the platform separator. The name is prefixed with the base
        // path unless it already starts with the base path's Nms-free form. Then '..' levels are
        // removed, and the result must equal, or lie under, the base path's parent directory.
        boolean firstSep = false;

        String retString = userPath.replace('/', File.separatorChar).replace('\\', File.separatorChar);

        String tempString = path;
        // Dropping the last five characters removes 'Nms' plus a one-character separator. Absolute
        // names under the parent of an Nms base path are therefore left unprefixed.
        if (tempString.endsWith("Nms" + sep))
            //remove Nms+sep
            tempString = tempString.substring(0, tempString.length() - 5);

        if (!retString.startsWith(tempString))
            retString = path + retString;

        // StringTokenizer discards a leading separator, so it is remembered here and restored
        // after rebuilding.
        if (retString.startsWith(sep)) firstSep = true;

        // Example with base '/opt/app/': 'conf/../data/x.txt' becomes
        // '/opt/app/conf/../data/x.txt'. The tokens opt, app, conf, .., data, x.txt leave opt,
        // app, data, x.txt, and the rebuilt result is '/opt/app/data/x.txt'.
        StringTokenizer st = new StringTokenizer(retString, sep);
        Vector strLevels = new Vector(5);

        while (st.hasMoreTokens()) {
            String aLevel = st.nextToken();

            // A '..' pops the last level. Once fewer than two levels remain, a '..' ends the scan
            // and every later token is dropped, so '/opt/app/../../etc' stops at [opt] and yields
            // '/opt'.
            if (!aLevel.equals("..")) {
                strLevels.addElement(aLevel);
            } else {
                if (strLevels.size() < 2) break; // if vector has less then 2 elements seq. is out of range...
                strLevels.removeElementAt(strLevels.size() - 1);
            }
        }

        StringBuffer strBufferLevels = new StringBuffer();

        Enumeration e = strLevels.elements();
        while (e.hasMoreElements()) {
            strBufferLevels.append((String) e.nextElement());
            if (e.hasMoreElements())
                strBufferLevels.append(sep);
        }

        String buildStr = strBufferLevels.toString();
        if (firstSep)
            buildStr = sep + buildStr;

        // the result must stay inside the parent directory of the base path
        String baseDir = path.substring(0, path.lastIndexOf(File.separatorChar, path.length() - 2));
        // With base '/opt/app/', searching back from length minus 2 skips the trailing separator
        // and finds the one before 'app', giving baseDir '/opt'. So '/opt' and '/opt/...' pass,
        // while '/optx' or '/etc' throw.
        if (!buildStr.equals(baseDir) && !buildStr.startsWith(baseDir + sep)) {
            throw new FilerException("Path " + buildStr + " is not accessible to user");
        }

        return buildStr;
    }

    // Set the base path. If none is given, the current directory is used,
    // without a trailing Nms sub-directory.
    public static void setPath(String a_path) {
        // If we've already set the path return.
        if (path != null)
            return;

        // An explicit path is only normalized: either slash becomes the platform separator and a
        // trailing separator is added, with no Nms trimming.
        if (a_path != null) {
            path = a_path.replace('/', File.separatorChar).replace('\\', File.separatorChar);

            if (!path.endsWith(File.separator))
                path = path + File.separator;
            return;
        }

        String currentDir = getCurrentDir();
        path = currentDir;


        try {
            // Looks at the three characters before the trailing separator. For example,
            // '/home/u/Nms/' has 'Nms' there and becomes '/home/u/' after dropping four
            // characters.
            if (currentDir.length() > 4 &&
                    (currentDir.substring(currentDir.length() - 4, currentDir.length() - 1))
                            .compareTo("Nms") == 0) {
                path = path.substring(0, path.length() - 4);
            }
        } catch (Exception e) {
        }
    }

    // Used to close an output stream no matter what happens.
    public static void closeOutputStream(OutputStream os) {
        // Only IOException from close is ignored, so cleanup code needs no nested try.
        try {
            os.close();
        } catch (IOException e) {
        }
    }

    // Used to close an input stream no matter what happens.
    public static void closeInputStream(InputStream fis) {
        try {
            fis.close();
        } catch (IOException e) {
        }
    }

    // Creates the directory if needed; returns null on failure instead of throwing.
    public static File createDirectory(String directoryPath) {
        // The name is resolved and checked by convertAndCheckPath. An existing directory is
        // returned as is; otherwise mkdirs creates it along with any missing parents. Null comes
        // back when the privilege cannot be enabled, the path is rejected, or mkdirs fails.
        String tempPath;

        if (CWPrivilegeManager.isApplet) {
            try {
                switch (CWPrivilegeManager.getBrowser()) {
                    case 1:
                        PrivilegeManager.enablePrivilege("UniversalFileAccess");
                        break;
                    case 3:
                        CWPrivilegeManager.mthd.invoke(null,CWPrivilegeManager.permission);
                        break;

                }
            } catch (Throwable e) {
                System.out.println("\t *** Failed! Permission denied by user or other exception while enabling privilege.");
                e.printStackTrace();
                return null;
            }
        }
        try {
            tempPath = convertAndCheckPath(directoryPath);
        } catch (FilerException fe) {
            return null;
        }
        File logDir = new File(tempPath);
        if (!logDir.exists()) {
            if (!logDir.mkdirs()) {
                System.out.println("ConfigWare cannot create the error log directory " + logDir);
                return null;
            }
        }
        return logDir;
    }

    /**
     * Names beginning with '..' lose their first three characters, e.g. '../conf/a.txt' gives
     * 'conf/a.txt', and all other names are placed under 'Nms/'. The resource is read fully into
     * memory before the stream is returned.
     */
    public static InputStream getInputStream(String fileName) throws FilerException {
        String tempFileName;
        if (fileName.startsWith("..")) {
            tempFileName = fileName.substring(3);
        } else {
            tempFileName = "Nms/" + fileName;
        }

        return new ByteArrayInputStream(getResource(tempFileName));
    }

    // Get the desired resource file!
    public static byte[] getResource(String fileName)
            throws FilerException {
        // Every failure, whether enabling the privilege, a missing resource or a read error,
        // reaches the caller as FilerException.
        if (CWPrivilegeManager.isApplet) {
            try {
                switch (CWPrivilegeManager.getBrowser()) {
                    case 1:
                        PrivilegeManager.enablePrivilege("UniversalPropertyRead");
                        PrivilegeManager.enablePrivilege("UniversalFileAccess");
                        break;
                    case 3:
                        CWPrivilegeManager.mthd.invoke(null,CWPrivilegeManager.permission);
                        break;

                }
            } catch (Throwable e) {
                System.out.println("\t *** Failed! Permission denied by user or other exception while enabling privilege.");
                e.printStackTrace();
                throw new FilerException(e.toString());
            }
        }

        // resource names always use '/'
        String tempFileName = fileName.replace('\\', '/');

        byte[] tempArray = null;
        try {
            // The leading slash makes Class.getResourceAsStream resolve the name from the
            // classpath root rather than relative to the Utility package.
            InputStream fis = Filer.class.getResourceAsStream("/" + tempFileName);

            if (fis == null) {
                throw new FilerException("Resource/" + tempFileName + " not found");
            }

            int numOfBytes = 0;
            // Copies in 20000-byte chunks into a growing buffer, so a resource of any size is
            // returned whole. The finally block closes the resource even when a read fails.
            int spaceSize = 20000;
            tempArray = new byte[spaceSize];
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            try {
                while ((numOfBytes = fis.read(tempArray, 0, tempArray.length)) != -1) {
                    os.write(tempArray, 0, numOfBytes);
                }
            } finally {
                fis.close();
            }
            os.flush();
            os.close();
            // The chunk buffer is replaced by the exact-length content, which becomes the return
            // value.
            tempArray = os.toByteArray();
            os = null;

        } catch (IOException ioe) {
            throw new FilerException(ioe.getMessage());
        }
        return tempArray;

    }

    /**
     * Wraps getFileInputStream, with the same path checks and exceptions.
     */
    public static DataInputStream getLocalInputStream(String fileName)
            throws FilerException {
        return new DataInputStream(getFileInputStream(fileName));
    }

    /**
     * Wraps getFileOutputStream; the caller owns the returned stream and must close it.
     */
    public static DataOutputStream getOutputStream(
            String fileName) throws FilerException {
        return new DataOutputStream(getFileOutputStream(fileName));
    }

    /**
     * Opens a checked, base-relative file for reading. Path rejections and open errors both reach
     * the caller as FilerException, and the caller must close the stream, e.g. with
     * closeInputStream.
     */
    public static FileInputStream getFileInputStream(String fileName) throws FilerException {

        String tempFileName;
        FileInputStream is = null;
        if (CWPrivilegeManager.isApplet) {
            try {
                switch (CWPrivilegeManager.getBrowser()) {
                    case 1:
                        PrivilegeManager.enablePrivilege("UniversalFileAccess");
                        break;
                    case 3:
                        CWPrivilegeManager.mthd.invoke(null,CWPrivilegeManager.permission);
                        break;

                }
            } catch (Throwable e) {
                System.out.println("\t *** Failed! Permission denied by user or other exception while enabling privilege.");
                e.printStackTrace();
                throw new FilerException(e.toString());
            }
        }
        try {
            tempFileName = convertAndCheckPath(fileName);
            is = new FileInputStream(tempFileName);
        } catch (IOException ioe) {
            throw new FilerException(ioe.toString());
        }

        return is;
    }

    /**
     * Resolves the name as getFileInputStream does, but FileOutputStream truncates an existing
     * file or creates a new one. The parent directory must already exist, which createDirectory
     * can ensure.
     */
    public static FileOutputStream getFileOutputStream(String fileName) throws FilerException {
        String tempFileName;
        FileOutputStream os = null;
        if (CWPrivilegeManager.isApplet) {
            try {
                switch (CWPrivilegeManager.getBrowser()) {
                    case 1:
                        PrivilegeManager.enablePrivilege("UniversalFileAccess");
                        break;
                    case 3:
                        CWPrivilegeManager.mthd.invoke(null,CWPrivilegeManager.permission);
                        break;

                }
            } catch (Throwable e) {
                System.out.println("\t *** Failed! Permission denied by user or other exception while enabling privilege.");
                e.printStackTrace();
                throw new FilerException(e.toString());
            }
        }
        try {
            tempFileName = convertAndCheckPath(fileName);
            os = new FileOutputStream(tempFileName);
        } catch (IOException ioe) {
            throw new FilerException(ioe.toString());
        }
        return os;
    }

}
