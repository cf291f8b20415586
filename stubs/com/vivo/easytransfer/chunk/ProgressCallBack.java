// Stand-in for the phone-clone transfer SDK's progress callback com.vivo.easytransfer.chunk.ProgressCallBack
// (vendor SDK, not on Maven Central): what a DataBackupRestore reports while it backs up or restores.
package com.vivo.easytransfer.chunk;

public interface ProgressCallBack {
    void onStart(int type);

    void onProgressCount(long totalCount, long currentCount);

    void onProgressSize(long totalSize, long currentSize);

    void onFinish(int code);
}
