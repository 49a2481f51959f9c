package WebBased;

/**
 * Shows messages to the user: from the console, one line on standard error.
 */
public class ClientInterlink {

    public static void showError(String message, boolean insideSwing) {
        System.err.println(message);
    }
}
