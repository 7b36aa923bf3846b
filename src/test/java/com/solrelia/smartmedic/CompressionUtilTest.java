/*
 * Builds a zip in a temporary folder holding a plain entry, a nested entry and an entry named
 * "../escaped.db". It unpacks the zip with CompressionUtil's default in-place extraction, then
 * checks what landed where.
 */
package com.solrelia.smartmedic;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The update package is unpacked next to itself, its folders made as its entries need them, and no entry may land outside that folder. */
public class CompressionUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void packageIsUnpackedInPlaceAndEntriesClimbingOutAreSkipped() throws Exception {
		File dir = tmp.newFolder("files");
		File zip = new File(dir, "site.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// Each entry holds its own name as UTF-8, so the asserts can tell by content that the
		// right bytes reached the right path.
		for (String name : new String[] { "pattern.db", "db/sites.db", "../escaped.db" }) {
			out.putNextEntry(new ZipEntry(name));
			out.write(name.getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();

		new CompressionUtil().extractInPlaceDefault(zip);

		assertEquals("pattern.db", new String(Files.readAllBytes(new File(dir, "pattern.db").toPath()), "UTF-8"));
		assertEquals("db/sites.db", new String(Files.readAllBytes(new File(dir, "db/sites.db").toPath()), "UTF-8"));
		// tmp.getRoot() is the parent of dir, so "../escaped.db" would have resolved here if it
		// had been written.
		assertFalse(new File(tmp.getRoot(), "escaped.db").exists());
	}
}
