/*
 * Builds one event record as ContentValues and hands it to ExceptionPolicyManager on a background
 * thread. The constructor and setters validate their input; on bad input they log an error and
 * leave the field unset instead of throwing, so chaining continues. buildAndRecord refuses to send
 * unless level, trouble and version are present. It then posts a copy of the values, with the
 * event type, to a handler on one HandlerThread shared by all builders, which records it with the
 * time of handling.
 */
package vivo.app.ffpm;

import android.content.ContentValues;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import vivo.app.epm.ExceptionPolicyManager;
import vivo.util.VLog;

public class FFPMBuilder {

    private static final String TAG = "FFPM";

    /**
     * Global switch; when false, buildAndRecord still validates but sends nothing.
     */
    public static boolean FFPM_SWITCH = true;

    /**
     * Event type; a subtype must start with its decimal form and an underscore.
     */
    int extype = 0;

    ContentValues values = new ContentValues();

    private static volatile HandlerThread sFFPMThread;
    private static volatile Handler sFFPMHandler;

    /**
     * Checks the same ranges as setAppVersion, setLevel and setTrouble. A rejected value leaves
     * its key absent, so buildAndRecord refuses until the matching setter succeeds.
     */
    public FFPMBuilder(int type, String version, int level, int trouble) {
        extype = type;
        if (TextUtils.isEmpty(version)) {
            VLog.e(TAG, "Error. Your app version should not be empty !");
        } else {
            values.put("version", version);
        }
        if (level < 1 || level > 5) {
            VLog.e(TAG, "Error. Your level param should between 1 to 5!");
        } else {
            values.put("level", level);
        }
        if (trouble < 0 || trouble > 1) {
            VLog.e(TAG, "Error. Your trouble param value should be 0 or 1!");
        } else {
            values.put("trouble", trouble);
        }
    }

    public void buildAndRecord() {
        if (values.get("level") == null) {
            VLog.e(TAG, "ErrorState. You may have forgotten to call the setLevel method!");
            return;
        }
        if (values.get("trouble") == null) {
            VLog.e(TAG, "ErrorState. You may have forgotten to call the setTrouble method!");
            return;
        }
        if (TextUtils.isEmpty(values.getAsString("version"))) {
            VLog.e(TAG, "ErrorState. You may have forgotten to call the setAppVersion method!");
            return;
        }
        if (!FFPM_SWITCH) return;

        // Double-checked creation of the shared thread and handler; both fields are volatile so
        // other threads see them only once assigned.
        if (sFFPMHandler == null) {
            synchronized (FFPMBuilder.class) {
                if (sFFPMHandler == null) {
                    sFFPMThread = new HandlerThread("FFPMThread");
                    sFFPMThread.start();
                    // getLooper waits until the thread's looper is ready and gives null if the
                    // thread is not alive; in that case nothing is sent.
                    Looper looper = sFFPMThread.getLooper();
                    if (looper == null){
                        VLog.e(TAG, "ErrorState. Can not get Looper!");
                        return;
                    }
                    sFFPMHandler = new FFPMHandler(looper);
                }
            }
        }
        Message message = sFFPMHandler.obtainMessage();
        message.arg1 = extype;
        // A copy is sent so later setter calls on this builder do not change the queued record,
        // and the builder can be reused.
        message.obj = new ContentValues(values);
        sFFPMHandler.sendMessage(message);
    }

    public FFPMBuilder setAppVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            VLog.e(TAG, "Error. Your app version should not be empty !");
        } else {
            values.put("version", version);
        }
        return this;
    }

    public FFPMBuilder setExData(int index, String data) {
        // Accepts indexes 0 through 20 and stores the value under data plus the index, so 7
        // becomes data7; a null data value is stored as null.
        if (index < 0 || index > 20) {
            VLog.e(TAG, "Invalid index. Your index should between 1 to 20.");
        } else {
            values.put("data" + index, data);
        }
        return this;
    }

    public FFPMBuilder setExpose(String expose) {
        if (TextUtils.isEmpty(expose)) {
            VLog.e(TAG, "Error. Your expose param should not be empty !");
        } else {
            values.put("expose", expose);
        }
        return this;
    }

    public FFPMBuilder setExpsrc(String expsrc) {
        if (TextUtils.isEmpty(expsrc)) {
            VLog.e(TAG, "Error. Your expsrc param should not be empty !");
        } else {
            values.put("expsrc", expsrc);
        }
        return this;
    }

    public FFPMBuilder setInfoKey(String infokey) {
        if (TextUtils.isEmpty(infokey)) {
            VLog.e(TAG, "Error. Your infokey param should not be empty !");
        } else {
            values.put("infokey", infokey);
        }
        return this;
    }

    public FFPMBuilder setInfoValue(int infoValue) {
        // Shares the infovalue key with setInfoValueLong; the last call wins, keeping its int or
        // long type.
        values.put("infovalue", infoValue);
        return this;
    }

    public FFPMBuilder setInfoValueLong(long infoValue) {
        values.put("infovalue", infoValue);
        return this;
    }

    public FFPMBuilder setLevel(int level) {
        if (level < 1 || level > 5) {
            VLog.e(TAG, "Error. Your level param should between 1 to 5!");
        } else {
            values.put("level", level);
        }
        return this;
    }

    public FFPMBuilder setReason(String reason) {
        if (TextUtils.isEmpty(reason)) {
            VLog.e(TAG, "Error. Your reason param should not be empty !");
        } else {
            // A reason must extend the current subtype. With subtype 12_3, the reason 12_3_a is
            // stored, while 12_3_ (nothing after the underscore) and 12_4_a are rejected.
            String subtype = values.getAsString("subtype");
            if (TextUtils.isEmpty(subtype)) {
                VLog.e(TAG, "Error. You should call setSubType before calling setReason.");
            } else {
                String separate = subtype + "_";
                if (!reason.startsWith(separate)) {
                    VLog.e(TAG, "Error. Your reason is not starts with " + separate + '.');
                } else if (reason.length() == subtype.length() + 1) {
                    VLog.e(TAG, "Error. The length of your reason is non-compliant.");
                } else {
                    values.put("reason", reason);
                }
            }
        }
        return this;
    }

    public FFPMBuilder setSubType(String subtype) {
        // An empty subtype is ignored without a log. With extype 12, 12_3 is stored, while 12_ and
        // 1_3 are rejected; a reason set earlier is not checked again against a new subtype.
        if (!TextUtils.isEmpty(subtype)) {
            String separate = String.valueOf(extype) + "_";
            if (!subtype.startsWith(separate)) {
                VLog.e(TAG, "Error. Your subtype is not starts with " + separate);
            } else if ((subtype.length() == String.valueOf(extype).length() + 1)) {
                VLog.e(TAG, "Error. The length of your subtype is non-compliant.");
            } else {
                values.put("subtype", subtype);
            }
        }
        return this;
    }

    public FFPMBuilder setTrouble(int trouble) {
        if (trouble < 0 || trouble > 1) {
            VLog.e(TAG, "Error. Your trouble param value should be 0 or 1!");
        } else {
            values.put("trouble", trouble);
        }
        return this;
    }

    private static class FFPMHandler extends Handler {
        FFPMHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            try {
                // The timestamp is taken here, when the message is handled, not when
                // buildAndRecord ran. Any Throwable is printed, so a failing record does not end
                // the looper thread.
                ExceptionPolicyManager.getInstance().recordEvent(msg.arg1, System.currentTimeMillis(),
                        (ContentValues) msg.obj);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
