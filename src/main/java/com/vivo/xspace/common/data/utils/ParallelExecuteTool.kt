package com.vivo.xspace.common.data.utils

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 *
 * 并行／顺序／同行 - 任务异步执行工具
 *
 *  T: 入参 任务类型
 *  R: 返回值 该任务执行完成后的返回值
 *
 *  //并行执行
 *  parallelExecute(
 *       list, { false },// 是否取消
 *       { _, it -> it.length },// 执行方法
 *       { index, _, _ -> ... },// 顺序执行回调
 *       { index, count, _, _ -> ... },// 同时执行回调
 *       { ... },// 取消执行回调
 *       parallelNum = 6,// 并行数
 *       executeCoroutineScope = lifecycleScope)// 协程用上下文
 *
 */
class ParallelExecuteTool<T, R> {

    /** [parallelNum] 表示并行数==并行时协程数 为1时表示顺序执行 小于等于0时按1处理 默认两个协程并行*/
    suspend fun parallelExecute(
        /** [list] 元数据列表 */
        list: List<T>,
        /** [isCanceled] 是否取消 */
        isCanceled: () -> Boolean,
        /** [executeCallback] 必传 单任务执行方法 */
        executeCallback: (index: Int, task: T) -> R,
        /** [orderCallback] 顺序回调 index队列顺序 */
        orderCallback: (index: Int, task: T, result: R) -> Unit,
        /** [unOrderCallback] 无序回调 finishCount 为消费顺序 [orderCallback]的进度不会超过[unOrderCallback] */
        unOrderCallback: (index: Int, finishCount: Int, task: T, result: R) -> Unit,
        /** [cancelCallback] 取消 */
        cancelCallback: () -> Unit,
        /** [parallelNum] 并行数 */
        parallelNum: Int = 2,
        /** [executeCoroutineScope] 协程上下文 */
        executeCoroutineScope: CoroutineScope,
    ) = suspendCoroutine<Unit> {
        // An empty list returns at once without calling any callback, cancelCallback included.
        if (list.isEmpty()) {
            it.resume(Unit)
            return@suspendCoroutine
        }

        // With 10 tasks, a parallelNum of 3 gives 3 groups, a parallelNum of 20 gives 10, and 0 or
        // a negative value gives 1.
        val groupCount = if (parallelNum > list.size) {
            list.size
        } else if (parallelNum <= 0) {
            1
        } else {
            parallelNum
        }

        // 分组 跨行执行 每个组内任务串行执行
        val taskGroup = LinkedHashMap<Int, ArrayList<T>>()
        // Tasks are dealt round-robin, so task i lands in group i % groupCount at row i /
        // groupCount. With 7 tasks and 3 groups, the groups hold 0,3,6 then 1,4 then 2,5.
        list.forEachIndexed { index, t ->
            taskGroup.getOrPut(index % groupCount) { arrayListOf() }.add(t)
        }

        // There is one slot per original index. orderCallback is released only along a finished
        // prefix. For example, if 2 finishes and then 0, finishing 2 releases nothing, and
        // finishing 0 releases 0 alone until 1 arrives.
        val callbackMap = arrayOfNulls<Triple<Boolean, T, R>>(list.size)
        var finishCount = 0
        var orderCount = 0
        val unOrderProxy: (index: Int, finishCount: Int, task: T, result: R) -> Unit =
            { index, _, task, result ->
                synchronized(lock) {
                    // Everything here runs under the lock, so callbacks never overlap and
                    // finishCount reaches unOrderCallback as 1 to n. For each index, orderCallback
                    // fires after its unOrderCallback, so ordered progress never passes
                    // finishCount.
                    finishCount++
                    unOrderCallback(index, finishCount, task, result)
                    callbackMap[index] = Triple(true, task, result)
                    // 顺序回调
                    while (orderCount < callbackMap.size) {
                        if (callbackMap[orderCount]?.first == true) {
                            callbackMap[orderCount]?.let { info ->
                                orderCallback(orderCount, info.second, info.third)
                                orderCount++
                            }
                        } else {
                            break
                        }
                    }
                    Unit
                }
            }

        if (concurrent) {
            val groupSucAndFailIndex = ArrayList<Int>()
            val completeProxy: (Int) -> Unit = { groupIndex: Int ->
                synchronized(lock) {
                    groupSucAndFailIndex.add(groupIndex)
                }
            }
            // Each group appends once, on cancel or on complete. cancelCallback runs only from a
            // cancel call that brings the list length to the group count.
            val cancelProxy = { groupIndex: Int ->
                synchronized(lock) {
                    groupSucAndFailIndex.add(groupIndex)
                    if (groupSucAndFailIndex.size == taskGroup.size) {
                        cancelCallback.invoke()
                    }
                }
            }
            // This waits in a coroutine of executeCoroutineScope until every group has ended, and
            // only then resumes the caller.
            executeCoroutineScope.launch {
                // 开始分组并行任务
                val deferredList = ArrayList<Deferred<Unit>>(taskGroup.size)
                taskGroup.forEach { (groupIndex, groupTask) ->
                    deferredList.add(
                        executeByGroup(
                            executeCallback,
                            isCanceled,
                            cancelProxy,
                            completeProxy,
                            unOrderProxy,
                            groupIndex,
                            groupTask,
                            groupCount,
                            executeCoroutineScope
                        )
                    )
                }

                it.resumeWith(runCatching { deferredList.forEach { d -> d.await() } })
            }
        } else {
            val rowCount = taskGroup.entries.map {
                it.value.size
            }.maxOrNull()?.let { c ->
                for (i in 0 until c) {
                    if (isCanceled()) {
                        cancelCallback()
                        it.resume(Unit)
                        return@suspendCoroutine
                    }
                    // 每次循环按每组第n个task形成同行
                    taskGroup.values.map {
                        it.getOrNull(i)
                    }.filterNotNull().let { groupTask ->
                        executeByColumn(groupTask, executeCallback, unOrderProxy, i, groupCount)
                    }
                }
                it.resume(Unit)
            }
            if (rowCount == null) {
                it.resume(Unit)
                return@suspendCoroutine
            }
        }
    }

