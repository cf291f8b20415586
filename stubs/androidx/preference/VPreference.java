// Stand-in for the vendor fork of androidx.preference (not on Maven Central): the fork's Preference
// carries a subtitle, a badge dot and a listener told when the row view is bound. The real
// androidx.preference 1.2.0 stays as it is; this class adds those members on a subclass.
package androidx.preference;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class VPreference extends Preference {

    /** Told each time the preference's row view is bound. */
    public interface ViewListener {
        void viewInit(View view);
    }

    private String mSubtitle;
    private boolean mShowBadge = true;
    private ViewListener mViewListener;
    private View mListContent;

    public VPreference(Context context) {
        super(context);
    }

    public VPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A second, smaller line under the title. */
    public void setSubtitle(String subtitle) {
        mSubtitle = subtitle;
        notifyChanged();
    }

    /** Shows or hides the badge dot after the title. */
    public void setBadgeVisibility(boolean visible) {
        mShowBadge = visible;
        notifyChanged();
    }

    public void setViewListener(ViewListener listener) {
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
        bindTitle(holder, getTitle(), mSubtitle, mShowBadge);
        if (mViewListener != null) {
            mViewListener.viewInit(holder.itemView);
        }
    }

    /** Writes title, subtitle line and badge dot into the row's title view. */
    static void bindTitle(PreferenceViewHolder holder, CharSequence title, String subtitle, boolean showBadge) {
        View view = holder.findViewById(android.R.id.title);
        if (!(view instanceof TextView)) {
            return;
        }
        TextView titleView = (TextView) view;
        if (!TextUtils.isEmpty(subtitle)) {
            SpannableStringBuilder text = new SpannableStringBuilder(title == null ? "" : title);
            int start = text.length();
            text.append('\n').append(subtitle);
            text.setSpan(new RelativeSizeSpan(0.8f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(text);
            titleView.setSingleLine(false);
        }
        GradientDrawable dot = null;
        if (showBadge) {
            int size = (int) (8 * titleView.getResources().getDisplayMetrics().density);
            dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xFFF23A3A);
            dot.setSize(size, size);
            titleView.setCompoundDrawablePadding(size);
        }
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, dot, null);
    }
}
