/*
 * Process-wide uncaught exception handler. It appends the thread name and stack trace to crash.log
 * in the app's files folder, then passes the exception to the handler it replaced.
 * setCustomCrashHanler must run before any crash, because it supplies the Context that the log
 * path needs.
 */
package com.evvatec.codoon.app;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：把线程和异常堆栈写入崩溃日志，再交给原来的默认处理器
 */
public class CustomerCrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String LOG_FILE = "crash.log";
	private static final CustomerCrashHandler INSTANCE = new CustomerCrashHandler();
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CustomerCrashHandler() {
	}

	public static CustomerCrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 设为默认的未捕获异常处理器
	 */
	public void setCustomCrashHanler(Context context) {
		mContext = context;
		// Set again, it keeps the handler it replaced the first time rather than itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		// Opened in append mode, so the logs from earlier crashes are kept.
		try (FileOutputStream out = new FileOutputStream(new File(mContext.getFilesDir(), LOG_FILE), true)) {
			out.write(("thread: " + thread.getName() + "\n" + trace + "\n").getBytes("UTF-8"));
		} catch (IOException e) {
			// A failed write still falls through to the previous handler.
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			// Chaining lets the platform's usual crash handling run after the log is written.
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
