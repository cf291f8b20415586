/*
 * Feeds search results to a ListView, inflating a thumb layout for item types 1 and 2 and an icon
 * layout for all others, and reusing a row only when its holder type matches. Each bind loads the
 * image: Glide for types 1 and 2, a static LRU cache backed by IconLoader for isTypeSix names, and
 * a name-based icon otherwise. It then colors the first case-insensitive keyword match in the name
 * and writes the date-and-size line, plus a duration for type 2. Binding errors are logged and the
 * row is still returned, so a failure leaves the row partly filled instead of breaking the list.
 */
package app.filecheck.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.compat.util.IconLoader;
import app.compat.util.UiUtils;
import app.compat.util.XSpaceLog;
import app.filecleaner.FileIconUtils;
import app.filecleaner.FileTypeUtils;
import app.filecleaner.SizeFormatter;
import app.filecleaner.TimeFormatUtil;

import com.bumptech.glide.Glide;
import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.xspace.R;
import com.vivo.xspace.filecheck.data.FileEntity;

import java.util.List;

import vivo.util.VLog;

public class SearchListAdapter extends BaseAdapter {
    private Context context;
    private IconLoader imageLoader;
    private String keyword;
    private List<FileEntity.ItemEntity> items;
    // 缓存文件缩略图
    private static LruCache<String, Bitmap> thumbCache;

    public SearchListAdapter(Context context, List<FileEntity.ItemEntity> items) {
        this.context = context;
        this.items = items;
        this.imageLoader = new IconLoader(context);
        // The cache is built only when absent, so later adapters share the existing one until
        // clearCache sets it to null; this field is separate from FileListAdapter's cache.
        if (thumbCache == null) {
            initCache();
        }
    }

