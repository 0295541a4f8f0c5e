/*
 * Stand-in for the document server's web service model: what the server says of itself,
 * among it the features its licence enables.
 */
package com.belrorel.webservice.model;

public class WSSystemInfo {

	private String[] features = new String[0];

	public String[] getFeatures() {
		return features;
	}
}
