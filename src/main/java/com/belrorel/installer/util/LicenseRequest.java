/*
 * Collects identifying facts about the current machine into a Properties map and moves them as one
 * Base64 text. The no-argument constructor fills in the OS name, local IP, MAC, computer name,
 * board serial, CPU id, system serial and SID, with null values stored as empty strings. store()
 * writes that map in properties format and Base64-encodes it. The string constructor and load()
 * reverse this by decoding and parsing.
 */
package com.belrorel.installer.util;

import com.logicalobjects.jlicense.license.SystemInfo;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

public class LicenseRequest extends Properties {

	private static final long serialVersionUID = 1L;

	public LicenseRequest() {
		put("os.name", valOrEmpty(System.getProperty("os.name")));

		// If the local host cannot be resolved, the stack trace is printed and "network.ip" is
		// left out, so readers of a request cannot count on every key being present.
		try {
			put("network.ip", valOrEmpty(InetAddress.getLocalHost().getHostAddress()));
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		put("network.mac", valOrEmpty(SystemInfo.getMAC()));
		put("computerName", valOrEmpty(SystemInfo.getComputerName()));
		put("mb.serial", valOrEmpty(SystemInfo.getBaseboardSerialNumber()));
		put("cpu.id", valOrEmpty(SystemInfo.getCpuID()));
		put("system.serial", valOrEmpty(SystemInfo.getComputerSerialNumber()));

		// Any exception from the SID lookup is caught, so the request is still built, just without
		// "sid".
		try {
			put("sid", valOrEmpty(SystemInfo.getSID()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public LicenseRequest(String request) throws IOException {
		super();
		load(request);
	}

	// Properties cannot hold null values
	private String valOrEmpty(String val) {
		if (val != null)
			return val;
		return "";
	}

	public void load(String request) throws IOException {
		// Clearing first keeps keys from construction or an earlier load from mixing with the
		// decoded ones.
		clear();

		String decodedRequest = Base64.decode(request);
		load(new StringReader(decodedRequest));
	}

	/**
	 * Stores the Request into a string and encodes it in base64
	 */
	public String store() throws IOException {
		StringWriter writer = new StringWriter();
		// Even an empty comment makes Properties write a comment line and a date line ahead of the
		// key=value pairs.
		store(writer, "");
		writer.flush();
		writer.close();
		return Base64.encode(writer.getBuffer().toString());
	}

	public static void main(String[] args) throws IOException {
		LicenseRequest req = new LicenseRequest();
		String content = req.store();

		System.out.println(content);
	}
}
