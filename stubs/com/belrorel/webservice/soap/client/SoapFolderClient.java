/*
 * Stand-in for the document server's folder web service: folders live in this JVM's memory,
 * shared by every client, starting with the root (id 1) and the Default workspace (id 4).
 */
package com.belrorel.webservice.soap.client;

import com.belrorel.webservice.model.WSFolder;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps folders in a static map seeded with ids 1 and 4 rather than calling a server; the
 * constructor only parses the endpoint and ignores gzip, log and timeout, and isWritable only
 * checks that the folder exists.
 */
public class SoapFolderClient {

	static final Map<Long, WSFolder> folders = new ConcurrentHashMap<>();

	private static final AtomicLong ids = new AtomicLong(100);

	static {
		add(1L, "/", 1L);
		add(4L, "Default", 1L);
	}

	public SoapFolderClient(String endpoint, int gzip, boolean log, int timeout) throws IOException {
		new URL(endpoint);
	}

	private static WSFolder add(long id, String name, long parentId) {
		WSFolder folder = new WSFolder();
		folder.setId(id);
		folder.setName(name);
		folder.setParentId(parentId);
		folders.put(id, folder);
		return folder;
	}

	public WSFolder findByPath(String sid, String path) throws Exception {
		SoapAuthClient.check(sid);
		WSFolder folder = folders.get(1L);
		for (String name : path.split("/")) {
			if (name.isEmpty())
				continue;
			WSFolder child = null;
			for (WSFolder f : listChildren(sid, folder.getId()))
				if (f.getName().equals(name))
					child = f;
			if (child == null)
				return null;
			folder = child;
		}
		return folder;
	}

	public WSFolder getFolder(String sid, long folderId) throws Exception {
		SoapAuthClient.check(sid);
		return folders.get(folderId);
	}

	public List<WSFolder> listChildren(String sid, long parentId) throws Exception {
		SoapAuthClient.check(sid);
		List<WSFolder> children = new ArrayList<>();
		for (WSFolder f : folders.values())
			if (f.getParentId() == parentId && f.getId() != parentId)
				children.add(f);
		return children;
	}

	public boolean isWritable(String sid, long folderId) throws Exception {
		SoapAuthClient.check(sid);
		return folders.containsKey(folderId);
	}

	public WSFolder create(String sid, WSFolder folder) throws Exception {
		if (!isWritable(sid, folder.getParentId()))
			return null;
		WSFolder created = add(ids.incrementAndGet(), folder.getName(), folder.getParentId());
		created.setType(folder.getType());
		return created;
	}

	public void rename(String sid, long folderId, String name) throws Exception {
		WSFolder folder = getFolder(sid, folderId);
		if (folder == null)
			throw new Exception("Unexisting folder " + folderId);
		folder.setName(name);
	}
}
