package com.jalralin.mannschaftskasse;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

/**
 * Starts the server stand-in of stubs/server once for the whole JVM on a free port of 127.0.0.1
 * and points the app's settings at it, before the app's classes read them.
 */
public final class StubServer {

	private StubServer() {}

	public static synchronized String start() {
		String base = System.getProperty("mannschaftskasse.baseurl");
		if (base != null) return base;
		try {
			File script = new File("stubs/server/server.py").getAbsoluteFile();
			final Process process = new ProcessBuilder("python3", script.getPath(), "--host", "127.0.0.1", "--port", "0")
					.redirectError(new File(System.getProperty("java.io.tmpdir"), "mannschaftskasse-server.log"))
					.start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			String line = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8")).readLine();
			if (line == null || !line.startsWith("PORT ")) throw new IllegalStateException("server did not start: " + line);
			base = "http://127.0.0.1:" + line.substring(5).trim() + "/";
			System.setProperty("mannschaftskasse.logourl", base + "Serverdienste/TeamCash/logos/");
			System.setProperty("mannschaftskasse.baseurl", base);
			return base;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds, so that AsyncTasks finish. */
	public static void waitFor(Callable<Boolean> _condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (_condition.call()) return;
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		throw new AssertionError("condition not met in time");
	}
}
