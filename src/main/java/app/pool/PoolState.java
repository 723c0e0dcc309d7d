package app.pool;

/**
 * The pool-side state of a {@link FactoryPools.Poolable}: {@link FactoryPools.FactoryPool} marks it released when
 * the object goes back to its pool and not released when the object is handed out. A Poolable's state must be
 * a {@link DefaultPoolState}.
 */
public abstract class PoolState {

    public static class DefaultPoolState extends PoolState {
        /**
         * Volatile, so a change made on one thread is seen by other threads reading the flag.
         */
        public volatile boolean released;
    }
}
