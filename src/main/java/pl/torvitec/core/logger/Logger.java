package pl.torvitec.core.logger;

/**
 * General logger interface
 */
public interface Logger {
    /**
     * Every level has a plain form and a form taking a Throwable; the tag comes first in each.
     */
    void verbose(String tag, String message);

    /**
     * Logs swallowed exception with verbose priority
     */
    void verbose(String tag, String message, Throwable th);

    void debug(String tag, String message);

    /**
     * Logs swallowed exception with debug priority
     */
    void debug(String tag, String message, Throwable th);

    void info(String tag, String message);

    /**
     * Logs swallowed exception with info priority
     */
    void info(String tag, String message, Throwable th);

    void warn(String tag, String message);

    /**
     * Logs swallowed exception with warning priority
     */
    void warn(String tag, String message, Throwable th);

    void error(String tag, String message);

    /**
     * Logs swallowed exception with error priority
     */
    void error(String tag, String message, Throwable th);

    /**
     * The wtf level has an extra overload that logs a Throwable without a message.
     */
    void wtf(String tag, String message);

    /**
     * Logs swallowed exception with wtf priority
     */
    void wtf(String tag, String message, Throwable th);

    /**
     * Logs throwable without message
     */
    void wtf(String tag, Throwable th);
}
