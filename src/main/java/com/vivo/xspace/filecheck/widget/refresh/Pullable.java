/*
 * Implemented by a content view to decide whether a pull-down may begin at the touch-down point.
 */
package com.vivo.xspace.filecheck.widget.refresh;

public interface Pullable {

    boolean canPullDown(float firstX, float firstY);

}
