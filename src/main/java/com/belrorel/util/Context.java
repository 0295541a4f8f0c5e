package com.belrorel.util;

import com.belrorel.util.config.ContextProperties;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Holds the configuration of the running application
 */
public class Context {

	private static Context instance;

	private ContextProperties properties;

	private Context() {
		try {
			properties = new ContextProperties();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static synchronized Context get() {
		if (instance == null)
			instance = new Context();
		return instance;
	}

	public ContextProperties getProperties() {
		return properties;
	}
}
