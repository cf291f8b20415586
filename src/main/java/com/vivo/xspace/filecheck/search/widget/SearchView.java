/*
 * Builds a search title bar on BbkSearchTitleView by configuring the edit box, clear button and
 * right button that the base view supplies. init sets the box's direction, single-line mode, IME
 * action and click handling, and it sizes the clear button and starts it hidden. A text watcher
 * caps the content at MAX_TEXT_LEN characters and keeps the cursor in range. One click listener
 * serves all three views: the right button clears the box and hides the keyboard, and the box or
 * the clear button brings the keyboard up.
 */
package com.vivo.xspace.filecheck.search.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.common.BbkSearchTitleView;
import com.vivo.xspace.R;

import app.compat.util.AccessibilityUtils;

public class SearchView extends BbkSearchTitleView {
    /**
     * Cap on the characters kept in the edit box, enforced in mTextWatcher.
     */
    private static final int MAX_TEXT_LEN = 200;
    private static final String TAG = "SearchView";

    // 搜索输入框文本输入回调接口
    public interface SearchViewListener {
    }

    // 搜索输入框取消按钮回调接口
    public interface OnCancelListener {
    }

    private Button mClearButton;  // 清空文本的按钮
    private Button mButton; // 取消按钮
    private EditText mEditText; // 输入框
    private Context mContext; // 上下文
    private OnCancelListener mListener; // 搜索界面取消按钮事件回调
    private boolean mCodeClear = false; // 自动清理标示
    private SearchViewListener mSearchViewListener; // 搜索编辑框内容改变事件监听器

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * The box is made focusable before requestFocus, which does nothing on a view that cannot take
     * focus; showing the keyboard is skipped if the service is missing.
     */
    public void showInput() {
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        InputMethodManager manager = (InputMethodManager)mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(mEditText, 0);
        }
    }

    public void showSearch() {
        showInput();
    }

    public void hidenSearch() {
        clearEditText();
        hidenSearchDirectly();
    }

    /*
     * 直接隐藏输入法
     */
    public void hidenSearchDirectly() {
        hidenInput();
    }

    /**
     * 清空搜索框文本内容
     */
    private void clearEditText() {
        mCodeClear = true;
        mEditText.setText("");
        mCodeClear = false;
    }

    /**
     * 隐藏输入法
     */
    private void hidenInput() {
        InputMethodManager manager = (InputMethodManager)mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // 限制输入的字符数
            Editable editable = mEditText.getText();
            // For example, if a paste leaves 205 characters with the cursor at 205, the text is
            // cut to the first 200 and the cursor is moved to 200; setText fires this watcher
            // again, but the second pass sees at most 200 characters and stops.
            String str = editable.toString().trim();
            if (str.length() > MAX_TEXT_LEN) {
                // The cursor end is read before setText replaces the text, then clamped to the new
                // length so setSelection stays in range.
                int selEndIndex = Selection.getSelectionEnd(editable);
                str = editable.toString().substring(0, MAX_TEXT_LEN);
                mEditText.setText(str);
                editable = mEditText.getText();

                // 新字符串的长度
                int newLen = editable.length();
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                // 设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String searchText = s.toString();
        }
    };

    // 文本编辑框、按钮点击事件
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The right button clears the text and hides the keyboard; a tap on the box brings the
            // keyboard back.
            if (mButton.equals(v)) {
                hidenSearch();
                if (mListener != null) {
                }
            } else if (mEditText.equals(v)) {
                showSearch();
            } else if (mClearButton.equals(v)) {
                // Refocuses and shows the keyboard before emptying the text, so the user can type
                // again at once.
                showInput();
                mEditText.setText("");
                if (mListener != null) {
                }
            }
        }
    };

    private void init(Context context) {
        mContext = context;
        mEditText = getSearchEditTextView();
        // A query with any strong right-to-left character is laid out right-to-left, and the text
        // aligns to the view's start edge.
        mEditText.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        mEditText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        mEditText.setSingleLine();
        mEditText.setBackground(null);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.addTextChangedListener(mTextWatcher);
        mEditText.setHintTextColor(this.getResources().getColor(R.color.vtools_search_edit_text_hint_color));
        mEditText.setOnClickListener(mOnClickListener);
        // With saving off, the typed query is not restored when the view's state is restored.
        mEditText.setSaveEnabled(false);
        mEditText.setEllipsize(TextUtils.TruncateAt.END);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Each setImeOptions call replaces the one before, so the action key ends up as
        // IME_ACTION_DONE.
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 点击键盘回车键或勾
                if (actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    hidenInput();
                }
                // Returning false leaves the action to the default TextView handling after the
                // keyboard is hidden.
                return false;
            }
        });
        // The clear button is made square from the png_32 dimension and stays hidden until shown
        // elsewhere.
        int deleteWidth = getResources().getDimensionPixelSize(R.dimen.png_32);
        mClearButton = getSearchDeleteButton();
        mClearButton.setWidth(deleteWidth);
        mClearButton.setHeight(deleteWidth);
        mClearButton.setOnClickListener(mOnClickListener);
        mClearButton.setVisibility(GONE);
        AccessibilityUtils.setDescription(mClearButton, context.getString(R.string.xspace_desc_clear));
        mButton = getSearchRightButton();
        mButton.setOnClickListener(mOnClickListener);
        mButton.setTextColor(this.getResources().getColor(R.color.v11_text_blue_color, null));
    }

    public void setOnCancleListener(OnCancelListener listener) {
    }

    public void setSearchViewListenerListener(SearchViewListener listener) {
    }

    private void measureButton(View button) {
        ViewGroup.LayoutParams layoutParams = mButton.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        button.setPadding(0, 0, 0, 0);
        button.setLayoutParams(layoutParams);
    }

    private int getButtonWidth(View button) {
        measureButton(button);
        return mButton.getMeasuredWidth();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
