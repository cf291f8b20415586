// Stand-in for a vendor widget-library builder known here only under the placeholder name
// com.torviria.widget.dialog.DialogBuilder (not on Maven Central). Its one caller,
// VPrivacyComplianceView, builds the consent check boxes with from(context).create() and uses the
// result as a CheckBox, so create() builds the library's check box.
package com.torviria.widget.dialog;

import android.content.Context;
import android.widget.CheckBox;

import com.torviria.widget.selection.VCheckBox;

public class DialogBuilder {
    private final Context mContext;

    private DialogBuilder(Context context) {
        mContext = context;
    }

    public static DialogBuilder from(Context context) {
        return new DialogBuilder(context);
    }

    public CheckBox create() {
        return new VCheckBox(mContext);
    }
}
