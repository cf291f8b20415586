/*
 * Holds a boolean preference that is persisted, shown through a loading switch widget, and used to
 * enable or disable dependent preferences. initSwitchButtonRom14 binds the switch from a list
 * item, sets up its wait mode, brings it in line with mChecked and installs a checked-change
 * listener. That listener, onClick, performSwitchCheck and setChecked decide when to ask change
 * listeners, store the value, animate the button or notify the hierarchy. The wait listener and
 * wait type live both in fields and as tags on a private placeholder View, and the getters prefer
 * the tag values. Instance state carries mChecked only when the preference is not persistent.
 */
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.components.switches.SwitchUtils;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.listitem.VListContent;

public abstract class TwoStatePreference extends Preference {
    private static final String TAG = "vandroidxpreference_4.1.0.7_VTwoStatePreference";

    /**
     * Current value read by isChecked, summary syncing and shouldDisableDependents; changed only
     * through the setChecked overloads.
     */
    protected boolean mChecked;
    /**
     * Stays false until a setChecked call first stores a value, so that call persists even when
     * the value equals the field's initial false.
     */
    private boolean mCheckedSet;
    private boolean mDisableDependentsState;
    private CharSequence mSummaryOn;
    private CharSequence mSummaryOff;
    protected boolean notifySuspend = true;
    protected boolean isDefaultInit = true;
    private VMoveBoolButton.OnWaitListener mOnWaitListener;// Wait提示

    /**
     * Null until initSwitchButtonRom14 binds it; most methods that may run before binding test for
     * null first.
     */
    protected VLoadingMoveBoolButton mVLoadingMoveBoolButton;
    /**
     * Inner button taken from the loading button when it is bound.
     */
    private VMoveBoolButton mVMoveBoolButton;
    /**
     * Cached wait type; getWaitType overwrites it from the placeholder tag whenever an Integer is
     * stored there.
     */
    private int mWaitType = -1;// 0:ON_TO_OFF，1:OFF_TO_ON，2:BOTH_WAIT，-1:未设置
    private int mLoadingType = -1; // 默认为-1

    private View.OnClickListener mSwitchButtonListener;
    /*A.占位View，用于保存Wait提示的状态值*/
    private View singleView;

    /**
     * A.设置当前开关的加载动画类型
     */
    public boolean setLoadingType(int loadingType) {
        // Returns false while no switch is bound; otherwise returns whatever the button's own
        // setter reports.
        if (mVLoadingMoveBoolButton != null) {
            return mVLoadingMoveBoolButton.setLoadingType(loadingType);
        }
        return false;
    }

    /**
     * A.设置当前开关的loading类型和显示类型
     */
    public boolean setLoadingType(int loadingType, int mode) {
        if (mVLoadingMoveBoolButton != null) {
            return mVLoadingMoveBoolButton.setLoadingType(loadingType, mode);
        }
        return false;
    }

    /**
     * A.结束加载状态
     */
    public void endLoading() {
        // Only ends loading that is in progress; any exception is logged and swallowed, so callers
        // never see the failure.
        if (mVLoadingMoveBoolButton != null && mVLoadingMoveBoolButton.isLoading()) {
            try {
                mVLoadingMoveBoolButton.endLoading();
            } catch (Exception e) {
                VLogUtils.e(TAG, "endLoading error:" + e);
            }
        }
    }

    /**
     * A.开始加载状态
     */
    public void startLoading() {
        // Only starts loading when not already loading; failures are logged and swallowed, as in
        // endLoading.
        if (mVLoadingMoveBoolButton != null && !mVLoadingMoveBoolButton.isLoading()) {
            try {
                mVLoadingMoveBoolButton.startLoading();
            } catch (Exception e) {
                VLogUtils.e(TAG, "startLoading error:" + e);
            }
        }
    }

    /**
     * A.当前是否为加载状态
     */
    public boolean isLoading() {
        // Reports false both when no switch is bound and when the button call throws.
        if (mVLoadingMoveBoolButton != null) {
            try {
                return mVLoadingMoveBoolButton.isLoading();
            } catch (Exception e) {
                VLogUtils.e(TAG, "isLoading error:" + e);
            }
        }
        return false;
    }

