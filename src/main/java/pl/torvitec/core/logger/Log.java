/*
 * Static logging calls fan out to a list of Logger instances. The list starts with one
 * StandardLogger, addLogger appends more, and each call invokes every logger in order of
 * registration. This class offers no way to remove a logger.
 */
package pl.torvitec.core.logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static entry point of logging: every call is forwarded to each registered {@link Logger}
 * ({@link StandardLogger} to begin with).
 */
public final class Log {

	/**
	 * A copy-on-write list means a logger registered from another thread while a message is being
	 * dispatched does not disturb the loop, which iterates a snapshot.
	 */
	private static final List<Logger> loggers = new CopyOnWriteArrayList<>();

	static {
		loggers.add(new StandardLogger());
	}

	private Log() {
	}

	public static void addLogger(Logger logger) {
		// There is no duplicate check, so a logger added twice receives each message twice.
		loggers.add(logger);
	}

	public static void v(String tag, String message) {
		for (Logger logger : loggers) logger.verbose(tag, message);
	}

	public static void v(String tag, String message, Throwable th) {
		for (Logger logger : loggers) logger.verbose(tag, message, th);
	}

	public static void d(String tag, String message) {
		for (Logger logger : loggers) logger.debug(tag, message);
	}

	public static void d(String tag, String message, Throwable th) {
		for (Logger logger : loggers) logger.debug(tag, message, th);
	}

	public static void i(String tag, String message) {
		for (Logger logger : loggers) logger.info(tag, message);
	}

	public static void i(String tag, String message, Throwable th) {
		for (Logger logger : loggers) logger.info(tag, message, th);
	}

	public static void w(String tag, String message) {
		for (Logger logger : loggers) logger.warn(tag, message);
	}

	public static void w(String tag, String message, Throwable th) {
		for (Logger logger : loggers) logger.warn(tag, message, th);
	}

	public static void e(String tag, String message) {
		for (Logger logger : loggers) logger.error(tag, message);
	}

	public static void e(String tag, String message, Throwable th) {
		for (Logger logger : loggers) logger.error(tag, message, th);
	}

	public static void wtf(String tag, String message) {
		for (Logger logger : loggers) logger.wtf(tag, message);
	}

	public static void wtf(String tag, String message, Throwable th) {
		for (Logger logger : loggers) logger.wtf(tag, message, th);
	}

	public static void wtf(String tag, Throwable th) {
		for (Logger logger : loggers) logger.wtf(tag, th);
	}
}
