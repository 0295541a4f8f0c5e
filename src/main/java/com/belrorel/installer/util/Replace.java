package com.belrorel.installer.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class Replace {

	/**
	 * Rewrites the file with every occurrence of token replaced by value
	 */
	public static void replace(String file, String token, String value) throws IOException {
		Path path = Paths.get(file);
		String content = new String(Files.readAllBytes(path), StandardCharsets.ISO_8859_1);
		Files.write(path, content.replace(token, value).getBytes(StandardCharsets.ISO_8859_1));
	}
}
