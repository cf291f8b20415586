/*
 * Binds a list of ItemEntity records to grid cells, inflating an image cell when an entity's type
 * is 1 and a video cell otherwise, with Glide loading each thumbnail. Selection lives in
 * ItemEntity.isCheck. After changing it, the caller asks for either a full rebind or a payload
 * rebind; the payload rebind only syncs the checkbox and animates the thumbnail's dimming. Clicks
 * and long clicks read the adapter position from the R.id.object_position tag written during
 * binding and pass it to the registered listeners. When TalkBack is on at the first bind, every
 * cell also gets a spoken caption with its grid row, column and date.
 */
package com.vivo.xspace.filecheck;

import android.animation.ValueAnimator;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.vivo.xspace.filecheck.data.FileEntity.ItemEntity;
import com.vivo.xspace.widget.CardImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.compat.util.AccessibilityUtils;
import app.compat.util.EnvironmentUtils;

/**
 * The adapter itself is the shared click and long-click listener for the views it creates, and
 * onClick branches on the clicked view's id.
 */
public class FileCheckAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private List<ItemEntity> items;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener longClickListener;
    private boolean selectionMode;
    /**
     * Set in the constructor to the unknown-file icon. It serves as both the placeholder and the
     * error image, for video thumbnails only.
     */
    protected int placeholderRes = 0;
    /**
     * Column count of the grid, used only to build captions. While it is 0, every caption uses
     * column 0 and the single-row wording.
     */
    private int spanCount;
    /**
     * Formats item.date, which new Date(long) reads as epoch milliseconds, for the spoken
     * captions.
     */
    private java.text.SimpleDateFormat dateFormat =
        new SimpleDateFormat("yyyy-MM-dd HH:mm");
    // 0 未判断，1 需要无障碍描述，2 不需要
    private int layoutType = 0;

    public FileCheckAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        placeholderRes = FileIconUtils.getUnknownFileIcon();
    }

    /**
     * Keeps the given list object itself, so later changes the caller makes to it show up at the
     * next bind. Every cell is rebound.
     */
    public void setItems(List<ItemEntity> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the entity's own type value, which onCreateViewHolder splits into 1 for
        // image and anything else for video. RecyclerView only asks for positions below
        // getItemCount, which is 0 while items is null.
        return items.get(position).type;
    }

    /**
     * Needs a full rebind so that every visible cell shows or hides its checkbox and more button
     * and rebuilds its caption.
     */
    public void setSelectionMode(boolean value) {
        selectionMode = value;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ItemEntity item = items.get(position);
        if (holder instanceof ImageItemHolder) {
            ImageItemHolder imageHolder = (ImageItemHolder)holder;
            Glide.with(context).load(item.path).into(imageHolder.thumbnail);
            // Checked cells are drawn at 0.5 alpha, the same end values animateAlpha uses, so a
            // later payload animation starts from the level already shown.
            imageHolder.thumbnail.setAlpha(item.isCheck ? 0.5f : 1f);
            imageHolder.itemView.setTag(R.id.object_position, position);
            // Replaces the listener set in onCreateViewHolder. A cell tap therefore reaches
            // onImageItemClick with this bound item, not onClick.
            imageHolder.itemView.setOnClickListener((v)-> onImageItemClick(item, v));
            imageHolder.checkBox.setTag(R.id.object_position, position);
            imageHolder.moreButton.setTag(R.id.object_position, position);
            imageHolder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            imageHolder.checkBox.setChecked(item.isCheck);
            // The image more button depends on selection mode alone. The video one also needs
            // EnvironmentUtils.pendingFlag.
            imageHolder.moreButton.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            imageHolder.moreButton.setOnClickListener(this);
            // Records the state just drawn, so the payload bind can tell whether anything changed.
            imageHolder.checked = item.isCheck;
        } else {
            VideoItemHolder videoHolder = (VideoItemHolder)holder;
            // Glide takes the frame at time 0 using the closest frame. The signature is built from
            // item.date, so a cached frame is replaced once the date changes. The frame is
            // center-cropped, and the unknown-file icon shows while loading and on error.
            RequestOptions requestOptions = RequestOptions.frameOf(0)
                .set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST)
                .signature(new ObjectKey(item.date)).transforms(new CenterCrop())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(placeholderRes).error(placeholderRes);
            Glide.with(context).load(item.path).apply(requestOptions).into(videoHolder.thumbnail);
            long duration = item.duration;
            // Only a positive duration is formatted. Otherwise the text is cleared.
            if (duration > 0) {
                videoHolder.durationText.setText(TimeFormatUtil.formatDuration(duration));
            } else {
                videoHolder.durationText.setText("");
            }
            videoHolder.thumbnail.setAlpha(item.isCheck ? 0.5f : 1f);
            videoHolder.itemView.setTag(R.id.object_position, position);
            videoHolder.itemView.setOnClickListener((v)-> onVideoItemClick(item, v));
            videoHolder.checkBox.setTag(R.id.object_position, position);
            videoHolder.moreButton.setTag(R.id.object_position, position);
            videoHolder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            videoHolder.checkBox.setChecked(item.isCheck);
            videoHolder.moreButton.setVisibility(selectionMode && EnvironmentUtils.pendingFlag ?
                View.VISIBLE : View.GONE);
            videoHolder.moreButton.setOnClickListener(this);
            videoHolder.checked = item.isCheck;
        }
        // Captions come last because in selection mode they read the checkbox and holder state set
        // just above.
        bindCaptionByLayout(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
        @NonNull List<Object> payloads) {
        final ItemEntity item = items.get(position);
        // Any non-empty payload list is treated as a selection change without looking at its
        // contents. An empty list falls back to the full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (holder instanceof ImageItemHolder) {
                ImageItemHolder imageHolder = (ImageItemHolder)holder;
                // Comparing with holder.checked skips the animation for cells whose state did not
                // change. For example, if a payload is sent for a whole range but only one item
                // flipped, only that cell fades.
                if (item.isCheck != imageHolder.checked) {
                    imageHolder.checkBox.setChecked(item.isCheck);
                    imageHolder.checked = item.isCheck;
                    animateAlpha(imageHolder.thumbnail, imageHolder.checked);
                }
            } else {
                VideoItemHolder videoHolder = (VideoItemHolder)holder;
                if (item.isCheck != videoHolder.checked) {
                    videoHolder.checkBox.setChecked(item.isCheck);
                    videoHolder.checked = item.isCheck;
                    animateAlpha(videoHolder.thumbnail, videoHolder.checked);
                }
            }
            bindCaptionByLayout(holder, position);
        }
    }

    /**
     * On the very first call it resolves layoutType and captions that same cell when needed, so
     * the first cell is not left without a caption.
     */
    private void bindCaptionByLayout(RecyclerView.ViewHolder holder, int position) {
        if (layoutType == 0) {
            layoutType = AccessibilityUtils.isTalkBackEnabled() ? 1 : 2;
            if (layoutType == 1) {
                bindCaption(holder, position);
            }
        } else if (layoutType == 1) {
            bindCaption(holder, position);
        }
    }

    private void bindCaption(RecyclerView.ViewHolder holder, int position) {
        final ItemEntity item = items.get(position);
        Date date = new Date(item.date);
        String dateStr = dateFormat.format(date);
        // Example: spanCount 4 and position 5 give row 2, column 2. Position 2 gives row 1, column
        // 3, which uses the single-row wording.
        int row = 0, col = 0;
        if (spanCount != 0) {
            row = position / spanCount + 1;
            col = position % spanCount + 1;
        }
        String caption;
        if (holder instanceof ImageItemHolder) {
            ImageItemHolder imageHolder = (ImageItemHolder)holder;
            // The row number is spoken only when row > 1. Row 1, and row 0 when spanCount is 0,
            // use the column-only string.
            if (row > 1) {
                caption = context.getString(R.string.talkback_image_hints_for_position, row, col, dateStr);
            } else {
                caption = context.getString(R.string.talkback_image_hints_for_position_single_row, col, dateStr);
            }
            if (selectionMode) {
                // In selection mode the cell is described as a toggle with its current state.
                // Otherwise it is described as actionable.
                AccessibilityUtils.setToggleDescription(imageHolder.itemView, caption, imageHolder.checkBox.isChecked());
            } else {
                AccessibilityUtils.setActionableDescription(imageHolder.itemView, caption);
            }
            AccessibilityUtils.setDescription(imageHolder.moreButton, context.getString(R.string.talkback_more_button));
        } else {
            VideoItemHolder videoHolder = (VideoItemHolder)holder;
            if (row > 1) {
                caption = context.getString(R.string.talkback_video_hints_for_position, row, col, dateStr);
            } else {
                caption = context.getString(R.string.talkback_video_hints_for_position_single_row, col, dateStr);
            }
            if (selectionMode) {
                // The video branch takes state from holder.checked while the image branch reads
                // checkBox.isChecked(). Both were set from item.isCheck just before.
                AccessibilityUtils.setToggleDescription(videoHolder.itemView, caption, videoHolder.checked);
            } else {
                AccessibilityUtils.setActionableDescription(videoHolder.itemView, caption);
            }
            AccessibilityUtils.setDescription(videoHolder.moreButton, context.getString(R.string.talkback_more_button));
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Listeners are attached once per created holder. Each event reads its position from the
        // tag at that moment, so recycled views report their current position.
        if (viewType == 1) {
            final View itemView = inflater.inflate(R.layout.layout_item_image, parent, false);
            holder = new ImageItemHolder(itemView);
            ImageItemHolder imageHolder = (ImageItemHolder)holder;
            // This item-click listener is overwritten during binding. The long-click listener
            // stays with the adapter.
            holder.itemView.setOnClickListener(this);
            holder.itemView.setOnLongClickListener(this);
            imageHolder.checkBox.setOnClickListener(this);
        } else {
            final View itemView = inflater.inflate(R.layout.layout_item_video, parent, false);
            holder = new VideoItemHolder(itemView);
            VideoItemHolder videoHolder = (VideoItemHolder)holder;
            holder.itemView.setOnClickListener(this);
            holder.itemView.setOnLongClickListener(this);
            videoHolder.checkBox.setOnClickListener(this);
        }
        return holder;
    }

    /**
     * Does nothing, announcement included, without a listener. The announcement reads
     * item.isChecked() after the listener returns, so it speaks whatever state the listener left.
     */
    private void onImageItemClick(ItemEntity item, View view) {
        if (itemClickListener != null) {
            int position = (int)view.getTag(R.id.object_position);
            itemClickListener.onItemClick(view, position);
            if (selectionMode) {
                if (item.isChecked()) {
                    AccessibilityUtils.announce(view, context.getString(R.string.talkback_view_checked));
                } else {
                    AccessibilityUtils.announce(view, context.getString(R.string.talkback_view_unchecked));
                }
            }
        }
    }

    /**
     * Same flow as onImageItemClick, for video cells.
     */
    private void onVideoItemClick(ItemEntity item, View view) {
        if (itemClickListener != null) {
            int position = (int)view.getTag(R.id.object_position);
            itemClickListener.onItemClick(view, position);
            if (selectionMode) {
                if (item.isChecked()) {
                    AccessibilityUtils.announce(view, context.getString(R.string.talkback_view_checked));
                } else {
                    AccessibilityUtils.announce(view, context.getString(R.string.talkback_view_unchecked));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A checkbox tap is forwarded the same way as a cell tap, but no checked or unchecked
        // announcement is made.
        if (v.getId() ==  R.id.select_checkbox) {
            if (itemClickListener != null) {
                int position = (int)v.getTag(R.id.object_position);
                itemClickListener.onItemClick(v, position);
            }
        } else if (v.getId() ==  R.id.more_button) {
            int objectPosition = (int) v.getTag(R.id.object_position);
            ArrayList<Integer> ids =new ArrayList<>();
            // Scans the whole list, not just the visible cells. For example, a checked image with
            // id 7 and a checked video with id 9 give [7, -9].
            for (int i = 0; i < items.size(); i++) {
               if (items.get(i).isCheck){
                   // 图片传正 id，视频传负 id
                   if (items.get(i).type==1){
                       ids.add(items.get(i).id);
                   }else {
                       ids.add(-items.get(i).id);
                   }
               }
            }
            // Hands the tapped cell's position and the signed id list to the multi-select gallery
            // screen.
            FileOpenUtils.openGalleryMultiSelect(context,32,objectPosition,true,ids);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            // Uses the position tag set on itemView during binding.
            int position = (int) v.getTag(R.id.object_position);
            longClickListener.onItemLongClick(v, position);
        }
        // Reports the long click as consumed only when a listener handled it.
        return longClickListener != null;
    }

    /**
     * Runs a 200 ms fade between 1 and 0.5, toward 0.5 when selected and back to 1 otherwise. Each
     * call starts a new animator and does not cancel one already running on the view.
     */
    private void animateAlpha(View view, boolean selected) {
        if (view == null) { return; }
        ValueAnimator va = selected ? ValueAnimator.ofFloat(1, 0.5f):ValueAnimator.ofFloat(0.5f, 1);
        va.setDuration(200);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setAlpha((float)animation.getAnimatedValue());
            }
        });
        va.start();
    }

    /**
     * checked mirrors the isCheck value last drawn into this cell.
     */
    public static class ImageItemHolder extends RecyclerView.ViewHolder {
        CardImageView thumbnail;
        VCheckBox checkBox;
        ImageView moreButton;
        public boolean checked;

        public ImageItemHolder(@NonNull View itemView) {
            super(itemView);
            this.thumbnail = (CardImageView) itemView.findViewById(R.id.item_thumbnail);
            this.checkBox = (VCheckBox) itemView.findViewById(R.id.select_checkbox);
            this.moreButton = (ImageView) itemView.findViewById(R.id.more_button);
        }
    }

    /**
     * Same as ImageItemHolder, plus a duration label that stays empty for non-positive durations.
     */
    public static class VideoItemHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        VCheckBox checkBox;
        TextView durationText;
        ImageView moreButton;
        public boolean checked;

        public VideoItemHolder(@NonNull View itemView) {
            super(itemView);
            this.thumbnail = (ImageView)itemView.findViewById(R.id.item_thumbnail);
            this.checkBox = (VCheckBox)itemView.findViewById(R.id.select_checkbox);
            this.durationText = (TextView)itemView.findViewById(R.id.duration_text);
            this.moreButton = (ImageView) itemView.findViewById(R.id.more_button);
        }
    }

    /**
     * Receives the tapped view and the adapter position taken from its tag.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

}
