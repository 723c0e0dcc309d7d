package app.storage;

/**
 * A handle on one of the VOD databases (DaoDbHolder); VodDataStore keeps its two databases under this type.
 */
public interface DbHandle {
}
