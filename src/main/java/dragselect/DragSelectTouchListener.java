/*
 * Implements drag-to-select on a RecyclerView: a mostly horizontal drag that starts on an item
 * begins a selection, and later moves grow or shrink a range whose changes go to a
 * SelectionCallback. While inactive, onInterceptTouchEvent records the down point, tests the angle
 * on the fourth move, reads the touched holder's checked flag and calls beginSelection, which sets
 * active. Once active, moves are mapped to adapter positions by handleTouchAt, and
 * updateSelectionRange reports only what changed. A touch near the top or bottom edge starts a
 * Runnable, timed by a Scroller, that scrolls the list every frame. Up, cancel or pointer-up calls
 * resetState, which clears positions and stops the scrolling.
 */
package dragselect;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.filecheck.FileCheckAdapter;
import com.vivo.xspace.filecheck.FileGroupAdapter;

import app.compat.util.UiUtils;
import app.compat.util.XSpaceLog;

import app.filecheck.list.FileCardAdapter;
import app.filecheck.list.FileListAdapter2;

/**
 * select items by dragging horizontally across the list
 *
 */
public class DragSelectTouchListener implements RecyclerView.OnItemTouchListener {
  /**
   * True means dragged-over items become selected and false means they become deselected;
   * beginSelection sets it from downStarted == the anchor's checked flag.
   */
  private boolean selecting = false;
  private int startPosition;
  private int currentPosition;
  /**
   * The range last reported to the callback; NO_POSITION in both means nothing has been reported
   * yet.
   */
  private int lastRangeStart;
  private int lastRangeEnd;
  private SelectionCallback callback;
  private Scroller scroller;
  private RecyclerView recyclerView;

  /**
   * Holds the direction of the last auto-scroll step; it returns to NOT_SCROLLED_EDGE only when
   * stopAutoScroll aborts a running scroller.
   */
  private int edgeState = NOT_SCROLLED_EDGE;
  private static final int NOT_SCROLLED_EDGE = 3;
  private static final int SCROLLED_TOP_EDGE = 1;
  private static final int SCROLLED_BOTTOM_EDGE = 2;

  private boolean scrollingUp;
  private boolean scrollingDown;
  private final int scrollUnit = UiUtils.dp2px(XSpaceApp.getAppContext(), 7.0F);
  private int scrollDelta;
  /**
   * Per-frame step scaled so that the speed in pixels per second stays the same at any refresh
   * rate, e.g. 120 Hz with a 21 px unit gives (int)(60/120*21) = 10 px per frame.
   */
  private int scrollStep;
  private float refreshRate;

  private boolean active;
  private boolean edgeScrollEnabled = true;
  /**
   * Last touch point seen inside an edge zone; Float.MIN_VALUE in both means there is none, and
   * that value is compared by equality only.
   */
  private float autoScrollX, autoScrollY;
  private int topEdge;
  private int bottomEdge;

  /**
   * The scroller serves only as a timer, and each frame scrolls by scrollDelta rather than by the
   * scroller's offset. The Runnable re-posts itself every 1000/refreshRate ms until
   * computeScrollOffset returns false, which happens after an abort or after its 100 s duration.
   */
  private final Runnable autoScroll = new Runnable() {
    @Override
    public void run() {
      if (scroller != null && scroller.computeScrollOffset()) {
        scrollRecyclerBy(scrollDelta);
        
        //  ** 这里来处理速度
        ViewCompat.postOnAnimationDelayed(recyclerView,
                autoScroll, (long) (1000 / refreshRate));
      }
    }
  };

  float downX, downY, moveX, moveY;
  /**
   * Set by a down that arrives while interceptDrag is false, and cleared once a selection starts
   * or the gesture ends; it feeds the selecting formula.
   */
  private boolean downStarted;
  private int moveEventCount = 0;
  
  private final int edgeThreshold = (int) (Resources.getSystem().getDisplayMetrics().density * 56);

