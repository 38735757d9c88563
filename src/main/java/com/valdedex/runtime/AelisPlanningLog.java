package com.valdedex.runtime;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Planner log. Keyed warnings are reported once per key, so a failing hook does not flood the log. */
public final class AelisPlanningLog {
	private static final System.Logger LOG = System.getLogger("valdedex");
	private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();

	private AelisPlanningLog() {
	}

	public static void warn(String format, Object... args) {
		log(System.Logger.Level.WARNING, format, args);
	}

	public static void error(String format, Object... args) {
		log(System.Logger.Level.ERROR, format, args);
	}

	public static void warning(String key, String message, Throwable failure) {
		if (REPORTED.add(key)) log(System.Logger.Level.WARNING, message, failure);
	}

	public static void warning(String key, String format, Object arg, Throwable failure) {
		if (REPORTED.add(key)) log(System.Logger.Level.WARNING, format, arg, failure);
	}

	/** Fills each {} with the next argument; a last Throwable argument without a {} is logged as the cause. */
	private static void log(System.Logger.Level level, String format, Object... args) {
		var text = new StringBuilder();
		int used = 0, from = 0;
		for (int at; (at = format.indexOf("{}", from)) >= 0 && used < args.length; from = at + 2)
			text.append(format, from, at).append(args[used++]);
		text.append(format.substring(from));
		if (used < args.length && args[args.length - 1] instanceof Throwable cause)
			LOG.log(level, text.toString(), cause);
		else
			LOG.log(level, text.toString());
	}
}
