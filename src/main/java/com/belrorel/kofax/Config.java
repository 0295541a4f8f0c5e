/*
 * Interactive console setup that asks for the server connection, the inspection interval and one
 * or more batch definitions, validates each answer against the server or the Java formatters,
 * saves them through ContextProperties and then restarts the service. main drives the order:
 * connection, then frequency, then a DMS login, then a loop of batch prompts. Each ask method
 * reads standard input, treats a blank line as keeping the stored value, and writes accepted
 * answers back into the shared ContextProperties. Nothing reaches disk until config.write(),
 * except the first-run defaults, which are written at once.
 */
package com.belrorel.kofax;

import com.belrorel.kofax.gui.Daemon;
import com.belrorel.util.LocaleUtil;
import com.belrorel.util.config.ContextProperties;
import com.belrorel.util.crypt.CryptUtil;
import com.belrorel.webservice.model.WSAttribute;
import com.belrorel.webservice.model.WSFolder;
import com.belrorel.webservice.model.WSTemplate;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Small utility that configures the batches
 * 
 */
public class Config {

	// Banner to show at each start
	private static final String BANNER = "***********************************************\n******  BelroRel Kofax Configuration   ******\n***********************************************\n";

	public static void main(String[] args) {
		DMS dms = null;

		try {
			boolean skipConnection = false;
			// The "skipconnection" argument may sit at any position; it only bypasses the
			// interactive connection test, and the DMS login later still uses the stored url and
			// apikey.
			if (args != null) {
				for (String arg : args) {
					if ("skipconnection".equals(arg)) {
						skipConnection = true;
						break;
					}
				}
			}

			File basePath = new File(".");
			if (args.length == 1 && new File(args[0]).exists())
				basePath = new File(args[0]);

			ContextProperties config = new ContextProperties();
			// An empty cron entry is taken as a first run: the scheduler settings and the global
			// format and locale defaults are seeded and saved, so later prompts always have a
			// fallback to show.
			if (StringUtils.isEmpty(config.getProperty("schedule.cron.BatchTask"))) {
				config.setProperty("schedule.cron.BatchTask", "00 00 0/5 * * ?");
				config.setProperty("schedule.delay.BatchTask", "2000");
				config.setProperty("schedule.enabled.BatchTask", "true");
				config.setProperty("schedule.interval.BatchTask", "60000");
				config.setProperty("schedule.length.BatchTask", "-1");
				config.setProperty("schedule.mode.BatchTask", "simple");
				config.setProperty("document.language", "en");
				config.setProperty("decimal.format", "#,###.##");
				config.setProperty("decimal.locale", "en");
				config.setProperty("integer.format", "#");
				config.setProperty("integer.locale", "en");
				config.setProperty("date.format", "dd/MM/yyyy");
				config.setProperty("sourcedate.format", "dd/MM/yyyy");
				config.write();
			}

			System.out.println(BANNER);

			/*
			 * Web services configuration
			 */
			boolean connectionDone = skipConnection;
			// Keeps asking until the server, its license feature and the API key all check out;
			// each failure prints the cause and prompts again.
			while (!connectionDone) {
				try {
					askConnectionParameters(config);
					connectionDone = true;
				} catch (Exception e) {
					System.out.println("\nUnable to connect with BelroRel: " + e.getMessage() + "\n");
				}
			}

			// A frequency error is only reported; the stored interval stays and configuration
			// carries on.
			try {
				askInspectionFrequency(config);
			} catch (Exception e) {
				System.out.println("\nError during configuration: " + e.getMessage() + "\n");
			}

			// The DMS is built after the connection prompt so it picks up the url just stored; a
			// failed login leaves sid null and only prints a warning, so later server lookups for
			// targets and templates will not succeed.
			dms = new DMS(config);
			dms.login(config.getProperty("apikey"));

			if (dms.getSid() == null)
				System.out.println("Unable to connect to BelroRel instance at " + config.getProperty("url"));

			/*
			 * Batches configuration: repeat for each batch
			 */
			String answer = "yes";
			// Batches are numbered from 1 and stored as batch1, batch2 and so on, with at most 99
			// per run; the loop ends when the answer is "no" or input ends.
			for (int i = 1; i < 100 && "yes".equalsIgnoreCase(answer); i++) {
				boolean batchDone = false;
				System.out.println("Configure Batch " + i);

				while (!batchDone) {
					try {
						askBatchParameters(config, i, dms);
						batchDone = true;
					} catch (Exception e) {
						System.out.println("\nError configuring batch " + i + ": " + e.getMessage() + "\n");
					}
				}

				do {
					System.out.print("Do you want to configure another batch? (yes/no): ");
					BufferedReader bufferRead = new BufferedReader(new InputStreamReader(System.in));
					answer = bufferRead.readLine();
				} while (answer != null && !"yes".equalsIgnoreCase(answer) && !"no".equalsIgnoreCase(answer));
			}

			config.write();
			System.out.println("\nConfiguration saved.");

			// The daemon is addressed by the base path from the single argument, or the working
			// directory; stop comes before start so the service reloads the saved properties.
			Daemon daemon = new Daemon(basePath.getAbsolutePath());
			daemon.stop();
			daemon.start();
			System.out.println("\nService restarted.");
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// Finally disconnect
			if (dms != null)
				dms.logout();
		}
	}

