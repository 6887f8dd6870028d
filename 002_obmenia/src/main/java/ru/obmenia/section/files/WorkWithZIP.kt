/*
 * Moves product backup data between zip archives and a per-user folder. Archives are read to list
 * entry names or to extract two known entries into the folder that unZipLocation gives, and a
 * directory's two JSON files are packed into a new archive. All copying goes through 2048-byte
 * buffers. Failures while listing or extracting are swallowed, so callers see an empty list or a
 * partial extraction rather than an exception.
 */
package ru.obmenia.section.files

import androidx.compose.runtime.mutableStateListOf
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import ru.obmenia.main.BackupContainerData

/**
 * Names go into a Compose snapshot list, directory entries included; a missing or unreadable
 * archive gives an empty list, or only the names read before the failure.
 */
fun getFilesInZip(zip: String): List<String> {
	val files = mutableStateListOf<String>()
	
	try {
		ZipFile(zip).use { zipFile ->
			val e = zipFile.entries()
			while (e.hasMoreElements()) {
				val entry = e.nextElement()
				val name = entry.name
				files.add(name)
			}
		}
	} catch (ioe: IOException) {
	}
	
	return files
}

val unZipLocation: String get() {
	val OS = System.getProperty("os.name").uppercase(Locale.getDefault())
	// On Windows the folder sits under the AppData environment variable, elsewhere under Library
	// in the user's home directory.
	val location = (if (OS.contains("WIN")) {
		System.getenv("AppData") + "\\ScaleDriver\\ProductsData\\"
	} else {
		System.getProperty("user.home") + "/Library/ScaleDriver/ProductsData/"
	}) + File.separator
	return location
}

fun unZipFile(zip: String) {
	
	var location: String = unZipLocation  //path of decompressed file
	
	val size = 2048
	val buffer = ByteArray(size)
	try {
		
		if (!location.endsWith(File.separator)) {
			location += File.separator
		}
		val f = File(location)
		if (!f.isDirectory) {
			f.mkdirs()
		}
		ZipInputStream(
			BufferedInputStream(
				FileInputStream(
					zip
				), size
			)
		).use { zin ->
			var ze: ZipEntry? = null
			while (zin.nextEntry?.also { ze = it } != null) {
				
				// Any entry other than the products and backup-config files is skipped, so other
				// archive content is never written to disk.
				if (ze?.name != BackupContainerData.PRODUCTS.fileName && ze?.name != BackupContainerData.BACKUP_CONFIG.fileName) continue
				
				val path = location + ze?.name
				val unzipFile = File(path)

				if (ze!!.isDirectory) {
					if (!unzipFile.isDirectory) {
						unzipFile.mkdirs()
					}
				} else {
					// check for and create parent directories if they don't exist
					val parentDir = unzipFile.parentFile
					if (null != parentDir) {
						if (!parentDir.isDirectory) {
							parentDir.mkdirs()
						}
					}
					
					// unzip the file
					FileOutputStream(unzipFile, false).use { out ->
						BufferedOutputStream(out, size).use { fout ->
							var bytesRead: Int
							// The value -1 ends the current entry only, not the archive; an
							// existing file of the same name is overwritten.
							while (zin.read(buffer, 0, size).also { bytesRead = it } != -1) {
								fout.write(buffer, 0, bytesRead)
							}
							zin.closeEntry()
						}
					}
				}
				
			}
		}
	} catch (e: Exception) {
		// extraction errors are ignored
	}
}

fun zipProductFile(sourceDir: File, zipFile: String) {
	// Missing parent folders and the file are created first; the stream below truncates any
	// existing archive.
	if (!File(zipFile).exists()) {
		File(zipFile).parentFile?.mkdirs()
		File(zipFile).createNewFile()
	}
	val fos = FileOutputStream(zipFile)
	ZipOutputStream(BufferedOutputStream(fos)).use { zos -> zipProductFile(zos, sourceDir, "") }
}

private fun zipProductFile(zipOut: ZipOutputStream, fileToZip: File, parentDirPath: String) {
	val bufferSize = 2048
	val data = ByteArray(bufferSize)
	fileToZip.listFiles()?.forEach {
		// Only these two files directly inside the directory are added; subfolders are never
		// entered, so entries get bare names.
		if ((it.name == "products.json" || it.name == "backup_config.json") && it.isFile) {
			FileInputStream(it).use { fi ->
				BufferedInputStream(fi).use { origin ->
					val path = if (parentDirPath.isEmpty()) it.name else parentDirPath + File.separator + it.name
					val ze = ZipEntry(path)
					ze.time = it.lastModified()
					ze.size = it.length()
					zipOut.putNextEntry(ze)
					while (true) {
						val readBytes = origin.read(data)
						if (readBytes == -1) {
							break
						}
						zipOut.write(data, 0, readBytes)
					}
				}
			}
		}
	}
}
