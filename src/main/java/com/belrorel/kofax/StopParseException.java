/*
 * SAX exception type with optional message and cause; each constructor passes its arguments
 * straight to the matching SAXException constructor.
 */
package com.belrorel.kofax;

import org.xml.sax.SAXException;

public class StopParseException extends SAXException {

	private static final long serialVersionUID = 1L;

	public StopParseException() {
	}

	public StopParseException(Exception e) {
		super(e);
	}

	public StopParseException(String message, Exception e) {
		super(message, e);
	}

	public StopParseException(String message) {
		super(message);
	}
}
