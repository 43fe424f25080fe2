package com.calveria.log;

import android.content.Context;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;

import java.util.Arrays;

import org.slf4j.LoggerFactory;

/**
 * Static logging facade of the SDKs over the logback logger that {@link KLogger} configures.
 */
public final class KLog
{
	private static Logger logger = (Logger) LoggerFactory.getLogger("KLog");

	private KLog() {}

	/**
	 * Sends the log to the rolling file in the app's files, and to logcat when asked. Debug mode
	 * logs every level; otherwise info and above.
	 */
	public static void init(Context context, boolean debugMode, boolean logcat, boolean useInternalStorage, boolean roll, String maxFileSize, String name)
	{
		Logger named = (Logger) LoggerFactory.getLogger(name);
		KLogger.ConfigureLogger(context, named, maxFileSize, useInternalStorage, roll);
		named.setLevel(debugMode ? Level.ALL : Level.INFO);
		if (logcat)
		{
			PatternLayoutEncoder encoder = new PatternLayoutEncoder();
			encoder.setContext(named.getLoggerContext());
			encoder.setPattern("%msg");
			encoder.start();
			LogcatAppender appender = new LogcatAppender();
			appender.setContext(named.getLoggerContext());
			appender.setEncoder(encoder);
			appender.start();
			named.addAppender(appender);
		}
		logger = named;
	}

	public static void d(Object message)
	{
		logger.debug(String.valueOf(message));
	}

	public static void d(String tag, Object... args)
	{
		logger.debug(format(tag, args));
	}

	public static void v(String message)
	{
		logger.trace(message);
	}

	public static void i(String format, Object... args)
	{
		logger.info(format, args);
	}

	public static void e(String message)
	{
		logger.error(message);
	}

	public static void e(Throwable throwable)
	{
		logger.error(String.valueOf(throwable), throwable);
	}

	public static void e(String message, Throwable throwable)
	{
		logger.error(message, throwable);
	}

	public static void e(String tag, String format, Object... args)
	{
		Object[] all = new Object[args.length + 1];
		all[0] = format;
		System.arraycopy(args, 0, all, 1, args.length);
		if (args.length > 0 && args[args.length - 1] instanceof Throwable)
			logger.error(format(tag, new Object[] {format}), (Throwable) args[args.length - 1]);
		else
			logger.error(format(tag, all));
	}

	/**
	 * "[tag]" then the first argument used as a format for the others when it holds a '%', or
	 * all the arguments joined with spaces.
	 */
	private static String format(String tag, Object[] args)
	{
		StringBuilder sb = new StringBuilder("[").append(tag).append("]");
		if (args.length > 1 && args[0] instanceof String && ((String) args[0]).contains("%"))
			return sb.append(' ').append(String.format((String) args[0], Arrays.copyOfRange(args, 1, args.length))).toString();
		for (Object o : args)
			sb.append(' ').append(o);
		return sb.toString();
	}
}
