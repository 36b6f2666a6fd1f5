/*
 * Hosts the gallery fragment like ImagePickerActivity but uploads nothing: each picked image is
 * decoded as a downsampled bitmap and converted by CommonUtil.bitmapToString. The results go out
 * as one OnUploadFinish event on the default EventBus, and then the activity finishes. Files over
 * 10 MB are left out and named in a centred custom toast. Pressing back sends an empty list, which
 * posts an event with an empty result list. filePathToBitmap reads only the image bounds first,
 * picks a power-of-two sample size with calculateInSampleSize, then decodes the scaled bitmap.
 */
package com.selvetix.htkjtrip.imageloader.imagepicker.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper
import com.selvetix.htkjtrip.corpfoundation.logger.LogUtils
import com.selvetix.htkjtrip.corpfoundation.ui.IOSConfirm
import com.selvetix.htkjtrip.imageloader.CommonUtil
import com.selvetix.htkjtrip.imageloader.R
import com.selvetix.htkjtrip.imageloader.databinding.ActivityPickerBinding
import com.selvetix.htkjtrip.imageloader.imagepicker.event.OnUploadFinish
import com.selvetix.htkjtrip.imageloader.imagepicker.model.ImageUploadResponse
import com.selvetix.htkjtrip.imageloader.imagepicker.model.MultiImagePickDto
import com.selvetix.htkjtrip.imageloader.imagepicker.model.SelectedImageInfo
import com.selvetix.htkjtrip.imageloader.imagepicker.model.Setting
import org.greenrobot.eventbus.EventBus
import java.io.File

class ImagePickerNoUploadActivity : FragmentActivity() {
    companion object {
        const val EXTRA_KEY_INIT_DATA = "EXTRA_KEY_INIT_DATA"
        const val EXTRA_KEY_DATA_SOURCE = "EXTRA_KEY_DATA_SOURCE"
        const val EXTRA_KEY_DATA_SELECTED = "EXTRA_KEY_DATA_SELECTED"
        const val EXTRA_KEY_BROWSE_INDEX = "EXTRA_KEY_BROWSE_INDEX"
    }

    private lateinit var binding: ActivityPickerBinding

    private lateinit var mMultiImagePick: MultiImagePickDto

    private fun init() {
        mMultiImagePick = intent.getParcelableExtra(EXTRA_KEY_INIT_DATA)
            ?: throw IllegalStateException("Missing required $EXTRA_KEY_INIT_DATA")
        // This runs inside onCreate before the fragment is created, so the shared limit already
        // holds this request's count.
        Setting.MAX_SELECTED = mMultiImagePick.count
    }

    override fun onBackPressed() {
        super.onBackPressed()
        selectedPictures(arrayListOf())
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
    fun selectedPictures(pictures: ArrayList<SelectedImageInfo>) {
        LogUtils.logD("ImagePickerNoUploadActivity", "selectedPictures, size = ${pictures.size}")
        if (pictures.isNotEmpty()) {

            LogUtils.logD("ImagePickerNoUploadActivity", "pictures.first().path = ${pictures[0].path}")

            val list = arrayListOf<ImageUploadResponse>()
            val skippedFileNames = arrayListOf<String>()

            // Each picture yields either one response or one skipped name, so the list keeps the
            // order of the pictures that were accepted.
            pictures.forEach {
                // 检查文件大小，只接收10MB以内的文件
                val file = File(it.path ?: "")
                // The limit is 10,485,760 bytes, and a file of exactly that size is kept. A null
                // path becomes File(""), which does not exist, so it is not skipped and reaches
                // the decode branch, where filePathToBitmap returns null.
                if (file.exists() && file.length() > 10 * 1024 * 1024) { // 10MB
                    LogUtils.logD("ImagePickerNoUploadActivity", "文件 ${it.displayName} 超过10MB，已跳过")
                    // A null display name is stored as a placeholder label, so the toast's count
                    // still includes that file.
                    skippedFileNames.add(it.displayName ?: "未知文件")
                } else {
                    val response = ImageUploadResponse().apply {
                        // Sampling shrinks the bitmap toward 600x600 before conversion, and the
                        // response carries only the converted data.
                        data = CommonUtil.bitmapToString(filePathToBitmap(it.path ?: "", 600, 600))
                    }
                    list.add(response)
                }
            }

            // 如果有文件被跳过，显示Toast提醒
            if (skippedFileNames.isNotEmpty()) {
                // One or two names are listed in full. With three names A, B and C, only A and B
                // appear, followed by the total of 3.
                val message = if (skippedFileNames.size <= 2) {
                    "文件 ${skippedFileNames.joinToString("、")} 超过10MB，已跳过"
                } else {
                    "文件 ${skippedFileNames[0]}、${skippedFileNames[1]}等${skippedFileNames.size}个文件超过10MB，已跳过"
                }
                showCustomToast(message)
            }

            // This is posted even when every picture was skipped, and then the list is empty.
            EventBus.getDefault().post(OnUploadFinish(list,0))
        } else EventBus.getDefault().post(OnUploadFinish(arrayListOf(),0))

        finish()
    }

    private fun filePathToBitmap(filePath: String, maxWidth: Int, maxHeight: Int): Bitmap? {
        return try {
            val file = File(filePath)
            // A missing file returns null without decoding, and any exception during decoding also
            // becomes null.
            if (!file.exists()) return null

            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }

            // With inJustDecodeBounds set, this call only fills outWidth and outHeight, so its
            // return value is ignored.
            BitmapFactory.decodeFile(filePath, options)

            val sampleSize = calculateInSampleSize(options, maxWidth, maxHeight)
            // The same Options object is reused, so the bounds read above stay set while the
            // second pass decodes real pixels at the reduced size.
            options.apply {
                inSampleSize = sampleSize
                inJustDecodeBounds = false
            }

            BitmapFactory.decodeFile(filePath, options)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Doubles the sample size while both halved dimensions, divided by it, still reach the
     * requested size. Example: 4000x3000 with 600x600 gives halves 2000 and 1500. Size 2 passes
     * (1000, 750), size 4 fails on 375, so 4 is returned and the bitmap decodes at 1000x750.
     * Images already within the bounds get 1.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val width = options.outWidth
        val height = options.outHeight
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * 显示自定义Toast提示
     */
    private fun showCustomToast(message: String) {
        // A custom TextView is used instead of a plain text toast to get padding, a rounded
        // translucent background and up to five lines for long lists of names.
        val toast = Toast(this)
        
        // 创建自定义Toast视图
        val textView = TextView(this).apply {
            text = message
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            
            // 设置背景和内边距
            val paddingPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16f, this@ImagePickerNoUploadActivity.resources.displayMetrics
            ).toInt()
            // This gives 16 dp of padding horizontally and 8 dp vertically, converted to pixels
            // for the screen density.
            setPadding(paddingPx, paddingPx / 2, paddingPx, paddingPx / 2)
            
            // 创建圆角背景
            val drawable = GradientDrawable().apply {
                setColor(Color.argb(204, 0, 0, 0)) // 80% 透明度黑色
                cornerRadius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8f, this@ImagePickerNoUploadActivity.resources.displayMetrics
                )
            }
            background = drawable
            
            // 设置最大行数
            maxLines = 5
        }
        
        toast.view = textView
        toast.duration = Toast.LENGTH_LONG
        toast.setGravity(android.view.Gravity.CENTER, 0, 0)
        toast.show()
    }

}
