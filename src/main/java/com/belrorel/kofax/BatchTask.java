/*
 * Scheduled task that imports every batch folder listed in the configuration. It ensures a
 * logged-in, licensed DMS session, then runs a Batch on each .xml file of each folder and sums
 * their created and failed counts for the report. One file's failure is logged and does not stop
 * the others.
 */
package com.belrorel.kofax;

import com.belrorel.core.task.Task;
import com.belrorel.core.task.TaskException;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;

public class BatchTask extends Task {

	public static final String NAME = "BatchTask";

	private long processed = 0;

	private long errors = 0;

	public BatchTask() {
		super(NAME);
		log = LoggerFactory.getLogger(BatchTask.class);
	}

	@Override
	public boolean isIndeterminate() {
		return true;
	}

	@Override
	public boolean isConcurrent() {
		return true;
	}

	@Override
	protected void runTask() throws TaskException {
		log.info("Start indexing of all batches");
		errors = 0;
		processed = 0;

		try {
			// renew reports whether the session is live; a login is tried once, then renew checks
			// again.
			boolean connected = DMS.get().renew();
			if (!connected)
				DMS.get().login(config.getProperty("apikey"));

			connected = DMS.get().renew();
			if (!connected) {
				log.warn(
						"Unable to connect to BelroRel. Check if the applciation is available and if the credentials are correct.");
				return;
			}

			if (!DMS.validateLicense(config.getProperty("url"))) {
				log.warn("Feature not enabled in your license");
				return;
			}

			/**
			 * Names of all the batches in the configuration
			 */
			List<String> batches = new ArrayList<String>();
			// Batch folders are the non-empty keys "batch0" through "batch499"; gaps in the
			// numbering are allowed.
			for (int i = 0; i < 500; i++) {
				if (StringUtils.isNotEmpty(config.getProperty("batch" + i)))
					batches.add("batch" + i);
			}

			log.info("Found {} batches to process: {}", batches.size(), batches);

			for (String batchName : batches) {
				File[] batchFiles = listBatchFiles(batchName);

				if (batchFiles != null) {
					for (File batchFile : batchFiles) {
						Batch batch = null;
						try {
							DMS.get().testLicense();
							batch = new Batch(batchName, batchFile);
							log.info("Processing batch {}", batch);
							batch.process();
						} catch (StopParseException ex) {
							log.error("Processed the maximum number of elements in batch {}", batch);
						} catch (Throwable t) {
							log.error("Error processing {}: {}", batch, t.getMessage(), t);
						}
						// batch stays null when its construction failed, and then nothing is
						// added.
						if (batch != null) {
							processed = processed + batch.getProcessed();
							errors = errors + batch.getErrors();
						}
					}
				}
			}
		} finally {
			// Logout and the totals run even when connection or license checks return early.
			DMS.get().logout();
			log.info("Processing finished");
			log.info("Processed documents: {}", processed);
			log.info("Errors: {}", errors);
		}

	}

	private File[] listBatchFiles(String batchName) {
		final File root = new File(config.getProperty(batchName));
		if (!root.exists() || !root.canRead())
			return null;
		return root.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File file, String name) {
				return name.toLowerCase().endsWith(".xml");
			}
		});
	}

	@Override
	protected String prepareReport(Locale locale) {
		StringBuffer sb = new StringBuffer();
		sb.append("Processed documents: ");
		sb.append(processed);
		sb.append("\n");
		sb.append("Errors: ");
		sb.append(errors);
		return sb.toString();
	}
}
