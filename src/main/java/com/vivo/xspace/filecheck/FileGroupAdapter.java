/*
 * Shows one RecyclerView row per group, where each group pairs an owner record with its list of
 * file items. Each row shows a thumbnail of the group's first file, the owner name and the owner
 * count, plus a check box bound to the owner's check flag while select mode is on. Row clicks,
 * check-box clicks and row long clicks all come back to this adapter, which reads the row position
 * stored as a view tag and passes it to the registered listeners. Changing the data or the select
 * mode rebinds every row, while a bind with payloads only syncs the check box and the
 * accessibility text.
 */
package com.vivo.xspace.filecheck;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.filecleaner.FileIconUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.selection.VCheckBox;
import com.vivo.xspace.R;
import com.vivo.xspace.filecheck.data.FileEntity;
import com.vivo.xspace.utils.CommonUtils;
import com.vivo.xspace.widget.CardImageView;

import java.util.List;

import app.compat.util.AccessibilityUtils;
import app.compat.util.UiUtils;

public class FileGroupAdapter extends RecyclerView.Adapter<FileGroupAdapter.FileViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    /**
     * In each pair, first is the owner record and second is that owner's files. Binding reads the
     * first entry of second, so each list needs at least one item.
     */
    private List<Pair<FileEntity.ItemEntity.OwnerEntity, List<FileEntity.ItemEntity>>> groups;
    /**
     * When true, rows show their check box and get toggle accessibility descriptions instead of
     * long-click ones.
     */
    private boolean selectMode;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private LayoutInflater inflater;
    /**
     * Rows per page for the spoken position. When it is not smaller than the group count, the
     * position is read as an index out of the total instead.
     */
    private int pageSize;
    protected int placeholderRes;
    /**
     * Set from the system fillet level in the constructor. It stays 0, giving square corners, when
     * the level is outside 0 to 3.
     */
    protected float cornerRadius;
    /**
     * A single drawable instance is set as the background of every row container, so any change to
     * it shows on all rows.
     */
    private final GradientDrawable background;

    // 0 = not yet determined, 1 = TalkBack enabled, 2 = TalkBack disabled
    private int accessibilityMode = 0;

    public FileGroupAdapter(Context context, List<Pair<FileEntity.ItemEntity.OwnerEntity, List<FileEntity.ItemEntity>>> groups) {
        this.context = context;
        this.groups = groups;
        this.inflater = LayoutInflater.from(context);
        this.placeholderRes = FileIconUtils.getUnknownFileIcon();
        int vFilletLevel = VThemeIconUtils.getSystemFilletLevel();
        // Fillet levels 0, 1, 2 and 3 map to 3, 10, 14 and 20 dp, converted to pixels for the
        // current display.
        switch (vFilletLevel) {
            case 0:
                cornerRadius = CommonUtils.dp2px(context, 3);
                break;
            case 1:
                cornerRadius = CommonUtils.dp2px(context, 10);
                break;
            case 2:
                cornerRadius = CommonUtils.dp2px(context, 14);
                break;
            case 3:
                cornerRadius = CommonUtils.dp2px(context, 20);
                break;
            default:
                break;
        }
        background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(cornerRadius);
        // Rounded rectangle with a thin outline in the card stroke color, using the same radius as
        // the thumbnail outline.
        background.setStroke((int) CommonUtils.dp2px(context, 0.5f), context.getResources().getColor(R.color.xspace_filecleaner_card_stroke_color));
    }

    @Override
    @NonNull
    public FileGroupAdapter.FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.filecleaner_item_list, parent, false);
        FileGroupAdapter.FileViewHolder holder = new FileGroupAdapter.FileViewHolder(view);

        // The outline is computed from the view's current size each time it is requested, so it
        // follows layout changes and uses the adapter's corner radius.
        holder.thumbnail.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });

        holder.container.setBackground(background);

        // All three clicks share this adapter as their listener. The handlers tell rows apart by
        // the position tag written in onBindViewHolder.
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);
        holder.checkBox.setOnClickListener(this);
        return holder;
    }

    /**
     * Returns the adapter's own list, not a copy. Changes made through it appear only after a
     * notify call.
     */
    public List<Pair<FileEntity.ItemEntity.OwnerEntity, List<FileEntity.ItemEntity>>> getData() {
        return groups;
    }

    public void setData(List<Pair<FileEntity.ItemEntity.OwnerEntity, List<FileEntity.ItemEntity>>> data) {
        groups = data;
        // Full rebind, because the group count and every row's content may have changed.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        Pair<FileEntity.ItemEntity.OwnerEntity, List<FileEntity.ItemEntity>> item = groups.get(position);
        // Files of type 1 load with Glide's default options. Any other type is loaded as a video
        // frame.
        if (item.second.get(0).type == 1) {
            Glide.with(this.context).load(this.groups.get(position).second.get(0).path).into(holder.thumbnail);
        } else {
            // Takes the frame at time 0 with the closest-frame option and keys the cache on the
            // file date, so a changed date fetches a new frame. It also center-crops the frame and
            // shows the placeholder while loading and on error.
            RequestOptions option = RequestOptions.frameOf(0).
                    set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST).
                    signature(new ObjectKey(this.groups.get(position).second.get(0).date)).
                    transforms(new CenterCrop()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).
                    placeholder(placeholderRes).error(placeholderRes);
            Glide.with(this.context).load(this.groups.get(position).second.get(0).path).apply(option).into(holder.thumbnail);
        }
        // The position tags let the shared click handlers map a view back to its group. A
        // payload-only bind does not rewrite them.
        holder.itemView.setTag(R.id.app_info_position, position);
        holder.checkBox.setTag(R.id.app_info_position, position);
        holder.checkBox.setVisibility((selectMode) ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(item.first.isCheck);
        // Remembers the state pushed to the check box so a later payload bind can skip rows whose
        // state has not changed.
        holder.checked = item.first.isCheck;
        holder.nameText.setText(item.first.ownerName);
        // Concatenation turns the count into text. Passing the int straight to setText would treat
        // it as a string resource id.
        holder.countText.setText("" + item.first.ownerCount);
        updateAccessibility(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Any non-empty payload is treated as a check-state refresh, so the thumbnail, name and
        // count stay as they were.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Pair<FileEntity.ItemEntity.OwnerEntity, List<FileEntity.ItemEntity>> item = groups.get(position);
            // Calls setChecked only when the group's flag differs from what this holder last
            // showed.
            if (item.first.isCheck != holder.checked) {
                holder.checkBox.setChecked(item.first.isCheck);
                holder.checked = item.first.isCheck;
            }
            updateAccessibility(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return this.groups.size();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Full rebind, because check-box visibility and the accessibility description both depend
        // on select mode.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Affects only the page and index spoken in the accessibility descriptions.
     */
    public void setPageSize(int size) {
        pageSize = size;
    }

    @Override
    public void onClick(View v) {
        // The item listener runs first, so the announcement below reads the check flag after the
        // listener has had the chance to change it.
        if (itemClickListener != null) {
            int pos = (int) v.getTag(R.id.app_info_position);
            itemClickListener.onItemClick(v, pos);
        }

        // Only the row layout announces, and only in select mode, saying checked or unchecked
        // according to the group's flag. Check-box clicks and clicks outside select mode reach the
        // listener alone.
        if (v.getId() == R.id.list_item_layout && selectMode) {
            int pos = (int) v.getTag(R.id.app_info_position);
            Pair<FileEntity.ItemEntity.OwnerEntity, List<FileEntity.ItemEntity>> item = groups.get(pos);
            if (item.first.isCheck) {
                AccessibilityUtils.announce(v, context.getString(R.string.filecleaner_checked));
            } else {
                AccessibilityUtils.announce(v, context.getString(R.string.filecleaner_unchecked));
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (itemLongClickListener != null) {
            int pos = (int) v.getTag(R.id.app_info_position);
            itemLongClickListener.onItemLongClick(v, pos);
        }
        // Reports the long click as consumed only when a listener handled it.
        return itemLongClickListener != null;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View v, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Looks up the row's child views once per holder. The checked field mirrors the last state the
     * adapter pushed to the check box.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public boolean checked;
        TextView countText, nameText;
        CardImageView thumbnail;
        VCheckBox checkBox;
        RelativeLayout container;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail =  itemView.findViewById(R.id.card_thumbnail);
            thumbnail.setSizeResId(R.dimen.xspace_file_cleaner_list_icon_size);
            checkBox = itemView.findViewById(R.id.card_check);
            nameText = itemView.findViewById(R.id.filecleaner_list_item_name);
            countText = itemView.findViewById(R.id.filecleaner_list_item_size);
            container =  itemView.findViewById(R.id.filecleaner_list_item_container);
            UiUtils.disableNightMode(container);
        }
    }

    /**
     * Builds the spoken row text from the owner title, whose plural form is chosen by the owner
     * count, and a position part, joined by a comma. With more groups than pageSize, the position
     * is a page and an index: pageSize 10 and position 13 give page 2, item 4. Otherwise it is an
     * index and a total: position 2 of 5 groups gives 3 and 5. If pageSize is 0 while groups
     * exist, page and index both stay 0.
     */
    private void setAccessibilityText(FileViewHolder holder, int position) {
        int groupSize = groups.size();
        Pair<FileEntity.ItemEntity.OwnerEntity, List<FileEntity.ItemEntity>> item = groups.get(position);

        String typeTitle = context.getResources().getQuantityString(R.plurals.filecleaner_file_select_info_title,
                item.first.ownerCount, item.first.ownerName, item.first.ownerCount);

        String positionTitle;
        if (groupSize > pageSize) {
            int page = 0;
            int pos = 0;
            if (pageSize != 0) {
                page = position / pageSize + 1;
                pos = position % pageSize + 1;
            }
            positionTitle = context.getString(R.string.filecleaner_file_select_info_position2, page, pos);
        } else {
            positionTitle = context.getString(R.string.filecleaner_file_select_info_position1, position + 1, groupSize);
        }

        // In select mode the row is described as a toggle carrying the check box state; otherwise
        // it is described as long-clickable.
        if (selectMode) {
            AccessibilityUtils.setToggleDescription(holder.itemView, String.format("%s, %s", typeTitle, positionTitle), holder.checkBox.isChecked());
        } else {
            AccessibilityUtils.setLongClickableDescription(holder.itemView, String.format("%s, %s", typeTitle, positionTitle));
        }
    }

    /**
     * TalkBack is queried only on the first bind. The result is kept in accessibilityMode, so
     * later binds reuse it without checking again.
     */
    private void updateAccessibility(FileViewHolder holder, int position) {
        switch (accessibilityMode) {
            case 1:
                setAccessibilityText(holder, position);
                break;

            case 0:
                accessibilityMode = (AccessibilityUtils.isTalkBackEnabled()) ? 1 : 2;
                if (accessibilityMode == 1) {
                    setAccessibilityText(holder, position);
                }
                break;

            case 2:
                break;
        }
    }
}
