package com.belrorel.kofax.gui;

import java.util.ResourceBundle;

/**
 * Gives the labels of the user interface
 */
public class I18N {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("i18n/messages");

	public static String message(String key) {
		return bundle.getString(key);
	}
}
