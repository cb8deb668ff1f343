/*
 * Implements Logger by forwarding every call unchanged to the matching android.util.Log method:
 * verbose to v, debug to d, info to i, warn to w, error to e, and the three wtf overloads to
 * Log.wtf. It holds no state and adds no formatting. It also checks no level before writing, so
 * messages go out under the caller's tag exactly as given.
 */
package pl.torvitec.core.logger;

public final class StandardLogger implements Logger {
	@Override
	public void verbose(String tag, String message) {
		android.util.Log.v(tag, message);
	}

	@Override
	public void verbose(String tag, String message, Throwable th) {
		android.util.Log.v(tag, message, th);
	}

	@Override
	public void debug(String tag, String message) {
		android.util.Log.d(tag, message);
	}

	@Override
	public void debug(String tag, String message, Throwable th) {
		android.util.Log.d(tag, message, th);
	}

	@Override
	public void info(String tag, String message) {
		android.util.Log.i(tag, message);
	}

	@Override
	public void info(String tag, String message, Throwable th) {
		android.util.Log.i(tag, message, th);
	}

	@Override
	public void warn(String tag, String message) {
		android.util.Log.w(tag, message);
	}

	@Override
	public void warn(String tag, String message, Throwable th) {
		android.util.Log.w(tag, message, th);
	}

	@Override
	public void error(String tag, String message) {
		android.util.Log.e(tag, message);
	}

	@Override
	public void error(String tag, String message, Throwable th) {
		android.util.Log.e(tag, message, th);
	}

	@Override
	public void wtf(String tag, String message) {
		android.util.Log.wtf(tag, message);
	}

	/**
	 * The only overload without a message, so the throwable alone is passed on.
	 */
	@Override
	public void wtf(String tag, Throwable th) {
		android.util.Log.wtf(tag, th);
	}

	@Override
	public void wtf(String tag, String message, Throwable th) {
		android.util.Log.wtf(tag, message, th);
	}
}
