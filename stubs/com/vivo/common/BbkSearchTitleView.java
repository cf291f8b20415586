// Stand-in for the vendor framework's search title bar com.vivo.common.BbkSearchTitleView (part of the
// device framework, not on Maven Central): an edit text, a delete button and a right-hand button.
package com.vivo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class BbkSearchTitleView extends LinearLayout {
    private final EditText searchEditText;
    private final Button searchDeleteButton;
    private final Button searchRightButton;

    public BbkSearchTitleView(Context context) {
        this(context, null);
    }

    public BbkSearchTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        searchEditText = new EditText(context);
        searchEditText.setSingleLine(true);
        searchDeleteButton = new Button(context);
        searchDeleteButton.setText("Clear");
        searchRightButton = new Button(context);
        searchRightButton.setText(android.R.string.cancel);
        addView(searchEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(searchDeleteButton);
        addView(searchRightButton);
    }

    public EditText getSearchEditTextView() {
        return searchEditText;
    }

    public Button getSearchDeleteButton() {
        return searchDeleteButton;
    }

    public Button getSearchRightButton() {
        return searchRightButton;
    }
}
