/*
 * Scroll-capability checks and screen-size queries for views. ListView instances go through
 * ListViewCompat.canScrollList, and all other views go through View.canScrollVertically or
 * canScrollHorizontally; a direction of -1 means toward the start (up or left) and 1 toward the
 * end.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.core.widget.ListViewCompat;

public class ScrollChecks {
  public static boolean canScrollUp(View view) {
    if (view instanceof ListView) {
      final ListView lv = (ListView) view;
      return ListViewCompat.canScrollList(lv, -1);
    }
    return view.canScrollVertically(-1);
  }

  public static boolean canScrollDown(View view) {
    if (view instanceof ListView) {
      final ListView lv = (ListView) view;
      return ListViewCompat.canScrollList(lv, 1);
    }
    return view.canScrollVertically(1);
  }

  public static boolean canScrollLeft(View view) {
    if (view instanceof ListView) {
      final ListView lv = (ListView) view;
      return ListViewCompat.canScrollList(lv, -1);
    }
    return view.canScrollHorizontally(-1);
  }

  public static boolean canScrollRight(View view) {
    if (view instanceof ListView) {
      final ListView lv = (ListView) view;
      return ListViewCompat.canScrollList(lv, 1);
    }
    return view.canScrollHorizontally(1);
  }

  public static int getScreenHeight(Context ctx) {
    // If the WindowManager service is unavailable, the new DisplayMetrics is never filled in and
    // the method returns its default height of 0.
    DisplayMetrics dm = new DisplayMetrics();
    WindowManager windowManager =
        (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    if (windowManager != null) {
      windowManager.getDefaultDisplay().getMetrics(dm);
    }

    return dm.heightPixels;
  }


  public static int getScreenWidth(Context ctx) {
    // As with getScreenHeight, a missing WindowManager leaves the metrics unfilled and returns a
    // width of 0.
    DisplayMetrics dm = new DisplayMetrics();
    WindowManager windowManager =
        (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    if (windowManager != null) {
      windowManager.getDefaultDisplay().getMetrics(dm);
    }

    return dm.widthPixels;
  }
}
