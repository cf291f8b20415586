/*
 * Coordinates backup and restore of selected system apps' data through transfer services found by
 * intent query. Each matching service becomes a ModuleInfo key mapped to a BackupRestoreClient.
 * All of these clients share one executor. The batch methods, backupApps, restoreApps,
 * readBackupData and writeBackupData, each start work on every module and block on a
 * CountDownLatch until each module has finished. They then unbind all services. readBackupData and
 * restoreApps mark the module map dirty, so the next getInfo re-queries the services, while
 * applyDeviceCompatInfo narrows the map to what both devices can handle.
 */
package com.vivo.xspace.transfer

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import com.vivo.xspace.XSpaceApp
import com.vivo.xspace.transfer.tools.GalleryTransferHelper
import app.devicecompat.DeviceCompatInfo
import org.json.JSONObject
import app.fileutil.ProfileUserUtils
import app.compat.util.EnvironmentUtils
import app.compat.util.ThreadPools
import vivo.util.VLog
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService

class SystemAppTransferDelegate private constructor(private val context: Context) {

    companion object {
        private const val TAG = "SystemAppTransferDelegate"

        private val SUPPORTED_PACKAGES = arrayOf(
            "com.android.notes",
            "com.android.filemanager",
            "com.vivo.gallery",
            "com.vivo.videoeditor"
        )

        /**
         * Holds the application context, not the caller's, so the singleton does not keep an
         * Activity alive.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: SystemAppTransferDelegate? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check inside the lock stops two threads from each creating one.
         */
        @JvmStatic
        fun obtain(context: Context): SystemAppTransferDelegate =
            instance ?: synchronized(this) {
                instance ?: let {
                    val appContext = context.applicationContext
                    SystemAppTransferDelegate(appContext).also { instance = it }
                }
            }

        /**
         * Reads a boolean meta-data flag from the easyshare package; any exception, such as that
         * package being absent or having no meta-data, leaves the result false.
         */
        @JvmStatic
        fun isMultiuserTransferSupported(): Boolean {
            var supported = false
            try {
                val xSpaceContext = XSpaceApp.getAppContext();
                val info = xSpaceContext.packageManager.getApplicationInfo(
                    "com.vivo.easyshare",
                    PackageManager.GET_META_DATA
                )
                supported = info.metaData.getBoolean(
                    "easyshare_support_multiuser_transfer",
                    false
                )
            } catch (e: Exception) {
            }
            return supported
        }
    }

    /**
     * Built by queryTransferApps on first access; later refreshes clear and refill this same map
     * rather than replacing it.
     */
    private val transferModules: MutableMap<ModuleInfo, BackupRestoreClient> by lazy {
        queryTransferApps()
    }

    /**
     * One pool shared by every BackupRestoreClient this delegate creates.
     */
    private val executor: ExecutorService = ThreadPools.newThreadPool(
        "xspace_transfer",
        10L
    )

    /**
     * Set after readBackupData and restoreApps; getInfo re-queries the services while it is set,
     * and applyDeviceCompatInfo clears it.
     */
    private var cacheDirty = false

    /**
     * Returns a fresh map each call without touching transferModules; callers decide whether to
     * swap it in.
     */
    private fun queryTransferApps(): MutableMap<ModuleInfo, BackupRestoreClient> {
        val backupRestoreMap = HashMap<ModuleInfo, BackupRestoreClient>()
        val services = context.packageManager.queryIntentServices(
            Intent("com.vivo.easyshare.TRANSFER"),
            PackageManager.GET_META_DATA
        )
        for (resolveInfo in services) {
            val serviceInfo = resolveInfo.serviceInfo
            val mateData = serviceInfo.metaData
            // A supported package qualifies only on this ROM level, while a profile is being
            // created, and when its service opts in through meta-data.
            if (EnvironmentUtils.isFtRom141Plus && ProfileUserUtils.profileCreating &&
                SUPPORTED_PACKAGES.contains(serviceInfo.packageName) &&
                mateData != null && mateData.getBoolean("enable_xspace_transfer", false)
            ) {
                val moduleKey = ModuleInfo()
                moduleKey.packageName = serviceInfo.packageName
                // -1 is stored when the service declares no transfer id.
                moduleKey.moduleId = mateData.getInt("easyshare_transfer_id", -1)
                if ("com.android.notes" == serviceInfo.packageName) {
                    // Only the notes module is marked enabled, which sends it down the encrypted
                    // backup and restore path.
                    moduleKey.isEnabled = true
                }
                val client = BackupRestoreClient(moduleKey, executor)
                backupRestoreMap[moduleKey] = client
                VLog.d(
                    TAG,
                    "add module info: $moduleKey, service name: ${serviceInfo.name}"
                )
            }
            // the privacy launcher module is added for user 0 without the checks above
            if (TextUtils.equals(
                    serviceInfo.packageName,
                    "com.vivo.privacylauncher"
                )
            ) {
                val moduleInfo = ModuleInfo()
                moduleInfo.packageName = serviceInfo.packageName
                moduleInfo.userId = 0
                val client = BackupRestoreClient(moduleInfo, executor)
                backupRestoreMap[moduleInfo] = client
                VLog.d(
                    TAG,
                    "add privacy launcher module info: $moduleInfo, service name: ${serviceInfo.name}"
                )
            }
        }
        VLog.i(TAG, "finish prepare transfer app count: ${backupRestoreMap.size}")
        return backupRestoreMap
    }

