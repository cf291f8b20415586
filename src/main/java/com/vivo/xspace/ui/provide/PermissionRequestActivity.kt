/*
 * Requests runtime permissions on behalf of a caller that may not be an activity, then returns the
 * outcome as a boolean array. startRequest packs the permissions, a fallback intent and a
 * RemoteCallback wrapping the caller's lambda, and starts this activity in a new task. onCreate
 * either requests all the permissions through the system or, when the first one needs a rationale,
 * launches the fallback intent and reports only that permission's state. Each outcome goes under
 * "result" to the callback when one is present, and the activity then finishes.
 */
package com.vivo.xspace.ui.provide

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.RemoteCallback

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionRequestActivity : ComponentActivity() {

    companion object {
        fun startRequest(
            context: Context,
            permissions: List<String>,
            intentIfNotUI: Intent,
            resultCall: (BooleanArray) -> Unit
        ) {
            val intent = Intent(context, PermissionRequestActivity::class.java)
            val permissionResultListener =
                PermissionResultListener(resultCall, permissions, intentIfNotUI)
            intent.putExtra(
                "resultCall",
                RemoteCallback(permissionResultListener)
            )
            intent.putStringArrayListExtra("permissions", ArrayList(permissions))
            intent.putExtra("intentIfNotUI", intentIfNotUI)
            // NEW_TASK lets the given context be a non-activity context, such as an application or
            // a service.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        private class PermissionResultListener(
            private val resultCall: (BooleanArray) -> Unit,
            private val permissions: List<String>,
            private val intentIfNotUI: Intent
        ) : RemoteCallback.OnResultListener {
            /**
             * This listener expects each bundle to carry a "result" array, and every send in
             * onCreate supplies one.
             */
            override fun onResult(result: Bundle?) {
                val booleanArray = result?.getBooleanArray("result")
                resultCall(booleanArray!!)
            }
        }

        /**
         * toSortedMap treats a comparison of 0 as a duplicate key and keeps only one of the
         * entries; for example, two keys both absent from permissions would both have index -1 and
         * collapse into one. Falling back to string order keeps both keys, and the cast limits
         * this comparator to String elements.
         */
        private class TieBreakingComparator<T>(private val comparator: Comparator<T>) :
            Comparator<T> {
            override fun compare(o1: T, o2: T): Int {
                val comparatorValue = comparator.compare(o1, o2)
                return if (comparatorValue == 0) {
                    compareValues(o1 as String, o2 as String)
                } else {
                    comparatorValue
                }
            }
        }

        /**
         * The package name and uid are put under both the android.provider extra keys and the
         * app_package/app_uid keys.
         */
        fun getNotificationSettingsIntent(context: Context): Intent {
            return Intent().apply {
                action = "android.settings.APP_NOTIFICATION_SETTINGS"
                putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
                putExtra("android.provider.extra.CHANNEL_ID", context.applicationInfo.uid)
                putExtra("app_package", context.packageName)
                putExtra("app_uid", context.applicationInfo.uid)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val resultCall = intent.getParcelableExtra<RemoteCallback?>("resultCall")
        val intentIfNotUI = intent.getParcelableExtra<Intent?>("intentIfNotUI")
        val permissions = intent.getStringArrayListExtra("permissions")
        // Failure is reported as an empty array, so the caller can tell it apart from a real
        // result by the array's size of 0.
        val exceptionFunc = {
            if (resultCall != null) {
                val bundle = Bundle()
                bundle.putBooleanArray("result", booleanArrayOf())
                resultCall.sendResult(bundle)
            }
            finish()
        }
        if (permissions.isNullOrEmpty()) {
            exceptionFunc()
            return
        }
        val promptPermission = permissions.firstOrNull()
        if (promptPermission == null) {
            exceptionFunc()
            return
        }
        // In the rationale case, the system dialog is skipped, the fallback intent is opened
        // instead, and the reply is a single-element array for the first permission only.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                promptPermission
            )
        ) {
            // Registration happens in onCreate, before the activity starts, which
            // registerForActivityResult requires.
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val promptPermissionState =
                    ContextCompat.checkSelfPermission(this, promptPermission) ==
                            PackageManager.PERMISSION_GRANTED
                if (resultCall != null) {
                    val bundle = Bundle()
                    bundle.putBooleanArray("result", booleanArrayOf(promptPermissionState))
                    resultCall.sendResult(bundle)
                }
                finish()
            }.apply {
                // If launching the fallback intent throws, the caller receives an empty array and
                // the activity still finishes.
                try {
                    launch(intentIfNotUI)
                } catch (e: Throwable) {
                    exceptionFunc()
                }
            }
            return
        }
        // The result map does not keep request order, so it is sorted by each key's position in
        // permissions; for example, a request of [A, B] with the map {B=false, A=true} gives
        // [true, false].
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissionResultMap: Map<String, Boolean> ->
            if (resultCall != null) {
                val bundle = Bundle()
                // 按请求权限的顺序排列结果
                bundle.putBooleanArray(
                    "result",
                    permissionResultMap.toSortedMap(TieBreakingComparator<String> { o1, o2 ->
                        compareValues(
                            permissions.indexOf(o1),
                            permissions.indexOf(o2)
                        )
                    }).entries.map { it.value }.toBooleanArray()
                )
                resultCall.sendResult(bundle)
            }
            finish()
        }.apply {
            launch(permissions.toTypedArray())
        }
    }
}
