/*
 * Stand-in for the document server's web service model: a document template and its attributes.
 */
package com.belrorel.webservice.model;

import java.util.ArrayList;
import java.util.List;

public class WSTemplate {

	private long id;

	private String name;

	private List<WSAttribute> attributes = new ArrayList<>();

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<WSAttribute> getAttributes() {
		return attributes;
	}

	public WSAttribute getAttribute(String name) {
		for (WSAttribute attribute : attributes)
			if (attribute.getName().equals(name))
				return attribute;
		return null;
	}
}