    fun backupApps(progressCallback: TransferProgress) {
        // The latch starts at the module count, and each listener's onFinish counts down once, so
        // await returns only after every module reports finishing.
        val countDownLatch = CountDownLatch(transferModules.size)
        for ((moduleInfo, restoreClient) in transferModules) {
            if (moduleInfo.isEnabled) {
                restoreClient.backupDataWithEncrypt(
                    3,
                    EncryptedTransferListener(moduleInfo, countDownLatch, progressCallback)
                )
            } else {
                restoreClient.backupData(
                    ModuleTransferListener(moduleInfo, countDownLatch, progressCallback)
                )
            }
            // The error callback is attached after the backup call has been issued on that client.
            restoreClient.setErrorCallback(BackupErrorLogger)
        }
        countDownLatch.await()
        // Services are unbound only after all modules finish, never per module.
        for (restoreClient in transferModules.values) {
            restoreClient.unbindModuleService()
        }
    }

    /**
     * Builds the list from a fresh query and then filters it by the other device's capabilities.
     * If the JSON cannot be parsed, no filtering happens and the fresh list is used as is. For
     * example, if the other side's array lists only the notes module's key, every other module is
     * dropped, including the privacy launcher.
     */
    fun applyDeviceCompatInfo(deviceCompatInfo: String) {
        val latestTransferApps = queryTransferApps()
        var deviceObj: JSONObject? = null
        try {
            deviceObj = JSONObject(deviceCompatInfo)
        } catch (e: Exception) {
        }

        // 1、所有系统应用移除，除了com.vivo.privacylauncher
        deviceObj?.let {
            val supportReplicate4XSpace = it.optBoolean(
                DeviceCompatInfo.easyshareSupportMultiuser,
                false
            )
            VLog.d(TAG, "the other side support: $supportReplicate4XSpace")
            // Both devices must report multiuser support before the system app modules are
            // removed.
            if (supportReplicate4XSpace && isMultiuserTransferSupported()) {
                VLog.d(TAG, "this side also support!")
                val mapIter = latestTransferApps.iterator()
                while (mapIter.hasNext()) {
                    val enter = mapIter.next()
                    if (enter.key.packageName == "com.vivo.privacylauncher") {
                        continue
                    }
                    VLog.d(TAG, "remove ${enter.key.buildKey()} because easyshare support!")
                    mapIter.remove()
                }
            }
            // 2、对方不支持的应用移除
            it.optJSONArray(DeviceCompatInfo.supportTransferSystemApps)?.let { jsonArray ->
                VLog.d(TAG, "the other side support these apps in json array: $jsonArray")
                val list: MutableList<String> = ArrayList()
                for (i in 0 until jsonArray.length()) {
                    val app = jsonArray.optString(i)
                    if (!TextUtils.isEmpty(app)) {
                        list.add(app)
                    }
                }
                VLog.d(TAG, "the other side support these apps: $list")
                val mapIter = latestTransferApps.iterator()
                while (mapIter.hasNext()) {
                    val enter = mapIter.next()
                    if (!list.contains(enter.key.buildKey())) {
                        VLog.i(
                            TAG,
                            "remove ${enter.key.buildKey()} because opposite side doesn't support!"
                        )
                        mapIter.remove()
                    }
                }
            }
        }

        VLog.i(TAG, "update transfer apps: ${latestTransferApps.keys.map { it.buildKey() }}")

        // transferModules is refilled in place, and reading it here builds the lazy map first if
        // it did not yet exist.
        transferModules.clear()
        transferModules.putAll(latestTransferApps)
        cacheDirty = false
    }

