/*
 * A serializable value holder describing one mounted removable volume: its root path, filesystem
 * uuid, removable flag, SD or USB kind and display name. RemovableDiskManager fills everything
 * except the two size fields, so wrappers it builds keep null for mDiskSize and 0 for
 * mAvailablesize.
 */
package com.vivo.xspace.isolate;

import java.io.Serializable;

/**
 * Fields are package-private, so classes in this package can read or write them directly without
 * the setters.
 */
public class DiskInfoWrapper implements Serializable {

    /**盘符路径*/
    String mPath;
    /**逻辑盘名称*/
    String mDiskName;
    /**逻辑盘总量*/
    String mDiskSize;
    /**逻辑盘可用容量*/
    long mAvailablesize;
    /**卷所属逻辑盘的uuid*/
    String mFsUuid;
    /**是否可移除*/
    boolean mRemovable;
    /**是否可usb*/
    boolean mIsUsb;
    /**是否可sd*/
    boolean mIsSd;

    public String getPath() {
        return mPath;
    }

    public String getDiskName() {
        return mDiskName;
    }

    public String getDiskSize() {
        return mDiskSize;
    }

    public long getAvailablesize() {
        return mAvailablesize;
    }

    public String getFsUuid() {
        return mFsUuid;
    }

    public boolean isRemovable() {
        return mRemovable;
    }

    /**
     * Both flags default to false; a wrapper built by RemovableDiskManager has at most one of them
     * set, because the SD check wins over the USB check.
     */
    public boolean isUsb() {return mIsUsb;}

    public boolean isSd() {
        return mIsSd;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setFsUuid(String uuid) {
        mFsUuid = uuid;
    }

    public void setRemovable(boolean isRemovable) {
        mRemovable = isRemovable;
    }

    public void setDiskName(String diskName) {
        mDiskName = diskName;
    }

    public void setDiskSize(String size) {
        mDiskSize = size;
    }

    public void setAvailablesize(long size) {
        mAvailablesize = size;
    }

    public void setUsb(boolean isUsb) {
        mIsUsb = isUsb;
    }

    public void setSd(boolean isSd) {
        mIsSd = isSd;
    }
}
