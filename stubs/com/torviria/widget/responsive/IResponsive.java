// Stand-in for the vendor widget library's callback com.torviria.widget.responsive.IResponsive (not on Maven Central).
package com.torviria.widget.responsive;

import android.app.Activity;
import android.content.res.Configuration;

/** A widget that lays itself out by the responsive state of its activity. */
public interface IResponsive {
    Activity getResponsiveSubject();

    void onBindResponsive(ResponsiveState responsiveState);

    void onResponsiveLayout(Configuration newConfig, ResponsiveState responsiveState, boolean forceUpdate);
}
