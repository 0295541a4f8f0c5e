package com.belrorel.installer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LicenseRequestTest {

	@Test
	public void requestReadsBack() throws Exception {
		LicenseRequest request = new LicenseRequest();
		assertEquals(System.getProperty("os.name"), request.getProperty("os.name"));
		assertTrue(request.containsKey("network.mac") && request.containsKey("cpu.id"));

		LicenseRequest read = new LicenseRequest(request.store());
		assertEquals(request, read);

		read.load(Base64.encode("only=one\n"));
		assertEquals(1, read.size());
		assertEquals("one", read.getProperty("only"));
	}
}
