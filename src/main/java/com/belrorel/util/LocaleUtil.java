package com.belrorel.util;

import java.util.Locale;

public class LocaleUtil {

	/**
	 * Turns a specification such as en, it_IT or de_DE_x into a Locale; null for null or empty.
	 */
	public static Locale toLocale(String spec) {
		if (spec == null || spec.trim().isEmpty())
			return null;
		String[] parts = spec.trim().split("_", 3);
		if (parts.length == 1)
			return new Locale(parts[0]);
		if (parts.length == 2)
			return new Locale(parts[0], parts[1]);
		return new Locale(parts[0], parts[1], parts[2]);
	}
}
