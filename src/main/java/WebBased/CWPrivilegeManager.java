package WebBased;

import java.lang.reflect.Method;

/**
 * Tells an applet which browser's VM it runs in, so it can enable the privilege it needs:
 * browser 1 through the netscape PrivilegeManager, 3 through mthd invoked with permission.
 */
public class CWPrivilegeManager {

    // The console start is no applet.
    public static boolean isApplet = false;
    public static Method mthd = null;
    public static Object permission = null;

    static {
        if (getBrowser() == 3) {
            try {
                Class permissionID = Class.forName("com.ms.security.PermissionID");
                mthd = Class.forName("com.ms.security.PolicyEngine").getMethod("assertPermission", new Class[]{permissionID});
                permission = permissionID.getField("SYSTEM").get(null);
            } catch (Exception e) {
            }
        }
    }

    public static int getBrowser() {
        String vendor = System.getProperty("java.vendor");
        if (vendor.indexOf("Netscape") >= 0) return 1;
        if (vendor.indexOf("Microsoft") >= 0) return 3;
        return 0;
    }
}
