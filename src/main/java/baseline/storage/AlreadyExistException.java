/*
 * A StorageException subtype with the same four constructors. The cause forms keep only the
 * cause's message text, so getCause returns null, and a null cause throws NullPointerException.
 */
package baseline.storage;

public class AlreadyExistException extends StorageException {
    private static final long serialVersionUID=-7960254697712651735L;

    public AlreadyExistException(){}
    public AlreadyExistException(String message,Throwable cause){super(message+": "+cause.getMessage());}
    public AlreadyExistException(String message){super(message);}
    public AlreadyExistException(Throwable cause){super(cause.getMessage());}
}
