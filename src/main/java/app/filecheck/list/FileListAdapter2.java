/*
 * Binds a list of video entries to grid cells, each showing a Glide-loaded frame thumbnail, a
 * duration label, a selection checkbox and a menu button. A full bind sets every view and stores
 * the row position as a tag on the cell, the checkbox and the menu button. The click handlers read
 * that tag back to route events. A bind with payloads only syncs the check state, fading the
 * thumbnail instead of reloading it, and relies on the check flag remembered in the holder. Select
 * mode and the column count are shared by all cells and decide what is visible and what row and
 * column each cell's spoken description reports.
 */
package app.filecheck.list;

import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.filecleaner.FileIconUtils;
import app.filecleaner.FileOpenUtils;
import app.filecleaner.TimeFormatUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.torviria.widget.selection.VCheckBox;
import com.vivo.xspace.R;
import com.vivo.xspace.filecheck.data.FileEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.compat.util.AccessibilityUtils;
import app.compat.util.EnvironmentUtils;

public class FileListAdapter2 extends RecyclerView.Adapter<FileListAdapter2.ItemViewHolder> implements View.OnClickListener,View.OnLongClickListener  {

    private Context context;

    private boolean selectMode;

    /**
     * Held by reference, so the caller's later edits to this list (such as toggling isCheck) are
     * what onClick and partial rebinds read.
     */
    private List<FileEntity.ItemEntity> items;

    private LayoutInflater inflater;

    private FileCardAdapter.OnItemClickListener clickListener;

    private FileCardAdapter.OnItemLongClickListener longClickListener;

    /**
     * Used only to turn a position into a row and column for spoken descriptions; at zero both are
     * reported as 0.
     */
    private int columnCount;
    /**
     * Used as both the placeholder and the error image for thumbnails; the constructor sets it to
     * the unknown-file icon.
     */
    protected  int placeholderRes = 0;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Filled in by applyBindState from the TalkBack state at that moment; nothing in this class
     * sets it back to 0.
     */
    private int bindState = 0; // 0=uncertain, 1=talkback on, 2=talkback off

    /**
     * Builds the spoken description for a cell from its 1-based row, its column and its formatted
     * date. With columnCount 4, position 5 gives row 2, column 2 and uses the row-and-column
     * string; position 2 gives row 1, column 3 and uses the column-only string. In select mode the
     * cell is described as a toggle carrying the checkbox state, so the checkbox must already hold
     * the current value when this runs.
     */
    private void bindItemText(ItemViewHolder holder, int position) {
        // Set talkback tips for menu_btn
        AccessibilityUtils.setDescription(holder.menuButton, context.getString(R.string.talkback_video_more));

        FileEntity.ItemEntity itemEntity = items.get(position);
        Date date = new Date(itemEntity.date);
        String dateStr = dateFormat.format(date);

        int position1ColumnCount = columnCount != 0 ? position / columnCount + 1 : 0;
        int position2ColumnCount = columnCount != 0 ? position % columnCount + 1 : 0;

        String itemDescription;
        if (position1ColumnCount > 1) { // row number above one
            itemDescription = context.getString(
                R.string.talkback_video_row_column, position1ColumnCount, position2ColumnCount, dateStr
            );
        } else { // first row
            itemDescription = context.getString(
                R.string.talkback_video_column, position2ColumnCount, dateStr
            );
        }

        if (selectMode) {
            // Talkback tips for check_box in selected mode
            AccessibilityUtils.setToggleDescription(holder.itemView, itemDescription, holder.checkBox.isChecked());
        } else {
            // Set talkback tips for item_view
            AccessibilityUtils.setActionableDescription(holder.itemView, itemDescription);
        }
    }

    /**
     * The first call only records whether TalkBack is on and binds nothing; later calls rebind the
     * text only when the recorded state is 1.
     */
    private void applyBindState(ItemViewHolder holder, int position) {
        if (bindState == 0) { // uncertain
            bindState = AccessibilityUtils.isTalkBackEnabled() ? 1 : 2;
        } else {
            switch (bindState) {
                case 1: bindItemText(holder, position); break;

                default: break;
            }
        }
    }

    /**
     * Loads the frame closest to time 0, center-cropped, into the view. The id becomes the cache
     * signature, so the same path with a different id is fetched again rather than served from
     * cache; onBindViewHolder passes the item's date here.
     */
    public static void loadThumbnail(String path, long id, ImageView thumbnail, int placeholder){
        RequestOptions options = RequestOptions
            .frameOf(0)
            .set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST)
            .signature(new ObjectKey(id))
            .transforms(new CenterCrop())
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .placeholder(placeholder)
            .error(placeholder);


