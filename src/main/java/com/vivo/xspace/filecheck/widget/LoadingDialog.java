package com.vivo.xspace.filecheck.widget;

import android.app.ProgressDialog;

/**
 * @Description 进度框
 *
 */

public class LoadingDialog extends ProgressDialog {

    /**
     * Protected: only subclasses or this package can create one.
     */
    protected LoadingDialog() {
        super(null);
    }
}
