/*
 * Extracts every entry of a zip archive into a target folder, creating directories as needed and
 * skipping entries whose resolved path falls outside that folder. Each entry is paired with its
 * destination file, filtered, given its folders, and copied if it is a file.
 */
package com.torvozo.util

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

object ZipFiles {
    @Throws(IOException::class)
    fun unzip(zipToUnzip: File, unzipLocationRoot: File) {
        if (!unzipLocationRoot.exists()) {
            unzipLocationRoot.mkdirs()
        }
        // The trailing separator keeps a sibling such as /data/out2 from passing a prefix check
        // for /data/out.
        val rootPath = unzipLocationRoot.canonicalPath + File.separator

        ZipFile(zipToUnzip).use { zip ->
            zip.entries().asSequence().map {
                ExtractItem(it, File(unzipLocationRoot.absolutePath + File.separator + it.name))
            }.filter {
                // skip entries that would end up outside the target folder
                it.output.canonicalPath.startsWith(rootPath)
            }.onEach {
                // Parent folders are made for every kept entry, so files extract even when the
                // archive has no directory entries for them.
                it.output.parentFile?.run {
                    if (!exists()) mkdirs()
                }
                if (it.entry.isDirectory && !it.output.exists()) it.output.mkdirs()
            }.filter { !it.entry.isDirectory }.forEach {
                // FileOutputStream replaces any existing file at the output path.
                zip.getInputStream(it.entry).use { input ->
                    FileOutputStream(it.output).use { output ->
                        input.copyTo(output)
                    }
                }
            }
        }
    }

    data class ExtractItem(val entry: ZipEntry, val output: File)
}
