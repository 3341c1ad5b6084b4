/*
 * Starts the program through Lancher.main, then checks over HTTP on localhost port 8642 that
 * getPool answers a JSON list of pools and that an unknown call answers 404.
 */
package com.talravo.hvadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

public class LancherTest {

	private static HttpURLConnection call(String path) throws Exception {
		return (HttpURLConnection) new URL("http://localhost:8642/" + path)
				.openConnection();
	}

	@Test
	public void agentServesTheCommandService() throws Exception {
		Lancher.main(new String[0]);
		HttpURLConnection conn = call("getPool?poolId=");
		assertEquals(200, conn.getResponseCode());
		// The \A delimiter makes the whole body one token.
		String body = new Scanner(conn.getInputStream(), "UTF-8")
				.useDelimiter("\\A").next();
		assertTrue(body, body.startsWith("[{\"pool_id\":\"Sales\""));
		assertTrue(body, body.contains("{\"pool_id\":\"Dev\""));
		// With no query, this call needs a parameterless getPools.
		assertEquals(404, call("getPools").getResponseCode());
	}

}
