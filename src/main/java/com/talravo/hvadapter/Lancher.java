/*
 * Passes this launcher class to FactoryBuilder.setLocation before asking AgentFactory for its
 * instance, so the location is set first.
 */
package com.talravo.hvadapter;

import com.talravo.commons.AgentFactory;
import com.talravo.commons.FactoryBuilder;

public class Lancher {

	public static void main(String[] args) {
		FactoryBuilder.setLocation(Lancher.class);
		AgentFactory.getInstance();
	}

}
