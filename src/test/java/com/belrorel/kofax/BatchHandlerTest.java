package com.belrorel.kofax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.belrorel.webservice.AbstractService;
import com.belrorel.webservice.model.WSAttribute;
import com.belrorel.webservice.model.WSDocument;
import com.belrorel.webservice.model.WSTemplate;

import java.io.File;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class BatchHandlerTest {

	private static final String EXPORT = "<batch>"
			+ "<document><Number>1</Number><filename>C:\\scan\\Invoice.PDF</filename>"
			+ index("customid", "INV-1") + index("language", "it") + index("title", "First")
			+ index("amount", "1.234,56") + index("pages", "12") + index("date", "31/01/2024")
			+ index("count", "7") + index("flag", "Yes") + index("unknown", "x") + "</document>"
			+ "<document><Number>2</Number><filename>/scan/scan2.TIF</filename>" + index("filename", "Renamed.pdf")
			+ index("flag", "") + "</document></batch>";

	private static String index(String label, String value) {
		return "<indexvalue><label>" + label + "</label><value>" + value + "</value></indexvalue>";
	}

	private static WSAttribute attribute(String name, int type) {
		WSAttribute att = new WSAttribute();
		att.setName(name);
		att.setType(type);
		return att;
	}

	private static class Records implements DocumentHandler {
		List<WSDocument> documents = new ArrayList<>();

		List<File> files = new ArrayList<>();

		boolean goOn = true;

		boolean ended = false;

		@Override
		public boolean processDocumentRecord(long folderId, WSDocument record, File file) {
			documents.add(record);
			files.add(file);
			return goOn;
		}

		@Override
		public void endOfFile() {
			ended = true;
		}
	}

	private static BatchHandler parse(String batchName, Records records) throws Exception {
		WSTemplate template = new WSTemplate();
		template.getAttributes().add(attribute("title", 0));
		template.getAttributes().add(attribute("pages", 1));
		template.getAttributes().add(attribute("amount", 2));
		template.getAttributes().add(attribute("date", 3));
		template.getAttributes().add(attribute("count", 4));
		template.getAttributes().add(attribute("flag", 5));
		BatchHandler handler = new BatchHandler(batchName, template, records);
		handler.config.setProperty("document.language", "en");
		handler.config.setProperty("batch1.language", "de");
		handler.config.setProperty("integer.format", "#");
		handler.config.setProperty("integer.locale", "en");
		handler.config.setProperty("decimal.format", "#,##0.##");
		handler.config.setProperty("decimal.locale", "en");
		handler.config.setProperty("batch1.amount.format", "#,##0.00");
		handler.config.setProperty("batch1.amount.locale", "it_IT");
		handler.config.setProperty("date.format", "dd/MM/yyyy");

		XMLReader parser = XMLReaderFactory.createXMLReader();
		parser.setContentHandler(handler);
		parser.parse(new InputSource(new StringReader(EXPORT)));
		return handler;
	}

	private static WSAttribute value(WSDocument doc, String name) {
		for (WSAttribute att : doc.getAttributes())
			if (att.getName().equals(name))
				return att;
		return null;
	}

	@Test
	public void recordsCarryTheIndexValues() throws Exception {
		Records records = new Records();
		parse("batch1", records);

		assertEquals(2, records.documents.size());
		assertEquals(true, records.ended);
		WSDocument first = records.documents.get(0);
		assertEquals("Invoice.PDF", first.getFileName());
		assertEquals("pdf", first.getType());
		assertEquals("C:\\scan\\Invoice.PDF", records.files.get(0).getPath());
		assertEquals("INV-1", first.getCustomId());
		assertEquals("it", first.getLanguage());
		assertEquals(4L, first.getFolderId());

		assertEquals(6, first.getAttributes().size());
		assertEquals("First", value(first, "title").getStringValue());
		assertEquals(Long.valueOf(12), value(first, "pages").getIntValue());
		assertEquals(Double.valueOf(1234.56), value(first, "amount").getDoubleValue());
		assertEquals(AbstractService.convertDateToString(new SimpleDateFormat("dd/MM/yyyy").parse("31/01/2024")),
				value(first, "date").getDateValue());
		assertEquals(Long.valueOf(7), value(first, "count").getIntValue());
		assertEquals(Long.valueOf(1), value(first, "flag").getIntValue());

		// The filename index value wins over the path, the type still comes from the path
		WSDocument second = records.documents.get(1);
		assertEquals("Renamed.pdf", second.getFileName());
		assertEquals("tif", second.getType());
		assertEquals("de", second.getLanguage());
		assertEquals(Long.valueOf(0), value(second, "flag").getIntValue());
	}

	@Test
	public void languageFallsBackToTheDocumentLanguage() throws Exception {
		Records records = new Records();
		parse("batch2", records);
		assertEquals("en", records.documents.get(1).getLanguage());
	}

	@Test
	public void falseReturnStopsTheParse() throws Exception {
		Records records = new Records();
		records.goOn = false;
		try {
			parse("batch1", records);
			fail("The parse went on");
		} catch (StopParseException e) {
			assertEquals(1, records.documents.size());
			assertFalse(records.ended);
		}
	}
}
