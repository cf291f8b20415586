/*
 * Shows a bottom-anchored feedback dialog in which the user ticks issue types in a grid of
 * checkboxes and may type text of up to 300 characters. onCreate builds the views, styles the
 * window and then wires the listeners, in that order, because the listeners use views that
 * initViews creates. The text watcher and the adapter's check callback both call
 * updateCommitButton, so either kind of input can enable the commit button. Commit and cancel
 * first dismiss the dialog and then pass the click to the caller's listener, which can then read
 * getSelectedTypes and getInputText.
 */
package com.vivo.tipshelper.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.tipshelper.R;
import com.vivo.tipshelper.annotation.NonNull;
import com.vivo.tipshelper.util.common.ReflectUtil;
import com.vivo.tipshelper.util.common.SLog;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;

import helper.AccessibilityHelper;
import helper.DeviceSupportUtil;
import app.device.SystemInfoUtil;
import helper.ViewStyleUtil;

public class FeedbackDialog extends AlertDialog {
    private Context context;
    
    /**
     * Created on the first initListeners call and reused afterwards, so inputView never holds two
     * copies of it.
     */
    private TextWatcher textWatcher;
    
    private LinearLayout titleWrap;
    private TextView titleView;
    private DrawableStartTextView onlineServiceView;
    
    private EditText inputView;
    private View contentInputView;
    private TextView countIndicator;
    private View deleteIcon;
    private View inputLine;
    private Button commitButton;
    private Button cancelButton;
    private RecyclerView issueList;
    
    /**
     * All four caller listeners may stay null; each dispatch method checks for null before
     * calling.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private android.view.View.OnClickListener serviceClickListener;
    private android.view.View.OnClickListener commitClickListener;
    private android.view.View.OnClickListener cancelClickListener;
    
    private FeedbackAdapter adapter;
    /**
     * Both the GridLayoutManager and the item decoration read this value, and it is read once when
     * initViews builds the grid.
     */
    private int columnCount = 3;
    
