/*
 * Feeds file items to a ListView, building a typed row for each item and filling in its thumbnail,
 * its name, a line with date and size, and a duration for type 2. Types 1 and 2 load thumbnails
 * with Glide. Names that pass the isTypeSix check take a bitmap from a static LRU cache or from an
 * asynchronous IconLoader that fills that cache, and other files get an icon chosen by name. A row
 * is reused only when its holder's type matches the item's, and each bound row is passed to the
 * list animator manager and given an accessibility description for the current selection mode.
 */
package app.filecheck.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.compat.util.AccessibilityUtils;
import app.compat.util.IconLoader;
import app.compat.util.XSpaceLog;
import app.filecleaner.FileIconUtils;
import app.filecleaner.FileTypeUtils;
import app.filecleaner.SizeFormatter;
import app.filecleaner.TimeFormatUtil;

import com.bumptech.glide.Glide;
import com.vivo.common.animation.ListAnimatorManager;
import com.vivo.xspace.R;
import com.vivo.xspace.filecheck.data.FileEntity;
import com.vivo.xspace.filecheck.widget.FileListItemView;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
    /**
     * 视图跟数据绑定
     */
    List<FileEntity.ItemEntity> items;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 加载文件缩略图
     */
    private IconLoader imageLoader;
    /**
     * 控制列表动画效果
     */
    private ListAnimatorManager animatorManager;
    /**
     * 多选模式
     */
    protected boolean selectionMode;

    // 缓存文件缩略图
    private static LruCache<String, Bitmap> thumbCache;

    /**
     * Replaces the static cache, which subclasses share, on every call, so each new adapter drops
     * the cache earlier instances used and turns caching back on after clearCache; example budget
     * in KB: a 256 MB heap gives 262144 KB and a cache of 21845 KB.
     */
    private void initCache() {
        // 获取系统分配给每个应用程序的最大内存
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // 给LruCache分配1/12
        int cacheSize = maxMemory / 12;

        thumbCache = new LruCache<String, Bitmap>(cacheSize) {
            // Evicted bitmaps (size limit or evictAll) are left to the garbage collector, since a
            // visible row may still draw them.
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                if (evicted && oldValue != null) {
                    if (!oldValue.isRecycled()) {
                        XSpaceLog.logDebug("initLruCache", "calling entryRemoved !");
                    }
                }
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // 在每次存入缓存的时候调用
                int kbOfBitmap = value.getByteCount() / 1024;

                // Sizes are counted in KB to match the budget, and bitmaps under 1 KB count as 1
                // so every entry takes up some capacity.
                return kbOfBitmap == 0 ? 1 : kbOfBitmap;
            }
        };
    }

    /**
     * Empties the cache. After this the field is null and getView neither reads nor fills the
     * cache.
     */
    public void clearCache() {
        if (thumbCache != null) {
            thumbCache.evictAll();
            thumbCache = null;
        }
    }

    public FileListAdapter(Context context, List<FileEntity.ItemEntity> items, ListAnimatorManager animatorManager) {
        new ArrayList<>();
        this.context = context;
        this.items = items;
        this.animatorManager = animatorManager;
        this.imageLoader = new IconLoader(context);
        initCache();
    }

    /**
     * Rebinds all rows so their accessibility descriptions pick up the new mode.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // No null check here, so items must be non-null by the time the list asks for rows.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return position;
    }

    // 捆绑item的时候回调，参数2转换视图
    @Override
    public View getView(final int position, View cv, ViewGroup parent) {
        FileEntity.ItemEntity item = items.get(position);
        final ItemHolder holder;

        // A reused view is kept only if its holder has the item's type, because types 1 and 2 use
        // a thumb view and the others an icon view; otherwise a new FileListItemView of that type
        // is built.
        if (cv == null || ((ItemHolder) cv.getTag()).itemType != item.type) {
            cv = new FileListItemView(context, null, item.type);
            holder = new ItemHolder(cv, item.type);
            cv.setTag(holder);
        } else {
            holder = (ItemHolder) cv.getTag();
        }

        String name = item.name;
        if (item.type == 2 || item.type == 1) {
            Glide.with(context).load(item.path).into(holder.thumbView);
        } else {
            if (FileTypeUtils.isTypeSix(name)) {
                Bitmap bitmap = null;
                // The cache is null after clearCache; every bind then loads through IconLoader and
                // nothing is stored.
                if (thumbCache != null) {
                    bitmap = thumbCache.get(item.path);
                }
                if (bitmap == null) {
                    // The default icon shows until the asynchronous load returns.
                    holder.thumbView.setImageResource(FileIconUtils.getDefaultIcon());
                    imageLoader.loadIcon(item.path, holder.thumbView, new IconLoader.LoadCallback() {
                        @Override
                        public void onIconLoaded(String path, @Nullable Bitmap bitmap) {
                            if (bitmap != null) {
                                if (thumbCache != null) {
                                    // Stores the bitmap under the callback's path only when
                                    // item.path has no entry, keeping the first bitmap loaded; the
                                    // bitmap is shown even when caching is skipped.
                                    if (thumbCache.get(item.path) == null) {
                                        thumbCache.put(path, bitmap);
                                    }
                                }
                                holder.thumbView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } else {
                    holder.thumbView.setImageBitmap(bitmap);
                }
            } else {
                holder.thumbView.setImageResource(FileIconUtils.getIconResForPath(name));
            }
        }

        // Builds the date line as the formatted date, three spaces, then the formatted size.
        final StringBuffer sizeBf = new StringBuffer();
        sizeBf.append(TimeFormatUtil.formatDateTime(item.date));
        sizeBf.append("   ");
        sizeBf.append(SizeFormatter.format(context, item.size));

        String nameString = "";
        nameString = TextUtils.isEmpty(name) ? "" : name;
        holder.nameView.setText(nameString);
        int lineCount = 0;
        // Max lines come from the name's current layout, clamped to at most 2: 3 lines gives 2, 1
        // gives 1, and 0 lines or no layout gives 2.
        if (null != holder.nameView.getLayout()) {
            lineCount = holder.nameView.getLayout().getLineCount();
            holder.nameView.setMaxLines(lineCount <= 0 ? 2 : lineCount >= 2 ? 2 : lineCount);
        } else {
            holder.nameView.setMaxLines(2);
        }
        holder.dateView.setText(TextUtils.isEmpty(sizeBf.toString()) ? "" : sizeBf.toString());

        // Only type 2 holders made the duration layout visible, so other types leave the duration
        // text untouched.
        if (holder.itemType == 2) {
            holder.durationView.setText(TimeFormatUtil.formatDuration(item.duration));
        }

        // Registers the bound row with the animator manager on every bind, including reused views.
        animatorManager.updateControlList(cv);
        AccessibilityUtils.setClickableItemDescription(cv, selectionMode, this.items.get(position).isChecked());

        return cv;
    }

    /**
     * Caches the row's views and the type the row was built for, which getView compares before
     * reusing it.
     */
    public static class ItemHolder {
        public int itemType;
        public TextView nameView;
        public TextView dateView;
        public ImageView thumbView;
        public TextView durationView;

        public ItemHolder(View v, int type) {
            itemType = type;
            if (type == 2 || type == 1) {
                thumbView = (ImageView) v.findViewById(R.id.thumb);
            } else {
                thumbView = (ImageView) v.findViewById(R.id.icon);
            }
            if (type == 2) {
                v.findViewById(R.id.duration_layout).setVisibility(View.VISIBLE);
            }
            durationView = (TextView) v.findViewById(R.id.duration_text);
            nameView = (TextView) v.findViewById(R.id.text);
            dateView = (TextView) v.findViewById(R.id.date);
        }
    }
}
