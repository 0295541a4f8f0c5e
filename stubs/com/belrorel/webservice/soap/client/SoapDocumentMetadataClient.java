/*
 * Stand-in for the document server's metadata web service: templates live in this JVM's memory;
 * none is defined on a new store.
 */
package com.belrorel.webservice.soap.client;

import com.belrorel.webservice.model.WSTemplate;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SoapDocumentMetadataClient {

	static final Map<String, WSTemplate> templates = new ConcurrentHashMap<>();

	public SoapDocumentMetadataClient(String endpoint) throws IOException {
		new URL(endpoint);
	}

	public WSTemplate getTemplate(String sid, String name) throws Exception {
		SoapAuthClient.check(sid);
		return templates.get(name);
	}
}
