/*
 * Hosts the gallery fragment for picking images, then hands the picked list to an
 * UploadPicturesTask on a background thread and closes. onCreate reads the required
 * MultiImagePickDto from the intent and copies its count into the shared Setting.MAX_SELECTED
 * before it adds the GalleryFragment. Pressing back sends an empty list through uploadPictures.
 * showAlert shows the DTO's tip in a dialog that cannot be cancelled.
 */
package com.selvetix.htkjtrip.imageloader.imagepicker.ui

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper
import com.selvetix.htkjtrip.corpfoundation.ui.IOSConfirm
import com.selvetix.htkjtrip.imageloader.R
import com.selvetix.htkjtrip.imageloader.databinding.ActivityPickerBinding
import com.selvetix.htkjtrip.imageloader.imagepicker.model.MultiImagePickDto
import com.selvetix.htkjtrip.imageloader.imagepicker.model.SelectedImageInfo
import com.selvetix.htkjtrip.imageloader.imagepicker.model.Setting
import com.selvetix.htkjtrip.imageloader.imagepicker.model.UploadPicturesTask

class ImagePickerActivity : FragmentActivity() {
    companion object {
        const val EXTRA_KEY_INIT_DATA = "EXTRA_KEY_INIT_DATA"
        const val EXTRA_KEY_DATA_SOURCE = "EXTRA_KEY_DATA_SOURCE"
        const val EXTRA_KEY_DATA_SELECTED = "EXTRA_KEY_DATA_SELECTED"
        const val EXTRA_KEY_BROWSE_INDEX = "EXTRA_KEY_BROWSE_INDEX"
    }

    private lateinit var binding: ActivityPickerBinding

    private lateinit var mMultiImagePick: MultiImagePickDto

    private fun init() {
        // Throws IllegalStateException when the extra is absent, so later code can use
        // mMultiImagePick without a check.
        mMultiImagePick = intent.getParcelableExtra(EXTRA_KEY_INIT_DATA)
            ?: throw IllegalStateException("Missing required $EXTRA_KEY_INIT_DATA")
        Setting.MAX_SELECTED = mMultiImagePick.count
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Backing out reports an empty selection through the same path as a real pick.
        uploadPictures(arrayListOf())
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
        val fragment = GalleryFragment.newInstance(null)

        supportFragmentManager
            .beginTransaction()
            .add(binding.fragmentContainer.id, fragment, fragment.tag)
            .disallowAddToBackStack()
            .commit()
    }

    fun showAlert() {
        val builder = IOSConfirm.Builder(this)
        val dialog = builder
            .setMessage(mMultiImagePick.tip)
            .setPositiveButton(
                MyContextWrapper.getContextWrapper().resources.getString(R.string.dialog_text_ok)
            ) { it, _ -> it.dismiss()
            }.createAlert()
        dialog.setCancelable(false)
        // Only show the dialog while the gallery fragment is still attached
        val isActivityStateLoss = supportFragmentManager.findFragmentById(binding.fragmentContainer.id)?.isDetached?:true
        if (!isActivityStateLoss) {
            dialog.show()
        }
    }
    fun uploadPictures(pictures: ArrayList<SelectedImageInfo>) {
        val mUploadTask = UploadPicturesTask()

        try {
            // The thread is not tied to this activity, so finish() below does not wait for it. The
            // catch only covers starting the thread, not errors thrown inside uploadPictures.
            Thread (Runnable{
                mUploadTask.uploadPictures(pictures, mMultiImagePick.upload)
            }).start()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        finish()
    }
}
