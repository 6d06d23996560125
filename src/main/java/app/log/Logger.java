package app.log;

/**
 * Type of every logger field: the SDK's logging calls.
 */
public interface Logger {
    void setLogEnabled(boolean logEnabled);

    void debug(String tag, String msg);

    void info(String tag, String msg);

    void error(String tag, String msg);
}
