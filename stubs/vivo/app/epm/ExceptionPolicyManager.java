// Stand-in for the vendor framework's exception-policy (fault report) service client vivo.app.epm.ExceptionPolicyManager (vendor ROM only).
// The vendor service stores the events; this stand-in writes each event to the log.
package vivo.app.epm;

import android.content.ContentValues;
import android.util.Log;

public class ExceptionPolicyManager {
    private static final String TAG = "ExceptionPolicyManager";
    private static ExceptionPolicyManager sInstance;

    private ExceptionPolicyManager() {
    }

    public static synchronized ExceptionPolicyManager getInstance() {
        if (sInstance == null) {
            sInstance = new ExceptionPolicyManager();
        }
        return sInstance;
    }

    public void recordEvent(int eventId, long timestamp, ContentValues values) {
        Log.i(TAG, "recordEvent id=" + eventId + " time=" + timestamp + " " + values);
    }
}
