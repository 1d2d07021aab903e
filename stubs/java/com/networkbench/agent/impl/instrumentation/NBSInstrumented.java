// Stand-in for NetworkBench's com.networkbench.agent.impl.instrumentation.NBSInstrumented
// (performance monitoring): a marker annotation on instrumented classes.
package com.networkbench.agent.impl.instrumentation;

public @interface NBSInstrumented {
}