    fun readBackupData(rootDir: File) {
        val countDownLatch = CountDownLatch(transferModules.size)
        for ((moduleInfo, restoreClient) in transferModules) {
            // Each module gets its own file, "<buildKey>.out", under rootDir; writeBackupData
            // reads the same name back.
            val outFile = File(rootDir, "${moduleInfo.buildKey()}.out")
            var fp: ParcelFileDescriptor? = null
            try {
                // MODE_CREATE lets the file be created when absent; the descriptor goes to the
                // module's getData.
                fp = ParcelFileDescriptor.open(
                    outFile,
                    ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_CREATE
                )
            } catch (e: Exception) {
                VLog.d(TAG, "${moduleInfo.buildKey()} getData failed: ${e.message}")
                // A module whose file cannot be opened still counts down, so await does not wait
                // for it.
                countDownLatch.countDown()
                continue
            }
            restoreClient.getData(fp, ModuleWriteListener(moduleInfo, countDownLatch))
        }
        countDownLatch.await()
        for (restoreClient in transferModules.values) {
            restoreClient.unbindModuleService()
        }
        // Marks the map dirty so the next getInfo re-queries the services.
        cacheDirty = true
    }

    fun getInfo(infoType: Int): Map<String, String> {
        // After readBackupData or restoreApps, the service list is refreshed before any client is
        // asked for info.
        if (cacheDirty) {
            transferModules.clear()
            transferModules.putAll(queryTransferApps())
            VLog.i(TAG, "update transfer apps cache: ${transferModules.keys.map { it.buildKey() }}")
            cacheDirty = false
        }
        val info = HashMap<String, String>()
        for ((moduleInfo, restoreClient) in transferModules) {
            val key = moduleInfo.buildKey()
            val value = restoreClient.getInfo(infoType)
            // Empty values and the literal "NULL" are left out of the map, though every module is
            // still logged.
            if (!TextUtils.isEmpty(value) && !TextUtils.equals(value, "NULL")) {
                info[key] = value
            }
            VLog.d(TAG, "getInfo: $key, content: $value")
        }
        return info
    }

    /**
     * Reading this builds the lazy map if needed; the result is a copy of the current keys.
     */
    fun getTransferAppList(): List<ModuleInfo> {
        return transferModules.keys.toList()
    }

    fun restoreApps(progressCallback: TransferProgress) {
        val countDownLatch = CountDownLatch(transferModules.size)
        for ((moduleInfo, restoreClient) in transferModules) {
            // Enabled modules skip the gallery summary step even if their package is the gallery.
            if (moduleInfo.isEnabled) {
                restoreClient.restoreDataWithEncrypt(
                    3,
                    EncryptedTransferListener(moduleInfo, countDownLatch, progressCallback)
                )
            } else {
                if (moduleInfo.packageName == "com.vivo.gallery") {
                    // The gallery summary is passed through setInfo before restoreData starts, so
                    // the service has it before restoring; ModuleTransferListener resets the
                    // helper on finish.
                    val summary = GalleryTransferHelper.flushAndClose()
                    restoreClient.setInfo(256, summary)
                }
                restoreClient.restoreData(
                    ModuleTransferListener(moduleInfo, countDownLatch, progressCallback)
                )
            }
        }
        countDownLatch.await()
        for (restoreClient in transferModules.values) {
            restoreClient.unbindModuleService()
        }
        cacheDirty = true
    }

    fun writeBackupData(rootDir: File) {
        // Unlike readBackupData, this neither creates files nor marks the cache dirty.
        val countDownLatch = CountDownLatch(transferModules.size)
        for ((moduleInfo, restoreClient) in transferModules) {
            val inFile = File(rootDir, "${moduleInfo.buildKey()}.out")
            // A module with no "<buildKey>.out" file under rootDir is skipped but still counted
            // down.
            if (!inFile.exists()) {
                VLog.d(TAG, "${moduleInfo.buildKey()} transfer file is not exist!")
                countDownLatch.countDown()
                continue
            }
            var fp: ParcelFileDescriptor? = null
            try {
                fp = ParcelFileDescriptor.open(inFile, ParcelFileDescriptor.MODE_READ_ONLY)
            } catch (e: Exception) {
                VLog.d(TAG, "${moduleInfo.buildKey()} setData failed: ${e.message}")
                countDownLatch.countDown()
                continue
            }
            restoreClient.setData(fp, ModuleWriteListener(moduleInfo, countDownLatch))
        }
        countDownLatch.await()
        for (restoreClient in transferModules.values) {
            restoreClient.unbindModuleService()
        }
    }

