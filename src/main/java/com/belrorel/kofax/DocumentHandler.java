package com.belrorel.kofax;

import com.belrorel.webservice.model.WSDocument;

import java.io.File;

/**
 * Interface used by all document handlers
 *
 */
public interface DocumentHandler {

	/**
	 * A record has been read. It has to be processed.
	 * 
	 * @param number number of the record
	 * @param record description of a document
	 * @param file the document's file
	 * @return the processing outcome
	 */
	public boolean processDocumentRecord(long number, WSDocument record, File file) throws Exception;

	/**
	 * There are no more records to process
	 */
	public void endOfFile();
}