    public FeedbackDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }
    
    /**
     * Must run after initViews, since every view it touches is assigned there.
     */
    private void initListeners() {
        // Removing the earlier registration before adding it again keeps a single watcher on
        // inputView.
        if (textWatcher != null) {
            inputView.removeTextChangedListener(textWatcher);
        } else {
            textWatcher = new TextWatcher() {
                // Trimmed length from the previous change, so the colour and delete-icon updates
                // run only when the length crosses a boundary, not on every keystroke.
                private int lastLength = 0;
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
                }
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Editable editable = inputView.getText();
                    // Whitespace-only input counts as length 0 here, so the hint comes back and
                    // the delete icon hides even though the raw text is not empty.
                    String content = editable != null ? editable.toString().trim() : "";
                    int length = content.length();
                    // The hint is cleared while the text has content and restored when the trimmed
                    // text becomes empty.
                    if (length <= 0) {
                        String hint = context.getResources().getString(R.string.tips_sdk_feedback_input_hint);
                        inputView.setHint(hint);
                    } else {
                        inputView.setHint("");
                    }
                    // 超出改变颜色
                    if (length > 300 && lastLength <= 300) {
                        countIndicator.setTextColor(Color.parseColor("#E02020"));
                        inputLine.setBackgroundColor(Color.parseColor("#1AE02020"));
                        inputView.setContentDescription(context.getString(R.string.tips_sdk_accessible_max_count));
                    } else if (length <= 300 && lastLength > 300) {
                        countIndicator.setTextColor(Color.parseColor("#B2B2B2"));
                        inputLine.setBackgroundColor(Color.parseColor("#EAEAEA"));
                        // Going back under the limit replaces the over-limit accessibility message
                        // with the current text.
                        inputView.setContentDescription(s);
                    }
                    // 删除按钮的显示
                    if (length > 0 && lastLength == 0) {
                        deleteIcon.setVisibility(View.VISIBLE);
                    }
                    if (length == 0 && lastLength > 0) {
                        deleteIcon.setVisibility(View.GONE);
                    }
                    lastLength = length;
                    
                    // 提交按钮
                    updateCommitButton(adapter.hasCheckedItem());
                }
                
                @Override
                public void afterTextChanged(Editable s) {
                    // Uses the raw, untrimmed length, for example "ab " shows 3/300.
                    int currentCount = s == null ? 0 : s.length();
                    countIndicator.setText(MessageFormat.format("{0}/{1}", Integer.valueOf(currentCount), Integer.valueOf(300)));
                    if (s != null) {
                        String stringCount = context.getResources().getQuantityString(R.plurals.tips_sdk_accessible_count, s.length(), s.length(), 300);
                        countIndicator.setContentDescription(stringCount);
                    }
                }
            };
        }
        inputView.addTextChangedListener(textWatcher);
        // Buttons, the service entry, the delete icon and dismissal all go through private
        // handlers that forward to the caller's listeners.
        commitButton.setOnClickListener(view -> onCommitClick(view));
        cancelButton.setOnClickListener(view -> {
            onCancelClick(view);
        });
        onlineServiceView.setOnClickListener(view -> onServiceClick(view));
        deleteIcon.setOnClickListener(view -> onDeleteClick(view));
        setOnDismissListener(dialogInterface -> dispatchDismiss(dialogInterface));
    }
    
    /**
     * Inflates the layout, looks up and sets up each view, builds the issue grid and installs the
     * content view.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View content = inflater.inflate(R.layout.content_feedback_dialog, null);
        titleWrap = content.findViewById(R.id.title_wrap);
        // title
        titleView = (TextView) content.findViewById(R.id.title);
        onlineServiceView = (DrawableStartTextView) content.findViewById(R.id.online_customer_service);
        AccessibilityHelper.getInstance().setAccessibilityText(onlineServiceView, context.getString(R.string.tips_sdk_accessible_click_online_service), true);
        // The online service entry is hidden when DeviceSupportUtil reports the device as
        // unsupported.
        if (!DeviceSupportUtil.isSupported(getContext())) {
            onlineServiceView.setVisibility(View.GONE);
        }
        // input
        inputView = (EditText) content.findViewById(R.id.input);
        // setTextCursorDrawable exists only from API 29, and any failure is only logged so that
        // building the dialog continues.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                inputView.setTextCursorDrawable(R.drawable.ic_feedback_cursor);
            }
        } catch (Exception e) {
            SLog.e("FeedbackDialog", "e = " + e);
        }
        contentInputView = content.findViewById(R.id.content_input);
        countIndicator = (TextView) content.findViewById(R.id.count_indicator);
        // Sets the counter text and its spoken description to match empty input before the watcher
        // first runs.
        countIndicator.setText(MessageFormat.format("{0}/{1}", Integer.valueOf(0), Integer.valueOf(300)));
        String stringCount = context.getResources().getQuantityString(R.plurals.tips_sdk_accessible_count, 0, 0, 300);
        countIndicator.setContentDescription(stringCount);
        deleteIcon = content.findViewById(R.id.delete_icon);
        ReflectUtil.setViewNightMode(deleteIcon, 0);
        AccessibilityHelper.getInstance().setAccessibilityDescription(deleteIcon, deleteIcon.getContext().getResources().getString(R.string.tips_sdk_accessible_button));
        inputLine = content.findViewById(R.id.feedback_input_line);
        ReflectUtil.setViewNightMode(inputLine, 0);
        // commit
        commitButton = (Button) content.findViewById(R.id.commit);
        // Starts disabled because no type is checked and there is no text yet.
        commitButton.setEnabled(false);
        // cancel
        cancelButton = (Button) content.findViewById(R.id.cancel);
        // 问题列表
        issueList = (RecyclerView) content.findViewById(R.id.issue_list);
        adapter = new FeedbackAdapter(getContext());
        // Each checkbox change re-evaluates the commit button with the adapter's current
        // any-checked state.
        adapter.setCallback(state -> updateCommitButton(state));
        issueList.setAdapter(adapter);
        issueList.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        issueList.addItemDecoration(new RecyclerView.ItemDecoration() {
            
            // Read once when the decoration is created and used as the gap between cells.
            final int itemMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.tips_sdk_feedback_item_margin);
    
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Cell position gives column = position % columnCount and row = position /
                // columnCount.
                int offset = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount();
                int left = offset % columnCount;
                int top = offset / columnCount;
                
                // Each column except the last gets a gap on its trailing side, on the left in RTL
                // and on the right otherwise.
                if (left != columnCount - 1) {
                    if (SystemInfoUtil.isRtl()) {
                        outRect.left = itemMargin;
                    } else {
                        outRect.right = itemMargin;
                    }
                }
                // With 4 items and 3 columns, 4 / 3 = 1, so row 0 gets a bottom gap and position 3
                // in row 1 does not.
                if (top < count / columnCount) {
                    outRect.bottom = itemMargin;
                }
                
            }
        });
        
        // Set on the dialog directly, so the AlertDialog title and buttons are not used.
        setContentView(content);
    }
    
    private void dispatchDismiss(DialogInterface dialogInterface) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialogInterface);
        }
    }
    
    /**
     * Dismisses before notifying; dismiss only clears focus, so the caller can still read the
     * input text and selected types.
     */
    private void onCommitClick(View view) {
        dismiss();
        if (commitClickListener != null) {
            commitClickListener.onClick(view);
        }
    }
    
    /**
     * With a type checked, the button is enabled for 0 to 300 characters, so empty text is enough.
     * With no type checked, it needs 1 to 300 characters. 301 characters disable it in both cases.
     */
    private void updateCommitButton(Boolean hasTypeChecked) {
        Editable text = inputView.getText();
        // The Boolean parameter is unboxed here.
        if (hasTypeChecked) {
            commitButton.setEnabled(text == null || (text.length() >= 0 && text.length() <= 300));
        } else {
            commitButton.setEnabled(text != null && (text.length() > 0 && text.length() <= 300));
        }
    }
    
    
    private void onCancelClick(View view) {
        dismiss();
        if (cancelClickListener != null) {
            cancelClickListener.onClick(view);
        }
    }
    
    private void onServiceClick(View view) {
        if (serviceClickListener != null) {
            serviceClickListener.onClick(view);
        }
    }
    
    /**
     * Clearing the text fires the watcher, which hides this icon, restores the hint and re-checks
     * the commit button.
     */
    private void onDeleteClick(View view) {
        inputView.setText("");
    }
    
    /**
     * Adds the fifth issue type only while the list holds exactly four, so repeated calls have no
     * further effect.
     */
    public void showExtraIssueType() {
        adapter.addExtraItem();
    }
    
    /**
     * Removes the fifth type only while it is present, and its checked state is lost with it.
     */
    public void hideExtraIssueType() {
        adapter.removeExtraItem();
    }
    
    
    /**
     * Returns the commit values of the checked items, not their labels, in list order.
     */
    public ArrayList<String> getSelectedTypes() {
        return adapter.getCheckedTypes();
    }
    
    /**
     * Returns the raw text, including leading and trailing whitespace.
     */
    public String getInputText() {
        return inputView.getText() != null ? inputView.getText().toString() : "";
    }
    
    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
    
    public void setCancelClickListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }
    
    public void setCommitClickListener(View.OnClickListener commitClickListener) {
        this.commitClickListener = commitClickListener;
    }
    
    public void setServiceClickListener(View.OnClickListener serviceClickListener) {
        this.serviceClickListener = serviceClickListener;
    }
    
    /**
     * Clears the input focus after the window is dismissed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (null != inputView) {
            inputView.clearFocus();
        }
    }
    
    /**
     * The no-title feature is requested before super.onCreate and before initViews calls
     * setContentView, since window features must be set before content is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initViews();
        applyWindowStyle();
        initListeners();
    }
    
    /**
     * Does nothing if the dialog has no window yet.
     */
    public void applyWindowStyle() {
        final Window window = getWindow();
        if (null == window) {
            return;
        }
        // Asks for the soft keyboard to be shown when the window gets focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Clearing both flags lets the window take focus and reach the input method, so the
        // EditText can get the keyboard.
        int flag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        window.clearFlags(flag);
        window.setGravity(Gravity.BOTTOM);
        // The window spans the full width at the bottom edge, with its height fitted to the
        // content.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.y = 0;
        int animation = TextUtils.equals(SystemInfoUtil.getProductModel(), "PD2236") ? R.style.sharedailog_anim_style_2236
                : R.style.sharedailog_anim_style;
        // The animation style is chosen by comparing the product model with a fixed model string.
        window.setWindowAnimations(animation);
        window.setBackgroundDrawableResource(R.drawable.dialog_bg);
        window.setAttributes(params);
        // Called last, after the window attributes are applied.
        ReflectUtil.disableWindowSlide(this);
    }
    
    /**
     * Holds the four fixed issue types and an optional fifth, keeps each item's checked flag, and
     * reports every change to the dialog through Callback.
     */
    private static final class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<FeedbackItem> items = new ArrayList<>();
        private Callback<Boolean> callback;
        /**
         * Held weakly, so constructing the adapter or adding the extra item does nothing once the
         * context has been collected.
         */
        private WeakReference<Context> contextRef;
        
        private FeedbackAdapter(Context context) {
            contextRef = new WeakReference<>(context);
            Context ctx = contextRef.get();
            if (ctx == null) {
                return;
            }
            // Each item keeps a display label, a numeric id and the value that getCheckedTypes
            // returns.
            items.add(new FeedbackItem(ctx.getString(R.string.tips_sdk_feedback_type_1), 1001, ctx.getString(R.string.tips_sdk_feedback_type_1_commit)));
            items.add(new FeedbackItem(ctx.getString(R.string.tips_sdk_feedback_type_2), 1002, ctx.getString(R.string.tips_sdk_feedback_type_2_commit)));
            items.add(new FeedbackItem(ctx.getString(R.string.tips_sdk_feedback_type_3), 1003, ctx.getString(R.string.tips_sdk_feedback_type_3_commit)));
            items.add(new FeedbackItem(ctx.getString(R.string.tips_sdk_feedback_type_4), 1004, ctx.getString(R.string.tips_sdk_feedback_type_4_commit)));
        }
        
        public void removeExtraItem() {
            if (items.size() == 5) {
                items.remove(4);
                notifyDataSetChanged();
            }
        }
        
        public void addExtraItem() {
            Context ctx = contextRef.get();
            if (ctx == null) {
                return;
            }
            if (items.size() == 4) {
                items.add(new FeedbackItem(ctx.getString(R.string.tips_sdk_feedback_type_5), 1005, ctx.getString(R.string.tips_sdk_feedback_type_5_commit)));
                notifyDataSetChanged();
            }
        }
        
        @Override
        public int getItemCount() {
            return items.size();
        }
        
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FeedbackItem item = items.get(position);
            if (holder instanceof ItemViewHolder && item != null) {
                String label = item.label;
                ItemViewHolder itemViewHolder = ((ItemViewHolder) holder);
                itemViewHolder.checkBox.setText(label);
                // The old listener is removed before setChecked, so that restoring a recycled
                // view's state does not run a listener bound to a different item.
                itemViewHolder.checkBox.setOnCheckedChangeListener(null);
                itemViewHolder.checkBox.setChecked(item.checked);
                itemViewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onItemChecked(item, itemViewHolder, buttonView, isChecked));
                ViewStyleUtil.applyStyle(itemViewHolder.checkBox.getContext(), itemViewHolder.checkBox, 7);
                if (itemViewHolder.checkBox != null) {
                    itemViewHolder.checkBox.setContentDescription(label);
                    // Picks the same resource as onItemChecked for the same state: the checked
                    // string when the box is unchecked, and the uncheck string when it is checked.
                    int stringRes = !itemViewHolder.checkBox.isChecked() ? R.string.tips_sdk_accessible_checked : R.string.tips_sdk_accessible_uncheck;
                    AccessibilityHelper.getInstance().setAccessibilityText(itemViewHolder.checkBox, itemViewHolder.checkBox.getContext().getString(stringRes), true);
                }
            }
        }
        
        private void onItemChecked(FeedbackItem item, ItemViewHolder itemViewHolder, CompoundButton buttonView, boolean isChecked) {
            // Writes the new state into the item so that it survives rebinding and feeds
            // getCheckedTypes and hasCheckedItem.
            item.checked = isChecked;
            int stringRes = !item.checked ? R.string.tips_sdk_accessible_checked : R.string.tips_sdk_accessible_uncheck;
            AccessibilityHelper.getInstance().setAccessibilityText(itemViewHolder.checkBox, itemViewHolder.checkBox.getContext().getString(stringRes), true);
            notifyCallback();
        }
        
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_item, parent, false);
            return new ItemViewHolder(itemView);
        }
        
        public void setCallback(Callback<Boolean> callback) {
            this.callback = callback;
        }
        
        private void notifyCallback() {
            if (callback != null) {
                callback.callback(hasCheckedItem());
            }
        }
        
        /**
         * Builds a new list on each call, and returns an empty one when nothing is checked.
         */
        public ArrayList<String> getCheckedTypes() {
            ArrayList<String> types = new ArrayList<>();
            for (FeedbackItem item : items) {
                if (item.checked) {
                    String itemType = item.value;
                    types.add(itemType);
                }
            }
            return types;
        }
        
        /**
         * Stops at the first checked item, and returns false for an empty list.
         */
        public boolean hasCheckedItem() {
            for (FeedbackItem item : items) {
                if (item.checked) {
                    return true;
                }
            }
            return false;
        }
        
        private static final class ItemViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;
            
            ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                ReflectUtil.setViewNightMode(checkBox, 0);
            }
        }
        
        /**
         * The checked flag starts false and changes only through onItemChecked.
         */
        private static final class FeedbackItem {
            String label;
            int id;
            String value;
            boolean checked = false;
            
            FeedbackItem(String label, int id, String value) {
                this.label = label;
                this.id = id;
                this.value = value;
            }
        }
    }
    
    /**
     * Single-method callback; the adapter uses it to pass whether any issue type is checked.
     */
    public interface Callback<T> {
        void callback(T data);
    }
}
