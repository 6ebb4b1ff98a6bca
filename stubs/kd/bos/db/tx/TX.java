package kd.bos.db.tx;

/**
 * Stand-in for the host's transactions: a new transaction is bound to the thread until it closes.
 */
public class TX {

    private static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    public static TXHandle requiresNew(String name) {
        TXHandle handle = new TXHandle(CURRENT.get());
        CURRENT.set(handle);
        return handle;
    }

    public static TXHandle current() {
        return CURRENT.get();
    }

    static void restore(TXHandle outer) {
        CURRENT.set(outer);
    }
}
