package app.cleanup;

/**
 * Listener that a CleanController is given for its cleaning.
 */
public interface CleanListener {
}
