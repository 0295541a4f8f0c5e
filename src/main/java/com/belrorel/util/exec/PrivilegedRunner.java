package com.belrorel.util.exec;

import com.belrorel.util.SystemUtil;

import java.io.IOException;

/**
 * Runs a command with administrative rights: on Windows through an elevation prompt, elsewhere
 * as it is when already root, else through sudo.
 */
public class PrivilegedRunner {

	public int executeWithElevatedRights(String command) throws IOException, InterruptedException {
		ProcessBuilder builder;
		if (SystemUtil.isWindows())
			builder = new ProcessBuilder("powershell.exe", "-Command",
					"Start-Process cmd.exe -Verb RunAs -Wait -ArgumentList '/c " + command.replace("'", "''") + "'");
		else if ("root".equals(System.getProperty("user.name")))
			builder = new ProcessBuilder("sh", "-c", command);
		else
			builder = new ProcessBuilder("sudo", "sh", "-c", command);
		return builder.inheritIO().start().waitFor();
	}
}
