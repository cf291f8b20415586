/*
 * Turns drag-selection callbacks into calls on a SelectionAdapter. Ranges are passed on with
 * isFromDrag false, and the anchor item from onItemSelected is passed on with isFromDrag true.
 * perItem is false and is never changed in this class, so every range reaches the adapter in one
 * call. onSelectionReset does nothing.
 */
package dragselect;

public class SelectionCallbackImpl implements DragSelectTouchListener.IndexSelectionCallback {

    public interface SelectionAdapter {
        void setSelected(int startPos, int endPos, boolean isSelected, boolean isFromDrag);

        boolean isSelected(int pos);
    }

    private SelectionAdapter adapter;
    private boolean perItem = false;

    public SelectionCallbackImpl(SelectionAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * In per-item mode, positions already in the requested state are skipped, so the adapter is
     * only asked to change items that differ.
     */
    private void selectRangeItems(int start, int end, boolean selected) {
        if (perItem) {
            for (int i = start; i <= end; i++) {
                if (adapter.isSelected(i) == selected) {
                    // already in the requested state, skip
                    continue;
                }
                adapter.setSelected(i, i, selected, false);
            }
        } else {
            adapter.setSelected(start, end, selected, false);
        }
    }

    @Override
    public void onItemSelected(int index, boolean selected) {
        // The anchor is the only call that marks its change as coming from the drag start.
        adapter.setSelected(index, index, selected, true);
    }

    @Override
    public void selectRange(int start, int end, boolean selected) {
        if (perItem) {
            selectRangeItems(start, end, selected);
        } else {
            adapter.setSelected(start, end, selected, false);
        }
    }

    @Override
    public void onSelectionReset(int currentPos) {

    }
}
