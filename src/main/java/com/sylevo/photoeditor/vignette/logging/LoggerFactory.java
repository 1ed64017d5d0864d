/*
 * Hands out Logger instances keyed by a tag. getLogger returns a ConsoleLogger that writes to
 * Android's Log when the static enabled flag is set and the console type is asked for; otherwise
 * it returns a NullLogger that drops every call. The flag is read only when a logger is created,
 * so turning it off later does not silence loggers already handed out.
 */
package com.sylevo.photoeditor.vignette.logging;

import android.util.Log;

/*
 * A logger utility class for logging
 */
public class LoggerFactory {

	public static boolean enabled = true;

	public interface Logger {

		void log(String message);

		void verbose(String message, Object... params);

		void debug(String message, Object... params);

		void info(String message, Object... params);

	}

	public enum LoggerType {
		ConsoleLoggerType,
	}

	static class NullLogger extends BaseLogger {

		public NullLogger(String tag) {
			super(tag);
		}

		@Override
		public void log(String message) {
		}

		@Override
		public void verbose(String message, Object... params) {
		}

		@Override
		public void debug(String message, Object... params) {

		}

		@Override
		public void info(String message, Object... params) {
		}
	}

	static class ConsoleLogger extends BaseLogger {

		public ConsoleLogger(String tag) {
			super(tag);
		}

		@Override
		public void log(String message) {
			// log passes the message to Log at info level as is, with no formatting.
			Log.i(tag, message);
		}

		@Override
		public void verbose(String message, Object... params) {
			// The message is a String.format pattern filled from params, even when no params are
			// given, so a literal % must be written as %%.
			Log.v(tag, String.format(message, params));
		}

		@Override
		public void debug(String message, Object... params) {
			Log.d(tag, String.format(message, params));
		}

		@Override
		public void info(String message, Object... params) {
			Log.i(tag, String.format(message, params));
		}

	}

	abstract static class BaseLogger implements Logger {

		String tag;

		public BaseLogger(String tag) {
			this.tag = tag;
		}
	}

	static public Logger getLogger(String tag) {
		return getLogger(tag, LoggerType.ConsoleLoggerType);
	}

	static public Logger getLogger(String tag, LoggerType loggerType) {
		Logger logger = null;
		if (LoggerFactory.enabled
				&& loggerType == LoggerType.ConsoleLoggerType) {
			logger = new ConsoleLogger(tag);
		} else {
			logger = new NullLogger(tag);
		}
		return logger;
	}
}
