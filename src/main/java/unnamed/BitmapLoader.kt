/*
 * Loads an image file as a bitmap that fits within a target width and height, keeps its aspect
 * ratio, and is rotated by its EXIF orientation. decodeScaledBitmap first reads only the
 * dimensions and computes the fitted size. It then asks calculateInSampleSize for a power-of-two
 * subsampling factor, decodes at that reduced resolution and draws the result scaled onto a bitmap
 * of the exact fitted size. Running out of memory during decoding or allocation returns null.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import androidx.exifinterface.media.ExifInterface

import java.io.File
import java.io.IOException

object BitmapLoader {
    @JvmStatic
    fun decodeScaledBitmap(
        file: File,
        dstWidth: Float,
        dstHeight: Float
    ): Bitmap? {
        // Decode bounds of Image in file
        val options = BitmapFactory.Options()
        // This first pass only fills outWidth and outHeight without allocating pixels, so bitmap
        // is null here.
        options.inJustDecodeBounds = true
        var bitmap: Bitmap? = BitmapFactory.decodeFile(file.absolutePath, options)

        // Get optimal projecting bound
        var unscaledHeight = options.outHeight
        var unscaledWidth = options.outWidth
        val aspectRatioUnscaled = unscaledWidth.toFloat() / unscaledHeight.toFloat()
        val aspectRatioScaled = dstWidth / dstHeight

        // Determine the proper scaling of the image
        if (unscaledHeight > dstHeight || unscaledWidth > dstWidth) {
            //If image is relatively taller than the target, fit the height
            if (aspectRatioUnscaled < aspectRatioScaled) {
                unscaledWidth = (dstHeight / unscaledHeight * unscaledWidth).toInt()
                // Width was derived from the original height above, so height is overwritten only
                // afterwards.
                unscaledHeight = dstHeight.toInt()
            } else if (aspectRatioUnscaled > aspectRatioScaled) {
                //If image is relatively wider than the target, fit the width
                unscaledHeight = (dstWidth / unscaledWidth * unscaledHeight).toInt()
                // For example, a 4000x3000 image into 800x800 has a ratio of 1.33, which exceeds
                // 1, so height becomes 800/4000*3000 = 600 and width becomes 800.
                unscaledWidth = dstWidth.toInt()
            } else {
                //Same aspect ratio, use the target size
                unscaledHeight = dstHeight.toInt()
                unscaledWidth = dstWidth.toInt()
            }
        }

        // Decode bitmap with inSampleSize set
        options.inSampleSize = calculateInSampleSize(options, unscaledWidth, unscaledHeight)
        // Images already within the target skip the fitting above and keep their own size, so they
        // are never enlarged; from here on the decode reads full pixels.
        options.inJustDecodeBounds = false
        options.inDither = false
        options.inPurgeable = true
        options.inInputShareable = true
        options.inTempStorage = ByteArray(16 * 1024)

        try {
            bitmap = BitmapFactory.decodeFile(file.absolutePath, options)
        } catch (exception: OutOfMemoryError) {
            exception.printStackTrace()
            return null
        }


        //Create an empty bitmap object in the correct size
        var scaledBitmap: Bitmap? = null
        try {
            scaledBitmap = Bitmap.createBitmap(
                unscaledWidth, unscaledHeight, Bitmap.Config.ARGB_8888
            )
        } catch (exception: OutOfMemoryError) {
            exception.printStackTrace()
            return null
        }

        // These ratios map the size held in options onto the fitted size; scaling about the centre
        // and drawing the bitmap centred there makes it fill the new bitmap.
        val ratioX = unscaledWidth / options.outWidth.toFloat()
        val ratioY = unscaledHeight / options.outHeight.toFloat()
        val middleX = unscaledWidth / 2.0f
        val middleY = unscaledHeight / 2.0f

        val scaleMatrix = Matrix()
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY)

        val canvas = Canvas(scaledBitmap!!)
        canvas.setMatrix(scaleMatrix)
        canvas.drawBitmap(
            bitmap!!, middleX - bitmap.width / 2, middleY - bitmap.height / 2,
            Paint(Paint.FILTER_BITMAP_FLAG)
        )
        // The subsampled bitmap only serves as a drawing source and is freed once it has been
        // drawn.
        bitmap.recycle()

        try {
            val exif = ExifInterface(file.absolutePath)
            val attribute = exif.getAttribute(ExifInterface.TAG_ORIENTATION)
            var orientation = 0

            attribute?.let {
                try {
                    orientation = it.toInt()
                } catch (ignored: NumberFormatException) {
                }
            }

            val matrix = Matrix()
            // Any other orientation, including 0, leaves the image unrotated.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90f)
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180f)
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270f)
            }
            // Creates a filtered, rotated copy; for 90 or 270 degrees the width and height swap.
            scaledBitmap =
                Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.width, scaledBitmap.height, matrix, true)
        } catch (exception: IOException) {
            // If the EXIF data cannot be read, the scaled but unrotated bitmap is still returned.
            exception.printStackTrace()
        }

        return scaledBitmap
    }

    /**
     * Returns the largest power of two that keeps both sampled dimensions at least as large as the
     * requested ones. For 4000x3000 and 800x600 the halves are 2000x1500; the loop passes at 1 and
     * 2, doubling to 4, then 2000/4 = 500 < 800 stops it, so about 1000x750 is decoded.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        dstWidth: Int,
        dstHeight: Int
    ): Int {
        // Raw height and width of image
        val rawHeight = options.outHeight
        val rawWidth = options.outWidth

        var inSampleSize = 1

        if (rawHeight > dstHeight || rawWidth > dstWidth) {
            // Double the sample size while both halved dimensions still cover the requested size
            val halfHeight = rawHeight / 2
            val halfWidth = rawWidth / 2
            while (halfHeight / inSampleSize >= dstHeight && halfWidth / inSampleSize >= dstWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }
}
