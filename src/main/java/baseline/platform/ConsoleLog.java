/*
 * Log that prints every level to standard output with a bracketed level tag. The throwable
 * argument is ignored, so stack traces never appear.
 */
package baseline.platform;

public class ConsoleLog extends Log {

	@Override
	protected void doWarn(String message, Throwable throwable) {
		System.out.println("[warn] " + message);
	}

	@Override
	protected void doInfo(String message, Throwable throwable) {
		System.out.println("[info] " + message);
	}

	@Override
	protected void doError(String message, Throwable throwable) {
		System.out.println("[error] " + message);
	}

	@Override
	protected void doDebug(String message, Throwable throwable) {
		System.out.println("[debug] " + message);
	}
	
}