	private static void askConnectionParameters(ContextProperties config)
			throws IOException, CryptUtil.EncryptionException {
		System.out.print("url[" + (config.getProperty("url") != null ? config.getProperty("url") : "") + "]: ");
		BufferedReader bufferRead = new BufferedReader(new InputStreamReader(System.in));
		String url = bufferRead.readLine();
		if (StringUtils.isEmpty(url))
			url = config.getProperty("url");

		System.out.print("API Key[" + (config.getProperty("apikey") != null ? config.getProperty("apikey") : "") + "]: ");
		String apiKey = bufferRead.readLine();
		if (StringUtils.isEmpty(apiKey))
			apiKey = config.getProperty("apikey");

		// The values are stored before the DMS is built because its constructor reads the url from
		// the config; a failed test still leaves them in memory for the next prompt's default.
		config.setProperty("url", url);
		config.setProperty("apikey", apiKey);
		DMS dms = new DMS(config);
		// Checks run in order: reachability and the license feature, then the license timer, then
		// a real API key login that is closed again.
		dms.testConnection();
		dms.testLicense();
		DMS.testCredentials(url, apiKey);
	}

	private static void askInspectionFrequency(ContextProperties config)
			throws IOException, CryptUtil.EncryptionException {
		// The interval is kept in milliseconds but shown and entered in seconds.
		System.out.print("Inspection frequency(secs)[" + config.getInt("schedule.interval.BatchTask") / 1000 + "]: ");
		BufferedReader bufferRead = new BufferedReader(new InputStreamReader(System.in));
		String frequency = bufferRead.readLine();
		if (StringUtils.isEmpty(frequency))
			frequency = config.getProperty("schedule.interval.BatchTask");
		else
			frequency += "000";
		try {
			// Parsing normalises the number; text that is not an integer, or overflows an int,
			// falls back to the stored interval.
			frequency = "" + Integer.parseInt(frequency);
		} catch (Throwable t) {
			frequency = config.getProperty("schedule.interval.BatchTask");
		}
		config.setProperty("schedule.interval.BatchTask", frequency);
		// The start delay is set equal to the interval.
		config.setProperty("schedule.delay.BatchTask", frequency);
	}

