/*
 * Adds keyword highlighting to FileListAdapter rows. After the parent binds a row, the name is
 * replaced by a copy that colors the first case-insensitive match of the keyword, and the
 * thumbnail is center-cropped. The highlight color is picked once at construction: from the system
 * theme when color mode is on, otherwise a fixed default.
 */
package app.filecheck.list;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.compat.util.AccessibilityUtils;
import app.compat.util.UiUtils;

import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.common.animation.ListAnimatorManager;
import com.vivo.xspace.filecheck.data.FileEntity;

import java.util.List;

public class HighlightListAdapter extends FileListAdapter {
    private String keyword;
    private ForegroundColorSpan highlightSpan;

    public HighlightListAdapter(Context context,
                                List<FileEntity.ItemEntity> items, ListAnimatorManager animatorManager) {
        super(context, items, animatorManager);
        int highlightColor = Color.parseColor("#579CF8");
        // When the theme list exists, index 1 is used in dark mode and index 2 otherwise; without
        // the list the primary color is used.
        if (VThemeIconUtils.isSystemColorModeEnable()) {
            int[] themeColorList = VThemeIconUtils.getSystemColorList();
            int themeColor = VThemeIconUtils.getSystemPrimaryColor();
            if (themeColorList != null) {
                boolean isDarkMode = UiUtils.isDarkMode(context);
                highlightColor = isDarkMode ? themeColorList[1] : themeColorList[2];
            } else {
                highlightColor = themeColor;
            }
        }
        // One span object is built here and reused for every row's highlight.
        highlightSpan = new ForegroundColorSpan(highlightColor);
    }

    /**
     * No rebind is triggered, so rows show the new keyword only when they are next bound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        // The parent fills the row first; its plain name text is then overwritten here.
        View itemView = super.getView(position, cv, parent);
        ItemHolder holder = (ItemHolder) itemView.getTag();
        holder.thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.nameView.setText(highlight(items.get(position).name));
        AccessibilityUtils.setClickableItemDescription(itemView, selectionMode, items.get(position).isChecked());
        return itemView;
    }

    private SpannableString highlight(String item) {
        SpannableString ss = new SpannableString(item);
        // 关键字为空
        if (keyword == null || keyword.length() < 1) {
            return ss;
        }
        // 字符的起始位置
        int start = item.toLowerCase().indexOf(keyword.toLowerCase());
        // 字符的截止位置
        int end = start + keyword.length();
        // Example: the name "Report.PDF" with the keyword "pdf" gives start 7 and end 10, coloring
        // "PDF"; with no match start is -1 and the text stays unstyled.
        if (start > -1) {
            ss.setSpan(highlightSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }
}
