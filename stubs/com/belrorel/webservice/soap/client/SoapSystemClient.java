/*
 * Stand-in for the document server's system web service. Its licence enables no feature, so
 * every licence check of this project refuses.
 */
package com.belrorel.webservice.soap.client;

import com.belrorel.webservice.model.WSSystemInfo;

import java.io.IOException;
import java.net.URL;

public class SoapSystemClient {

	public SoapSystemClient(String endpoint) throws IOException {
		new URL(endpoint);
	}

	public WSSystemInfo getInfo() {
		return new WSSystemInfo();
	}
}
