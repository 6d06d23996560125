package app.log;

/**
 * Type of every logger field; callers cast to {@link BleLogger} for the logging calls.
 */
public interface Logger {
}
