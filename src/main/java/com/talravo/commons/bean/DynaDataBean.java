/*
 * A String-keyed map that iterates in the order keys were first inserted.
 */
package com.talravo.commons.bean;

import java.util.LinkedHashMap;

public class DynaDataBean extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

}
