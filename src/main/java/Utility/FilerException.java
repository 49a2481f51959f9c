package Utility;

/**
 * Thrown by Filer when a path, file or resource can't be reached.
 */
public class FilerException extends Exception {

    public FilerException(String message) {
        super(message);
    }
}
