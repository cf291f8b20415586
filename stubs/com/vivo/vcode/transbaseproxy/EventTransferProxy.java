// Stand-in for the vendor analytics SDK class com.vivo.vcode.transbaseproxy.EventTransferProxy
// (not on Maven Central). The real class hands each event to the vendor's analytics service; here
// each event is written to the log.
package com.vivo.vcode.transbaseproxy;

import android.util.Log;

import java.util.Map;

public final class EventTransferProxy {
    private static final String TAG = "EventTransferProxy";

    private EventTransferProxy() {
    }

    public static void singleEvent(String appId, String eventId, long startTime, long duration,
            Map<String, String> params) {
        Log.i(TAG, "singleEvent app=" + appId + " event=" + eventId + " start=" + startTime
                + " duration=" + duration + " params=" + params);
    }
}
