/*
 * Reads a file's whole contents into a byte array, logging and returning null when the file cannot
 * be opened or read.
 */
package com.raltedor.microcanales.common.extensions

import timber.log.Timber
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Extension function in a File return byte[]
 * @return ByteArray
 */
fun File.toByteArray(): ByteArray? {
    val file = File(this.path)
    // The buffer is sized from the file length, so an empty file gives an empty array.
    val size = file.length().toInt()
    val bytes = ByteArray(size)
    try {
        val buf = BufferedInputStream(FileInputStream(file))
        buf.read(bytes, 0, bytes.size)
        buf.close()
        return bytes
    } catch (e: FileNotFoundException) {
        Timber.e(e.message)
    } catch (e: IOException) {
        Timber.e(e.message)
    }
    // Reached only after one of the logged exceptions.
    return null
}
