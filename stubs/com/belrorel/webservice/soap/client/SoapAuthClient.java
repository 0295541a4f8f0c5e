/*
 * Stand-in for the document server's authentication web service: sessions live in this JVM's
 * memory, shared by every client. Any non-empty API key opens a session.
 */
package com.belrorel.webservice.soap.client;

import java.io.IOException;
import java.net.URL;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SoapAuthClient {

	static final Set<String> sessions = ConcurrentHashMap.newKeySet();

	public SoapAuthClient(String endpoint) throws IOException {
		new URL(endpoint);
	}

	public String loginApiKey(String apiKey) throws Exception {
		if (apiKey == null || apiKey.trim().isEmpty())
			throw new Exception("Invalid API key");
		String sid = UUID.randomUUID().toString();
		sessions.add(sid);
		return sid;
	}

	public boolean valid(String sid) {
		return sid != null && sessions.contains(sid);
	}

	public void renew(String sid) {
		// Sessions of this stand-in do not expire
	}

	public void logout(String sid) {
		sessions.remove(sid);
	}

	static void check(String sid) throws Exception {
		if (sid == null || !sessions.contains(sid))
			throw new Exception("Invalid session");
	}
}
