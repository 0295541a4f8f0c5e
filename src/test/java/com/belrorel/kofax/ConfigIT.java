package com.belrorel.kofax;

import static org.junit.Assert.assertEquals;

import com.belrorel.Distribution;
import com.belrorel.util.config.ContextProperties;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigIT {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void firstRunWritesDefaultsAndTheLicenceRefusesTheConnection() throws Exception {
		Distribution dist = new Distribution(folder.newFolder("kofax"));
		Process config = dist.java("com.belrorel.kofax.Config").start();
		try (Writer in = config.outputWriter(); Reader out = new InputStreamReader(config.getInputStream())) {
			in.write("http://localhost:9090/belrorel\nKEY\n");
			in.flush();
			StringBuilder screen = new StringBuilder();
			String refused = "Unable to connect with BelroRel: Feature not enabled on the server";
			// After the refusal the url is asked again, with the answer given before
			while (screen.indexOf(refused) < 0 || !screen.toString().endsWith("url[http://localhost:9090/belrorel]: ")) {
				int c = out.read();
				if (c < 0)
					throw new AssertionError(screen);
				screen.append((char) c);
			}
		} finally {
			config.destroyForcibly();
		}

		ContextProperties written = new ContextProperties(new File(dist.home, "conf/context.properties"));
		assertEquals("simple", written.getProperty("schedule.mode.BatchTask"));
		assertEquals("60000", written.getProperty("schedule.interval.BatchTask"));
		assertEquals("#,###.##", written.getProperty("decimal.format"));
		assertEquals("dd/MM/yyyy", written.getProperty("date.format"));
	}
}