    private SpannableString highlight(String item) {
        // 对文件名中的关键字进行特定颜色的处理
        SpannableString ss = new SpannableString(item);
        // 关键字为空
        if (keyword == null || keyword.length() < 1) {
            return ss;
        }
        // 字符的起始位置
        int start = item.toLowerCase().indexOf(keyword.toLowerCase());
        // 字符的截止位置
        int end = start + keyword.length();
        // The color is resolved again on every match, so a theme change takes effect at the next
        // bind. Example: "notes.txt" with "TXT" gives start 6 and end 9.
        if (start > -1) {
            int keywordColor = Color.parseColor("#579CF8");
            if (VThemeIconUtils.isSystemColorModeEnable()) {
                int[] themeColorList = VThemeIconUtils.getSystemColorList();
                int themeColor = VThemeIconUtils.getSystemPrimaryColor();
                if (themeColorList != null) {
                    boolean isDarkMode = UiUtils.isDarkMode(context);
                    keywordColor = isDarkMode ? themeColorList[1] : themeColorList[2];
                } else {
                    keywordColor = themeColor;
                }
            }
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(keywordColor);
            ss.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * The budget in KB is one twelfth of the maximum heap; sizeOf counts each bitmap in KB with a
     * minimum of 1.
     */
    private void initCache() {
        // 获取系统分配给每个应用程序的最大内存
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // 给LruCache分配1/12
        int cacheSize = maxMemory / 12;

        thumbCache = new LruCache<String, Bitmap>(cacheSize) {
            // Evicted bitmaps, including all entries on evictAll, are left to the garbage
            // collector, since a visible row may still draw them.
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
                return kbOfBitmap == 0 ? 1 : kbOfBitmap;
            }
        };
    }

    /**
     * Afterwards thumbnails are not cached until a new adapter is constructed, because getView
     * skips the cache while it is null.
     */
    public void clearCache() {
        if (thumbCache != null) {
            thumbCache.evictAll();
            thumbCache = null;
        }
    }

    @Override
    public int getCount() {
        // A null items list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public FileEntity.ItemEntity getItem(int position) {
        // Returns null for a null list or when get throws, such as for an out-of-range position,
        // and logs the message.
        FileEntity.ItemEntity item = null;
        if (items != null) {
            try {
                item = items.get(position);
            } catch (Exception e1) {
                VLog.e("FileSearhListViewAdapter", "getitem-Exception: " + e1.getMessage());
            }
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to BaseAdapter, which reports every row as view type 0, so reuse depends on
        // the type check in getView.
        return super.getItemViewType(position);
    }

    // 捆绑item的时候回调，参数2转换视图
    @Override
    public View getView(final int position, View cv, ViewGroup parent) {
        // Returns no view for a null list or an out-of-range position.
        if (items == null || position >= items.size()) {
            return null;
        }

        final FileEntity.ItemEntity item = items.get(position);
        SearchItemHolder holder;
        if (cv == null || ((SearchItemHolder) cv.getTag()).itemType != item.type) {
            holder = new SearchItemHolder();
            holder.itemType = item.type;
            if (holder.itemType == 2 || holder.itemType == 1) {
                cv = LayoutInflater.from(context).inflate(R.layout.list_file_item_thumb, null);
                holder.thumbView = (ImageView) cv.findViewById(R.id.thumb);
            } else {
                cv = LayoutInflater.from(context).inflate(R.layout.list_file_item, null);
                holder.thumbView = (ImageView) cv.findViewById(R.id.icon);
            }
            if (item.type == 2) {
                cv.findViewById(R.id.duration_layout).setVisibility(View.VISIBLE);
                // durationView exists only in type 2 holders; since reuse needs a matching type,
                // the type 2 duration write below always finds it.
                holder.durationView = (TextView) cv.findViewById(R.id.duration_text);
            }
            holder.nameView = (TextView) cv.findViewById(R.id.text);
            holder.dateView = (TextView) cv.findViewById(R.id.date);

            cv.setTag(holder);
        } else {
            holder = (SearchItemHolder) cv.getTag();
        }

        // Any exception while filling the row is logged, and the partly filled view is still
        // returned.
        try {
            if (item.type == 2 || item.type == 1) {
                Glide.with(context).load(item.path).into(holder.thumbView);
            } else {
                if (FileTypeUtils.isTypeSix(item.name)) {
                    Bitmap bitmap = null;
                    // The cache is null after clearCache; bitmaps are then loaded on every bind
                    // and never stored.
                    if (thumbCache != null) {
                        bitmap = thumbCache.get(item.path);
                    }
                    if (bitmap == null) {
                        holder.thumbView.setImageResource(FileIconUtils.getDefaultIcon());
                        imageLoader.loadIcon(item.path, holder.thumbView, new IconLoader.LoadCallback() {
                            @Override
                            public void onIconLoaded(String path, @Nullable Bitmap bitmap) {
                                if (bitmap != null) {
                                    if (thumbCache != null) {
                                        // Keeps the first bitmap stored for this path; the loaded
                                        // bitmap is shown either way.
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
                    holder.thumbView.setImageResource(FileIconUtils.getIconResForPath(item.name));
                }
            }

            holder.nameView.setText(highlight(item.name));

            StringBuffer sizeBf = new StringBuffer();
            sizeBf.append(TimeFormatUtil.formatDateTime(item.date));
            sizeBf.append("   ");
            sizeBf.append(SizeFormatter.format(context, item.size));

            // The date line is the formatted date, three spaces, then the formatted size.
            holder.dateView.setText(TextUtils.isEmpty(sizeBf.toString()) ? "" : sizeBf.toString());

            if (holder.itemType == 2) {
                holder.durationView.setText(TimeFormatUtil.formatDuration(item.duration));
            }
        } catch (Exception e) {
            VLog.e("FileSearhListViewAdapter", "Exception: " + e.getMessage());
        }
        return cv;
    }

    /**
     * Takes effect at the next bind; no refresh is requested.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Built once for each inflated row; durationView stays null except for type 2.
     */
    static class SearchItemHolder {
        TextView nameView;
        TextView dateView;
        ImageView thumbView;
        TextView durationView;
        int itemType;
    }
}