    /**
     * Only modules with an entry keyed by buildKey, the same keys getInfo produces, receive a
     * value.
     */
    fun setInfo(infoType: Int, infoMap: Map<String, String>) {
        for ((moduleInfo, restoreClient) in transferModules) {
            val key = moduleInfo.buildKey()
            val value = infoMap[key]
            // Modules missing from infoMap are left alone rather than given an empty value.
            if (value != null) {
                VLog.d(TAG, "setInfo: $key, content: $value")
                restoreClient.setInfo(infoType, value)
            }
        }
    }

    /**
     * Only logs; a missing exception is shown as "NULL".
     */
    private object BackupErrorLogger : BackupRestoreClient.ErrorCallback {
        override fun onError(e: Exception?) {
            VLog.d(TAG, "backup exception: ${e?.message ?: "NULL"}")
        }
    }

    /**
     * Forwards count and size progress to the shared callback under the module's key, so one
     * callback can track all modules.
     */
    private class ModuleTransferListener(
        private val moduleInfo: ModuleInfo,
        private val countDownLatch: CountDownLatch,
        private val mainProgressCallback: TransferProgress
    ) : BackupRestoreClient.ProgressListener {
        override fun onStart(type: Int) {
            VLog.d(TAG, "module: ${moduleInfo.buildKey()}, onStart: $type")
        }

        override fun onProgressCount(handledPercent: Long, handledCount: Long) {
            mainProgressCallback.updateCount(moduleInfo.buildKey(), handledPercent, handledCount)
        }

        override fun onProgressSize(handledPercent: Long, handledSize: Long) {
            mainProgressCallback.updateSize(moduleInfo.buildKey(), handledPercent, handledSize)
        }

        /**
         * The count-down must happen once per module or the waiting batch call never returns.
         */
        override fun onFinish(result: Int) {
            VLog.d(TAG, "module: ${moduleInfo.buildKey()}, onFinish: $result")
            countDownLatch.countDown()
            // The gallery helper is reset after its module finishes, whether it was a backup or a
            // restore.
            if (moduleInfo.packageName == "com.vivo.gallery") {
                GalleryTransferHelper.reset()
            }
        }
    }

    /**
     * Both progress kinds are reported through updateCount, so the shared callback cannot tell
     * them apart.
     */
    private class EncryptedTransferListener(
        private val moduleInfo: ModuleInfo,
        private val countDownLatch: CountDownLatch,
        private val mainProgressCallback: TransferProgress
    ) : BackupRestoreClient.EncryptedProgressListener {
        override fun onStart(type: Int) {
            VLog.d(TAG, "module: ${moduleInfo.buildKey()}, onStart: $type")
        }

        override fun onProgressEncryptOnly(handledPercent: Long, handledCount: Long) {
            mainProgressCallback.updateCount(moduleInfo.buildKey(), handledPercent, handledCount)
        }

        override fun onProgressEncryptNot(handledPercent: Long, handledCount: Long) {
            mainProgressCallback.updateCount(moduleInfo.buildKey(), handledPercent, handledCount)
        }

        override fun onFinish(result: Int) {
            VLog.d(TAG, "module: ${moduleInfo.buildKey()}, onFinish: $result")
            countDownLatch.countDown()
        }
    }

    /**
     * Progress is only logged here; onFinish counting down is what lets readBackupData and
     * writeBackupData return.
     */
    private class ModuleWriteListener(
        private val moduleInfo: ModuleInfo,
        private val countDownLatch: CountDownLatch
    ) : BackupRestoreClient.DataListener {
        override fun onStart(type: Int) {
            VLog.d(TAG, "transfer module: ${moduleInfo.buildKey()}, onStart: $type")
        }

        override fun onProgress(handledPercent: Long) {
            VLog.d(TAG, "transfer module: ${moduleInfo.buildKey()}, onProgress: $handledPercent")
        }

        override fun onFinish(result: Int) {
            VLog.d(TAG, "transfer module: ${moduleInfo.buildKey()}, onFinish: $result")
            countDownLatch.countDown()
        }
    }
}
