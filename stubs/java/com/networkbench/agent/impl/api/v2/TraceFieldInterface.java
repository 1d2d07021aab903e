// Stand-in for NetworkBench's com.networkbench.agent.impl.api.v2.TraceFieldInterface (performance
// monitoring): a marker the app's fragments implement; it has no members they use.
package com.networkbench.agent.impl.api.v2;

public interface TraceFieldInterface {
}
