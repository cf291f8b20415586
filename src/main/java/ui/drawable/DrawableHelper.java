/*
 * Static helpers that set a ripple's radius and build a color filter from a tint list for a
 * drawable's current state.
 */
package ui.drawable;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * Drawable工具
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class DrawableHelper {
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static void setRippleRadius(@Nullable final RippleDrawable drawable, int radius) {
    drawable.setRadius(radius);
  }

  @Nullable
  public static PorterDuffColorFilter createTintFilter(@NonNull final Drawable drawable, @Nullable final ColorStateList tint,
                                                       @Nullable final PorterDuff.Mode tintMode) {
    // Both a tint list and a mode are required; if either is null the result is null, meaning no
    // filter.
    if (tint != null && tintMode != null) {
      // Picks the color matching the drawable's current state; a list with no matching entry, for
      // example one holding only a pressed color while the drawable is idle, yields transparent.
      final int color = tint.getColorForState(drawable.getState(), Color.TRANSPARENT);
      return (new PorterDuffColorFilter(color, tintMode));
    }
    return null;
  }
}