        Glide.with(thumbnail)
            .load(path)
            .apply(options)
            .into(thumbnail);

    }


    public FileListAdapter2(Context context, List<FileEntity.ItemEntity> items){
        this.context = context;
        this.items=items;
        inflater = LayoutInflater.from(context);
        placeholderRes = FileIconUtils.getUnknownFileIcon();
    }

    @Override
    @NonNull
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_file_grid_video,parent,false);
        ItemViewHolder holder=new ItemViewHolder(itemView);
        // Every holder shares the adapter as its click and long-click listener; the handlers tell
        // views apart by id and find the row through the position tag set at bind time.
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);
        holder.checkBox.setOnClickListener(this);
        return holder;

    }
    /**
     * Fades over 200 ms to half opacity when selected and back to full when not, ending at the
     * same alpha a full bind sets for that state.
     */
    private void animateAlpha(View view, boolean selected) {
        if (view == null) {
            return;
        }
        ValueAnimator animator;
        if (selected) {
            animator = ValueAnimator.ofFloat(1, 0.5f);
        } else {
            animator = ValueAnimator.ofFloat(0.5f, 1);
        }
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setAlpha((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Resets every per-cell view and reloads the thumbnail, because a recycled holder may still
     * show another row's state.
     */
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
         FileEntity.ItemEntity itemEntity=items.get(position);
        loadThumbnail(itemEntity.path,itemEntity.date,holder.thumbnail,placeholderRes);
        // When the duration is zero or negative, the text view is cleared.
        if(itemEntity.duration > 0){
            holder.durationText.setText(TimeFormatUtil.formatDuration(itemEntity.duration));
        } else {
            holder.durationText.setText("");
        }
        holder.thumbnail.setAlpha(itemEntity.isCheck ? 0.5f : 1f);

        // The click handlers report these stored positions, so the positions go stale if items
        // move without a rebind.
        holder.itemView.setTag(R.id.common_id_tag, position);
        holder.checkBox.setTag(R.id.common_id_tag, position);

        holder.checkBox.setVisibility(selectMode?View.VISIBLE:View.GONE);
        holder.checkBox.setChecked(itemEntity.isCheck);
        // Remember the bound check state for partial rebinds
        holder.checked = itemEntity.isCheck;
        holder.menuButton.setTag(R.id.common_id_tag, position);
        // The menu button shows only in select mode while EnvironmentUtils.pendingFlag is set; its
        // click listener is attached on every bind rather than once at creation.
        holder.menuButton.setVisibility(selectMode && EnvironmentUtils.pendingFlag ? View.VISIBLE : View.GONE);
        holder.menuButton.setOnClickListener(this);

        /** Talkback related start */
        if (AccessibilityUtils.isTalkBackEnabled()) {
            bindItemText(holder, position);
        }
        /** Talkback related end */
    }

    /**
     * Any non-empty payload list is treated as a check-state update, leaving the thumbnail,
     * duration and tags as they were. The fade runs only when the item's state differs from
     * holder.checked, so repeated payload binds for an unchanged item do not restart the
     * animation.
     */
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            FileEntity.ItemEntity itemEntity = items.get(position);
            if (itemEntity.isCheck != holder.checked) {
                holder.checkBox.setChecked(itemEntity.isCheck);
                holder.checked = itemEntity.isCheck;
                animateAlpha(holder.thumbnail, itemEntity.isCheck);
            }
            /** Talkback related start */
            if (AccessibilityUtils.isTalkBackEnabled()) {
                bindItemText(holder, position);
            }
            /** Talkback related end */

            applyBindState(holder, position);
        }
    }

    /**
     * Rebinds every row so that checkbox visibility, menu visibility and the spoken descriptions
     * all switch together.
     */
    public void setSelectMode(boolean selectMode){
        this.selectMode=selectMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }

    public void setClickListener(FileCardAdapter.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(FileCardAdapter.OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Does not rebind; the new count is used the next time descriptions are built.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * The menu button opens a gallery multi-select with the tapped position and the negated ids of
     * every checked item, and never reaches clickListener. Any other view goes to clickListener
     * with its tagged position. For the view with id item_view in select mode, the announcement
     * reads isCheck after the listener has run, so it speaks whatever state the listener left.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.menu_btn){
            int pos=(int)view.getTag(R.id.common_id_tag);
            ArrayList<Integer> list = new ArrayList<Integer>();
            for(int i = 0;i<items.size();i++){
                if(items.get(i).isCheck){
                    list.add(-items.get(i).id);
                }
            }
            FileOpenUtils.openGalleryMultiSelect(context,64,pos,true,list);
        } else if (clickListener != null) { // other clicks go to the item click listener
            int pos=(int)view.getTag(R.id.common_id_tag);
            clickListener.onItemClick(view,pos);
        }
        if(view.getId() == R.id.item_view && selectMode){
            int pos=(int)view.getTag(R.id.common_id_tag);
            if(items.get(pos).isCheck){
                AccessibilityUtils.announce(view, context.getString(R.string.talkback_item_checked));
            }else{
                AccessibilityUtils.announce(view, context.getString(R.string.talkback_item_unchecked));
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if(longClickListener != null){
            int pos=(int)view.getTag(R.id.common_id_tag);
            longClickListener.onItemLongClick(view,pos);
        }
        // Reports the long click as consumed only when a listener handled it.
        return longClickListener != null;
    }

    /**
     * Looks up the cell's child views once; container refers to the same item_view group, whose
     * 150 ms layout transition animates changes inside it, such as the checkbox being shown or
     * hidden.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        VCheckBox checkBox;
        TextView durationText;
        FrameLayout container;
        ImageView menuButton;
        /**
         * The check state last applied to this holder; partial binds compare against it to decide
         * whether to animate.
         */
        public boolean checked;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewGroup item = itemView.findViewById(R.id.item_view);
            LayoutTransition layoutTransition=new LayoutTransition();
            layoutTransition.setDuration(150);
            item.setLayoutTransition(layoutTransition);
            thumbnail=itemView.findViewById(R.id.thumbnail);
            checkBox=itemView.findViewById(R.id.checkbox);
            durationText = itemView.findViewById(R.id.duration);
            container = itemView.findViewById(R.id.item_view);
            menuButton = itemView.findViewById(R.id.menu_btn);
        }}
}
