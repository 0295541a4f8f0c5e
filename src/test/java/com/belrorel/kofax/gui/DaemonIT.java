package com.belrorel.kofax.gui;

import com.belrorel.Distribution;
import com.belrorel.util.config.ContextProperties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DaemonIT {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ContextProperties classpathConfig;

	private String pidFile;

	@Test
	public void startAndStopChangeIsRunning() throws Exception {
		Distribution dist = new Distribution(folder.newFolder("kofax"));
		// Daemon reads the pid file from the configuration on its own classpath
		classpathConfig = new ContextProperties();
		pidFile = classpathConfig.getProperty("pid.file");
		classpathConfig.setProperty("pid.file", dist.pidFile.getPath());
		classpathConfig.write();

		Daemon daemon = new Daemon(dist.home.getPath());
		daemon.start();
		Distribution.waitFor("the service to start", 30, () -> daemon.isRunning());
		daemon.stop();
		Distribution.waitFor("the service to stop", 30, () -> !daemon.isRunning());
	}

	@After
	public void restore() throws Exception {
		if (classpathConfig != null) {
			classpathConfig.setProperty("pid.file", pidFile);
			classpathConfig.write();
		}
	}
}
