/*
 * Keeps an expanded flag and an id hint on behalf of a view, and saves and restores both through a
 * Bundle. When the flag changes through setExpanded, or is restored as true, it asks a
 * CoordinatorLayout parent to re-dispatch dependency changes for the view, so that views depending
 * on it can react.
 */
package app.expand;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class ExpandableHelper {
  private boolean expanded = false;
  @IdRes private int expandedComponentIdHint = 0;
  @NonNull private final View view;

  public ExpandableHelper(Expandable expandable) {
    // The Expandable must itself be a View; any other implementation makes this cast throw
    // ClassCastException.
    view = (View) expandable;
  }

  public void restoreState(@NonNull Bundle bundle) {
    expanded = bundle.getBoolean("expanded", false);
    expandedComponentIdHint = bundle.getInt("expandedComponentIdHint", 0);
    // Restoring false sends no notification, so dependents are only told when the restored state
    // is expanded.
    if (expanded) {
      notifyDependentViews();
    }
  }

  @NonNull
  public Bundle saveState() {
    Bundle bundle = new Bundle();
    bundle.putBoolean("expanded", expanded);
    bundle.putInt("expandedComponentIdHint", expandedComponentIdHint);
    return bundle;
  }

  /**
   * Returns true only when the state actually changed; setting the current value again neither
   * notifies nor returns true.
   */
  public boolean setExpanded(boolean expanded) {
    if (this.expanded != expanded) {
      this.expanded = expanded;
      notifyDependentViews();
      return true;
    }
    return false;
  }

  public boolean isExpanded() {
    return expanded;
  }

  public void setExpandedComponentIdHint(@IdRes int idHint) {
    expandedComponentIdHint = idHint;
  }

  @IdRes
  public int getExpandedComponentIdHint() {
    return expandedComponentIdHint;
  }

  /**
   * Does nothing when the view is detached (null parent) or when its parent is not a
   * CoordinatorLayout.
   */
  private void notifyDependentViews() {
    ViewParent parent = view.getParent();
    if (parent instanceof CoordinatorLayout) {
      CoordinatorLayout parentCL = (CoordinatorLayout) parent;
      parentCL.dispatchDependentViewsChanged(view);
    }
  }
}
