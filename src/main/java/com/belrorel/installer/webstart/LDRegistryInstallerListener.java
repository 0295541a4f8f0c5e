/*
 * Extends the IzPack registry listener to patch two installed files and then import registry
 * settings once all packs are unpacked; the uninstall entry is named from the APP_NAME variable.
 * afterPacks reads INSTALL_PATH and writes the installer's own JVM home into webstart.bat. It then
 * writes a registry-escaped install path into resources/webstart.reg and runs "reg IMPORT" on that
 * file. replaceInFile does each text substitution through a temporary file that replaces the
 * original.
 */
package com.belrorel.installer.webstart;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.Pack;
import com.izforge.izpack.api.data.Variables;
import com.izforge.izpack.api.event.ProgressListener;
import com.izforge.izpack.api.resource.Resources;
import com.izforge.izpack.api.rules.RulesEngine;
import com.izforge.izpack.api.substitutor.VariableSubstitutor;
import com.izforge.izpack.core.os.RegistryDefaultHandler;
import com.izforge.izpack.event.RegistryInstallerListener;
import com.izforge.izpack.installer.data.UninstallData;
import com.izforge.izpack.installer.unpacker.IUnpacker;
import com.izforge.izpack.util.Housekeeper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

public class LDRegistryInstallerListener extends RegistryInstallerListener {

	public LDRegistryInstallerListener(IUnpacker unpacker, VariableSubstitutor substituter,
			InstallData installData, UninstallData uninstallData, Resources resources, RulesEngine rules,
			Housekeeper housekeeper, RegistryDefaultHandler handler) {
		super(unpacker, substituter, installData, uninstallData, resources, rules, housekeeper, handler);
	}

	@Override
	protected String getUninstallName() {
		Variables variables = getInstallData().getVariables();
		return variables.get("APP_NAME");
	}

	@Override
	public void afterPacks(List<Pack> packs, ProgressListener progressListener) {
		try {
			Variables variables = getInstallData().getVariables();
			String installPath = variables.get("INSTALL_PATH");

			String batFile = installPath + "\\webstart.bat";
			replaceInFile(batFile, "JREHOME", System.getProperty("java.home"));

			String regFile = installPath + "\\resources\\webstart.reg";
			// Backslashes in .reg string values must be doubled, so both kinds of separator become
			// double backslashes; for example, C:\Apps/web is written as C:\\Apps\\web.
			replaceInFile(regFile, "INSTALL_PATH", installPath.replace("\\", "\\\\").replace("/", "\\\\"));
			
			Process process = Runtime.getRuntime().exec("reg IMPORT \"" + regFile + "\"");
			// Blocks until reg finishes, so the import is done before afterPacks returns; reg's
			// exit code is not read.
			process.waitFor();
		} catch (IndexOutOfBoundsException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole file as UTF-8 line by line and appends the platform separator after every
	 * line, so line endings follow the platform and the last line always ends with one. Every
	 * literal occurrence of the token is replaced.
	 */
	private static void replaceInFile(String sourcePath, String token, String newValue) throws Exception {
		String oldContent = "";
		File tmp = new File(sourcePath + ".tmp");
		File file = new File(sourcePath);

		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(sourcePath), "UTF-8"));
				Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8")) {
			String line = reader.readLine();
			while (line != null) {
				oldContent = oldContent + line + System.lineSeparator();
				line = reader.readLine();
			}

			String newContent = oldContent.replace(token, newValue);
			writer.write(newContent);
		}

		// The swap runs only after the try block has closed both streams, because an open file may
		// not be deleted or renamed on Windows.
		file.delete();
		tmp.renameTo(file);
	}
}