    /**
     * wait类型
     */
    public static final int ON_TO_OFF = 0;
    /**
     * The values 0, 1 and 2 are read by resetNotWaitChange; -1 and any other value fall into its
     * default branch, which turns waiting off.
     */
    public static final int OFF_TO_ON = 1;
    public static final int BOTH_WAIT = 2;

    /**
     * A.设置点击时wait状态下的提示回调监听
     */
    public void setOnWaitListener(VMoveBoolButton.OnWaitListener waitListener) {
        // Stores the listener in both fields and in a placeholder tag, so getWaitListener finds
        // it. If the switch is not bound yet, the listener is only stored, and
        // initSwitchButtonRom14 applies it later.
        mOnWaitListener = waitListener;
        mMoveButtonWaitListener = waitListener;
        /*B.占位View保存Wait提示的状态值*/
        VViewUtils.setTag(singleView, R.id.torviria_switch_waitlistener_rom14 & getKey().hashCode(), mOnWaitListener);
        //开启wait
        if (mOnWaitListener != null) {
            // With a listener, the button reports checks back and waits; resetNotWaitChange then
            // narrows waiting to the direction chosen by the wait type and the current value.
            if (mVLoadingMoveBoolButton != null) {
                mVLoadingMoveBoolButton.setCheckedCallBack(true);
                mVLoadingMoveBoolButton.setNotWait(false);
                mVLoadingMoveBoolButton.setOnWaitListener(mOnWaitListener);
                resetNotWaitChange(isChecked());
            }
        } else if (mVLoadingMoveBoolButton != null) {
            //取消wait
            mVLoadingMoveBoolButton.setCheckedCallBack(false);
            mVLoadingMoveBoolButton.setNotWait(true);
            mVLoadingMoveBoolButton.setOnWaitListener(null);
        }
    }

