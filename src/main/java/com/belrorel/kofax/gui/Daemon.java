/*
 * Controls the service from another process by running the platform's start or stop script under
 * basePath with elevated rights. It reports the service as running only while the configured pid
 * file exists.
 */
package com.belrorel.kofax.gui;

import com.belrorel.kofax.Kofax;
import com.belrorel.util.config.ContextProperties;
import com.belrorel.util.exec.PrivilegedRunner;

import java.io.File;

/**
 * Takes care of controlling the daemon process
 */
public class Daemon {

	/**
	 * The working directory is kept when the constructor receives null.
	 */
	String basePath = System.getProperty("user.dir");

	public Daemon(String basePath) {
		if (basePath != null)
			this.basePath = basePath;
	}

	public void start() {
		String command = "";
		if (isWindows()) {
			command = basePath + "\\bin\\start.bat";
		} else {
			// On non-Windows systems one script takes the action as an argument, while Windows
			// uses a separate batch file per action.
			command = basePath + "/bin/kofax.sh start";
		}
		try {
			new PrivilegedRunner().executeWithElevatedRights(command);
		} catch (Throwable x) {
			x.printStackTrace();
		}
	}

	public void stop() {
		String command = "";
		if (isWindows()) {
			command = basePath + "\\bin\\stop.bat";
		} else {
			command = basePath + "/bin/kofax.sh stop";
		}
		try {
			new PrivilegedRunner().executeWithElevatedRights(command);
		} catch (Throwable x) {
			x.printStackTrace();
		}
	}

	public boolean isRunning() {
		ContextProperties config = Kofax.getConfig();
		File pidFile = new File(config.getProperty("pid.file"));
		return pidFile.exists();
	}

	private boolean isWindows() {
		// Substring match on the OS name, so "Windows 10" counts as Windows.
		return System.getProperty("os.name").toLowerCase().indexOf("win") >= 0;
	}
}
