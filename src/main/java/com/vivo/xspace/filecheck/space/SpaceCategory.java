/*
 * Holds a category name with separate used and cache sizes in public fields, and getTotalSize
 * returns their plain sum without any overflow check.
 */
package com.vivo.xspace.filecheck.space;

public class SpaceCategory {
    private String categoryName;
    public long usedSize; // 存储大小
    public long cacheSize; // 缓存大小

    public SpaceCategory(String category) {
        this.categoryName = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public long getTotalSize() {
        return usedSize + cacheSize;
    }

}