    // 并行执行同一行的任务 并等待全部完成
    private fun executeByColumn(
        columTask: List<T>,
        executeCallback: (Int, T) -> R,
        callback: (Int, Int, T, R) -> Unit,
        columIndex: Int, rowCount: Int
    ) {
        runBlocking {
            val deferredList = ArrayList<Deferred<Unit>>()
            columTask.forEachIndexed { rowIndex, task ->
                // 原始坐标
                val index = columIndex * rowCount + rowIndex
                deferredList.add(
                    async(Dispatchers.Default) {
                        callback(index, columIndex, task, executeCallback(index, task))
                    }
                )
            }
            deferredList.forEach {
                it.await()
            }
        }
    }

    // 批量执行一组任务 排队执行
    private fun executeByGroup(
        executeCallback: (Int, T) -> R,
        isCanceled: () -> Boolean,
        cancel: (Int) -> Unit,
        complete: (Int) -> Unit,
        callback: (Int, Int, T, R) -> Unit,
        groupIndex: Int,
        groupTask: List<T>,
        rowCount: Int,
        scope: CoroutineScope
    ): Deferred<Unit> {
        return scope.async(Dispatchers.Default) {
            // 顺序执行
            groupTask.forEachIndexed { rowIndex, task ->
                synchronized(lock){
                    // The cancel check and the high-water mark share the lock with the other
                    // groups. Once any group has started row r, every group still runs its rows up
                    // to r, and only rows beyond the highest started row are skipped. A cancelled
                    // group ends here, without running its later rows or reporting complete.
                    if (isCanceled.invoke() && rowIndex > maxDispatchedIndex) {
                        //某行任务取消后 后续其他组任务继续执行完成
                        cancel.invoke(groupIndex)
                        return@async
                    } else {
                        maxDispatchedIndex = max(rowIndex, maxDispatchedIndex)
                    }
                }
                // 原始坐标
                val index = groupIndex + rowCount * rowIndex
                val result = executeCallback(index, task)
                callback(index, rowIndex, task, result)
            }
            complete.invoke(groupIndex)
        }
    }
    private val concurrent = true
    private val lock: Any = Any()
    @Volatile
    private var maxDispatchedIndex = 0
}
