/*
 * Stand-in for the licensing library's host identification: this host's real values, read
 * through OSHI.
 */
package com.logicalobjects.jlicense.license;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import oshi.hardware.ComputerSystem;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.hardware.NetworkIF;

public class SystemInfo {

	private static final oshi.SystemInfo info = new oshi.SystemInfo();

	private static HardwareAbstractionLayer hardware() {
		return info.getHardware();
	}

	private static ComputerSystem computer() {
		return hardware().getComputerSystem();
	}

	/**
	 * The MAC address of the first network interface that has one
	 */
	public static String getMAC() {
		for (NetworkIF network : hardware().getNetworkIFs()) {
			String mac = network.getMacaddr();
			if (mac != null && !mac.isEmpty() && !"00:00:00:00:00:00".equals(mac))
				return mac;
		}
		return null;
	}

	public static String getComputerName() {
		return info.getOperatingSystem().getNetworkParams().getHostName();
	}

	public static String getBaseboardSerialNumber() {
		return computer().getBaseboard().getSerialNumber();
	}

	public static String getCpuID() {
		return hardware().getProcessor().getProcessorIdentifier().getProcessorID();
	}

	public static String getComputerSerialNumber() {
		return computer().getSerialNumber();
	}

	/**
	 * The security identifier of the current Windows account
	 * 
	 * @throws IOException where the host has none
	 */
	public static String getSID() throws IOException {
		if (!System.getProperty("os.name").toLowerCase().contains("win"))
			throw new IOException("No SID on this host");
		Process process = new ProcessBuilder("whoami", "/user", "/fo", "csv", "/nh").start();
		String line = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		return line.substring(line.lastIndexOf(',') + 1).replace("\"", "");
	}
}
