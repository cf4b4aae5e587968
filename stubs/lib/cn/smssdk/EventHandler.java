// Stand-in for SMSSDK's EventHandler (cn.smssdk), not served: hears the events of the SMSSDK stand-in.
package cn.smssdk;

public abstract class EventHandler {

    /** event is one of SMSSDK.EVENT_*, result SMSSDK.RESULT_COMPLETE or RESULT_ERROR (data a Throwable). */
    public void afterEvent(int event, int result, Object data) {
    }
}
