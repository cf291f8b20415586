// Stand-in for the vendor index bar's entry com.torviria.widget.components.indexbar.VIndexBarContent
// (not on Maven Central): one letter of the bar, or a placeholder dot that stands for the letters
// folded into it when the bar is too short to show them all.
package com.torviria.widget.components.indexbar;

import java.util.ArrayList;
import java.util.List;

public class VIndexBarContent {
    private final String content;
    private boolean special;
    private boolean placeHolder;
    private final List<VIndexBarContent> placedContent = new ArrayList<>();

    /**
     * @param content the text shown on the bar
     * @param special special entries are always shown; the others may fold into a placeholder
     */
    public VIndexBarContent(String content, boolean special) {
        this.content = content;
        this.special = special;
    }

    public String getContent() {
        return content;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public void setPlaceHolder(boolean placeHolder) {
        this.placeHolder = placeHolder;
    }

    public boolean isPlaceHolder() {
        return placeHolder;
    }

    /** Adds the entries this placeholder stands for; with replace, earlier ones are dropped. */
    public void addPlacedContent(List<VIndexBarContent> contents, boolean replace) {
        if (replace) {
            placedContent.clear();
        }
        placedContent.addAll(contents);
    }

    public List<VIndexBarContent> getPlacedContent() {
        return placedContent;
    }

    @Override
    public String toString() {
        return content;
    }
}