	/**
	 * Every setting for batch n is stored under the "batchn" prefix: the path itself, then
	 * ".target", ".language", ".template", and per-attribute ".format" and ".locale" keys.
	 */
	private static void askBatchParameters(ContextProperties config, int batch, DMS dms) throws IOException {
		// Check the local path
		String batchName = "batch" + batch;
		String localPath = null;
		while (localPath == null) {
			System.out.print("Local path[" + (config.getProperty(batchName) != null ? config.getProperty(batchName)
					: "") + "]: ");
			BufferedReader bufferRead = new BufferedReader(new InputStreamReader(System.in));
			String test = bufferRead.readLine();
			if (StringUtils.isEmpty(test))
				test = config.getProperty(batchName);
			File dir = new File(test);
			// Only an existing directory is accepted; the prompt repeats until one is given.
			if (!dir.exists() || !dir.isDirectory())
				System.out.println("Invalid local path");
			else
				localPath = test;
		}
		config.setProperty(batchName, localPath);

		// Check the target path
		WSFolder target = null;
		String targetPath = null;
		String propName = batchName + ".target";
		// Repeats until the server resolves the path to a folder; lookup exceptions are swallowed
		// and count as an invalid folder, and a blank answer with no stored value prompts again
		// silently.
		while (target == null) {
			System.out.print("Target path[" + (config.getProperty(propName) != null ? config.getProperty(propName) : "")
					+ "]: ");
			BufferedReader bufferRead = new BufferedReader(new InputStreamReader(System.in));
			String test = bufferRead.readLine();
			if (StringUtils.isEmpty(test))
				test = config.getProperty(propName);

			if (StringUtils.isNotEmpty(test)) {
				WSFolder t = null;
				try {
					t = dms.getFolder(test.trim());
				} catch (Exception e) {

				}
				if (t == null)
					System.out.println("Invalid target folder");
				else {
					target = t;
					targetPath = test;
				}
			}
		}
		config.setProperty(propName, targetPath);

		// Check the document language
		boolean localeDone = false;
		propName = batchName + ".language";
		String locale = config.getProperty(propName);
		// A batch without its own language starts from the global document.language default.
		if (StringUtils.isEmpty(locale))
			locale = config.getProperty("document.language");

		while (!localeDone) {
			System.out.print("Document language[" + (locale != null ? locale : "") + "]: ");
			BufferedReader bufferRead = new BufferedReader(new InputStreamReader(System.in));
			String test = bufferRead.readLine();
			if (StringUtils.isEmpty(test))
				test = locale;

			try {
				// The language is accepted only when LocaleUtil yields a non-null Locale; an
				// exception or null reprompts.
				Locale loc = LocaleUtil.toLocale(test);
				if (loc == null)
					throw new Exception("Invalid locale");
				locale = test;
				config.setProperty(propName, locale);
				localeDone = true;
			} catch (Throwable t) {
				System.out.println("Invalid language specification");
			}
		}
		config.setProperty(propName, locale);

		// Check the document template
		WSTemplate template = null;
		propName = batchName + ".template";
		while (template == null) {
			System.out.print("Document template[" + (config.getProperty(propName) != null ? config.getProperty(propName)
					: "") + "]: ");
			BufferedReader bufferRead = new BufferedReader(new InputStreamReader(System.in));
			String test = bufferRead.readLine();
			if (StringUtils.isEmpty(test))
				test = config.getProperty(propName);

			// A named template must exist on the server; a blank answer with no stored name
			// instead yields an empty-named template, which stores "" and means documents carry no
			// template.
			if (StringUtils.isNotEmpty(test)) {
				WSTemplate t = null;
				try {
					t = dms.findTemplate(test.trim());
				} catch (Exception e) {

				}
				if (t == null)
					System.out.println("Invalid document template");
				else
					template = t;
			} else {
				// Document without template
				template = new WSTemplate();
				template.setName("");
			}
		}
		config.setProperty(propName, template.getName());

		if (template != null) {
			// Check the date and number attributes
			for (WSAttribute att : template.getAttributes()) {
				// Type 3 attributes get a date format prompt; types 2 and 1 get a locale and a
				// number format with decimal or integer defaults; other types are not prompted.
				if (att.getType() == 3) {
					propName = batchName + "." + att.getName() + ".format";
					String format = config.getProperty(propName);
					if (StringUtils.isEmpty(format))
						format = config.getProperty("date.format");

					boolean formatDone = false;
					while (!formatDone) {
						System.out.print("Date format for attribute " + att.getName() + "[" + format + "]: ");
						BufferedReader bufferRead = new BufferedReader(new InputStreamReader(System.in));
						String test = bufferRead.readLine();
						if (StringUtils.isEmpty(test))
							test = format;

						try {
							// A format is accepted only if today's date, formatted with it, parses
							// back; a bad pattern or a failed round trip reprompts.
							SimpleDateFormat df = new SimpleDateFormat(test);
							String sample = df.format(new Date());
							df.parse(sample);

							format = test;
							config.setProperty(propName, format);
							formatDone = true;
						} catch (Throwable t) {
							System.out.println("Invalid date format");
						}
					}
				} else if (att.getType() == 2
						|| att.getType() == 1) {
					// Check the decimal locale
					propName = batchName + "." + att.getName() + ".locale";
					locale = config.getProperty(propName);
					// Only a missing key falls back to the global default, so an empty stored
					// locale is shown as is.
					if (locale == null && att.getType() == 2)
						locale = config.getProperty("decimal.locale");
					else if (locale == null && att.getType() == 1)
						locale = config.getProperty("integer.locale");

					localeDone = false;
					while (!localeDone) {
						System.out.print("Locale for attribute " + att.getName() + "[" + locale + "]: ");
						BufferedReader bufferRead = new BufferedReader(new InputStreamReader(System.in));
						String test = bufferRead.readLine();
						if (StringUtils.isEmpty(test))
							test = locale;

						try {
							Locale loc = LocaleUtil.toLocale(test);
							if (loc == null)
								throw new Exception("Invalid locale");
							locale = test;
							config.setProperty(propName, locale);
							localeDone = true;
						} catch (Throwable t) {
							System.out.println("Invalid locale specification");
						}
					}

					// Check the number format
					propName = batchName + "." + att.getName() + ".format";
					String format = config.getProperty(propName);
					if (format == null && att.getType() == 2)
						format = config.getProperty("decimal.format");
					else if (format == null && att.getType() == 1)
						format = config.getProperty("integer.format");
					boolean formatDone = false;
					while (!formatDone) {
						System.out.print("Number format for attribute " + att.getName() + "[" + format + "]: ");
						BufferedReader bufferRead = new BufferedReader(new InputStreamReader(System.in));
						String test = bufferRead.readLine();
						if (StringUtils.isEmpty(test))
							test = format;

						try {
							// The pattern is checked with the attribute's locale symbols by
							// formatting 200000.44 (decimal) or 200000 (integer) and parsing the
							// result back.
							NumberFormat nf = new DecimalFormat(test, new DecimalFormatSymbols(LocaleUtil
									.toLocale(locale)));
							String sample = "";
							if (att.getType() == 2)
								sample = nf.format(200000.44d);
							else
								sample = nf.format(200000L);
							nf.parse(sample);

							format = test;

							// Escape the currency symbols
							String replacement = "";
							for (char c : test.toCharArray()) {
								if (c == '\u20AC')
									replacement += "\\u20AC";
								else if (c == '$')
									replacement += "\\u0024";
								else
									replacement += c;
							}
							config.setProperty(propName, replacement);
							formatDone = true;
						} catch (Throwable t) {
							System.out.println("Invalid number format");
						}
					}
				}
			}
		}

		// The ".batch" key is created empty on first setup and left unchanged when it already
		// exists.
		if (config.getProperty("batch" + batch + ".batch") == null)
			config.setProperty("batch" + batch + ".batch", "");
	}
}
