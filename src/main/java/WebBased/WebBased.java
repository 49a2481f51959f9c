package WebBased;

/**
 * Holds the base path, ending in a separator, under which Logger keeps its log directory.
 */
public class WebBased {

    public static String pConfigAndLogPath = null;
}