  /**
   * While inactive, move events are ignored unless this is true; while active, it is the value
   * onInterceptTouchEvent returns.
   */
  boolean interceptDrag = false;

  private int spanCount = 4;
  private int columnOffset = 20;

  public interface SelectionCallback {
    /**
     * selected or unselected range of items
     *
     * @param start position in data set range begin
     * @param end position in data set range end
     * @param selected whether range should be selected or unselected
     */
    void selectRange(int start, int end, boolean selected);
  }

  public interface IndexSelectionCallback extends SelectionCallback {

    void onItemSelected(int index, boolean selected);

    void onSelectionReset(int currentPos);
  }

  /**
   * resetState runs before any callback is set, so no reset notification is sent here; the
   * activity is needed to read the display refresh rate.
   */
  public DragSelectTouchListener(Activity activity) {
    resetState();
    initScrollDistance(activity);
  }

  /**
   * Fallback used when no child lies under the exact point: it probes the row at y at x =
   * columnWidth*i - columnOffset, from the rightmost column boundary leftwards. Example: width
   * 1080 and spanCount 4 probe x = 790, 520, 250. A touch in the outer half-offset then snaps to
   * the row's start or end, e.g. position 6 gives floor(6/4)*4 = 4 or -1 + 4*ceil(7/4) = 7.
   */
  private int findPositionAt(RecyclerView recyclerView, float x, float y) {
    View child = null;
    int width = recyclerView.getWidth() / spanCount;
    for (int i = spanCount - 1; i > 0; --i) {
      child = recyclerView.findChildViewUnder((float) (width * i) - columnOffset, y);
      if (child != null) {
        break;
      }
    }

    if (child == null) {
      return RecyclerView.NO_POSITION;
    }

    int position = recyclerView.getChildAdapterPosition(child);  
    int halfColumn = columnOffset / 2;
    if (x < halfColumn) {
      int rowStart = (int) Math.floor((double) position / spanCount) * spanCount;
      return rowStart;

   //  ** 如果按到最右
    } else if (x > recyclerView.getWidth() - halfColumn) {  
      //  ** ceil: 返回最小整数
      int rowEndForOther = -1 + spanCount * (int) Math.ceil((double) (position + 1) / spanCount); 
      return rowEndForOther;
    }
    return position;

  }

  /**
   * GridLayoutManager extends LinearLayoutManager, so grids are handled here as well; any other
   * manager yields NO_POSITION, which updateCurrentPosition ignores.
   */
  private int findEdgeVisiblePosition(boolean isTopEdge) {

    RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
    if (layoutManager == null) return RecyclerView.NO_POSITION;
    if (layoutManager instanceof LinearLayoutManager) {
      LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
      if (isTopEdge) {
        return linearLayoutManager.findFirstVisibleItemPosition();
      } else {
        return linearLayoutManager.findLastVisibleItemPosition();
      }
    }
    return RecyclerView.NO_POSITION;
  }

  private void initScrollDistance(Activity activity) {
    try {
      refreshRate = activity.getWindowManager().getDefaultDisplay().getRefreshRate();
      scrollStep = (int) (60.0f / refreshRate * scrollUnit);
    } catch (Exception e) {
      refreshRate = 60;
      scrollStep = scrollUnit;

      XSpaceLog.logError("DragSelectTouchListener", "initScrollDistance fail, use default");
    }
  }

  /**
   * Created lazily because the context comes from the RecyclerView, which is only known once a
   * touch has been intercepted.
   */
  private void ensureScroller(Context context) {
    if (scroller == null) {
      scroller = new Scroller(context, new LinearInterpolator());
    }
  }

  private boolean isGridLayout(RecyclerView recyclerView) {
    return recyclerView != null && recyclerView.getLayoutManager() instanceof GridLayoutManager;
  }

