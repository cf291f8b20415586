/*
 * Plain holder for a list entry: title, subtitle, size and checked flag, all set by the
 * constructor and left public and mutable afterwards.
 */
package com.vivo.xspace.filecheck.space;

public class StorageInfo {
    public String title;    // 标题
    public long size;       // 大小
    public boolean checked; // 是否选中
    public String subtitle; // 副标题

    public StorageInfo(String title, long size, boolean checked, String subtitle) {
        this.title = title;
        this.size = size;
        this.checked = checked;
        this.subtitle = subtitle;
    }
}
