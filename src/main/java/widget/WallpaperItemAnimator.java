package widget;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the wallpaper grid. A selection change rebinds the old and new items with a
 * new view type; those changes are shown at once, while adds, moves and removals keep the
 * default animations.
 */
public class WallpaperItemAnimator extends DefaultItemAnimator {
    public WallpaperItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
