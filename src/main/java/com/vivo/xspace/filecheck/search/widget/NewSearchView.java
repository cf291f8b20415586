/*
 * Adapts the base search view's callback set to two small listener interfaces used by the
 * file-check search screen. Typed text goes to a SearchTextListener, except while the box is being
 * cleared by code. The search button clears the box, hides the keyboard and then reports a cancel
 * to an OnCancelListener. Each constructor runs init after the base view is built, so the edit box
 * and callbacks exist before any event can arrive.
 */
package com.vivo.xspace.filecheck.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torviria.widget.search.VSearchView2;

public class NewSearchView extends VSearchView2 {

    private Context mContext; // 上下文对象
    private EditText mEditText; // 搜索输入框
    /**
     * True only between the two assignments in clearEditText, so any text-change callback raised
     * during that programmatic setText is not forwarded.
     */
    private boolean mCodeClear; // 清除搜索框时用到的标示符
    private OnCancelListener mListener; // 文件清理页面搜索Fragment使用的事件回调
    private SearchTextListener mSearchViewListener; // 搜索过滤器，用于过滤文件列表
    // 搜索控件事件回调
    private VSearchView2.SearchListener mSearchListener = new VSearchView2.SearchListener() {
        @Override
        public void onSearchTextChanged2(String s) {
            // Empty text is forwarded as well; SearchListFragment treats it as a request to clear
            // its results rather than filter.
            if (mSearchViewListener != null && !mCodeClear) {
                mSearchViewListener.onSearchTextChanged(s);
            }
        }

        @Override
        public void onSearchButtonClicked2() {
            // Clears and hides first, then reports onSearchCancel(true), so the receiver always sees an
            // emptied box.
            hidenSearch();
            // 判空以避免NPE
            if (mListener != null) {
                mListener.onSearchCancel(true);
            }
        }

        @Override
        public void onClearButtonClicked() {}

        @Override
        public void onSearchEditClicked2() {}

        @Override
        public boolean onSearchEditLongClicked() {
            return false;
        }
    };

    /**
     * 文件清理搜索界面搜索控件回调接口
     */
    public interface OnCancelListener {

        /**
         * 退出搜索UI
         */
        void onSearchCancel(boolean clearText);
    }

    /**
     * 文件清理搜索过滤器对外回调接口
     */
    public interface SearchTextListener {

        /**
         * 搜索词汇变更回调
         * @param text 新的搜索词汇
         */
        void onSearchTextChanged(String text);
    }

    public NewSearchView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public NewSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewSearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void showInput() {
        enterSearchStatus();
    }

    public void showSearch() {
        showInput();
    }

    /**
     * Clearing comes first, with mCodeClear set, so the box empties without waking the filter; the
     * keyboard is hidden afterwards.
     */
    public void hidenSearch() {
        clearEditText();
        hidenInput();
    }

    /**
     * Keeps the typed text and sends no callback; it only closes the keyboard.
     */
    public void hidenSearchDirectly() {
        hidenInput();
    }

    /**
     * 清空搜索框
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
        // If the system returns no input method service, nothing is hidden and no error is raised.
        InputMethodManager manager = (InputMethodManager)mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    private void init(Context context) {
        mContext = context;
        mEditText = getSearchEdit();
        // Removes any editor-action listener on the box the base view returned, so the keyboard
        // action key gets default TextView handling.
        mEditText.setOnEditorActionListener(null);
        // Registered after mEditText is assigned, because the button callback reaches mEditText
        // through hidenSearch.
        setSearchListener(mSearchListener);
    }

    /**
     * 设置取消按钮回调监听器
     */
    public void setOnCancleListener(OnCancelListener listener) {
        mListener = listener;
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops forwarding.
     */
    public void setSearchViewListenerListener(SearchTextListener listener) {
        mSearchViewListener = listener;
    }

}
