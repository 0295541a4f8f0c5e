package com.belrorel.util.exec;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs external commands
 */
public class Exec {

	/**
	 * Runs the command line in the given folder with the given environment (null inherits this
	 * process's), waiting at most timeoutSeconds for it to end.
	 * 
	 * @return the exit code, or -1 when the command was still running at the timeout
	 */
	public int exec(List<String> commandLine, String[] env, File dir, int timeoutSeconds) throws IOException {
		Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[0]), env, dir);
		try {
			if (process.waitFor(timeoutSeconds, TimeUnit.SECONDS))
				return process.exitValue();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return -1;
	}
}
