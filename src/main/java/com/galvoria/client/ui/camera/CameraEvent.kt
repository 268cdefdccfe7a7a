package com.galvoria.client.ui.camera

import android.net.Uri
import evlaria.logging.BringgLog
import java.io.File
import java.io.IOException

/** What the card's camera reports: a shot taken, or a failure. */
sealed class CameraEvent {
    class PictureTaken(val picture: Picture) : CameraEvent()

    class Error(val cause: Throwable) : CameraEvent() {
        override fun toString() = "CameraEvent.Error($cause)"
    }
}

/** A JPEG shot as the camera hands it over. */
class Picture(private val jpeg: ByteArray) {
    /** Writes the shot to [file] and hands on its uri, or null when it cannot be written. */
    fun toUri(file: File, callback: (Uri?) -> Any?) {
        val uri = try {
            file.writeBytes(jpeg)
            Uri.fromFile(file)
        } catch (e: IOException) {
            BringgLog.error("Picture", "can't write picture to $file: $e")
            null
        }
        callback(uri)
    }
}
