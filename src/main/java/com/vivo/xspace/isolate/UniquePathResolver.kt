/*
 * Finds a free file name next to an existing file by adding a "(n)" counter before the extension.
 * Paths that do not exist, that have no parent, or that throw are returned unchanged.
 */
package com.vivo.xspace.isolate

import java.io.File

object UniquePathResolver {
    /**
     * Keeps a ".tar" before the final extension together with it, so "a.tar.gz" gives ("a",
     * ".tar.gz"), "a.jpg" gives ("a", ".jpg") and "README" gives ("README", "").
     */
    private fun splitFileName(fileName: String): Pair<String, String> {
        if (!fileName.contains(".")) {
            return Pair(fileName, "")
        }
        val baseName = fileName.substringBeforeLast(".", "")
        val extension = fileName.substringAfterLast(".", "")
        val mainName = baseName.substringAfterLast(".", "")

        return if ("tar".equals(mainName, ignoreCase = true)) {
            val newBaseName = baseName.substringBeforeLast(".", "")
            Pair(newBaseName, ".$mainName.$extension")
        } else {
            Pair(baseName, ".$extension")
        }
    }

    fun resolveUniquePath(path: String): String {
        try {
            val originalFile = File(path)
            if (!originalFile.exists()) return path

            val fileName = originalFile.name
            val (baseName, extension) = splitFileName(fileName)
            var counter = 1
            // starts from the existing parent directory so the loop runs at least once
            var newFile: File? = originalFile.parentFile
            // For an existing "/d/a.txt" it tries "/d/a(1).txt", then "/d/a(2).txt", and stops at
            // the first name that does not exist.
            while (newFile != null && newFile.exists()) {
                val newName = "$baseName($counter)$extension"
                newFile = File(originalFile.parent, newName)
                counter++
            }
            return newFile?.absolutePath ?: path
        } catch (e: Throwable) {
            return path
        }
    }
}
