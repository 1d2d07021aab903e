// Stand-in for NetworkBench's com.networkbench.agent.impl.instrumentation.NBSInstrumentation
// (performance monitoring): hands the connection back unchanged.
package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

public class NBSInstrumentation {
	public static URLConnection openConnection(URLConnection connection) {
		return connection;
	}
}
