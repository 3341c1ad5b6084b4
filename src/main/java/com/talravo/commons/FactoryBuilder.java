package com.talravo.commons;

public class FactoryBuilder {

	// the class on whose class path the program's settings lie
	private static Class<?> location;

	/**
	 * This must be set before AgentFactory.getInstance, which reads agent.properties through it.
	 */
	public static void setLocation(Class<?> clazz) {
		location = clazz;
	}

	public static Class<?> getLocation() {
		return location;
	}

}
