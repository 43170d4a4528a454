/*
 * Stand-in for the expression library com.af.expression, which no registry serves: only the members
 * the report engine calls. A compiled expression runs as a JEXL script over the vars map.
 */
package com.af.expression;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.jexl3.JexlScript;
import org.apache.commons.jexl3.MapContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class Delegate {
	private final JexlScript script;

	Delegate(JexlScript script) {
		this.script = script;
	}

	// Callers cast the result: a map comes back as JSONObject, a list or an array as JSONArray.
	public Object invoke(Map<String, Object> vars) {
		Object result = script.execute(new MapContext(vars));
		if (result instanceof Map) {
			return new JSONObject((Map<?, ?>) result);
		}
		if (result instanceof Collection) {
			return new JSONArray((Collection<?>) result);
		}
		if (result != null && result.getClass().isArray()) {
			return new JSONArray(result);
		}
		return result;
	}
}
