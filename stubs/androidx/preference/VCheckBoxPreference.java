// Stand-in for the vendor fork of androidx.preference (not on Maven Central): the fork's
// CheckBoxPreference carries a badge dot, a listener told when the row view is bound, and access
// to that row view. The real androidx.preference 1.2.0 stays as it is; this class adds those
// members on a subclass.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VCheckBoxPreference extends CheckBoxPreference {
    private boolean mShowBadge = true;
    private VPreference.ViewListener mViewListener;
    private View mListContent;

    public VCheckBoxPreference(Context context) {
        super(context);
    }

    public VCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows or hides the badge dot after the title. */
    public void setBadgeVisibility(boolean visible) {
        mShowBadge = visible;
        notifyChanged();
    }

    public void setViewListener(VPreference.ViewListener listener) {
        mViewListener = listener;
    }

    /** The bound row view, or null before the first bind. */
    public View getListContent() {
        return mListContent;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mListContent = holder.itemView;
        VPreference.bindTitle(holder, getTitle(), null, mShowBadge);
        if (mViewListener != null) {
            mViewListener.viewInit(holder.itemView);
            // The row's click now goes to the listener's own handler; the box itself takes taps
            // and toggles the preference through CheckBoxPreference's check listener.
            View box = holder.findViewById(android.R.id.checkbox);
            if (box != null) {
                box.setClickable(true);
            }
        }
    }
}
