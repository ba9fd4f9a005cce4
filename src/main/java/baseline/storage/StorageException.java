/*
 * Checked storage error whose cause constructors join the two texts as message: cause message
 * without chaining the cause, so getCause returns null.
 */
package baseline.storage;

public class StorageException extends Exception {

    private static final long serialVersionUID=-5319287422547689519L;

    public StorageException(){}
    public StorageException(String message,Throwable cause){super(message+": "+cause.getMessage());}
    public StorageException(String message){super(message);}
    public StorageException(Throwable cause){super(cause.getMessage());}
}
