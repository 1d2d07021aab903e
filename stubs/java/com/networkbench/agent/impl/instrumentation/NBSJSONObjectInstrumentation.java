// Stand-in for NetworkBench's com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation
// (performance monitoring): parses and prints JSON objects with org.json.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {
	public static JSONObject init(String json) throws JSONException {
		return new JSONObject(json);
	}

	public static String toString(JSONObject json) {
		return json.toString();
	}
}
