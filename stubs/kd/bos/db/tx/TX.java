// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.db.tx;

/**
 * Transactions: the stand-in has none, so a new transaction is a handle that does nothing.
 */
public class TX {
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
