package com.belrorel;

import com.belrorel.util.config.ContextProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * A copy of the distribution that the build laid out, for the integration tests
 */
public class Distribution {

	public final File home;

	public final File pidFile;

	public final ContextProperties config;

	/**
	 * Copies the distribution into home, with the pid file and the log inside it
	 */
	public Distribution(File home) throws IOException {
		this.home = home;
		FileUtils.copyDirectory(new File(System.getProperty("dist")), home);
		for (File script : new File(home, "bin").listFiles())
			script.setExecutable(true);
		File log = new File(home, "conf/log.xml");
		Files.writeString(log.toPath(), Files.readString(log.toPath()).replace("INSTALL_PATH", home.getPath()));
		pidFile = new File(home, "pid");
		config = new ContextProperties(new File(home, "conf/context.properties"));
		config.setProperty("pid.file", pidFile.getPath());
		config.write();
	}

	/**
	 * A JVM that runs mainClass from this distribution, as the bin scripts do
	 */
	public ProcessBuilder java(String mainClass, String... args) {
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				"conf:lib/*", mainClass));
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).directory(home).redirectErrorStream(true);
	}

	public String log() throws IOException {
		File log = new File(home, "logs/kofax.log");
		return log.exists() ? Files.readString(log.toPath()) : "";
	}

	public static void waitFor(String what, long seconds, Check check) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting for " + what);
			Thread.sleep(200);
		}
	}

	public interface Check {
		boolean ok() throws Exception;
	}
}
