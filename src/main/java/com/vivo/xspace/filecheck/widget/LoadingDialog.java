/*
 * A ProgressDialog with a protected constructor, so only subclasses or same-package code create
 * it.
 */
package com.vivo.xspace.filecheck.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * @Description 进度框
 *
 */

public class LoadingDialog extends ProgressDialog {

    protected LoadingDialog(Context context) {
        super(context);
    }
}
