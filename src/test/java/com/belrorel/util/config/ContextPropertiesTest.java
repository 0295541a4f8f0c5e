package com.belrorel.util.config;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContextPropertiesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void escapedCurrencySymbolsComeBackAsSymbols() throws Exception {
		File file = folder.newFile("context.properties");
		ContextProperties config = new ContextProperties(file);
		// As Config stores a number format with currency symbols
		config.setProperty("batch1.amount.format", "\\u20AC #,##0.00 \\u0024");
		config.setProperty("batch1", "C:\\scan\\in");
		config.write();

		ContextProperties read = new ContextProperties(file);
		assertEquals("\u20AC #,##0.00 $", read.getProperty("batch1.amount.format"));
		assertEquals("C:\\scan\\in", read.getProperty("batch1"));
	}
}
