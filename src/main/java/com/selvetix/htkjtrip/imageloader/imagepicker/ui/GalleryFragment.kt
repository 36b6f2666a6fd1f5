package com.selvetix.htkjtrip.imageloader.imagepicker.ui

import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvetix.htkjtrip.imageloader.R
import com.selvetix.htkjtrip.imageloader.databinding.FragmentGalleryBinding
import com.selvetix.htkjtrip.imageloader.databinding.ItemGalleryBinding
import com.selvetix.htkjtrip.imageloader.imagepicker.model.SelectedImageInfo
import com.selvetix.htkjtrip.imageloader.imagepicker.model.Setting
import com.squareup.picasso.Picasso
import java.io.File

/**
 * The device's pictures (newest first) in a grid; the user selects up to Setting.MAX_SELECTED of
 * them and the finish button hands them, in the order chosen, to the hosting picker.
 */
class GalleryFragment : Fragment() {
    companion object {
        private const val SPAN_COUNT = 4

        private val SELECTED_FLAGS = intArrayOf(
            R.drawable.icon_selected1, R.drawable.icon_selected2, R.drawable.icon_selected3,
            R.drawable.icon_selected4, R.drawable.icon_selected5, R.drawable.icon_selected6,
            R.drawable.icon_selected7, R.drawable.icon_selected8, R.drawable.icon_selected9
        )

        fun newInstance(args: Bundle?): GalleryFragment = GalleryFragment().apply { arguments = args }
    }

    private lateinit var binding: FragmentGalleryBinding

    private val pictures = arrayListOf<SelectedImageInfo>()

    private val selected = arrayListOf<SelectedImageInfo>()

    private val adapter = PictureAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentGalleryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the grid is shown here: no album list and no preview.
        binding.galleryTitle.tvTitleBarTitle.setText(R.string.title_choose_picture)
        binding.galleryTitle.tvTitleBack.visibility = View.GONE
        binding.galleryBottom.tvBrowse.visibility = View.GONE
        binding.galleryTitle.btnTitleBack.setOnClickListener { requireActivity().onBackPressed() }
        binding.galleryTitle.btnTitleBarFunction.setOnClickListener { requireActivity().onBackPressed() }
        binding.galleryBottom.btnFinish.setOnClickListener { handOver() }

        loadPictures()
        binding.rvPicture.layoutManager = GridLayoutManager(requireContext(), SPAN_COUNT)
        binding.rvPicture.adapter = adapter
        updateFinishButton()
    }

    private fun loadPictures() {
        val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME)
        requireContext().contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
            MediaStore.Images.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            val pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
            while (cursor.moveToNext()) {
                val path = cursor.getString(pathColumn) ?: continue
                pictures.add(SelectedImageInfo(path, cursor.getString(nameColumn)))
            }
        }
    }

    private fun toggle(picture: SelectedImageInfo) {
        if (!selected.remove(picture)) {
            if (selected.size >= Setting.MAX_SELECTED) {
                when (val host = activity) {
                    is ImagePickerActivity -> host.showAlert()
                    is ImagePickerNoUploadActivity -> host.showAlert()
                }
                return
            }
            selected.add(picture)
        }
        // The numbers of the other selected pictures may have moved.
        adapter.notifyDataSetChanged()
        updateFinishButton()
    }

    private fun updateFinishButton() {
        val button = binding.galleryBottom.btnFinish
        button.isEnabled = selected.isNotEmpty()
        button.setBackgroundResource(
            if (selected.isEmpty()) R.drawable.shape_radius_gray_finish_button
            else R.drawable.shape_radius_blue_finish_button
        )
        button.text = if (selected.isEmpty()) getString(R.string.done)
        else getString(R.string.select_done, selected.size, Setting.MAX_SELECTED)
    }

    private fun handOver() {
        when (val host = activity) {
            is ImagePickerActivity -> host.uploadPictures(ArrayList(selected))
            is ImagePickerNoUploadActivity -> host.selectedPictures(ArrayList(selected))
        }
    }

    private class PictureHolder(val item: ItemGalleryBinding) : RecyclerView.ViewHolder(item.root)

    private inner class PictureAdapter : RecyclerView.Adapter<PictureHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PictureHolder {
            val item = ItemGalleryBinding.inflate(layoutInflater, parent, false)
            item.root.layoutParams.height = resources.displayMetrics.widthPixels / SPAN_COUNT
            return PictureHolder(item)
        }

        override fun getItemCount(): Int = pictures.size

        override fun onBindViewHolder(holder: PictureHolder, position: Int) {
            val picture = pictures[position]
            val size = resources.displayMetrics.widthPixels / SPAN_COUNT
            Picasso.with(requireContext())
                .load(File(picture.path ?: ""))
                .placeholder(R.drawable.pic_default)
                .resize(size, size)
                .centerCrop()
                .into(holder.item.ivPicture)
            val order = selected.indexOf(picture)
            holder.item.ivChooseFlag.setImageResource(
                if (order < 0) R.drawable.icon_unselected
                else SELECTED_FLAGS[minOf(order, SELECTED_FLAGS.size - 1)]
            )
            holder.item.root.setOnClickListener { toggle(picture) }
        }
    }
}
