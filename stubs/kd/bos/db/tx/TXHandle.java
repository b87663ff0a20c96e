// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.db.tx;

/**
 * A transaction handle; closing it or marking it for rollback does nothing here.
 */
public class TXHandle implements AutoCloseable {
    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
