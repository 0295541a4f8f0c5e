/*
 * Stand-in for the document server's web service base: the text form of dates it takes.
 */
package com.belrorel.webservice;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractService {

	public static String convertDateToString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(date);
	}
}
