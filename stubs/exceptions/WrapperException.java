package exceptions;

/** Stand-in: what the older OS wrapper API throws when the platform call fails. */
public class WrapperException extends Exception {
    public WrapperException(String message) {
        super(message);
    }
}
