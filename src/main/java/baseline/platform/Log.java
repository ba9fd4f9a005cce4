/*
 * Base logger in which each public level method is final and forwards to its protected hook only
 * when the matching enabled check returns true. Single-argument forms pass a null throwable.
 * Subclasses supply the four hooks and may override the checks, which all default to true, to
 * silence a level.
 */
package baseline.platform;

public abstract class Log {

	public final void debug(final String message) {
		debug(message, null);
	}
	
	public final void debug(final String message, final Throwable throwable) {
		if(isDebugEnabled()) {
			doDebug(message, throwable);
		}
	}
	
	public final void info(final String message) {
		info(message, null);
	}
	
	public final void info(final String message, final Throwable throwable) {
		if(isInfoEnabled()) {
			doInfo(message, throwable);
		}
	}
	
	public final void warn(final String message) {
		warn(message, null);
	}
	
	public final void warn(final String message, final Throwable throwable) {
		if(isWarnEnabled()) {
			doWarn(message, throwable);
		}
	}

	public final void error(final String message) {
		error(message, null);
	}
	
	public final void error(final String message, final Throwable throwable) {
		if(isErrorEnabled()) {
			doError(message, throwable);
		}
	}

	protected abstract void doWarn(final String message, final Throwable throwable);
	protected abstract void doInfo(final String message, final Throwable throwable);
	protected abstract void doError(final String message, final Throwable throwable);
	protected abstract void doDebug(final String message, final Throwable throwable);
	
	/**
	 * Override to return false to drop debug messages before doDebug runs.
	 */
	public boolean isDebugEnabled() {
		return true;
	}
	
	public boolean isErrorEnabled() {
		return true;
	}
	
	public boolean isInfoEnabled() {
		return true;
	}
	
	public boolean isWarnEnabled() {
		return true;
	}
	
}
