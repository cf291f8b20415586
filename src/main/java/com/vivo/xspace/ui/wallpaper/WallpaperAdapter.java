/*
 * Binds a list of image file paths to a grid of thumbnails, marks one selected position with a
 * check indicator and passes taps to a registered listener. Selection is carried by the view type:
 * getItemViewType gives the active type only to selectedPosition, so onCreateViewHolder sets the
 * indicator's visibility and tint once per holder, and setSelectedPosition refreshes the old and
 * new rows. When TalkBack is on, each bind also sets a spoken description built from the position,
 * the list size and pageSize.
 */
package com.vivo.xspace.ui.wallpaper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.xspace.R;
import com.vivo.xspace.widget.CardImageView;

import java.io.File;
import java.util.List;

import app.compat.util.AccessibilityUtils;
import app.compat.util.UiUtils;

/**
 * 自定义壁纸适配器
 */
public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.ImageViewHolder> {
    /**
     * The selected row gets its own view type so RecyclerView never reuses an unselected holder
     * for it, because the indicator is configured only when a holder is created.
     */
    private static final int POSITION_ACTIVE_STATE = 2;
    private static final int POSITION_INACTIVE_STATE = 1;
    private List<String> imagePaths;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private int selectedPosition;
    private Context context;
    // 无障碍模式 0 未设置 1 talkback 2 talkback以外的模式
    private int accessibilityMode = 0;
    //回调监听
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    /**
     * Items per page for the spoken description; it stays 0 until setPageSize is called.
     */
    private int pageSize;

    public WallpaperAdapter(Context context, List<String> imagePaths, int selectedPosition) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.selectedPosition = selectedPosition;
        inflater = LayoutInflater.from(context);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        CardImageView thumbnailView;
        ImageView checkIndicator;

        public ImageViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.iv_grid_item);
            checkIndicator = itemView.findViewById(R.id.iv_selected);
        }
    }

    @androidx.annotation.NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        
        View itemView = inflater.inflate(R.layout.image_cascade_item, parent, false);
        
        ImageViewHolder holder = new ImageViewHolder(itemView);
        
        // 设置选中指示器
        if (viewType == POSITION_ACTIVE_STATE) {
            // With system color mode on, the indicator's background layer is tinted with the
            // second entry of the system color list in dark mode or the third otherwise, falling
            // back to the primary color when the list is null.
            if (VThemeIconUtils.isSystemColorModeEnable()) {
                Drawable checkDrawable = holder.checkIndicator.getDrawable();
                if (checkDrawable instanceof LayerDrawable) {
                    LayerDrawable checkLayer = (LayerDrawable) checkDrawable;
                    Drawable background = checkLayer.findDrawableByLayerId(R.id.background);
                    int systemColor = VThemeIconUtils.getSystemPrimaryColor();
                    int[] colors = VThemeIconUtils.getSystemColorList();
                    background.setTint(colors != null ? (UiUtils.isDarkMode(context) ? colors[1] : colors[2]) : systemColor);
                }
            }
            holder.checkIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.checkIndicator.setVisibility(View.GONE);
        }
        
        return holder;
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull ImageViewHolder holder, int position) {
        // The file's last-modified time is part of the cache key, so an image rewritten at the
        // same path is loaded again instead of coming from cache; File.lastModified gives 0 for a
        // missing file.
        String imagePath = imagePaths.get(position);
        
        // 使用Glide加载图片，以文件修改时间作为缓存签名
        Glide.with(context)
             .load(imagePath)
             .signature(new ObjectKey(new File(imagePath).lastModified()))
             .into(holder.thumbnailView);
        
        // 点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still gets clicks;
                // the position reported is the one captured when the row was bound.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });
        updateAccessibilityDescription(holder, position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return imagePaths == null ? 0 : imagePaths.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == selectedPosition 
                ? POSITION_ACTIVE_STATE 
                : POSITION_INACTIVE_STATE;
    }

    //设置选中位置
    public void setSelectedPosition(int position) {
        // Both rows change view type, so these notifications make RecyclerView rebuild their
        // holders and the check indicator moves; passing the current position does nothing.
        if (position != selectedPosition) {
            int oldPosition = selectedPosition;
            selectedPosition = position;
            // 只刷新发生变化的项
            notifyItemChanged(oldPosition);
            notifyItemChanged(selectedPosition);
        }
    }
    private void updateAccessibilityDescription(ImageViewHolder holder, int position) {
        // TalkBack state is checked once, on the first bind, and cached in accessibilityMode;
        // later binds reuse that answer for the adapter's lifetime.
        switch (accessibilityMode) {
            case 0:
                if (AccessibilityUtils.isTalkBackEnabled()) {
                    accessibilityMode = 1;
                    updatePageDescription(holder, position);
                } else {
                    accessibilityMode = 2;
                    // 非talkback模式则屏蔽content description
                }
                break;
            case 1:
                updatePageDescription(holder, position);
                break;
            case 2:
                // 非talkback模式则屏蔽content description
                break;
            default:
        }
    }
    private void updatePageDescription(ImageViewHolder holder, int position) {
        int count = imagePaths == null ? 0 : imagePaths.size();
        String thumbnail = context.getString(R.string.xspace_image_thumbnail);
        String slash;
        //当前第几页第几张, 共几张
        if (count > pageSize) {
            // Paged form, used when the list outgrows one page: with pageSize 9, position 10 gives
            // page 10/9+1 = 2 and item 10%9+1 = 2. While pageSize is still 0, any non-empty list
            // takes this branch and both numbers become 0.
            int page = pageSize != 0 ? position / pageSize + 1 : 0;
            int positionElement = pageSize != 0 ? position % pageSize + 1 : 0;
            slash = context.getString(R.string.xspace_picture_gallery_page_description, page, positionElement);
        }
        else {
            // Otherwise the 1-based position is read against the total, e.g. index 3 of 5 gives 4
            // and 5.
            slash = context.getString(R.string.xspace_picture_gallery_description, position + 1, count);
        }
        AccessibilityUtils.setDescription(holder.itemView, String.format("%s, %s", thumbnail, slash));
    }
}
