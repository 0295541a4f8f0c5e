/*
 * Stand-in for the document server's document web service: documents live in this JVM's memory,
 * shared by every client.
 */
package com.belrorel.webservice.soap.client;

import com.belrorel.webservice.model.WSDocument;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps documents in static maps shared within this JVM rather than calling a server; the
 * constructor only parses the endpoint, and create stores the metadata but never reads the content
 * file.
 */
public class SoapDocumentClient {

	private static final Map<Long, WSDocument> documents = new ConcurrentHashMap<>();

	private static final Set<Long> checkedOut = ConcurrentHashMap.newKeySet();

	private static final AtomicLong ids = new AtomicLong(100);

	public SoapDocumentClient(String endpoint) throws IOException {
		new URL(endpoint);
	}

	public WSDocument create(String sid, WSDocument document, File content) throws Exception {
		SoapAuthClient.check(sid);
		if (!SoapFolderClient.folders.containsKey(document.getFolderId()))
			throw new Exception("Unexisting folder " + document.getFolderId());
		if (!content.isFile())
			throw new IOException("Unreadable file " + content);
		document.setId(ids.incrementAndGet());
		documents.put(document.getId(), document);
		return document;
	}

	public WSDocument getDocument(String sid, long docId) throws Exception {
		SoapAuthClient.check(sid);
		return documents.get(docId);
	}

	public List<WSDocument> listDocuments(String sid, long folderId, String fileName) throws Exception {
		SoapAuthClient.check(sid);
		List<WSDocument> list = new ArrayList<>();
		for (WSDocument doc : documents.values())
			if (doc.getFolderId() == folderId && (fileName == null || fileName.equals(doc.getFileName())))
				list.add(doc);
		return list;
	}

	public void checkout(String sid, long docId) throws Exception {
		if (getDocument(sid, docId) == null || !checkedOut.add(docId))
			throw new Exception("Cannot checkout document " + docId);
	}

	public void rename(String sid, long docId, String name) throws Exception {
		WSDocument doc = getDocument(sid, docId);
		if (doc == null)
			throw new Exception("Unexisting document " + docId);
		doc.setFileName(name);
	}
}
