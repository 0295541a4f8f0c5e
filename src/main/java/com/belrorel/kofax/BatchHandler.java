/*
 * Streams a batch XML file with SAX and turns each document element into a WSDocument for a
 * DocumentHandler. Text is collected in a shared buffer and assigned to the last label, value,
 * filename, number or format seen when each element closes; each indexvalue then becomes a file
 * name, custom id, language or a typed template attribute. When a document closes, defaults are
 * filled from the file path and configuration and the record is handed to the handler, whose false
 * answer aborts the parse with StopParseException. endDocument forwards the end of the file.
 */
package com.belrorel.kofax;

import com.belrorel.util.Context;
import com.belrorel.util.LocaleUtil;
import com.belrorel.util.config.ContextProperties;
import com.belrorel.webservice.AbstractService;
import com.belrorel.webservice.model.WSAttribute;
import com.belrorel.webservice.model.WSDocument;
import com.belrorel.webservice.model.WSFolder;
import com.belrorel.webservice.model.WSTemplate;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BatchHandler extends DefaultHandler {
	protected static Logger log = LoggerFactory.getLogger(BatchHandler.class);

	protected WSDocument currentDoc = new WSDocument();

	/**
	 * Text since the previous closing tag; reset after every end element, so each field reads only
	 * its own text, trimmed of surrounding whitespace.
	 */
	protected StringBuilder buffer = new StringBuilder();

	protected String lastIndexName = null;

	protected String lastIndexValue = null;

	protected String lastIndexFieldFormat = null;

	/**
	 * The file path and record number are not reset per document, so a document without them
	 * reuses the previous record's values.
	 */
	protected String lastFilePath = null;

	protected WSTemplate template = null;

	protected ContextProperties config = null;

	protected String batchName;

	private DocumentHandler handler;

	private long lastNumber;

	private long targetFolderId = 4;

	/**
	 * Reads "<batchName>.template" and "<batchName>.target" from the context configuration; a
	 * named but unknown template, an unknown target folder or one that is not writeable makes
	 * construction fail.
	 */
	public BatchHandler(String batchName, DocumentHandler handler) throws Exception {
		config = Context.get().getProperties();
		this.batchName = batchName;
		this.handler = handler;

		String templateName = config.getProperty(batchName + ".template");
		if (StringUtils.isNotEmpty(templateName)) {
			template = DMS.get().findTemplate(templateName);

			if (template == null)
				throw new Exception("Unexisting template " + templateName);
		}

		String target = config.getProperty(batchName + ".target");
		WSFolder folder = DMS.get().getFolder(target);
		if (folder == null)
			throw new Exception("Unexisting folder " + target);

		if (!DMS.get().isWriteable(folder.getId()))
			throw new Exception("Write permission on enabled on " + target);

		targetFolderId = folder.getId();
	}

	/**
	 * Uses an empty ContextProperties and the given template, so no folder lookup is done and the
	 * default target folder id stays in place.
	 */
	public BatchHandler(String source, WSTemplate template, DocumentHandler handler) throws IOException {
		config = new ContextProperties();
		this.handler = handler;
		this.batchName = source;
		this.template = template;
	}

	@Override
	public void startElement(String uri, String localname, String tagName, Attributes attributes) throws SAXException {
		// Starts a fresh record so index values of the previous document do not carry over.
		if (localname.equalsIgnoreCase("document"))
			currentDoc = new WSDocument();
	}

	@Override
	public void endElement(String uri, String localname, String qName) throws SAXException {
		if (localname.equalsIgnoreCase("document")) {
			try {
				endDocumentElement();
			} catch (StopParseException e) {
				// A reached cap leaves the parse as it is, so the caller tells it from a failure.
				throw e;
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				// Any other failure in a record leaves the parse as a RuntimeException carrying
				// only the message.
				throw new RuntimeException(e.getMessage());
			}
		}

		if (localname.equalsIgnoreCase("format"))
			lastIndexFieldFormat = buffer.toString().trim();

		if (localname.equalsIgnoreCase("label"))
			lastIndexName = buffer.toString().trim();

		if (localname.equalsIgnoreCase("value"))
			lastIndexValue = buffer.toString().trim();

		if (localname.equalsIgnoreCase("indexvalue"))
			endIndexElement();

		if (localname.equalsIgnoreCase("filename"))
			lastFilePath = buffer.toString().trim();

		// A non-numeric Number text throws NumberFormatException out of the parse.
		if (localname.equalsIgnoreCase("Number"))
			lastNumber = Long.parseLong(buffer.toString().trim());

		// Prepare the buffer for the next parsing
		buffer = new StringBuilder();
	}

	/**
	 * Fills defaults only where index values left gaps. Example: path "/scan/INV01.PDF" without a
	 * filename index gives name "INV01.PDF" and type "pdf"; language comes from the index, else
	 * "<batchName>.language", else "document.language".
	 */
	protected void endDocumentElement() throws Exception {
		currentDoc.setFolderId(targetFolderId);
		if (template != null)
			currentDoc.setTemplateId(template.getId());

		String fileName = FilenameUtils.getName(lastFilePath);

		if (StringUtils.isEmpty(currentDoc.getFileName()))
			currentDoc.setFileName(fileName);

		if (StringUtils.isEmpty(currentDoc.getType()))
			currentDoc.setType(FilenameUtils.getExtension(fileName).toLowerCase());

		if (StringUtils.isEmpty(currentDoc.getLanguage())) {
			if (StringUtils.isNotEmpty(config.getProperty(batchName + ".language")))
				currentDoc.setLanguage(config.getProperty(batchName + ".language"));
			else
				currentDoc.setLanguage(config.getProperty("document.language"));
		}

		if (handler != null) {
			boolean goOn = handler.processDocumentRecord(lastNumber, currentDoc, new File(lastFilePath));
			if (!goOn)
				throw new StopParseException("Stopping the document parsing");
		}
	}

	/**
	 * The reserved labels filename, customid and language set document fields directly; any other
	 * label becomes an attribute only if the template defines it, otherwise it is dropped.
	 */
	protected void endIndexElement() {
		if ("filename".equals(lastIndexName)) {
			currentDoc.setFileName(lastIndexValue);
			return;
		}

		if ("customid".equals(lastIndexName)) {
			currentDoc.setCustomId(lastIndexValue);
			return;
		}

		if ("language".equals(lastIndexName)) {
			currentDoc.setLanguage(lastIndexValue);
			return;
		}

		if (template == null)
			return;

		WSAttribute attribute = template.getAttribute(lastIndexName);
		if (attribute != null) {
			// A new attribute copies the template's definition so each document gets its own
			// instance to hold the value.
			WSAttribute att = new WSAttribute();
			att.setName(attribute.getName());
			att.setType(attribute.getType());
			att.setEditor(attribute.getEditor());
			att.setMandatory(attribute.getMandatory());
			att.setLabel(attribute.getLabel());
			att.setPosition(attribute.getPosition());

			switch (att.getType()) {
			case 0:
				att.setStringValue(lastIndexValue);
				break;
			case 1:
				att.setIntValue(getLastIntegerValue());
				break;
			case 2:
				att.setDoubleValue(getLastDecimalValue());
				break;
			case 3:
				att.setDateValue(getLastDateValue());
				break;
			case 4:
				att.setIntValue(Long.parseLong(lastIndexValue));
				break;
			// Example: "Yes", "TRUE" or "1" store 1; anything else, including an empty value,
			// stores 0.
			case 5:
				att.setIntValue(("true".equalsIgnoreCase(lastIndexValue) || "yes".equalsIgnoreCase(lastIndexValue)
						|| "1".equals(lastIndexValue)) ? 1L : 0L);
			}

			currentDoc.addAttribute(att);
		}
	}

	private String getLastDateValue() {
		// A field-specific format "<batchName>.<label>.format" overrides the global "date.format";
		// a value that does not parse is logged and stored as null.
		String format = config.getProperty(batchName + "." + lastIndexName + ".format");
		if (StringUtils.isEmpty(format))
			format = config.getProperty("date.format");

		DateFormat df = new SimpleDateFormat(format);

		try {
			Date date = df.parse(lastIndexValue);
			return AbstractService.convertDateToString(date);
		} catch (ParseException e) {
			log.error(e.getMessage() + " (using format: " + format + ")", e);
			return null;
		}
	}

	private Double getLastDecimalValue() {
		String format = config.getProperty(batchName + "." + lastIndexName + ".format");
		if (StringUtils.isEmpty(format))
			format = config.getProperty("decimal.format");

		String locale = config.getProperty(batchName + "." + lastIndexName + ".locale");
		if (StringUtils.isEmpty(locale))
			locale = config.getProperty("decimal.locale");

		// Symbols come from the configured locale, so with a comma as decimal separator "1.234,50"
		// parses to 1234.5; parsing reads the longest valid prefix.
		NumberFormat decimalFormat = new DecimalFormat(format, new DecimalFormatSymbols(LocaleUtil.toLocale(locale)));
		log.debug("Parse {} with format {}", lastIndexName, format);
		try {
			return decimalFormat.parse(lastIndexValue).doubleValue();
		} catch (ParseException e) {
			log.error(e.getMessage() + " (using format: " + format + ")", e);
			return null;
		}
	}

	private Long getLastIntegerValue() {
		String format = config.getProperty(batchName + "." + lastIndexName + ".format");
		if (StringUtils.isEmpty(format))
			format = config.getProperty("integer.format");

		String locale = config.getProperty(batchName + "." + lastIndexName + ".locale");
		if (StringUtils.isEmpty(locale))
			locale = config.getProperty("integer.locale");

		NumberFormat decimalFormat = new DecimalFormat(format, new DecimalFormatSymbols(LocaleUtil.toLocale(locale)));
		log.debug("Parse {} with format {}", lastIndexName, format);
		try {
			// Any fraction is dropped, so a parsed 12.7 becomes 12.
			return decimalFormat.parse(lastIndexValue).longValue();
		} catch (ParseException e) {
			log.error(e.getMessage() + " (using format: " + format + ")", e);
			return null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may deliver one element's text in several chunks, so they are appended rather than
		// assigned.
		for (int i = 0; i < length; i++)
			buffer.append(ch[i + start]);
	}

	@Override
	public void endDocument() throws SAXException {
		// Reached only after a parse that completes, so a stopped or failed parse never triggers
		// the handler's end-of-file step.
		if (handler != null)
			handler.endOfFile();
	}

}
