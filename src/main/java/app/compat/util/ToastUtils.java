/*
 * Shows short toasts for the app's switches and hints through one shared Toast held by a
 * singleton. Every show method resolves its text, cancels the current toast, reuses it or creates
 * a new one, then posts setText and show 100 ms later on a Handler. The ByState variants choose
 * between two string resources with their boolean, and showToastText takes the text from the
 * caller. cancel hides whatever toast the field holds.
 */
package app.compat.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.vivo.xspace.R;

public class ToastUtils {

    /**
     * The one Toast the singleton tracks; each show call cancels it before reusing or replacing
     * it.
     */
    private Toast toast;
    private static volatile ToastUtils instance;

    private ToastUtils() {
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static ToastUtils getInstance() {
        if (instance == null) {
            synchronized (ToastUtils.class) {
                if (instance == null) {
                    instance = new ToastUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing before the first show call.
     */
    public void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }

    @SuppressLint("ShowToast")
    public void showToast(Context context) {
        // The text comes from the passed context's resources, so it follows that context's locale.
        final String text = context.getString(R.string.operation_not_support);
        if (toast != null) {
            // Cancelling first makes the previous message disappear even when the same Toast is
            // reused.
            toast.cancel();
            // Identity check: the toast is reused only for the very same Context object. Any other
            // Context gets a fresh Toast, and so does a text toast, which has no view (getView() is
            // null) on API 30 and above.
            if (toast.getView() == null || toast.getView().getContext() != context) {
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            }
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }

        // new Handler() binds to the calling thread's Looper, so callers need a thread with one,
        // normally the main thread. The runnable reads the field when it fires, so it acts on
        // whatever Toast the field holds at that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The text is set again because a reused Toast still carries its previous text.
                toast.setText(text);
                toast.show();
            }
        },100);
    }

    @SuppressLint("ShowToast")
    public void showToastByState(Context context, boolean isOpen) {
        // true selects the on message and false the off message.
        int stringResId = isOpen ? R.string.accesskey_on : R.string.accesskey_off;
        final String text = context.getString(stringResId);
        if (toast != null) {
            toast.cancel();
            if (toast.getView() == null || toast.getView().getContext() != context) {
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            }
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.setText(text);
                toast.show();
            }
        },100);
    }

    @SuppressLint("ShowToast")
    public void showHintToast(Context context) {
        // Same sequence as showToast, with the hint text.
        final String text = context.getString(R.string.xspace_show_hint_toast);
        if (toast != null) {
            toast.cancel();
            if (toast.getView() == null || toast.getView().getContext() != context) {
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            }
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.setText(text);
                toast.show();
            }
        },100);
    }

    @SuppressLint("ShowToast")
    public void showHintToastByState(Context context, boolean isOpen) {
        // true selects the first resource and false the second.
        int stringResId = isOpen ? R.string.xspace_show_hint
                : R.string.xspace_not_show_hint;
        final String text = context.getString(stringResId);
        if (toast != null) {
            toast.cancel();
            if (toast.getView() == null || toast.getView().getContext() != context) {
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            }
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.setText(text);
                toast.show();
            }
        },100);
    }



    @SuppressLint("ShowToast")
    public void showTipToast(Context context) {
        // Same sequence as showToast, with the biometric tip text.
        final String text = context.getString(R.string.operation_needs_bio_tip_toast);
        if (toast != null) {
            toast.cancel();
            if (toast.getView() == null || toast.getView().getContext() != context) {
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            }
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.setText(text);
                toast.show();
            }
        },100);
    }

    @SuppressLint("ShowToast")
    public void showTipToastByState(Context context, boolean isOpen) {
        // true selects the needs-tip resource and false the not-needed one.
        int stringResId = isOpen ? R.string.operation_needs_bio_tip
                : R.string.operation_not_needs_bio_tip;
        final String text = context.getString(stringResId);
        if (toast != null) {
            toast.cancel();
            if (toast.getView() == null || toast.getView().getContext() != context) {
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            }
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.setText(text);
                toast.show();
            }
        }, 100);
    }

    @SuppressLint("ShowToast")
    public void showWarnToast(Context context) {
        // Same sequence as showToast, with the quit tip text.
        final String text = context.getString(R.string.xspace_launcher_quit_tips_toast);
        if (toast != null) {
            toast.cancel();
            if (toast.getView() == null || toast.getView().getContext() != context) {
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            }
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.setText(text);
                toast.show();
            }
        }, 100);
    }

    @SuppressLint("ShowToast")
    public void showWarnToastByState(Context context, boolean isOpen) {
        // true selects the quit tip and false the done message.
        int stringResId = isOpen ? R.string.xspace_launcher_quit_tips
                : R.string.xspace_launcher_done;
        final String text = context.getString(stringResId);
        if (toast != null) {
            toast.cancel();
            if (toast.getView() == null || toast.getView().getContext() != context) {
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            }
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.setText(text);
                toast.show();
            }
        },100);
    }



    @SuppressLint("ShowToast")
    public void showNoticeToast(Context context) {
        // Same sequence as showToast, with the account notice text.
        final String text = context.getString(R.string.xspace_account_nopwd_notice_toast);
        if (toast != null) {
            toast.cancel();
            if (toast.getView() == null || toast.getView().getContext() != context) {
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            }
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.setText(text);
                toast.show();
            }
        },100);
    }

    @SuppressLint("ShowToast")
    public void showNoticeToastByState(Context context, boolean isOpen) {
        // true selects the no-password notice and false the password notice.
        int stringResId = isOpen ? R.string.xspace_account_nopwd_notice
                : R.string.xspace_account_pwd_notice;
        final String text = context.getString(stringResId);
        if (toast != null) {
            toast.cancel();
            if (toast.getView() == null || toast.getView().getContext() != context) {
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            }
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.setText(text);
                toast.show();
            }
        },100);
    }

    /**
     * Same sequence as the other show methods, with caller text; the runnable captures the
     * parameter, which is never reassigned.
     */
    public void showToastText(Context context, String text) {
        if (toast != null) {
            toast.cancel();
            if (toast.getView() == null || toast.getView().getContext() != context) {
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            }
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.setText(text);
                toast.show();
            }
        }, 100);
    }

}
