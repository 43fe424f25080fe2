/*
 * Builds the on-disk paths for the app log under files/as_logs and attaches a size-triggered
 * rolling file appender to a given logback logger. GetLogFileDirectory creates the directory on
 * first use, and the path helpers and KLogFile both rely on it. ConfigureLogger stops the shared
 * LoggerContext, then builds the rolling policy, the triggering policy and the encoder, starting
 * each one before the appender that depends on them is started. It can also force a rollover at
 * the end.
 */
package com.calveria.log;

import android.content.Context;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;

import java.io.File;

import org.slf4j.LoggerFactory;

public class KLogger 
{
	private static final int PAPER_TRAIL_PORT = 44153;
	public static final String MAX_LOG_FILE_SIZE = "5KB";
	private static final String LOG_FILE_DIR = "as_logs";

	public static final String GENERIC_LOG_FILE = "_app.log";
	public static final String GENERIC_LOG_FILE_ROT = "_app.%i.log";

	public static File GetMainLogFile(Context context)
    {
		return new File(GetLogFileDirectory(context).getAbsolutePath(), GENERIC_LOG_FILE);
	}

	private static File GetMainLogFileRotation(Context context)
	{
		return new File(GetLogFileDirectory(context).getAbsolutePath(), GENERIC_LOG_FILE_ROT);
	}
	
	/**
	 * Returns the directory even when mkdirs fails, so callers may get a path that doesn't exist.
	 */
	public static File GetLogFileDirectory(Context context)
	{
        File fileDir = new File(context.getFilesDir(), LOG_FILE_DIR);
		if (!fileDir.exists())
		{
			if(fileDir.mkdirs())
				KLog.d("log dir created");
		}
		return fileDir;
	}

	/**
	 * maxFileSize is parsed by FileSize.valueOf, so "5KB" becomes 5 × 1024 = 5120 bytes.
	 */
	public static void ConfigureLogger(Context context, Logger logger, String maxFileSize, boolean useInternalStorage, boolean roll)
	{
		final LoggerContext loggerContext = (LoggerContext)LoggerFactory.getILoggerFactory();

		// Stop the logcontext
		loggerContext.stop();
		RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<ILoggingEvent>();

		// Set append on the rolling file appender
		rollingFileAppender.setAppend(true);

		// Setting the context
		rollingFileAppender.setContext(loggerContext);

		// Setting the filename
		rollingFileAppender.setFile(GetMainLogFile(context).getAbsolutePath());

		// instantiating the fixed window rolling policy
		FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
		rollingPolicy.setContext(loggerContext);

		// fixed window rolling policy index range
		rollingPolicy.setMinIndex(1);
		// With indexes 1 to 4 and the pattern _app.%i.log, a rollover renames _app.log to
		// _app.1.log, shifts each older file up by one index, and drops _app.4.log, so at most
		// four archived files are kept.
		rollingPolicy.setMaxIndex(4);

		// add pattern
		rollingPolicy.setFileNamePattern(GetMainLogFileRotation(context).getAbsolutePath());
		// Linking the policy to the appender lets rollover find the active file to rename. This
		// has to be set before start.
		rollingPolicy.setParent(rollingFileAppender);
		rollingPolicy.start();

		SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<ILoggingEvent>();

		// setting the max file size
		triggeringPolicy.setMaxFileSize(FileSize.valueOf(maxFileSize));
		// The active file rolls over once it grows beyond maxFileSize.
		triggeringPolicy.start();

		// pattern layout encoder setup
		PatternLayoutEncoder encoder2 = new PatternLayoutEncoder();
		encoder2.setContext(loggerContext);
		encoder2.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
		encoder2.start();

		// Add encoder
		rollingFileAppender.setEncoder(encoder2);

		// set policies and start the appender
		rollingFileAppender.setRollingPolicy(rollingPolicy);
		rollingFileAppender.setTriggeringPolicy(triggeringPolicy);
		// The appender is started only after its encoder and both policies are started and
		// attached.
		rollingFileAppender.start();

		// add appender
		logger.addAppender(rollingFileAppender);

		// Forcing a rollover moves the current contents to _app.1.log, so logging resumes in an
		// empty _app.log.
		if (roll)
			rollingFileAppender.rollover();
	}
}
