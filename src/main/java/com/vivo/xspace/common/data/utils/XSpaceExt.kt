/*
 * Collects helpers for the move flows. These include a self-rescheduling check on the calling
 * app's tasks and reflective calls to activity and PendingIntent methods. There are also
 * main-thread and background scheduling, resource lookups that fall back to empty values, and
 * Intent dumping for logs. Lambdas are scheduled through InvokeRunnable.
 */
package com.vivo.xspace.common.data.utils

import android.app.Activity
import android.app.ActivityManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.os.UserHandle
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.annotation.RequiresApi
import com.vivo.xspace.XSpaceApp
import com.vivo.xspace.common.data.ReflectUtils
import app.compat.util.ReflectionUtils
import app.compat.util.ThreadPools
import reflect.ReflectUtils as Reflector
import vivo.util.VLog
import java.util.Arrays
import kotlin.collections.toLongArray as toPrimitiveLongArray

/**
 * Reports every second whether the calling app has no running task, until isStop returns true. The
 * first call may pass null and resolve package and user from the activity's launch info; recursive
 * calls pass the resolved values, so that lookup runs once. The check stops silently if resolution
 * fails, or if getRunningTasks throws, since rescheduling follows only a successful read.
 */
@RequiresApi(Build.VERSION_CODES.Q)
fun Activity.checkCallingAppIsAlive(
    initCallingPackageName: String?,
    initCallingUserId: Int?,
    isStop: () -> Boolean,
    call: (Boolean) -> Unit
) {
    val aMgr = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val callingPackageName = initCallingPackageName ?: ReflectUtils.getCallingPackage(this)
    // A uid of -1 ends the check at once; otherwise the uid is converted to its user id.
    val callingUserId = initCallingUserId ?: ReflectUtils.getCallingUid(this).let {
        if (it == -1) return
        UserHandleUtils.getUserIdFromUid(it)
    }
    if (callingPackageName == null || callingUserId == null) {
        return
    }
    if (isStop()) {
        VLog.i("XSpaceMoveInOutService", "checkPackageIsAlive is stop")
        return
    }
    val tasks = runCatching {
        aMgr.getRunningTasks(Int.MAX_VALUE)
    }.getOrNull()
    if (tasks != null) {
        // true when no running task belongs to the calling package and user; checked again every second
        call(tasks.isEmpty() || tasks.all {
            // A task counts as the caller's only if both its base package and its user id match,
            // so the same package in another user does not count.
            val userId = ReflectUtils.getUserIdFromTaskInfo(it)
            val baseActivityPackageName = it.baseActivity?.packageName
            !(baseActivityPackageName == callingPackageName && userId == callingUserId)
        })
        postDelayedOnMain({ checkCallingAppIsAlive(callingPackageName, callingUserId, isStop, call) }, 1000)
    }
}

fun LongArray?.toLongList(): List<Long> {
    return this?.toList() ?: emptyList()
}

/**
 * The aliased import lets this body call the standard List<Long> conversion instead of this
 * function's own name; a null list becomes an empty array.
 */
fun List<Long>?.toLongArray() = this?.toPrimitiveLongArray() ?: longArrayOf()

fun Intent.getPendingActivityAsUser(requestCode: Int, flags: Int, extra: Bundle, userHandle: UserHandle): PendingIntent? {
    // A lookup failure gives a null method and the function returns null; an invocation failure
    // also returns null.
    val method = runCatching {
        ReflectionUtils.findAccessibleMethod(
            Class.forName("android.app.PendingIntent"), "getActivityAsUser",
            Context::class.java, Int::class.java, Intent::class.java, Int::class.java, Bundle::class.java, UserHandle::class.java
        )
    }.getOrNull()
    VLog.i("XSpaceMoveInOutService", "startActivityAsUser: $this, $requestCode, $userHandle")
    return runCatching {
        // Method.invoke ignores its first argument for a static method.
        method?.invoke(PendingIntent::class.java, XSpaceApp.getAppContext(), requestCode, this, flags, extra, userHandle) as? PendingIntent
    }.getOrNull()
}

fun createEmptyActivityResult(requestCode: Int): ActivityResult = ActivityResult(requestCode, null)
fun createActivityResult(requestCode: Int, data: Intent) = ActivityResult(requestCode, data)

/**
 * Calls UserHandle.of reflectively and returns null on any failure.
 */
fun Any.ofUserHandle(userId: Int) = runCatching {
    Reflector.onClass(UserHandle::class.java).call("of", userId).get<UserHandle>()
}.getOrNull()

