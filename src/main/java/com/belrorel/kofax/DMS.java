/*
 * Wraps the server's SOAP services (auth, folders, documents, document metadata, system info)
 * behind one object that holds a session id. A session comes from login with an API key; most
 * calls first run testLicense and then pass the sid to the matching client. testLicense keeps a
 * check time shared by every instance and only re-runs testConnection, which requires the server
 * to report the license feature, after more than 30 minutes. Failures in the constructor, login
 * and getInfo are logged rather than thrown, so callers check getSid or a null result.
 */
package com.belrorel.kofax;

import com.belrorel.util.config.ContextProperties;
import com.belrorel.webservice.model.WSDocument;
import com.belrorel.webservice.model.WSFolder;
import com.belrorel.webservice.model.WSSystemInfo;
import com.belrorel.webservice.model.WSTemplate;
import com.belrorel.webservice.soap.client.SoapAuthClient;
import com.belrorel.webservice.soap.client.SoapDocumentClient;
import com.belrorel.webservice.soap.client.SoapDocumentMetadataClient;
import com.belrorel.webservice.soap.client.SoapFolderClient;
import com.belrorel.webservice.soap.client.SoapSystemClient;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible to do the actual work across the DMS.
 */
public class DMS {

	/**
	 * Feature that must be enabled in the server's license
	 */
	private static final String FEATURE_77 = "Feature_77";

	/**
	 * Shared by all instances and the static helpers.
	 */
	protected static Logger log = LoggerFactory.getLogger(DMS.class);

	// Authentication service
	private SoapAuthClient auth;

	// Folder service
	private SoapFolderClient folderClient;

	// Document service
	private SoapDocumentClient docClient;

	// Document metadata services
	private SoapDocumentMetadataClient mtdClient;

	/**
	 * Session id from loginApiKey; null before login and after logout.
	 */
	private String sid;

	// Basic configs
	private ContextProperties config;

	/**
	 * Static, so one passing check covers all DMS instances until it expires.
	 */
	private static Date lastLicenseCheck = null;

	private static DMS instance;

	/**
	 * Lazily builds one shared instance from a fresh ContextProperties on first use.
	 */
	public static DMS get() {
		if (instance == null) {
			instance = new DMS(null);
		}
		return instance;
	}

