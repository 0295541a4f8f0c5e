/*
 * Stand-in for the document server's web service model: a document record, with only the members
 * that this project calls.
 */
package com.belrorel.webservice.model;

import java.util.ArrayList;
import java.util.List;

public class WSDocument {

	private long id;

	private long folderId;

	private Long templateId;

	private String fileName;

	private String type;

	private String language;

	private String customId;

	private List<WSAttribute> attributes = new ArrayList<>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getFolderId() {
		return folderId;
	}

	public void setFolderId(long folderId) {
		this.folderId = folderId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCustomId() {
		return customId;
	}

	public void setCustomId(String customId) {
		this.customId = customId;
	}

	public List<WSAttribute> getAttributes() {
		return attributes;
	}

	public void addAttribute(WSAttribute attribute) {
		attributes.add(attribute);
	}
}
