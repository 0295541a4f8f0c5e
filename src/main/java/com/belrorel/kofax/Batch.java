/*
 * Imports one batch XML file into the document store and records progress so a rerun can resume.
 * process streams the file through a BatchHandler, which calls processDocumentRecord for each
 * record and endOfFile when the parse completes. Each created record's number is saved to a
 * sibling .control properties file, records at or below it are skipped, and an optional cap can
 * end the parse early.
 */
package com.belrorel.kofax;

import com.belrorel.util.Context;
import com.belrorel.util.SystemUtil;
import com.belrorel.util.config.ContextProperties;
import com.belrorel.webservice.model.WSDocument;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class Batch implements DocumentHandler {
	protected static Logger log = LoggerFactory.getLogger(Batch.class);

	private String batchName;

	private File batchFile;

	private File controlFile;

	private ContextProperties control;

	protected ContextProperties config = null;

	private long processed = 0;

	private long errors = 0;

	/**
	 * Per-run cap on created records, read from "<batchName>.batch"; any value below 1, including
	 * the default -1, means no cap.
	 */
	private long max = -1;

	public Batch(String batchName, File batchFile) throws IOException {
		this.batchName = batchName;
		this.batchFile = batchFile;

		config = Context.get().getProperties();

		if (StringUtils.isNotEmpty(config.getProperty(batchName + ".batch")))
			this.max = Long.parseLong(config.getProperty(batchName + ".batch").trim());

		controlFile = new File(batchFile.getParent(), batchFile.getName() + ".control");
		if (!controlFile.exists())
			controlFile.createNewFile();
		control = new ContextProperties(controlFile);
	}

	public void process() throws Exception {
		XMLReader parser = XMLReaderFactory.createXMLReader();
		// Do not resolve external entities
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setContentHandler(new BatchHandler(batchName, this));

		Reader reader = null;
		try {
			// The reader is closed whatever the parse outcome, and a failure to close is swallowed
			// so it cannot replace the parse exception.
			reader = new BufferedReader(new FileReader(batchFile), 1024);
			parser.parse(new InputSource(reader));
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (Throwable t) {
				}
		}
	}

	@Override
	public boolean processDocumentRecord(long number, WSDocument document, File file) throws Exception {
		long lastNumber = StringUtils.isNotEmpty(control.getProperty("document.last"))
				? Long.parseLong(control.getProperty("document.last"))
				: 0;

		// Only records numbered above the last saved one are created, so a rerun skips what was
		// already imported; this resumes correctly only while numbers rise through the file.
		if (lastNumber < number) {
			try {
				WSDocument doc = DMS.get().createDocument(document, file);

				log.info("Created new document {} - {}", doc.getId(), document.getFileName());

				// The number is saved and written right after creation, so a later failure does
				// not make this record be created again on the next run.
				control.setProperty("document.last", Long.toString(number));
				control.write();
				processed++;
			} catch (Throwable e) {
				errors++;
				log.error(e.getMessage(), e);
				throw e;
			}
		}

		// False asks the handler to stop. Example: with max 3 the third created record makes
		// processed 3 and the result false; with max -1 it is always true. Skipped records do not
		// count toward the cap.
		return processed < max || max < 1;
	}

	public long getProcessed() {
		return processed;
	}

	public long getErrors() {
		return errors;
	}

	@Override
	public void endOfFile() {
		log.info("Batch {} has been completely processed", batchFile.getAbsolutePath());
		File processedFile = new File(batchFile.getParent(), batchFile.getName() + ".processed");
		// When the plain rename fails, the operating system's move command is run and awaited
		// instead.
		boolean renamed = batchFile.renameTo(processedFile);

		if (!renamed) {
			try {
				if (SystemUtil.isWindows())
					Runtime.getRuntime().exec(new String[] { "cmd.exe", "/c", "move", batchFile.getAbsolutePath(),
							processedFile.getAbsolutePath() }).waitFor();
				else
					Runtime.getRuntime()
							.exec(new String[] { "mv", batchFile.getAbsolutePath(), processedFile.getAbsolutePath() })
							.waitFor();
			} catch (IOException | InterruptedException e) {
				log.warn("Cannot rename {} to {}", batchFile.getName(), batchFile.getName() + ".processed", e);
			}
		}

		// The control file is moved only once the batch file carries its .processed name, so an
		// unmoved batch keeps its progress record.
		if (processedFile.exists()) {
			File controlProcessedFile = new File(controlFile.getParent(), controlFile.getName() + ".processed");
			renamed = controlFile.renameTo(controlProcessedFile);
			if (!renamed) {
				try {
					if (SystemUtil.isWindows())
						Runtime.getRuntime().exec(new String[] { "cmd.exe", "/c", "move",
								controlFile.getAbsolutePath(), controlProcessedFile.getAbsolutePath() });
					else
						Runtime.getRuntime().exec(new String[] { "mv", controlFile.getAbsolutePath(),
								controlProcessedFile.getAbsolutePath() });
				} catch (IOException e) {
					log.warn("Cannot rename {} to {}", controlFile.getName(),
							controlProcessedFile.getName() + ".processed", e);
				}
			}
		}
	}

	@Override
	public String toString() {
		return batchName + "(" + batchFile.getAbsolutePath() + ")";
	}
}
