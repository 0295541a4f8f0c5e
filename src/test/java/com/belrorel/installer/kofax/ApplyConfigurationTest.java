package com.belrorel.installer.kofax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrorel.util.config.ContextProperties;
import com.izforge.izpack.panels.process.AbstractUIProcessHandler;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplyConfigurationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File install;

	private AbstractUIProcessHandler handler = (AbstractUIProcessHandler) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] { AbstractUIProcessHandler.class }, (p, m, a) -> null);

	@Before
	public void setUp() throws Exception {
		install = folder.newFolder("install");
		FileUtils.copyDirectory(new File("src/main/dist"), install);
	}

	@Test
	public void installedFilesGetTheConfiguration() throws Exception {
		new ApplyConfiguration().run(handler, new String[] { install.getPath() + " ", "http://localhost:9090/belrorel ",
				"KEY" });

		ContextProperties config = new ContextProperties(new File(install, "conf/context.properties"));
		assertEquals("http://localhost:9090/belrorel", config.getProperty("url"));
		assertEquals("KEY", config.getProperty("apikey"));
		assertEquals(install.getPath() + "/pid", config.getProperty("pid.file"));
		for (String name : new String[] { "conf/log.xml", "bin/kofax.bat", "bin/config.bat", "bin/manager.bat",
				"bin/service.bat", "bin/config.sh" })
			assertFalse(name, Files.readString(new File(install, name).toPath()).contains("INSTALL_PATH"));
		assertTrue(Files.readString(new File(install, "conf/log.xml").toPath()).contains(install.getPath()));
		assertTrue(new File(install, "bin/kofax.sh").canExecute());
		assertTrue(new File(install, "bin/config.sh").canExecute());
	}

	@Test
	public void missingArgumentsLeaveTheFiles() throws Exception {
		String before = FileUtils.readFileToString(new File(install, "conf/context.properties"), "ISO-8859-1");
		new ApplyConfiguration().run(handler, new String[] { install.getPath(), "http://localhost:9090" });
		assertEquals(before, FileUtils.readFileToString(new File(install, "conf/context.properties"), "ISO-8859-1"));
	}
}
