/*
 * Serves one service object over HTTP, with its class and port read from agent.properties on the
 * class path of the class held by FactoryBuilder. The first getInstance call builds it and starts
 * the server, which sends every request path to handle; handle maps the path to a method of the
 * service's first interface and the query values to String arguments, and answers with plain UTF-8
 * text.
 */
package com.talravo.commons;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Properties;

// serves the service named in agent.properties over HTTP:
// GET /<method>?<name>=<value>&... calls its interface's method with the values
public class AgentFactory implements HttpHandler {

	private static AgentFactory instance;

	private Object service;

	private Class<?> serviceType;

	public static synchronized AgentFactory getInstance() {
		if (instance == null) {
			try {
				instance = new AgentFactory();
			} catch (Exception e) {
				throw new RuntimeException("Agent failed to start", e);
			}
		}
		return instance;
	}

	private AgentFactory() throws Exception {
		Properties props = new Properties();
		// FactoryBuilder.setLocation must run before the first getInstance, and the leading slash
		// makes the resource name absolute from the class path root.
		InputStream in = FactoryBuilder.getLocation().getResourceAsStream(
				"/agent.properties");
		props.load(in);
		in.close();
		service = Class.forName(props.getProperty("service")).newInstance();
		// Only the first interface is served, and a method that exists only on the class cannot be
		// called.
		serviceType = service.getClass().getInterfaces()[0];
		int port = Integer.parseInt(props.getProperty("port"));
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this);
		server.start();
		System.out.println("Agent serving " + serviceType.getName()
				+ " on port " + port);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		String query = exchange.getRequestURI().getRawQuery();
		// Names are ignored and values are taken in order, so /getPool?poolId=Dev gives the name
		// getPool and the values [Dev]; a pair without '=' keeps its whole text, because indexOf
		// returns -1.
		String[] values = query == null ? new String[0] : query.split("&");
		for (int i = 0; i < values.length; i++) {
			values[i] = URLDecoder.decode(
					values[i].substring(values[i].indexOf('=') + 1), "UTF-8");
		}
		Class<?>[] types = new Class<?>[values.length];
		// Only a method with exactly one String parameter per query pair matches, and a bare /
		// gives an empty name and a 404.
		Arrays.fill(types, String.class);
		int status = 200;
		String rtn;
		try {
			rtn = String.valueOf(serviceType.getMethod(name, types).invoke(
					service, (Object[]) values));
		} catch (NoSuchMethodException e) {
			status = 404;
			rtn = "No such call: " + name;
		} catch (Exception e) {
			status = 500;
			// Reports the message of the exception thrown inside the service method rather than
			// its wrapper; a null message becomes the text null.
			rtn = String.valueOf((e instanceof InvocationTargetException ? e
					.getCause() : e).getMessage());
		}
		byte[] body = rtn.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type",
				"text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

}
