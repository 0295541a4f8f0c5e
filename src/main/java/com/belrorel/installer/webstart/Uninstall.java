/*
 * Removes a fixed set of Windows registry keys when the application is uninstalled. These are the
 * uninstall entries under the native and WOW6432Node views, a Procrun service key and a
 * classes-root key. Every beforeDelete variant and the list form of afterDelete call
 * cleanRegistry. A static flag limits the cleanup to one pass per JVM, however many hooks fire.
 */
package com.belrorel.installer.webstart;

import com.izforge.izpack.api.event.ProgressListener;
import com.izforge.izpack.api.event.UninstallerListener;

import java.io.File;
import java.util.List;

public class Uninstall implements UninstallerListener {

	/**
	 * Static, so it is shared by all instances; it is set after all four deletions are tried,
	 * whether or not each one succeeded.
	 */
	private static boolean registryCleanedup = false; 

	@Override
	public void afterDelete(File file) {
	}

	@Override
	public void afterDelete(List<File> files, ProgressListener progressListener) {
		cleanRegistry();
	}

	@Override
	public void beforeDelete(List<File> files) {
		cleanRegistry();
	}

	@Override
	public void beforeDelete(List<File> files, ProgressListener progressListener) {
		cleanRegistry();
	}

	@Override
	public void beforeDelete(File file) {	
		cleanRegistry();
	}

	@Override
	public void initialise() {
	}

	@Override
	public boolean isFileListener() {
		return true;
	}

	private void cleanRegistry() {
		if (registryCleanedup )
			return;
		
		removeKey("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\BelroRel Webstart");
		removeKey(
				"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Apache Software Foundation\\Procrun 2.0\\BelroRel Webstart");
		removeKey(
				"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\BelroRel Webstart");
		removeKey("HKEY_CLASSES_ROOT\\ldwebstart");
		
		registryCleanedup = true;
	}

	/**
	 * /f deletes without a confirmation prompt, and waitFor makes the deletions run one after
	 * another.
	 */
	private static final void removeKey(String key) {

		try {
			Process process = Runtime.getRuntime()
					.exec("reg delete \"" + key + "\" /f");
			process.waitFor();
		} catch (IndexOutOfBoundsException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
