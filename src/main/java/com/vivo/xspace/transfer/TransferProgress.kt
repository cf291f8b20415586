/*
 * Collects transfer progress per transfer type and reports totals summed over every type to a
 * ProgressCallBack. Each updateCount or updateSize call overwrites that type's current and total
 * values, recomputes the sums and calls the callback while still holding the map lock. Callbacks
 * therefore see one consistent snapshot and are serialized across threads. Start and finish events
 * skip the map and go straight to the callback.
 */
package com.vivo.xspace.transfer

import com.vivo.easytransfer.chunk.ProgressCallBack

/**
 * 进度回调参数
 */
class TransferProgress(private val callback: ProgressCallBack) {

    /**
     * Size and count fields are set independently, so updating one pair leaves the other pair of
     * the same type as it was.
     */
    private data class SizeAndCount(
        var totalSize: Long = 0L,
        var currentSize: Long = 0L,
        var totalCount: Long = 0L,
        var currentCount: Long = 0L
    )

    private val progressByType = HashMap<String, SizeAndCount>()

    fun notifyStart(type: Int) {
        callback.onStart(type)
    }

    fun notifyFinish(type: Int) {
        callback.onFinish(type)
    }

    fun updateCount(transferType: String, totalCount: Long, currentCount: Long) {
        synchronized(progressByType) {
            val tempObj = progressByType[transferType] ?: SizeAndCount()

            tempObj.totalCount = totalCount
            tempObj.currentCount = currentCount
            progressByType[transferType] = tempObj

            // With type a at 10 total and 4 current, and type b at 5 total and 5 current, the
            // callback gets 15 and 9, total first.
            val result = sumCounts()
            callback.onProgressCount(result.first, result.second)
        }
    }

    fun updateSize(transferType: String, totalSize: Long, currentSize: Long) {
        synchronized(progressByType) {
            val tempObj = progressByType[transferType] ?: SizeAndCount()

            tempObj.totalSize = totalSize
            tempObj.currentSize = currentSize
            progressByType[transferType] = tempObj

            val result = sumSizes()
            callback.onProgressSize(result.first, result.second)
        }
    }

    /**
     * Reads the map without its own lock; it is only called from inside the synchronized blocks.
     */
    private fun sumSizes(): Pair<Long, Long> {
        var sizeTotal = 0L
        var sizeCurrent = 0L
        for (item in progressByType.values) {
            sizeTotal += item.totalSize
            sizeCurrent += item.currentSize
        }
        return Pair(sizeTotal, sizeCurrent)
    }

    private fun sumCounts(): Pair<Long, Long> {
        var countTotal = 0L
        var countCurrent = 0L
        for (item in progressByType.values) {
            countTotal += item.totalCount
            countCurrent += item.currentCount
        }
        return Pair(countTotal, countCurrent)
    }

    companion object
}
