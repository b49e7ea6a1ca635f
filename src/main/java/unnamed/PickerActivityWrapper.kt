/*
 * Ends an image picker activity with an error result or a cancellation, and both paths call the
 * overridable beforeFinish hook first.
 */
package unnamed

import android.content.ContextWrapper
import android.content.Intent
import com.github.dhaval2404.imagepicker.ImagePicker
import com.github.dhaval2404.imagepicker.ImagePickerActivity

abstract class PickerActivityWrapper(
    val pickerActivity: ImagePickerActivity
) : ContextWrapper(pickerActivity) {

    /**
     * Resolves the string resource, then takes the same path as finishWithError.
     */
    fun finishWithErrorRes(messageRes: Int) {
        val error = getString(messageRes)
        finishWithError(error)
    }

    fun finishWithError(error: String) {
        beforeFinish()
        val intent = Intent()
        intent.putExtra(ImagePicker.EXTRA_ERROR, error)
        pickerActivity.setResult(ImagePicker.RESULT_ERROR, intent)
        pickerActivity.finish()
    }

    fun finishPicking() {
        beforeFinish()
        pickerActivity.setResultCancel()
    }

    open fun beforeFinish() = Unit
}