fun postDelayedOnMain(call: () -> Unit, time: Long) {
    Handler(Looper.getMainLooper()).postDelayed(InvokeRunnable(call), time)
}

/**
 * Runs call once, the next time the main looper's queue goes idle; returning false removes the
 * idle handler after that run.
 */
fun runOnIdle(call: () -> Unit) {
    Looper.getMainLooper().apply {
        queue.addIdleHandler {
            call()
            false
        }
    }
}

/**
 * Runs call on a background thread of the move flows.
 */
fun runBackgroundTask(call: () -> Unit) {
    backgroundExecutor.execute(InvokeRunnable(call))
}

/**
 * Created on first use by runBackgroundTask.
 */
private val backgroundExecutor by lazy { ThreadPools.newThreadPool("XSpaceMoveInOutBackground", 30L) }

fun runOnMainThread(call: () -> Unit) {
    Handler(Looper.getMainLooper()).post(object : Runnable {
        override fun run() {
            call()
        }
    })
}

/**
 * Only RemoteException is caught and logged with message; other exceptions reach the caller.
 */
fun callRemote(message: String = "", call: () -> Unit) {
    try {
        call()
    } catch (e: RemoteException) {
        VLog.e("REMOTE_CALL", message, e)
    }
}

/**
 * Unlike getPendingActivityAsUser, any reflection failure here propagates to the caller.
 */
fun Activity.startActivityAsUser(intent: Intent, requestCode: Int, userHandle: UserHandle) {
    val method = ReflectionUtils.findAccessibleMethod(
        Class.forName("android.app.Activity"), "startActivityForResultAsUser",
        Intent::class.java, Int::class.java, UserHandle::class.java
    )
    VLog.i("XSpaceMoveInOutService", "startActivityAsUser: $intent, $requestCode, $userHandle")
    method.invoke(this, intent, requestCode, userHandle)
}

/**
 * Any failure, such as a missing resource or mismatched format arguments, yields an empty string.
 */
fun getPluralsStringOrEmpty(id: Int, quantity: Int, vararg args: Any?) =
    runCatching { XSpaceApp.getAppContext().resources.getQuantityString(id, quantity, *args) }.getOrNull() ?: ""

fun getStringOrEmpty(resId: Int, vararg args: Any?) =
    runCatching { XSpaceApp.getAppContext().getString(resId, *args) }.getOrNull() ?: ""

/**
 * getIdentifier returns 0 when no such name exists, and a failure also gives 0.
 */
fun String.getPluralsResId() = runCatching { XSpaceApp.getAppContext().resources.getIdentifier(this@getPluralsResId, "plurals", XSpaceApp.getAppContext().packageName) }.getOrNull() ?: 0
fun String.getStringResId() = runCatching { XSpaceApp.getAppContext().resources.getIdentifier(this@getStringResId, "string", XSpaceApp.getAppContext().packageName) }.getOrNull() ?: 0


/**
 * Appends each extra as {key=value} after an "extra=" marker that appears only when extras exist;
 * a null value prints as null.
 */
fun Intent.toStringWithAllData(): String {
    val builder = StringBuilder(toString())
    extras?.keySet()?.let {
        builder.append("extra=")
        it.forEach { key ->
            builder.append("{").append(key).append("=")
                .append(extras?.get(key)?.run { toDebugString(this) }).append("}")
        }
    }
    return builder.toString()
}

@Suppress("DEPRECATION")
private fun toDebugString(o: Any): String {
    try {
        // Primitive arrays and String arrays print their elements, e.g. an IntArray of 1 and 2
        // prints "[1, 2]". Other arrays and objects fall through to toString.
        if (o::class.java.isArray) {
            when (o) {
                is IntArray -> return Arrays.toString(o)
                is ShortArray -> return Arrays.toString(o)
                is LongArray -> return Arrays.toString(o)
                is FloatArray -> return Arrays.toString(o)
                is DoubleArray -> return Arrays.toString(o)
                is BooleanArray -> return Arrays.toString(o)
                is ByteArray -> return Arrays.toString(o)
                is CharArray -> return Arrays.toString(o)
                is Array<*> -> {
                    if (o::class.java.componentType == String::class.java) return Arrays.toString(o)
                }
            }
        }
    } catch (ignore: Exception) {
        return o.toString()
    }

    return o.toString()
}

/**
 * The toast is posted to the main thread, so this can be called from any thread.
 */
fun toast(msg: String) {
    runOnMainThread { Toast.makeText(XSpaceApp.getAppContext(), msg, Toast.LENGTH_SHORT).show() }
}
