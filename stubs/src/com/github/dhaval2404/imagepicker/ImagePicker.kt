// Stand-in for the dhaval2404 image picker's entry point: starts ImagePickerActivity for a result with the crop and size options.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent

object ImagePicker {
    /** Result code of a failed pick; the message is under EXTRA_ERROR. */
    const val RESULT_ERROR = 64
    const val EXTRA_FILE_PATH = "extra.file_path"
    const val EXTRA_ERROR = "extra.error"
    internal const val EXTRA_CROP_X = "extra.crop_x"
    internal const val EXTRA_CROP_Y = "extra.crop_y"
    internal const val EXTRA_MAX_SIZE_KB = "extra.image_max_size"

    @JvmStatic
    fun with(activity: Activity) = Builder(activity)

    class Builder internal constructor(private val activity: Activity) {
        private var cropX = 0f
        private var cropY = 0f
        private var maxSizeKb = 0

        /** Crops the picked image to the aspect ratio x:y. */
        fun crop(x: Float, y: Float) = apply {
            cropX = x
            cropY = y
        }

        /** Keeps the picked image's file under this many kilobytes. */
        fun compress(maxSizeKb: Int) = apply { this.maxSizeKb = maxSizeKb }

        // Starts the picker activity at once; the library's builder can first ask for camera or
        // gallery and has options such as maxResultSize that this one lacks.
        fun start(requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, ImagePickerActivity::class.java)
                    .putExtra(EXTRA_CROP_X, cropX)
                    .putExtra(EXTRA_CROP_Y, cropY)
                    .putExtra(EXTRA_MAX_SIZE_KB, maxSizeKb),
                requestCode
            )
        }
    }
}
