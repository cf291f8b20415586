// Stand-in for the vendor widget library's privacy-dialog listener
// com.torviria.widget.privacycompliance.b_2 (obfuscated name; not on Maven Central).
package com.torviria.widget.privacycompliance;

public interface b_2 {
    /** The hint text and the state of the dialog's switch, when the dialog has one. */
    void a(String hintMessage, boolean switchChecked);

    /** The user agreed (positive button). */
    void d();

    /** The dialog was cancelled (back key). */
    void f();

    /** The user disagreed (negative button). */
    void g();

    /** The dialog went away. */
    void onDismiss();
}
