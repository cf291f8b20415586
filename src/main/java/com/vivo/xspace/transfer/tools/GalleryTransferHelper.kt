/*
 * Records which restored file path on this phone belongs to which media id from the old phone.
 * Each writeIdPath call looks the old path up in iso_mapping.json under
 * IsoFileTransferTools.rootDir. It then appends one JSON line holding that id and the new path to
 * a fixed id file. Every new instance registers itself as latest, so the companion flushAndClose
 * closes that instance's file and returns JSON naming it. The companion reset forgets the instance
 * and deletes the file.
 */
package com.vivo.xspace.transfer.tools

import android.text.TextUtils
import com.vivo.xspace.common.data.utils.FileUtils
import java.io.File
import java.io.FileWriter
import org.json.JSONObject
import vivo.util.VLog

class GalleryTransferHelper {

    /**
     * Created on first access and then cached, even when it is null. FileWriter without append
     * truncates an existing file, and any failure leaves the writer null, so writes and flushes
     * become no-ops.
     */
    private val idPathFileWriter: FileWriter? by lazy {
        var result: FileWriter? = null
        try {
            val file =
                File("/storage/emulated/666/Download/EasyShare/other/newphoneGalleryIds.dat")
            val parentFile = file.parentFile
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs()
            }
            file.createNewFile()
            result = FileWriter(file)
        } catch (e: Exception) {
        }
        result
    }

    private var idMapping: JSONObject? = null

    init {
        latest = this
    }

    private fun findPathIdFromOldPhone(pathOld: String): String? {
        // The mapping is parsed once. While the file is missing, empty or unparsable, idMapping
        // stays null and the file is read again on the next call.
        if (idMapping == null) {
            val file = File(IsoFileTransferTools.rootDir, "iso_mapping.json")
            if (!file.exists()) {
                return null
            }
            val json = FileUtils.readFileText(file)
            if (TextUtils.isEmpty(json)) {
                return null
            }
            try {
                idMapping = JSONObject(json!!)
            } catch (e: Exception) {
                VLog.d(TAG, "findPathIdFromOldPhone failed: " + e.message)
            }
        }
        if (idMapping != null) {
            val jsonObject: JSONObject? = idMapping?.optJSONObject(pathOld)
            if (jsonObject != null) {
                // getString throws when the entry lacks _id; writeIdPath catches that and logs it.
                return jsonObject.getString("_id")
            }
        }
        return null
    }

    private fun getFileWriter(): FileWriter? {
        return idPathFileWriter
    }

    fun flushAndClose() {
        try {
            // Touching the lazy writer here creates and truncates the id file even if nothing was
            // written.
            getFileWriter()?.flush()
            getFileWriter()?.close()
        } catch (e: Exception) {
        }
    }

    fun writeIdPath(path: String, pathDes: String) {
        try {
            val pathId: String = findPathIdFromOldPhone(path)?: return
            if (TextUtils.isEmpty(pathId)) {
                return
            }
            val json = JSONObject()
            json.put("id", pathId)
            json.put("path", pathDes)
            // org.json escapes slashes as \/, so stripping backslashes keeps the paths plain. Each
            // record ends with a newline, giving one JSON object per line.
            getFileWriter()?.write(json.toString().replace("\\", "") + "\n")
        } catch (e: Exception) {
            VLog.d(TAG, "writeIdPath failed: " + e.message)
        }
    }

    companion object {
        private const val TAG = "GalleryTransferHelper"

        /**
         * The helper of the latest restore, which fills the id file while files are unzipped.
         */
        @Volatile
        private var latest: GalleryTransferHelper? = null

        /**
         * Flushes and closes the latest helper's id file and returns the JSON that points the
         * gallery at it.
         */
        fun flushAndClose(): String {
            latest?.flushAndClose()
            return buildFilePathJson()
        }

        /**
         * Drops the latest helper and its id file once the gallery has finished restoring.
         */
        fun reset() {
            latest = null
            deleteIdFile()
        }

        fun deleteIdFile() {
            val groupFile = File("/storage/emulated/666/Download/EasyShare/other/newphoneGalleryIds.dat")
            if (groupFile.exists()) {
                try {
                    groupFile.delete()
                } catch (e: Exception) {
                }
            }
        }

        fun buildFilePathJson(): String {
            val json = JSONObject()
            json.put("file_paths", "/storage/emulated/666/Download/EasyShare/other/newphoneGalleryIds.dat")
            return json.toString()
        }
    }
}
