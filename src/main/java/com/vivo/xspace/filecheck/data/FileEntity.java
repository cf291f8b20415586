package com.vivo.xspace.filecheck.data;

import java.io.Serializable;

/**
 * Holder of the file-check data types.
 */
public class FileEntity {

public static class ItemEntity implements Serializable {

    /**
     * Group header for one owner. Its isCheck is stored apart from the isCheck of each file in the
     * group.
     */
    public static class OwnerEntity implements Serializable {
        public int uid;
        public int ownerCount;
        public boolean isCheck;
        public String ownerName = "";
    }

    public String owner = "";
    public String path = "";
    public String name = "";
    public String artist = "";
    public String mime_type = "";
    public long size;
    public long date;
    public long datetaken;
    public long duration;
    public int id;
    public int width;
    public int height;
    public int orientation;
    /**
     * FileGroupAdapter loads type 1 as a plain image and every other type as a video frame.
     */
    public int type;
    public int colorTransfer;
    /**
     * Unlike the other String fields, this has no default and may be null.
     */
    public String videoCodecType;
    public boolean isCheck;

    public boolean isChecked() {
        return this.isCheck;
    }

    public void setCheck(boolean check) {
        this.isCheck = check;
    }

    /**
     * Two entities are the same file when their paths are equal, so a row that a second media
     * provider reports again is not listed twice.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ItemEntity)) {
            return false;
        }
        return java.util.Objects.equals(path, ((ItemEntity) o).path);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(path);
    }
}
}
