/*
 * Stand-in for the expression library com.af.expression, which no registry serves: only the members
 * the report engine calls. A source is compiled as an Apache Commons JEXL script.
 */
package com.af.expression;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.introspection.JexlPermissions;

public class Program {
	// JEXL's default permissions refuse org.json objects and plugin classes, which expressions read
	// and call.
	static final JexlEngine ENGINE = new JexlBuilder()
			.permissions(JexlPermissions.UNRESTRICTED).create();

	private final String source;

	public Program(String source) {
		this.source = source;
	}

	public Delegate parse() {
		return new Delegate(ENGINE.createScript(source));
	}
}
