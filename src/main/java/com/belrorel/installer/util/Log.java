package com.belrorel.installer.util;

/**
 * Plain log of the installer's own steps
 */
public class Log {

	public static void info(String message, Throwable t) {
		System.out.println(message);
		if (t != null)
			t.printStackTrace(System.out);
	}

	public static void error(String message, Throwable t) {
		System.err.println(message);
		if (t != null)
			t.printStackTrace();
	}
}
