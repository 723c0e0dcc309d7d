package app.listeners.common;

/**
 * Marks a receiver of EpgStore's programme lists.
 */
public interface OnEpgListener {
}
