// Stand-in for SMSSDK's cn.smssdk.EventHandler: receives the results of SMSSDK on the main thread.
package cn.smssdk;

public abstract class EventHandler {
	/** result is SMSSDK.RESULT_COMPLETE, or SMSSDK.RESULT_ERROR with a Throwable as data. */
	public abstract void afterEvent(int event, int result, Object data);
}
