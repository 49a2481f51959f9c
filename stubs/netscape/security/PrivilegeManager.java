// Stand-in for the Netscape browser's privilege manager, a host that can't be had here: it grants
// every privilege that is asked for.
package netscape.security;

public class PrivilegeManager {

    public static void enablePrivilege(String privilege) {
    }
}
