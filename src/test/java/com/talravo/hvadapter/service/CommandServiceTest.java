/*
 * Tests CommandService end to end and parses each JSON answer with Jackson to count records or
 * read fields of the first record. Setup deletes stubs/state and points FactoryBuilder at
 * CommandService so that resources resolve from its class path. assignsReleasesAndResets reads
 * back its own changes, so it relies on state kept between calls.
 */
package com.talravo.hvadapter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talravo.commons.FactoryBuilder;
import com.talravo.hvadapter.PowerCommand;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

// runs against the stand-in for PowerCommand.exe, found on the class path
public class CommandServiceTest {

	private final CommandService service = new CommandService();

	@BeforeClass
	public static void freshInventory() {
		// File.delete returns false without an error when the file is absent, so a first run works
		// too.
		new File("stubs/state").delete();
		FactoryBuilder.setLocation(CommandService.class);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> records(String json)
			throws Exception {
		// Jackson maps each JSON object to a map, which gives a list of field maps in record
		// order.
		return new ObjectMapper().readValue(json, List.class);
	}

	private static String first(String json, String field) throws Exception {
		return records(json).get(0).get(field);
	}

	@Test
	public void transToJsonMakesOneObjectPerRecord() {
		// Dashed lines open records and the header before the first one is dropped; sid with
		// nothing after the colon yields an empty value, which gives two objects with two fields
		// and one field.
		String text = "header\n------------------\nName  :  a\nsid  :  \n"
				+ "------------------------\nName  :  b\n";
		assertEquals("[{\"Name\":\"a\",\"sid\":\"\"},{\"Name\":\"b\"}]",
				service.transToJson(text));
		assertEquals("[]", service.transToJson(null));
	}

	@Test
	public void executeCommandAnswersRawText() throws Exception {
		assertTrue(service.executeCommand("Get-ViewVC").startsWith(
				"------------------\nid  :  vc-01\n"));
	}

	@Test
	public void missingBatchFileThrows() {
		try {
			new PowerCommand().executeBatchFile("Missing.exe", "Get-Pool");
			fail();
		} catch (Exception e) {
			assertEquals("Batch file doesn't exist: Missing.exe", e.getMessage());
		}
	}

	/**
	 * The twenty-second limit covers several command runs, including the 40000-token argument
	 * below.
	 */
	@Test(timeout = 20000)
	public void listsVCentersPoolsDesktopsAndSessions() throws Exception {
		assertEquals("vcenter.lab.test", first(service.getVCenter(), "serverName"));
		assertEquals(2, records(service.getPool()).size());
		// No argument and an empty pool id list the same two pools.
		assertEquals(service.getPool(), service.getPool(""));
		assertEquals(1, records(service.getPool("Dev")).size());
		assertEquals(2, records(service.getDesktopInPool("Sales")).size());
		assertEquals(3, records(service.getDesktopInPool("")).size());
		assertEquals("m-201", first(service.getDesktop("dev-01"), "machine_id"));
		assertEquals("bob", first(service.getActiveSessionInPool("Dev"), "Username"));
		// A null pool id still returns two session records.
		assertEquals(2, records(service.getActiveSessionInPool(null)).size());
		// much error output
		assertEquals("[]", service.getDesktop(String.join(" ", Collections.nCopies(40000, "x"))));
	}

	@Test
	public void assignsReleasesAndResets() throws Exception {
		// Assigning answers an empty array, and the next getDesktop shows the owner's SID.
		assertEquals("[]", service.updateDesktopOwnership("sales-01", "bob"));
		assertEquals("S-1-5-21-1002", first(service.getDesktop("sales-01"), "user_sid"));
		service.removeDesktopOwnership("sales-01");
		assertEquals("", first(service.getDesktop("sales-01"), "user_sid"));
		service.resetDesktop("dev-01");
		assertEquals("RESET", first(service.getDesktop("dev-01"), "state"));
	}

	@Test
	public void readsEventReports() throws Exception {
		assertEquals(2, records(service.getEventReportList()).size());
		assertEquals("ADMIN_POOL_EDITED", first(service.getEventReport("admin_events"), "eventType"));
	}

}