  /**
   * Sends only the difference between the old range and the new [min, max]: cells that leave get
   * !selecting and cells that enter get selecting. Example: anchor 5 and old range 5..8, then a
   * move to 6 reverts 7..8. A later move to 3 selects 3..4 and reverts 6..6.
   */
  private void updateSelectionRange() {

    if (callback == null) return;
    if (startPosition != RecyclerView.NO_POSITION && currentPosition != RecyclerView.NO_POSITION) {
      int min = Math.min(startPosition, currentPosition);
      int max = Math.max(startPosition, currentPosition);

      if (lastRangeStart != RecyclerView.NO_POSITION && lastRangeEnd != RecyclerView.NO_POSITION) {
        if (min > lastRangeStart) {
          callback.selectRange(lastRangeStart, min - 1, !selecting);
        } else if (min < lastRangeStart) {
          callback.selectRange(min, lastRangeStart - 1, selecting);
        }
        if (max > lastRangeEnd) {
          callback.selectRange(lastRangeEnd + 1, max, selecting);
        } else if (max < lastRangeEnd) {
          callback.selectRange(max + 1, lastRangeEnd, !selecting);
        }
      } else {
        // With no range reported yet, a span of two adjacent positions reports only the lower one.
        if (max - min == 1) {
          callback.selectRange(min, min, selecting);
        } else {
          callback.selectRange(min, max, selecting);
        }
      }
      lastRangeStart = min;
      lastRangeEnd = max;
    }

  }

  /**
   * Auto-scroll is started only on entering a zone, but scrollDelta is updated on every move. A
   * jump straight from the top zone to the bottom zone therefore just flips the sign of the
   * running scroll, because startAutoScroll returns early while the scroller is busy.
   */
  private void handleEdgeScroll(MotionEvent event) {
    int touchY = (int) event.getY(); 
    if (touchY <= topEdge) {
      //  ** 如果触点在顶部
      autoScrollX = event.getX();
      autoScrollY = event.getY();
      scrollDelta = - scrollStep;  //  ** 这里来处理方向
      if (!scrollingUp) {
        scrollingUp = true;
        startAutoScroll();
      }
      
    } else if (touchY >= bottomEdge) {
      //  ** 如果触点在底部
      autoScrollX = event.getX();
      autoScrollY = event.getY();

      scrollDelta = scrollStep;
      if (!scrollingDown) {
        scrollingDown = true;
        startAutoScroll();
      }
    } else {

      //  ** 如果两者都不在
      scrollingDown = false;
      scrollingUp = false;

      autoScrollX = Float.MIN_VALUE;
      autoScrollY = Float.MIN_VALUE;
      stopAutoScroll();
    }
  }

  /**
   * onSelectionReset receives currentPosition before it is cleared, so the callback sees the last
   * position touched, or NO_POSITION.
   */
  private void resetState(){

    setActive(false);

    if(callback != null && callback instanceof IndexSelectionCallback) ((IndexSelectionCallback) callback).onSelectionReset(currentPosition);

    startPosition  = RecyclerView.NO_POSITION;
    currentPosition = RecyclerView.NO_POSITION;
    lastRangeStart = RecyclerView.NO_POSITION;
    lastRangeEnd = RecyclerView.NO_POSITION;
    scrollingUp = false;
    scrollingDown = false;
    edgeScrollEnabled = true;
    autoScrollX = Float.MIN_VALUE;
    autoScrollY = Float.MIN_VALUE;
    stopAutoScroll();

  }

  /**
   * In grid layouts, the stored touch point is applied again after each scroll step, so items that
   * scroll under a still finger join the range.
   */
  private void scrollRecyclerBy(int delta) {

    //  ** 这里来处理方向
    edgeState = delta > 0 ? SCROLLED_BOTTOM_EDGE : SCROLLED_TOP_EDGE;     //  ** 在顶部为1, 在底部为2
    recyclerView.scrollBy(0, delta);

    if (isGridLayout(recyclerView) && autoScrollX != Float.MIN_VALUE && autoScrollY != Float.MIN_VALUE) {
      handleTouchAt(recyclerView, autoScrollX, autoScrollY);
    }
  }

