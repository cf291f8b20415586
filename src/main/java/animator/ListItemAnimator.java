package animator;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the album grids: removals and insertions fade, the rest of the grid moves into
 * place; change (rebind) animations are off so a check-state update does not flash the cell.
 */
public class ListItemAnimator extends DefaultItemAnimator {
    public ListItemAnimator() {
        setSupportsChangeAnimations(false);
        setAddDuration(200);
        setRemoveDuration(200);
        setMoveDuration(250);
    }
}
