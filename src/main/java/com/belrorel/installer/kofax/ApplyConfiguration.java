package com.belrorel.installer.kofax;

import com.izforge.izpack.panels.process.AbstractUIProcessHandler;
import com.belrorel.installer.util.FileUtil;
import com.belrorel.installer.util.Log;
import com.belrorel.installer.util.Replace;
import com.belrorel.util.config.ContextProperties;

import java.io.File;

/**
 * Applies some configuration into the context.properties file
 */
public class ApplyConfiguration {

	/**
	 * Expects args as install directory, URL and API key. Any failure, including fewer than three
	 * args, is logged and swallowed, so the installer goes on.
	 */
	public void run(AbstractUIProcessHandler handler, String[] args) {
		try {
			String installDir = args[0].trim();
			String url = args[1].trim();
			String apikey = args[2].trim();

			// Save the context.properties file
			File contextFile = new File(installDir + "/conf/context.properties");
			Log.info("Save configuration into " + contextFile.getAbsolutePath(),
					null);

			ContextProperties prop = new ContextProperties(contextFile);

			// Connection settings and pid file location
			prop.setProperty("url", url);
			prop.setProperty("apikey", apikey);
			prop.setProperty("pid.file", installDir + "/pid");

			prop.write();
			handler.logOutput("Saved configurations file", false);

			// Adjust paths in logging configuration file
			File file = new File(installDir + "/conf/log.xml");
			// The regex turns every backslash into a forward slash, so C:\BelroRel is written as
			// C:/BelroRel into each file.
			Replace.replace(file.getAbsolutePath(), "INSTALL_PATH",
					installDir.replaceAll("\\\\", "/"));

			file = new File(installDir + "/bin/service.bat");
			Replace.replace(file.getAbsolutePath(), "INSTALL_PATH",
					installDir.replaceAll("\\\\", "/"));

			file = new File(installDir + "/bin/kofax.bat");
			Replace.replace(file.getAbsolutePath(), "INSTALL_PATH",
					installDir.replaceAll("\\\\", "/"));

			file = new File(installDir + "/bin/manager.bat");
			Replace.replace(file.getAbsolutePath(), "INSTALL_PATH",
					installDir.replaceAll("\\\\", "/"));

			file = new File(installDir + "/bin/config.bat");
			Replace.replace(file.getAbsolutePath(), "INSTALL_PATH",
					installDir.replaceAll("\\\\", "/"));

			file = new File(installDir + "/bin/config.sh");
			Replace.replace(file.getAbsolutePath(), "INSTALL_PATH",
					installDir.replaceAll("\\\\", "/"));

			handler.logOutput("Updated logs path", false);

			if (!FileUtil.isWindows()) {
				/*
				 * In case of Unix we aknowledge the shell scripts as
				 * executables
				 */
				for (File f : new File(installDir + "/bin").listFiles()) {
					// Only names containing "kofax" or ending in ".sh" are marked executable, so
					// config.sh is included and config.bat is not.
					if ((f.getName().contains("kofax"))
							|| f.getName().endsWith(".sh")) {
						handler.logOutput("Make executable " + f.getName(),
								false);
						Log.info("Make executable " + f.getName(), null);
						f.setExecutable(true);
						Runtime.getRuntime().exec(
								"chmod 777 " + f.getAbsolutePath());
					}
				}
			}
		} catch (Throwable e) {
			Log.error(e.getMessage(), e);
		}
	}
}
