package com.belrorel.util.config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Properties read from a file that can be written back to the same file
 */
public class ContextProperties extends Properties {

	private static final long serialVersionUID = 1L;

	private File file;

	/**
	 * Loads the context.properties found on the classpath
	 */
	public ContextProperties() throws IOException {
		URL url = ContextProperties.class.getClassLoader().getResource("context.properties");
		if (url == null)
			throw new IOException("context.properties not found in the classpath");
		try {
			load(new File(url.toURI()));
		} catch (URISyntaxException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public ContextProperties(File file) throws IOException {
		load(file);
	}

	private void load(File file) throws IOException {
		this.file = file;
		try (InputStream in = new FileInputStream(file)) {
			load(in);
		}
	}

	public int getInt(String key) {
		return Integer.parseInt(getProperty(key, "0").trim());
	}

	/**
	 * Saves the properties back to their file. An escape such as \u20AC already in a value is
	 * written as it is, so it is read back as the character it stands for.
	 */
	public void write() throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		store(buffer, null);
		String content = new String(buffer.toByteArray(), StandardCharsets.ISO_8859_1);
		content = content.replaceAll("\\\\\\\\u([0-9a-fA-F]{4})", "\\\\u$1");
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes(StandardCharsets.ISO_8859_1));
		}
	}
}
