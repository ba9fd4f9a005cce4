/*
 * Declares opening a transaction, optionally read-only, and ending one; the protected Transaction
 * constructor leaves creation to subclasses, which define success.
 */
package baseline.storage;

public interface Storage {
    Transaction startTransaction();
    Transaction startTransaction(boolean isReadOnly);
    void endTransaction(Transaction tx);

    public static abstract class Transaction {
        protected Transaction(){}
        public abstract void success();
    }
}
