/*
 * A checkable list row that inflates the grid layout for view types 1 and 2 and the list layout
 * for all others.
 */
package com.vivo.xspace.filecheck.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.vivo.common.animation.CheckableLinearLayout;
import com.vivo.xspace.R;

/**
 * FileList module
 *
 * @Description listview控件item
 */

public class FileListItemView extends CheckableLinearLayout {

    public FileListItemView(Context context, AttributeSet attrs,
            int viewType) {
        super(context, attrs);
        if(viewType == 2 || viewType == 1){
            inflate(context, R.layout.filecheck_strorage_list_item_grid, this);
        }else{
            loadLayoutXml(context);
        }
    }

    public FileListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadLayoutXml(context);
    }

    /**
     * Runs from the constructors, so an override runs before the subclass's own fields are
     * initialized.
     */
    protected void loadLayoutXml(Context context) {
        inflate(context, R.layout.filecheck_strorage_list_item, this);
    }
}
