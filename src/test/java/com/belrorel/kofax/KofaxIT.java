package com.belrorel.kofax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrorel.Distribution;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KofaxIT {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void serviceRunsTheRefusedImportUntilStopped() throws Exception {
		Distribution dist = new Distribution(folder.newFolder("kofax"));
		File batchFolder = folder.newFolder("batch");
		Files.writeString(new File(batchFolder, "scan.xml").toPath(), "<batch/>");
		dist.config.setProperty("batch1", batchFolder.getPath());
		dist.config.setProperty("schedule.delay.BatchTask", "500");
		dist.config.setProperty("schedule.interval.BatchTask", "1000");
		dist.config.write();

		File output = folder.newFile("output");
		Process service = dist.java("com.belrorel.kofax.Kofax", "start").redirectOutput(output).start();
		try {
			Distribution.waitFor("the pid file", 30, () -> dist.pidFile.exists());
			Distribution.waitFor("two refused runs", 30,
					() -> dist.log().split("Feature not enabled on the server").length > 4);
			assertTrue(dist.log().contains("Start indexing of all batches"));

			// A restart ends the running service, and the new one takes the pid file
			Process restart = new ProcessBuilder(new File(dist.home, "bin/kofax.sh").getPath(), "restart").start();
			assertEquals(0, restart.waitFor());
			assertTrue(service.waitFor(30, TimeUnit.SECONDS));
			Distribution.waitFor("the new pid", 30, () -> Files.readString(dist.pidFile.toPath()).matches("\\d+"));
			ProcessHandle restarted = ProcessHandle.of(Long.parseLong(Files.readString(dist.pidFile.toPath()))).get();

			Process stop = new ProcessBuilder(new File(dist.home, "bin/kofax.sh").getPath(), "stop").start();
			assertEquals(0, stop.waitFor());
			restarted.onExit().get(30, TimeUnit.SECONDS);
		} finally {
			service.destroyForcibly();
			// Ends any service still running
			dist.pidFile.delete();
		}
		assertTrue(Files.readString(output.toPath()).contains("Kofax terminated"));
		// The licence refused every run, so the batch file was left alone
		assertTrue(new File(batchFolder, "scan.xml").exists());
	}
}
