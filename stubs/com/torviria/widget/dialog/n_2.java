// Stand-in for the vendor dialog library's global style switch com.torviria.widget.dialog.n_2
// (obfuscated name; not on Maven Central).
package com.torviria.widget.dialog;

public class n_2 {
    private static boolean sFollowSystem;

    /** Sets the style flag that the app sets before building every dialog. */
    public static void q(boolean followSystem) {
        sFollowSystem = followSystem;
    }

    /** Clears the style flag again (the default style). */
    public static void r() {
        sFollowSystem = false;
    }

    public static boolean isFollowSystem() {
        return sFollowSystem;
    }
}