  /**
   * Skips NO_POSITION and unchanged positions, so the callback only hears about real changes.
   */
  private void updateCurrentPosition(int position) {
    if (position != RecyclerView.NO_POSITION && currentPosition != position) {
      currentPosition = position;
      updateSelectionRange();
    }
  }

  /**
   * When no child lies under the point, the first or last visible item in the scroll direction is
   * applied first, and then the row-snapping fallback is tried; either step may move the current
   * position.
   */
  private void handleTouchAt(RecyclerView recyclerView, float x, float y) {

    View child = recyclerView.findChildViewUnder(x, y);

    //  ** 指到边缘外时会触发
    if(child == null){

      if(edgeState != NOT_SCROLLED_EDGE){

        int actionPos = edgeState == SCROLLED_TOP_EDGE ? findEdgeVisiblePosition(true)   //  顶部的时候, 为true
                : (edgeState == SCROLLED_BOTTOM_EDGE ? findEdgeVisiblePosition(false) : RecyclerView.NO_POSITION); //  底部, 为false
        updateCurrentPosition(actionPos);
      }
    }

    if(child != null){

      //  ** 如果按得正好
      updateCurrentPosition(recyclerView.getChildAdapterPosition(child));

    }else{

      //  ** 如果是在边缘
      int position = findPositionAt(recyclerView, x, y);
      updateCurrentPosition(position);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {

    // Gesture detection runs while no selection is in progress, or while the adapter is empty.
    if(!active || recyclerView.getAdapter().getItemCount() == 0){

      switch (event.getAction()) {

        case MotionEvent.ACTION_DOWN:

          if(!interceptDrag) downStarted = true;
          downX = event.getX();
          downY = event.getY();
          moveEventCount = 0;
          break;

        case MotionEvent.ACTION_MOVE: {
          if(!interceptDrag) return false;

          // Only the fourth move is tested; when it is not horizontal enough, the counter drops
          // back to 3, so each later move is tested in its place.
          if(++moveEventCount != 4) return false;

          moveX = event.getX();
          moveY = event.getY();

          //  x, y方向上移动的距离
          float xDistance = Math.abs(moveX - downX);
          float yDistance = Math.abs(moveY - downY);

          //  ** 这里是计算最小夹角的公式
          double degree = Math.asin(yDistance / Math.sqrt(xDistance * xDistance + yDistance * yDistance)) / Math.PI * 180;

          if (Math.round((float) degree) < 45 && xDistance != 0) {
            View vi = recyclerView.findChildViewUnder(downX, downY);
            if(vi == null) return false;

            int pos = recyclerView.getChildAdapterPosition(vi);
            boolean checked = false;
            
            // Only these holder types expose a checked flag; any other holder stops the gesture
            // without starting a selection.
            if(recyclerView.getChildViewHolder(vi) != null){

              RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(vi);
              if(holder instanceof FileCardAdapter.CardHolder) checked = ((FileCardAdapter.CardHolder) holder).checked;
              else if(holder instanceof FileListAdapter2.ItemViewHolder) checked = ((FileListAdapter2.ItemViewHolder) holder).checked;
              else if(holder instanceof FileGroupAdapter.FileViewHolder) checked = ((FileGroupAdapter.FileViewHolder) holder).checked;
              else if(holder instanceof FileCheckAdapter.ImageItemHolder) checked = ((FileCheckAdapter.ImageItemHolder) holder).checked;
              else if(holder instanceof FileCheckAdapter.VideoItemHolder) checked = ((FileCheckAdapter.VideoItemHolder) holder).checked;
              else{

                XSpaceLog.logDebug("DragSelectTouchListener", "invalid adapter");
                return false;
              }
            }

            // Any earlier selection is cleared before the new anchor is set. false is returned so
            // this event still goes through normal handling, and later events take the active
            // branch below.
            resetState();

            this.recyclerView = recyclerView;
            topEdge = edgeThreshold;
            bottomEdge = this.recyclerView.getHeight() - topEdge;
            beginSelection(pos, checked);
            downStarted = false;
            return false;

          } else {
            moveEventCount --;
          }
          break;
        }

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
          downStarted = false;
          resetState();
          break;
      }
      return false;
    }

    // A new down, or a second pointer, ends the current selection but still returns interceptDrag.
    switch (event.getAction()){
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN: resetState();
    }

    // The edge zones are recomputed on each intercepted event, so they follow changes in the
    // view's height.
    this.recyclerView = recyclerView;
    topEdge = edgeThreshold;
    bottomEdge = this.recyclerView.getHeight() - topEdge;
    return interceptDrag;
  }

  @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

  }

  @Override
  public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    if (!active) return;

    switch (event.getAction()){
      case MotionEvent.ACTION_MOVE:
        // Position tracking runs only for grids and not during auto-scroll, because
        // scrollRecyclerBy updates the position then.
        if(!scrollingUp && !scrollingDown && isGridLayout(recyclerView)) handleMove(recyclerView, event);
        if (edgeScrollEnabled) handleEdgeScroll(event);
        break;

      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
        resetState();
        break;
    }
  }

