// Stand-in for the dhaval2404 image picker's screen: there is no camera or gallery, so it writes a generated placeholder image into the cache dir and returns it at once.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import java.io.ByteArrayOutputStream
import java.io.File

class ImagePickerActivity : Activity() {

    /** Returns the picked image: RESULT_OK with its file uri as data and its path under ImagePicker.EXTRA_FILE_PATH. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every pick succeeds with RESULT_OK; this stub never returns ImagePicker.RESULT_ERROR,
        // which the library's picker sends when a pick fails.
        val picked = writePlaceholder()
        setResult(
            RESULT_OK,
            Intent().setData(Uri.fromFile(picked)).putExtra(ImagePicker.EXTRA_FILE_PATH, picked.absolutePath)
        )
        finish()
    }

    /** Ends the pick without an image. */
    fun setResultCancel() {
        setResult(RESULT_CANCELED, Intent())
        finish()
    }

    /**
     * A solid square-ish picture (a light disc on a blue ground) in the crop's aspect ratio,
     * 512 px on its long side, saved as JPEG at the highest quality that fits the size limit.
     */
    private fun writePlaceholder(): File {
        val cropX = intent.getFloatExtra(ImagePicker.EXTRA_CROP_X, 0f)
        val cropY = intent.getFloatExtra(ImagePicker.EXTRA_CROP_Y, 0f)
        val ratio = if (cropX > 0f && cropY > 0f) cropX / cropY else 1f
        val width = if (ratio >= 1f) 512 else (512 * ratio).toInt().coerceAtLeast(1)
        val height = if (ratio >= 1f) (512 / ratio).toInt().coerceAtLeast(1) else 512
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.rgb(0x15, 0x65, 0xC0))
            drawCircle(width / 2f, height / 2f, minOf(width, height) / 3f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.rgb(0xBB, 0xDE, 0xFB)
            })
        }
        val maxBytes = intent.getIntExtra(ImagePicker.EXTRA_MAX_SIZE_KB, 0) * 1024
        var quality = 100
        var bytes: ByteArray
        do {
            bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }.toByteArray()
            quality -= 10
        } while (maxBytes > 0 && bytes.size > maxBytes && quality > 0)
        val dir = File(cacheDir, "image_picker").apply { mkdirs() }
        return File(dir, "IMG_${System.currentTimeMillis()}.jpg").apply { writeBytes(bytes) }
    }
}
