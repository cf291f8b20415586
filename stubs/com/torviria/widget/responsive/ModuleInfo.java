// Stand-in for the vendor widget library's responsive state manager com.torviria.widget.responsive.ModuleInfo (not on Maven Central).
package com.torviria.widget.responsive;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/** Hands a bound widget its responsive state, and a new one on each configuration change. */
public class ModuleInfo {
    private IResponsive responsive;
    private ResponsiveState state;

    public void bindResponsive(IResponsive responsive) {
        this.responsive = responsive;
        state = ResponsiveStateProvider.getResponsiveState(subjectContext());
        responsive.onBindResponsive(state);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (responsive == null) {
            return;
        }
        ResponsiveState old = state;
        state = ResponsiveStateProvider.getResponsiveState(subjectContext());
        boolean changed = old == null || old.deviceType != state.deviceType
                || old.windowStatus != state.windowStatus || old.orientation != state.orientation;
        responsive.onResponsiveLayout(newConfig, state, changed);
    }

    private Context subjectContext() {
        Activity activity = responsive == null ? null : responsive.getResponsiveSubject();
        return activity;
    }
}
