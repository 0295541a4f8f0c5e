package com.belrorel.kofax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belrorel.util.config.ContextProperties;
import com.belrorel.webservice.model.WSDocument;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BatchTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File batchFile;

	private Batch batch;

	@Before
	public void setUp() throws IOException {
		batchFile = folder.newFile("scan.xml");
		ContextProperties control = new ContextProperties(folder.newFile("scan.xml.control"));
		control.setProperty("document.last", "5");
		control.write();
		batch = new Batch("batch1", batchFile);
	}

	@Test
	public void recordsUpToTheLastAreSkipped() throws Exception {
		assertTrue(batch.processDocumentRecord(5, new WSDocument(), batchFile));
		assertEquals(0, batch.getProcessed());
		assertEquals(0, batch.getErrors());
	}

	@Test
	public void aNewRecordIsRefusedByTheLicence() throws Exception {
		try {
			batch.processDocumentRecord(6, new WSDocument(), batchFile);
			fail("The document was created without the licensed feature");
		} catch (IOException e) {
			assertEquals("Feature not enabled on the server", e.getMessage());
		}
		assertEquals(1, batch.getErrors());
		assertEquals("5", new ContextProperties(new File(folder.getRoot(), "scan.xml.control"))
				.getProperty("document.last"));
	}

	@Test
	public void endOfFileMarksBothFilesProcessed() {
		batch.endOfFile();
		assertFalse(batchFile.exists());
		assertTrue(new File(folder.getRoot(), "scan.xml.processed").exists());
		assertTrue(new File(folder.getRoot(), "scan.xml.control.processed").exists());
		assertFalse(new File(folder.getRoot(), "scan.xml.control").exists());
	}
}
