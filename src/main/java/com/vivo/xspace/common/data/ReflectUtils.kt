/*
 * Reads launch information and task owners through reflection on hidden framework APIs. Init
 * resolves the activity manager service once per process. Each lookup resolves its Method or Field
 * again on every call. Every failure is logged and turned into null or -1 instead of being thrown.
 */
package com.vivo.xspace.common.data

import android.app.Activity
import android.app.ActivityManager
import android.app.TaskInfo
import android.os.IBinder
import vivo.util.VLog
import java.lang.reflect.Field
import java.lang.reflect.Method

object ReflectUtils {
    private var service: Any? = null

    /**
     * If this fails, service stays null, so getCallingPackage returns null and getCallingUid
     * returns -1 for the object's lifetime.
     */
    init {
        try {
            HiddenApiBypass.exemptHiddenApis()
            service = ActivityManager::class.java.getMethod("getService").invoke(null)
        } catch (e: Exception) {
            VLog.e("ReflectUtils", "Fail to get IActivityManager", e)
        }
    }

    private fun fetchActivityToken(activity: Activity): IBinder? = try {
        Activity::class.java.getMethod("getActivityToken").invoke(activity) as IBinder
    } catch (e: Exception) {
        VLog.e("ReflectUtils", "Fail to refelect", e)
        null
    }

    private fun getLaunchedFromPackageMethod(): Method? = try {
        service?.javaClass?.getMethod("getLaunchedFromPackage", IBinder::class.java)
    } catch (e: Exception) {
        VLog.e("ReflectUtils", "Fail to refelect getLaunchedFromPackage", e)
        null
    }

    private fun getLaunchedFromUidMethod(): Method? = try {
        service?.javaClass?.getMethod("getLaunchedFromUid", IBinder::class.java)
    } catch (e: Exception) {
        VLog.e("ReflectUtils", "Fail to refelect getLaunchedFromUid", e)
        null
    }

    private fun getUserIdField(): Field? = try {
        Class.forName("android.app.TaskInfo").getField("userId")
    } catch (e: Exception) {
        VLog.e("ReflectUtils", "Fail to refelect getUserIdFromRecentTaskInfo", e)
        null
    }

    fun getCallingPackage(activity: Activity): String? = try {
        val token = fetchActivityToken(activity)
        // A missing method yields null through the safe call; a non-String result makes the cast
        // throw, which is caught below.
        getLaunchedFromPackageMethod()?.invoke(service, token) as String?
    } catch (e: Exception) {
        VLog.e("ReflectUtils", "Fail to getCallingPackage", e)
        null
    }

    fun getCallingUid(activity: Activity): Int = try {
        val token = fetchActivityToken(activity)
        // -1 means unknown: it is returned when the method is missing, returns null, or throws.
        getLaunchedFromUidMethod()?.invoke(service, token) as Int? ?: -1
    } catch (e: Exception) {
        VLog.e("ReflectUtils", "Fail to getCallingPackage", e)
        -1
    }

    fun getUserIdFromTaskInfo(info: TaskInfo): Int = try {
        // userId is read as a public field of TaskInfo, e.g. a task in user 10 gives 10; a missing
        // field gives -1.
        getUserIdField()?.get(info) as Int? ?: -1
    } catch (e: Exception) {
        VLog.e("ReflectUtils", "Fail to getUserIdFromRecentTaskInfo", e)
        -1
    }
}
