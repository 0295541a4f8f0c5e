/*
 * Runs a Spring application context as a long-lived process whose lifetime is tied to a pid file.
 * main reads the pid file location from the configuration and dispatches on the first argument.
 * start writes this process's id into the file, loads context.xml and then polls the file every
 * two seconds. When the file is gone or holds another id, shutdown closes the context, stops
 * matching threads and exits the JVM. stop only deletes the file, so a running instance notices on
 * its next poll; restart deletes it, waits until it is gone, then starts again in the current
 * process.
 */
package com.belrorel.kofax;

import com.belrorel.util.config.ContextProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.net.URLDecoder;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts, stops and restarts the Kofax service, keeping it alive as long as
 * the pid file exists and holds its pid
 */
public class Kofax {

	private static Logger log = LoggerFactory.getLogger(Kofax.class);

	private static Kofax instance;

	protected ApplicationContext context;

	/**
	 * Defaults to "pid" relative to the working directory; main replaces it with the configured
	 * pid.file before any command runs.
	 */
	private static File pidFile = new File("pid");

	/**
	 * Lazily creates a single shared instance; stop and start both act on the static pidFile, so
	 * any instance sees the same file.
	 */
	public static Kofax get() {
		if (instance == null)
			instance = new Kofax();
		return instance;
	}

	public static void main(String[] args) {
		initializeLogging();
		ContextProperties config = getConfig();
		pidFile = new File(config.getProperty("pid.file"));
		try {
			if (args == null || args.length == 0)
				get().start();
			if ("start".equals(args[0])) {
				get().start();
			} else if ("stop".equals(args[0])) {
				get().stop();
			} else if ("restart".equals(args[0])) {
				get().stop();

				/*
				 * Wait until the pid file has been deleted
				 */
				while (pidFile.exists()) {
					try {
						// Same two-second interval the running instance uses to poll, so the wait
						// usually lasts one to two polls.
						Thread.sleep(2000);
					} catch (Throwable r) {
					}
				}

				get().start();
			}
		} catch (Exception e) {
			System.err.println(e.getMessage());
			log.error(e.getMessage(), e);
		}
	}

	private static String getLogConfigFilePath() throws UnsupportedEncodingException {
		URL configFile = null;
		try {
			// The leading-slash name may not resolve through a class loader, so a null result
			// falls through to the plain name below.
			configFile = Kofax.class.getClassLoader().getResource("/log.xml");
		} catch (Exception e) {
		}
		if (configFile == null)
			configFile = Kofax.class.getClassLoader().getResource("log.xml");

		// A resource URL path is percent-encoded, for example a space appears as %20, so it is
		// decoded to give Log4j a usable file path.
		return URLDecoder.decode(configFile.getPath(), "UTF-8");
	}

	private static void initializeLogging() {
		String log4jPath = null;
		try {
			log4jPath = getLogConfigFilePath();
			System.out.println(String.format("Taking log configuration from %s", log4jPath));
			LoggerContext loggerContext = Configurator.initialize(null, log4jPath);
			if (loggerContext == null)
				throw new IOException("Null logger context");
		} catch (Exception e) {
			System.err.println(String.format("Cannot initialize the log: %s", e.getMessage()));
		}
	}

	public void stop() throws Exception {
		// If the plain delete leaves the file in place, forceDelete retries and throws IOException
		// on failure, which main catches and logs.
		pidFile.delete();
		if (pidFile.exists())
			FileUtils.forceDelete(pidFile);
	}

	private void shutdown() {
		System.out.println("Shutting down");
		try {
			DMS.get().logout();
		} catch (Throwable t) {
		}

		try {
			 ((AbstractApplicationContext) context).close();
		} catch (Throwable t) {
		}

		// Threads matching these name prefixes are stopped so they cannot keep the JVM busy during
		// exit.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			synchronized (t) {
				if (t.getName().startsWith("Scheduler_") || (t.getName().startsWith("Abandoned connection cleanup")
						&& !Thread.currentThread().equals(t))) {
					try {
						t.stop();
					} catch (Throwable r) {
					}
				}
			}
		}
		System.out.println("Kofax terminated");
		log.info("Kofax terminated");
		// Ends the JVM regardless of any remaining non-daemon threads.
		System.exit(0);
	}

	public void start() throws Exception {
		String pid = writePid();

		context = new ClassPathXmlApplicationContext("/context.xml");
		log.warn("Server started");
		System.out.println("Server started");
		// Blocks the calling thread for the life of the service; removal of the pid file, or a
		// later start or restart writing its own pid into it, ends it.
		while (pidFile.exists()) {
			try {
				Thread.sleep(2000);
				// An IOException here, for example when the file vanished after the exists check,
				// is swallowed and the loop condition then sees the missing file.
				if (!pid.equals(FileUtils.readFileToString(pidFile, "UTF-8")))
					break;
			} catch (InterruptedException | IOException e) {
				// Nothing to do
			}
		}
		/*
		 * Shutdown the server
		 */
		shutdown();
	}

	/**
	 * Writes the pid file.
	 */
	private String writePid() throws IOException {
		// Calculates the PID
		String pid = ManagementFactory.getRuntimeMXBean().getName();
		// The runtime name usually has the form "12345@host"; the part before "@" gives "12345".
		pid = pid.substring(0, pid.indexOf("@"));
		// Overwrites instead of appending, so a newer start replaces the id and makes an older
		// polling loop exit.
		try (FileWriter fw = new FileWriter(pidFile, false)) {
			fw.write(pid);
			fw.flush();
		}
		return pid;
	}

	public static ContextProperties getConfig() {
		try {
			return new ContextProperties();
		} catch (Throwable t) {
			return null;
		}
	}
}
