package com.belrorel.installer.util;

import java.nio.charset.StandardCharsets;

/**
 * Text to Base64 and back
 */
public class Base64 {

	public static String encode(String text) {
		return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String encoded) {
		return new String(java.util.Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8);
	}
}