    /**
     * 设置不wait
     */
    public void setNotWait(boolean notWait, int callbackType) {
        // The button's flag changes right away. The type is stored afterwards, so a later
        // resetNotWaitChange uses this callbackType.
        if (mVLoadingMoveBoolButton != null) {
            mVLoadingMoveBoolButton.setNotWait(notWait);
        }
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, getTitle() + " setNotWait status=" + callbackType);
        }
        setWaitType(callbackType);
    }

    /**
     * Construct a new VTwoStatePreference with the given style options.
     *
     * @param context      The Context that will style this preference
     * @param attrs        Style attributes that differ from the default
     * @param defStyleAttr An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     */
    public TwoStatePreference(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        // Each other constructor chains to this one, so every instance gets its own placeholder
        // View for the wait tags.
        super(context, attrs, defStyleAttr, defStyleRes);
        singleView = new View(context);
    }

    public TwoStatePreference(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }


    public TwoStatePreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TwoStatePreference(@NonNull Context context) {
        this(context, null);
    }

    public void notifySuspend(boolean notify) {
        this.notifySuspend = notify;
    }

    public void setInit(boolean isInit) {
        isDefaultInit = isInit;
    }

    //B.设置状态
    public void setWaitType(int type) {
        // Stores the type both in the field and as a placeholder tag keyed like the listener tag,
        // so getWaitType reads it back.
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, getTitle() + " setWaitType type=" + type + ",mListContent=" + mListContent);
        }
        mWaitType = type;
        /*B.占位View保存Wait提示的状态值*/
        VViewUtils.setTag(singleView, R.id.torviria_switch_waittype_rom14 & getKey().hashCode(), mWaitType);
    }

    @Override
    protected void loadVivoStyleRes(@NonNull Context context, @Nullable AttributeSet attrs,
                                    int defStyle, int defStyleRes) {
        super.loadVivoStyleRes(context, attrs, defStyle, defStyleRes);
        // A static call on the button class, so it is not tied to this instance; isDefaultInit is
        // reset so the next switch binding starts from the default state.
        VLoadingMoveBoolButton.setCompatible(true);
        isDefaultInit = true;
    }

    /**
     * 初始化控件属性
     *
     * @param ctnt
     */
    protected void initSwitchButtonRom14(VListContent ctnt) {
        // With a custom widget the method returns before binding, so the switch field keeps
        // whatever it held before, possibly null.
        if (getCustomWidget()) {
            VLogUtils.d(TAG, "SwitchButton Custom");
            return;
        }

        /*B.初始化加载开关*/
        VLoadingMoveBoolButton mVMoveBoolButton = (VLoadingMoveBoolButton) ctnt.getSwitchView();
        // The local named mVMoveBoolButton shadows the field and holds the loading button itself.
        // Both listeners are cleared first so that no listener set earlier on this view reacts to
        // the state sync below.
        mVMoveBoolButton.setComptCheckedChangedListener(null);
        mVMoveBoolButton.setOnBBKCheckedChangeListener(null);
        this.mVLoadingMoveBoolButton = mVMoveBoolButton;
        // This line writes the field from the button's inner button. Later calls through the same
        // name in this method act on the loading button, not on this inner one.
        this.mVMoveBoolButton = mVLoadingMoveBoolButton.getMoveBoolButton();

        /*B.设置是否跟随系统颜色*/
        mVLoadingMoveBoolButton.enableFollowSystemColor(VThemeIconUtils.getFollowSystemColor());

        VLogUtils.d(TAG, getTitle() + ":" + "initSwitchButtonRom14" + " isDefaultInit=" + isDefaultInit + ",mVLoadingMoveBoolButton=" + mVLoadingMoveBoolButton + ",mWaitType=" + getWaitType());
        // Applies the same listener-based setup as setOnWaitListener, reading the listener through
        // getWaitListener so a tag value wins over the field.
        if (getWaitListener() != null && mVLoadingMoveBoolButton != null) {
            mVLoadingMoveBoolButton.setCheckedCallBack(true);
            mVLoadingMoveBoolButton.setNotWait(false);
            mVLoadingMoveBoolButton.setOnWaitListener(getWaitListener());
            isDefaultInit = false;
            resetNotWaitChange(isChecked());
        } else if (mVLoadingMoveBoolButton != null) {
            mVLoadingMoveBoolButton.setCheckedCallBack(false);
            mVLoadingMoveBoolButton.setNotWait(true);
            mVLoadingMoveBoolButton.setOnWaitListener(null);
            isDefaultInit = false;
        }

        mVLoadingMoveBoolButton.setCallbackType(1);

        VLogUtils.d(TAG, getTitle() + ":" + "initSwitchButtonRom14" + " isChecked()=" + isChecked() + ",mVLoadingMoveBoolButton.isChecked()=" + mVLoadingMoveBoolButton.isChecked());
        // Moves the widget to the stored value only when they differ, and before the new listener
        // exists, so the sync triggers no callback here.
        if (isChecked() != mVLoadingMoveBoolButton.isChecked()) {
            mVLoadingMoveBoolButton.setCheckedDirectly(isChecked());
        }
        mVMoveBoolButton.setColorFromSystem();

        // Installed last, so only changes made after binding reach the logic below.
        mVMoveBoolButton.setComptCheckedChangedListener(new VLoadingMoveBoolButton.ComptCheckedChangedListener() {
            @Override
            public void onCheckedChanged(View v, boolean isChecked) {
                VLogUtils.d(TAG, "onCheckedChanged" + " isChecked=" + isChecked + ",isChecked()=" + isChecked());
                // The button already matches mChecked, for example after onClick set mChecked
                // before moving the button. Listeners are informed outside item-click mode (onClick
                // already asked them), the tree click is informed, and nothing is stored again.
                if (isChecked == isChecked()) {
                    VLogUtils.d(TAG, "onCheckedChanged" + " don't need update");
                    if (!mIsItemClick) {
                        callChangeListener(isChecked);
                    }
                    callPreferenceTreeClick();
                } else {
                    // Outside item-click mode, performSwitchCheck asks listeners, stores or
                    // reverts, and performs the click. In item-click mode an accepted value is
                    // stored. A rejected one returns before the wait state is reset.
                    if (!mIsItemClick) {
                        performSwitchCheck(isChecked);
                    } else if (callChangeListener(isChecked)) {
                        setChecked(isChecked);
                    } else {
                        setChecked(!isChecked);
                        return;
                    }
                    // Recomputed because the ON_TO_OFF and OFF_TO_ON modes depend on which value
                    // the switch now holds.
                    resetNotWaitChange(isChecked);
                }
            }
        });
    }

    @Override
    protected void onClick() {
        super.onClick();
        // Outside item-click mode the switch's own listener handles toggles, so a row click
        // changes nothing here.
        if (!mIsItemClick) {
            return;
        }
        // Change listeners are asked once. The value is stored before the button moves, so if the
        // button reports the change back, its listener sees a value equal to mChecked and does not
        // store it again.
        final boolean newValue = !isChecked();
        final boolean accepted = callChangeListener(newValue);
        if (accepted && mVLoadingMoveBoolButton != null) {
            setChecked(newValue);
            mVLoadingMoveBoolButton.setCheckedCallBack(true);
            mVLoadingMoveBoolButton.setChecked(newValue);
        } else if (accepted) {
            setChecked(newValue);
        }
        // When a platform Switch exists in the alternate item view, it is set from the same accept
        // or reject decision.
        if (mGoogleItemView != null) {
            View view = mGoogleItemView.findViewById(android.R.id.switch_widget);
            if (view instanceof Switch) {
                VLogUtils.d(TAG, "mGoogleItemView view sync");
                // 被拒绝时保持切换前的状态
                ((Switch) view).setChecked(accepted ? newValue : !newValue);
            }
        }
    }

    /**
     * Sets the checked state and saves it to the {@link SharedPreferences}.
     *
     * @param checked The checked state.
     */
    public void setChecked(boolean checked) {
        VLogUtils.d(TAG, "setChecked" + " checked=" + checked + ",mChecked=" + mChecked);
        // Always persist/notify the first time; don't assume the field's default of false.
        final boolean changed = mChecked != checked;
        if (changed || !mCheckedSet) {
            mChecked = checked;
            mCheckedSet = true;

            // Persisted before any notification, so dependents and rebinding read the new stored
            // value.
            persistBoolean(checked);
            // Notifies directly when the value changed outside item-click mode without animation
            // support, or changed with no button bound. The second branch animates a bound button
            // instead. In item-click mode with a bound button neither runs, because onClick moves
            // the button. A first call that stores the same value only persists it.
            if ((changed && !mIsItemClick) && !SwitchUtils.isAnimSupported(mContext) || (changed && mVLoadingMoveBoolButton == null)) { // A.不是点击到开关
                VLogUtils.d(TAG, "setChecked" + " notifyChanged");
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            } else if ((changed && !mIsItemClick) && SwitchUtils.isAnimSupported(mContext) && mVLoadingMoveBoolButton != null) {
                VLogUtils.d(TAG, "setChecked" + " VLoadingMoveBoolButton Anim");
                mVLoadingMoveBoolButton.setChecked(checked);
            }
        }
    }

    /**
     * @param checked
     * @param animate 动画切换开关
     */
    public void setChecked(boolean checked, boolean animate) {
        VLogUtils.d(TAG, "setChecked" + " checked=" + checked + ",mChecked=" + mChecked);
        // Always persist/notify the first time; don't assume the field's default of false.
        final boolean changed = mChecked != checked;
        if (changed || !mCheckedSet) {
            mChecked = checked;
            mCheckedSet = true;

            persistBoolean(checked);
            // With animate false, notifies only on a change outside item-click mode without
            // animation support. With animate true, a bound button is animated and an unbound one
            // notifies. Any other case stores and persists without notifying.
            if ((changed && !mIsItemClick) && !SwitchUtils.isAnimSupported(mContext) && !animate) {
                VLogUtils.d(TAG, "setChecked" + " notifyChanged");
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            } else {
                if (animate) {
                    if (mVLoadingMoveBoolButton != null) {
                        VLogUtils.d(TAG, "setChecked" + " Anim");
                        mVLoadingMoveBoolButton.setChecked(checked);
                    } else {
                        VLogUtils.d(TAG, "setChecked" + " Anim notify");
                        notifyDependencyChange(shouldDisableDependents());
                        notifyChanged();
                    }
                }
            }
        }
    }

    /**
     * Does nothing when there is no manager or no tree-click listener.
     */
    private void callPreferenceTreeClick() {
        final PreferenceManager preferenceManager = getPreferenceManager();
        if (preferenceManager != null) {
            final PreferenceManager.OnPreferenceTreeClickListener listener =
                    preferenceManager.getOnPreferenceTreeClickListener();
            if (listener != null) {
                listener.onPreferenceTreeClick(this);
            }
        }
    }

    /**
     * Returns the checked state.
     *
     * @return The checked state.
     */
    public boolean isChecked() {
        return mChecked;
    }


    /**
     * Sets whether dependents are disabled when this preference is on ({@code true})
     * or when it is off ({@code false}).
     *
     * @param disableDependentsState The state that disables dependents.
     * @see #getDisableDependentsState()
     */
    public void setDisableDependentsState(boolean disableDependentsState) {
        // Only stores the flag; dependents see the effect at the next notifyDependencyChange.
        mDisableDependentsState = disableDependentsState;
    }

    /**
     * Returns the state that disables dependents.
     *
     * @return The state that disables dependents.
     * @see #setDisableDependentsState(boolean)
     */
    public boolean getDisableDependentsState() {
        return mDisableDependentsState;
    }

    /**
     * Sets the summary to be shown when the checkbox is on.
     *
     * @param summary The summary to be shown when the checkbox is on.
     * @see #setSummaryOff
     */
    public void setSummaryOn(@Nullable CharSequence summary) {
        mSummaryOn = summary;
        // Refreshes only when the replaced summary is the one currently shown.
        if (isChecked()) {
            notifyChanged();
        }
    }

    /**
     * Sets the summary to be shown when the checkbox is on.
     *
     * @param summaryResId The summary to be shown when the checkbox is on.
     * @see #setSummaryOn(CharSequence)
     */
    public void setSummaryOn(int summaryResId) {
        // The resource is resolved to text once, here.
        setSummaryOn(getContext().getString(summaryResId));
    }

    /**
     * Returns the summary which is shown when the checkbox is on.
     */
    @Nullable
    public CharSequence getSummaryOn() {
        return mSummaryOn;
    }

    /**
     * Sets the summary to be shown when the checkbox is off.
     *
     * @param summary The summary to be shown when the checkbox is off.
     * @see #setSummaryOn
     */
    public void setSummaryOff(@Nullable CharSequence summary) {
        mSummaryOff = summary;
        // Refreshes only when the off summary is the one currently shown.
        if (!isChecked()) {
            notifyChanged();
        }
    }

    /**
     * Sets the summary to be shown when the checkbox is off.
     *
     * @param summaryResId The summary to be shown when the checkbox is off.
     * @see #setSummaryOff(CharSequence)
     */
    public void setSummaryOff(int summaryResId) {
        setSummaryOff(getContext().getString(summaryResId));
    }

    /**
     * Returns the summary which is shown when the checkbox is off.
     */
    @Nullable
    public CharSequence getSummaryOff() {
        return mSummaryOff;
    }

    @Override
    public boolean shouldDisableDependents() {
        // Example: with mDisableDependentsState false and mChecked false, shouldDisable is true,
        // so dependents are disabled while this is off. The superclass can still force disabling.
        final boolean shouldDisable = mDisableDependentsState ? mChecked : !mChecked;
        return shouldDisable || super.shouldDisableDependents();
    }

    @Nullable
    @Override
    protected Object onGetDefaultValue(@NonNull TypedArray a, int index) {
        // A missing attribute gives false.
        return a.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // A null default counts as false. A persisted value wins over the default, and because
        // this is the first store, setChecked persists it even when it equals false.
        setChecked(getPersistedBoolean(defaultValue == null ? false : (Boolean) defaultValue));
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(info);
        //A.不是整行点击时，移除整行的点击动作
        if(!mIsItemClick&&mAccessClickable){
            info.setClickable(false);
            info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
        }
    }

    @Override
    protected void onPrepareForRemoval() {
        super.onPrepareForRemoval();
        // Stops the button's animation before the preference leaves the hierarchy.
        if (mVLoadingMoveBoolButton != null) {
            mVLoadingMoveBoolButton.removeAnimation();
        }
    }

    @Override
    @Nullable
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent value is reloaded from storage, so only the superclass state is kept.
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.mChecked = isChecked();
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(@Nullable Parcelable state) {
        // An exact class match is required, so any other state, even a subclass of SavedState,
        // goes to the superclass unchanged.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Restores through setChecked, which persists and notifies by the usual rules.
        setChecked(myState.mChecked);
    }

    /**
     * B.根据wait类型重新设置开关的等待状态
     *
     * @param isChecked
     */
    public void resetNotWaitChange(boolean isChecked) {
        // First reapplies the listener-based base setup, then narrows it by wait type. Example:
        // ON_TO_OFF with isChecked true sets notWait false, so waiting applies while the switch is
        // on; with false it sets notWait true. OFF_TO_ON is the reverse, and the default case
        // turns waiting off even with a listener.
        if (getWaitListener() != null && mVLoadingMoveBoolButton != null) {
            mVLoadingMoveBoolButton.setCheckedCallBack(true);
            mVLoadingMoveBoolButton.setNotWait(false);
            mVLoadingMoveBoolButton.setOnWaitListener(getWaitListener());
        } else if (mVLoadingMoveBoolButton != null) {
            mVLoadingMoveBoolButton.setCheckedCallBack(false);
            mVLoadingMoveBoolButton.setNotWait(true);
            mVLoadingMoveBoolButton.setOnWaitListener(null);
        }

        VLogUtils.d(TAG, "resetNotWaitChange" + " isChecked=" + isChecked + ",mWaitType=" + getWaitType() + ",mVLoadingMoveBoolButton=" + mVLoadingMoveBoolButton);
        switch (getWaitType()) {
            case ON_TO_OFF:
                // 开到关时wait
                if (mVLoadingMoveBoolButton != null) {
                    mVLoadingMoveBoolButton.setNotWait(!isChecked);
                }
                break;
            case OFF_TO_ON:
                // 关到开时wait
                if (mVLoadingMoveBoolButton != null) {
                    mVLoadingMoveBoolButton.setNotWait(isChecked);
                }
                break;
            case BOTH_WAIT:
                // 两个方向都wait
                if (mVLoadingMoveBoolButton != null) {
                    mVLoadingMoveBoolButton.setNotWait(false);
                }
                break;
            default:
                if (mVLoadingMoveBoolButton != null) {
                    mVLoadingMoveBoolButton.setNotWait(true);
                }
                break;
        }
    }

    @Override
    public void setBadgeVisibility(boolean mShowBadge) {
        // Refreshes only when visibility actually changes.
        if (this.mShowBadge != mShowBadge) {
            this.mShowBadge = mShowBadge;
            notifyChanged();
        }
    }

    static class SavedState extends BaseSavedState {
        boolean mChecked;

        SavedState(Parcel source) {
            super(source);
            // Must read in the same order as writeToParcel writes: superclass data, then one int,
            // where 1 means checked and any other value unchecked.
            mChecked = source.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mChecked ? 1 : 0);
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Needed to rebuild the state when the system unmarshals the parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }


    /**
     * A.获取等待监听，优先使用占位View保存的监听
     */
    @Override
    public Object getWaitListener() {
        // 以资源id和key的hash组合作为tag的key
        Object wait = getKey() == null ? null : VViewUtils.getTag(singleView, R.id.torviria_switch_waitlistener_rom14 & getKey().hashCode());
        if (wait instanceof VMoveBoolButton.OnWaitListener) {
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d(TAG, "getWaitListener waitListener=" + wait);
            }
            return (VMoveBoolButton.OnWaitListener) wait;
        }
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "getWaitListener mOnWaitListener=" + mOnWaitListener);
        }
        return mOnWaitListener;
    }

    /**
     * A.获取wait类型，优先使用占位View保存的类型
     */
    public int getWaitType() {
        // 以资源id和key的hash组合作为tag的key
        Object waitType = getKey() == null ? null : VViewUtils.getTag(singleView, R.id.torviria_switch_waittype_rom14 & getKey().hashCode());
        // A stored Integer refreshes the cached field; otherwise the cached value, initially -1,
        // is returned.
        if (waitType instanceof Integer) {
            mWaitType = (int) waitType;
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d(TAG, getTitle() + " getWaitType mWaitType=" + mWaitType);
            }
        }
        return mWaitType;
    }

    /**
     * B.结束等待，刷新控件成功时调用该方法！
     *
     * @param isChecked
     */
    public void stopWaiting(boolean isChecked, int callbackType) {
        VLogUtils.d(TAG, "stopWaiting" + " isChecked=" + isChecked + ",waitType=" + callbackType);
        // Ends any loading, moves the button to the result, then stores callbackType as the new
        // wait type. BOTH_WAIT keeps waiting on, and every other type turns it off.
        if (mVLoadingMoveBoolButton != null && mVLoadingMoveBoolButton.isLoading()) {
            VLogUtils.d(TAG, "stopWaiting" + " endLoading");
            mVLoadingMoveBoolButton.endLoading();
        }
        if (mVLoadingMoveBoolButton != null) {
            mVLoadingMoveBoolButton.setChecked(isChecked);
        }
        if (callbackType == BOTH_WAIT) {
            setNotWait(false, callbackType);
        } else {
            setNotWait(true, callbackType);
        }
    }

    /**
     * B.结束等待，刷新控件成功时调用该方法！
     *
     * @param isChecked true表示开，false表示关
     */
    public void stopWaiting(boolean isChecked) {
        // Same steps as the two-argument form, but it reuses the currently stored wait type.
        VLogUtils.d(TAG, "stopWaiting" + " isChecked=" + isChecked + ",mWaitType=" + getWaitType());
        if (mVLoadingMoveBoolButton != null && mVLoadingMoveBoolButton.isLoading()) {
            VLogUtils.d(TAG, "stopWaiting" + " endLoading");
            mVLoadingMoveBoolButton.endLoading();
        }
        if (mVLoadingMoveBoolButton != null) {
            mVLoadingMoveBoolButton.setChecked(isChecked);
        }
        if (getWaitType() == BOTH_WAIT) {
            setNotWait(false, getWaitType());
        } else {
            setNotWait(true, getWaitType());
        }
    }

    /**
     * 用于本类和子类进行更新，只加载summary更新时
     *
     * @param holder
     */
    protected void syncSummaryView(@NonNull PreferenceViewHolder holder) {
        // Looks up the standard summary view in the holder and delegates to the View overload.
        syncSummaryView(holder.findViewById(android.R.id.summary));
    }

    /**
     * 只更新summary时使用
     *
     * @param view
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected void syncSummaryView(View view) {
        if (!(view instanceof TextView)) {
            return;
        }

        final TextView summaryView = (TextView) view;
        // Priority: the summary for the current state, then the general summary. Example: checked
        // with an empty on-summary and a general summary of "X" shows "X". With all three empty,
        // the view is hidden.
        boolean useDefaultSummary = true;
        if (mChecked && !TextUtils.isEmpty(mSummaryOn)) {
            summaryView.setText(mSummaryOn);
            useDefaultSummary = false;
        } else if (!mChecked && !TextUtils.isEmpty(mSummaryOff)) {
            summaryView.setText(mSummaryOff);
            useDefaultSummary = false;
        }

        if (useDefaultSummary) {
            final CharSequence summary = getSummary();
            if (!TextUtils.isEmpty(summary)) {
                summaryView.setText(summary);
                useDefaultSummary = false;
            }
        }

        int newVisibility = View.GONE;
        if (!useDefaultSummary) {
            // Someone has written to it
            newVisibility = View.VISIBLE;
        }
        // Visibility is set only when it changes.
        if (newVisibility != summaryView.getVisibility()) {
            summaryView.setVisibility(newVisibility);
        }
    }

    /**
     * B.开关被点击时处理状态切换
     */
    public void performSwitchCheck(boolean isChecked) {
        // Uses the switch field without a null test, so a switch must be bound first. On rejection
        // the button is put back directly and mChecked is left alone. In both cases a click is
        // then performed with the button.
        if (callChangeListener(isChecked)) {
            setChecked(isChecked);
        } else {
            mVLoadingMoveBoolButton.setCheckedDirectly(!isChecked);
        }
        performClick(mVLoadingMoveBoolButton);
    }
}