  /**
   * Use this method to set whether this listener would intercept drag event or not.
   *
   * @param interceptDrag whether this listener would intercept drag event or not
   */
  public void setInterceptDrag(boolean interceptDrag) {
    this.interceptDrag = interceptDrag;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setColumnOffset(int columnOffset) {
    this.columnOffset = columnOffset;
  }

  public void setSpanCount(int spanCount) {
    this.spanCount = spanCount;
  }

  /**
   * Returns early while the scroller is running, so entering an edge zone again does not restart
   * it.
   */
  public void startAutoScroll(){

    if(recyclerView == null) return;
    ensureScroller(recyclerView.getContext());

    if (!scroller.isFinished()) return;
    recyclerView.removeCallbacks(autoScroll);

    //  ** startScroll(int startX, int startY, int distanceX, int distanceY, int duration)

    //  ** 这里的distanceY设的是5000, 会在autoScroll这个方法中执行实际的滑动
    scroller.startScroll(0, scroller.getCurrY(), 0, 5000, 100000);  //  ** 使用Scroller来处理滑动回调
    ViewCompat.postOnAnimation(recyclerView, autoScroll);
  }

  /**
   * With interceptDrag set, downStarted is false, so selecting = !checked: a drag from an
   * unchecked item selects and a drag from a checked item deselects. IndexSelectionCallback is
   * told about the anchor only when downStarted is false.
   */
  public void beginSelection(int startPosition, boolean selected){

    selecting = downStarted == selected;
    setActive(true);
    
    this.startPosition = startPosition;
    currentPosition = startPosition;
    lastRangeStart = startPosition;
    lastRangeEnd = startPosition;
    if(callback != null && callback instanceof IndexSelectionCallback && !downStarted) ((IndexSelectionCallback) callback).onItemSelected(startPosition, selecting);

  }

  public void stopAutoScroll(){
    
    if(scroller != null && !scroller.isFinished()){

      recyclerView.removeCallbacks(autoScroll);
      scroller.abortAnimation();
      edgeState = NOT_SCROLLED_EDGE;

    }
  }

  /**
   * For layouts other than grids, y is shifted by the view's top before the lookup.
   */
  public void handleMove(RecyclerView recyclerView, MotionEvent event){

    if(!scrollingUp && !scrollingDown && isGridLayout(recyclerView)) {

      //  ** 处理grid layout下
      handleTouchAt(recyclerView, event.getX(), event.getY());

    } else if(!scrollingUp && !scrollingDown) {

      //  ** 处理list layout下
      handleTouchAt(recyclerView, event.getX(), event.getY() - recyclerView.getTop());
    }
  }

  /**
   * Returns this so the call can be chained after the constructor.
   */
  public DragSelectTouchListener setCallback(SelectionCallback callback) {
    this.callback = callback;
    return this;
  }
}