	/**
	 * A null config means a new ContextProperties is loaded; each client's endpoint is the url
	 * plus a /services path, and an IOException here is logged and leaves the clients unset.
	 */
	DMS(ContextProperties config) {
		try {
			if (config != null)
				this.config = config;
			else
				this.config = new ContextProperties();

			this.auth = new SoapAuthClient(this.config.getProperty("url") + "/services/Auth");
			this.folderClient = new SoapFolderClient(this.config.getProperty("url") + "/services/Folder", 1, false, 50);
			this.docClient = new SoapDocumentClient(this.config.getProperty("url") + "/services/Document");
			this.mtdClient = new SoapDocumentMetadataClient(this.config.getProperty("url") + "/services/DocumentMetadata");
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	public void login(String apiKey) {
		// A new session is opened only when none exists or the server no longer accepts the
		// current one.
		if (sid == null || !auth.valid(sid))
			try {
				testLicense();
				this.sid = auth.loginApiKey(apiKey);
				if (StringUtils.isEmpty(sid))
					throw new Exception("Unable to connect to BelroRel instance at " + config.getProperty("url"));
				log.info("Server connected");
				log.info("Started session {}", this.sid);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
	}

	/**
	 * Clears sid even when no session was open, so a later login always starts a fresh one.
	 */
	public synchronized void logout() {
		if (sid != null)
			auth.logout(sid);
		log.info("Closed session {}", this.sid);
		sid = null;
	}

	public WSDocument getDocument(long docId) throws Exception {
		testLicense();
		return docClient.getDocument(sid, docId);
	}

	public List<WSDocument> list(long folderId) throws Exception {
		testLicense();
		return docClient.listDocuments(sid, folderId, null);
	}

	public List<WSFolder> listChildren(long parentId) throws Exception {
		testLicense();
		return folderClient.listChildren(sid, parentId);
	}

	public WSFolder getFolder(long folderId) throws Exception {
		testLicense();
		return folderClient.getFolder(sid, folderId);
	}

	public WSFolder getFolder(String path) throws Exception {
		testLicense();
		// Backslashes become slashes, so "Scans\2024" is looked up as "Scans/2024".
		return folderClient.findByPath(sid, path.replace("\\", "/"));
	}

	public boolean isWriteable(long folderId) throws Exception {
		testLicense();
		return folderClient.isWritable(sid, folderId);
	}

	public static synchronized WSSystemInfo getInfo(String url) throws Exception {
		return new SoapSystemClient(url + "/services/System").getInfo();
	}

	/**
	 * Returns null on any failure, which testConnection treats as an unreachable server.
	 */
	public WSSystemInfo getInfo() {
		try {
			return getInfo(config.getProperty("url"));
		} catch (Throwable t) {
			log.error(t.getMessage(), t);
			return null;
		}
	}

	public void testLicense() throws IOException {
		// Check the license status only every 30 minutes
		if (lastLicenseCheck == null) {
			testConnection();
			lastLicenseCheck = new Date();
		} else {
			Date now = new Date();
			long diff = now.getTime() - lastLicenseCheck.getTime();
			// Whole minutes by integer division, so the check repeats only once 31 minutes have
			// passed; 30 minutes 59 seconds gives 30 and is skipped.
			long diffMinutes = diff / (60 * 1000);
			if (diffMinutes > 30) {
				testConnection();
				lastLicenseCheck = now;
			}
		}
	}

	public void testConnection() throws IOException {
		WSSystemInfo info = getInfo();
		if (info == null) {
			log.error("Server unreacheable or webservices not available");
			throw new IOException("Server unreacheable or webservices not available");
		}

		boolean featureEnabled = false;
		// The feature list must contain FEATURE_77 exactly, case included.
		for (String feature : info.getFeatures()) {
			if (feature.equals(FEATURE_77)) {
				featureEnabled = true;
				break;
			}
		}

		if (!featureEnabled) {
			log.error("Feature not enabled on the server");
			throw new IOException("Feature not enabled on the server");
		}
	}

	/**
	 * Opens a throwaway session only to prove the key works; a login exception becomes "Invalid
	 * credentials", and any session obtained is closed in the finally block.
	 */
	public static void testCredentials(String url, String apiKey) throws IOException {

		SoapAuthClient auth = null;
		String sid = null;
		try {
			auth = new SoapAuthClient(url + "/services/Auth");
			try {
				sid = auth.loginApiKey(apiKey);
			} catch (Exception e) {
			}
			if (StringUtils.isEmpty(sid))
				throw new IOException("Invalid credentials");
			log.info("Server connected");
		} finally {
			if (auth != null && sid != null)
				auth.logout(sid);
		}

	}

	/**
	 * Returns true only when the server answers and lists the feature; any error is logged and
	 * yields false.
	 */
	public static boolean validateLicense(String url) {
		log.info("Try to contact BelroRel: " + url);
		try {
			WSSystemInfo info = getInfo(url);
			if (info != null && info.getFeatures() != null) {
				for (String feature : info.getFeatures()) {
					if (FEATURE_77.equals(feature)) {
						return true;
					}
				}
				log.info("Feature not enabled in the license");
				return false;
			} else
				throw new Exception("Unable to connect");
		} catch (Throwable t) {
			t.printStackTrace();
			log.error(t.getClass().getName(), t);
		}
		return false;
	}

	public String getSid() {
		return sid;
	}

	public Long makeDirectory(long parentId, String name) throws Exception {
		testLicense();
		// Returns null both when the parent is not writable and when the server returns no folder;
		// otherwise the new folder's id.
		if (this.folderClient.isWritable(sid, parentId)) {
			WSFolder folder = new WSFolder();
			folder.setName(name);
			folder.setType(0);
			folder.setParentId(parentId);
			WSFolder f = folderClient.create(sid, folder);
			if (f != null)
				return f.getId();
			else
				return null;
		} else {
			return null;
		}
	}

	public void checkoutDocument(long docId) throws Exception {
		testLicense();
		docClient.checkout(sid, docId);
	}

	public WSDocument createDocument(WSDocument doc, File file) throws Exception {
		// Check the license status
		testLicense();

		// Check write permissions
		if (!folderClient.isWritable(sid, doc.getFolderId()))
			return null;

		return docClient.create(sid, doc, file);
	}

	/**
	 * Unlike the other service calls, runs no license check before the lookup.
	 */
	public WSTemplate findTemplate(String name) throws Exception {
		return mtdClient.getTemplate(sid, name);
	}

	protected void renameFile(long docId, String newName) throws Exception {
		testLicense();
		docClient.rename(sid, docId, newName);
	}

	protected void renameDirectory(long folderId, String newName) throws Exception {
		testLicense();
		folderClient.rename(sid, folderId, newName);
	}

	/**
	 * Renews a client's current Session/Key
	 * 
	 * @return whether the current sid is valid or not
	 */
	public boolean renew() {
		// True only for a session the server still accepts, which is then renewed.
		if (sid == null)
			return false;

		if (auth.valid(sid)) {
			auth.renew(sid);
			return true;
		} else
			return false;
	}

	@Override
	public String toString() {
		// The session id, or null when not logged in.
		return sid;
	}
}
