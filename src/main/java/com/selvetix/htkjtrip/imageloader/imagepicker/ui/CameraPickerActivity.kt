package com.selvetix.htkjtrip.imageloader.imagepicker.ui

import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.selvetix.htkjtrip.imageloader.CommonUtil
import com.selvetix.htkjtrip.imageloader.databinding.ActivityCameraPickerBinding
import com.selvetix.htkjtrip.imageloader.imagepicker.event.OnUploadFinish
import com.selvetix.htkjtrip.imageloader.imagepicker.model.ImageUploadResponse
import org.greenrobot.eventbus.EventBus

/**
 * Takes one picture with the back camera (CameraX preview in preview_view) and posts it through
 * EventBus as OnUploadFinish with the picture as Base64 JPEG; closing posts an empty list.
 */
class CameraPickerActivity : FragmentActivity() {
    private lateinit var binding: ActivityCameraPickerBinding

    private lateinit var cameraController: LifecycleCameraController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCameraPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        cameraController = LifecycleCameraController(this).apply {
            cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
            setEnabledUseCases(CameraController.IMAGE_CAPTURE)
        }
        binding.previewView.controller = cameraController
        cameraController.bindToLifecycle(this)

        binding.sureToTakePic.setOnClickListener { takePicture() }
        binding.ivClose.setOnClickListener { finishWith(arrayListOf()) }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        EventBus.getDefault().post(OnUploadFinish(arrayListOf(), 0))
    }

    private fun takePicture() {
        binding.sureToTakePic.isEnabled = false
        cameraController.takePicture(
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageCapturedCallback() {
                override fun onCaptureSuccess(image: ImageProxy) {
                    val picture = image.use { upright(it.toBitmap(), it.imageInfo.rotationDegrees) }
                    // The still stays on screen while it is encoded.
                    binding.imgFacePhoto1.setImageBitmap(picture)
                    binding.imgFacePhoto1.visibility = View.VISIBLE
                    Thread {
                        val response = ImageUploadResponse().apply { data = CommonUtil.bitmapToString(picture) }
                        runOnUiThread { finishWith(arrayListOf(response)) }
                    }.start()
                }

                override fun onError(exception: ImageCaptureException) {
                    binding.sureToTakePic.isEnabled = true
                    Toast.makeText(this@CameraPickerActivity, "拍照失败，请重试", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /** The sensor's picture turned the way the phone was held. */
    private fun upright(bitmap: Bitmap, rotationDegrees: Int): Bitmap {
        if (rotationDegrees == 0) return bitmap
        val matrix = Matrix().apply { postRotate(rotationDegrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun finishWith(pictures: ArrayList<ImageUploadResponse>) {
        EventBus.getDefault().post(OnUploadFinish(pictures, 0))
        finish()
    }
}
