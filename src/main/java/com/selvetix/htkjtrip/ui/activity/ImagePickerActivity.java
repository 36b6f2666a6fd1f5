/*
 * Runs one image pick for an ImagePicker registered under the PARAM_PICKER_ID extra. onCreate
 * reads the picker id and a CameraOption, creates an empty output .jpg in DCIM/Camera or Pictures,
 * then starts the camera (source 1) or the gallery. onActivityResult routes by request code (10001
 * camera, 10002 gallery, 10003 crop) and sends the image through the crop activity first when
 * editing is allowed. A finished image becomes an ImageInfo with thumbnail and scaled copies in
 * the picker's temp folder and goes back through notifySelected, while failures and cancels go to
 * notifyFailed or notifyCanceled before the activity finishes. imageCaptureOutputFile is the state
 * shared by these steps and is saved in the instance state so that a recreated activity can still
 * read the result.
 */
package com.selvetix.htkjtrip.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selvetix.htkjtrip.imageloader.R;
import com.selvetix.htkjtrip.model.component.ImagePicker;
import com.selvetix.htkjtrip.model.dto.CameraOption;
import com.selvetix.htkjtrip.util.AppUtils;
import com.selvetix.htkjtrip.util.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

@Route(path = "/UIComponent/ImagePickerActivity")
public class ImagePickerActivity extends BaseCorpActivity {
    /**
     * Read from the PARAM_CAMERA_OPTION extra. Source 1 selects the camera and any other value
     * selects the gallery. It also supplies the crop aspect and decides whether cropping is
     * offered.
     */
    private CameraOption cameraOption;
    private File imageCaptureOutputFile; // output file of the camera capture and the crop
    /**
     * Key for ImagePicker.findInstance; each callback to the caller looks the picker up again by
     * this id.
     */
    private String pickerID;

    //返回取消
    public void notifyCanceled() {
        // If no picker is registered under pickerID any more, the cancel is dropped without
        // notice. notifyFailed and notifySelected use the same lookup-then-call pattern.
        ImagePicker picker = ImagePicker.findInstance(pickerID);
        if (picker != null) {
            picker.onImagePickerCanceled();
        }
    }

    //返回失败
    public void notifyFailed() {
        ImagePicker picker = ImagePicker.findInstance(pickerID);
        if (picker != null) {
            picker.onImagePickerFailed();
        }
    }

    //返回正常获取的数据
    public void notifySelected(ArrayList<ImagePicker.ImageInfo> images) {
        ImagePicker picker = ImagePicker.findInstance(pickerID);
        if (picker != null) {
            picker.onImagePickerSelected(images);
        }
    }

    /**
     * Must run before dispatchRequest, because openCamera and cropImage point their output at
     * imageCaptureOutputFile. The storage root is chosen with a null option, so it is DCIM/Camera
     * when that folder exists and Pictures otherwise, whatever cameraOption says.
     */
    private void createFile() {

        File rootFolder = getPhotoStorage(null);
        if (!rootFolder.exists()) {
            rootFolder.mkdirs();
        }

        // 1.生成File文件对象
        imageCaptureOutputFile = generateFile(rootFolder);

        // 2.确保 temp Folder存在
        File tempFolder = new File(this.getTempFolderPath());
        tempFolder.mkdirs();
    }

    //拍照完后剪裁图片
    private void cropImage(Uri uri) {
        // Sends the image through the crop action with request code 10003. Its result is read back
        // from imageCaptureOutputFile, not from the returned intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        //设置裁剪框比例
        if (cameraOption.getWidth() != 0 && cameraOption.getHeight() != 0){
            // Width and height are passed as-is, e.g. width 1200 and height 800 give 1200:800.
            intent.putExtra("aspectX", cameraOption.getWidth());
            intent.putExtra("aspectY", cameraOption.getHeight());
        } else {
            intent.putExtra("aspectX", 1);// 裁剪框比例 1：1
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("return-data", false);
        // For a camera source the crop writes over the captured file, since uri already points at
        // imageCaptureOutputFile. For a gallery pick it writes into imageCaptureOutputFile, so the
        // gallery original is left as it is.
        intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                cameraOption.getSource() == 1 ? uri : Uri.fromFile(imageCaptureOutputFile)); // 输出图片地址
        startActivityForResult(intent, 10003);
    }

    /**
     * Removes imageCaptureOutputFile only for gallery picks, where it is either the empty file
     * made by createFile or the crop output. Camera captures are kept in photo storage.
     */
    private void deleteTempImage() {
        if (cameraOption.getSource() != 1 && imageCaptureOutputFile != null && imageCaptureOutputFile.exists()){
            imageCaptureOutputFile.delete();
        }
    }

    /**
     * Source 1 means camera; every other value, including 0, opens the gallery.
     */
    private void dispatchRequest() {
        if (cameraOption.getSource() == 1) {
            openCamera();
        } else {
            openGallery();
        }
    }

    /**
     * Builds a name from the current epoch milliseconds and a random number. Math.random() *
     * 10000.0 lies in [0, 10000) and the int cast truncates it to 0..9999, so millis 123456789 and
     * factor 42.7 give 123456789_42.jpg.
     */
    private File generateFile(File rootFolder) {


        String FILENAME = Calendar.getInstance().getTimeInMillis() + "_";

        double randomFactor = Math.random() * 10000.0;

        int random = (int) randomFactor;

        FILENAME += random + ".jpg";

        File file = new File(rootFolder, FILENAME);

        // The file is created empty up front. If createNewFile throws, the stack trace is printed
        // and the File is still returned, so the path may not exist on disk.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * The derived copies are named after the source file inside the picker's temp folder. For
     * example, 123_42.jpg gives tempFolder/thumbnail_123_42.jpg and tempFolder/scaled_123_42.jpg.
     * The stored paths are whatever the ImageUtils calls return.
     */
    private ImagePicker.ImageInfo generateImageInfo(File file) {
        ImagePicker.ImageInfo info = new ImagePicker.ImageInfo();
        info.originImagePath = file.getAbsolutePath();

        String fileName = file.getName();
        String thumbnailPath = this.getTempFolderPath() + "/thumbnail_" + fileName;
        String scalePath = this.getTempFolderPath() + "/scaled_" + fileName;

        info.thumbnailPath = ImageUtils.createThumbnail(info.originImagePath, thumbnailPath);
        info.imagePath = ImageUtils.compressImageByScaleSize(info.originImagePath, scalePath, false);

        // Reflects the requested source, not the folder the file actually lives in.
        info.isFromCamera = cameraOption.getSource() == 1;

        return info;
    }

    private File getDCIMCamera() {
        // store photos in DCIM/Camera
        File dcimFolder = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraFolder = new File(dcimFolder, "Camera");
        return cameraFolder;
    }

    private File getPhotoLibrary() {
        // store photos in Pictures
        File picturesFolder = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return picturesFolder;
    }

    /**
     * Returns null when no picker is registered under pickerID. createFile and generateImageInfo
     * use the result without a check, so a registered picker is expected for the whole flow.
     */
    private String getTempFolderPath() {
        ImagePicker picker = ImagePicker.findInstance(pickerID);
        if (picker != null) {
            return picker.getTempFolderPath();
        } else {
            return null;
        }
    }

    private void openCamera() {
        // The camera app writes the full-size capture straight into imageCaptureOutputFile, which
        // case 10001 then checks and processes.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(imageCaptureOutputFile));
        intent.putExtra("PARAM_PICKER_ID", android.R.attr.id);
        startActivityForResult(intent, 10001);
    }

    private void openGallery() {
        Intent getAlbum = new Intent();
        getAlbum.setAction(Intent.ACTION_PICK);

        getAlbum.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        getAlbum.setType("image/*");
        // The chosen image's content uri comes back under request code 10002.
        startActivityForResult(getAlbum, 10002);
    }

    /**
     * With a null option it prefers DCIM/Camera and falls back to Pictures. With an option, source
     * 0 picks DCIM/Camera and any other value picks Pictures. If that folder is missing, the
     * option itself is rewritten, first to source 0 with DCIM/Camera and then to source 1 with
     * Pictures, so the caller's option records the folder actually returned.
     */
    public File getPhotoStorage(CameraOption option) {
        if (option == null) {
            File dcimCamera = getDCIMCamera();
            if (!dcimCamera.exists()) {
                return getPhotoLibrary();
            }
            return dcimCamera;
        } else {
            File rootFolder;
            if (option.getSource() == 0) {
                rootFolder = getDCIMCamera();
            } else {
                rootFolder = getPhotoLibrary();
            }

            if (rootFolder.exists()) {
                return rootFolder;
            } else {
                option.setSource(0);
                rootFolder = getDCIMCamera();
                if (!rootFolder.exists()) {
                    option.setSource(1);
                    rootFolder = getPhotoLibrary();
                }
                return rootFolder;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK and RESULT_CANCELED are handled; any other result code leaves the
        // activity open.
        if (resultCode == RESULT_OK)
         {
            switch (requestCode) {
                case 10002: {
                    //判断数据
                    if (data == null || data.getData() == null) {
                        this.notifyFailed();
                        finish();
                        return;
                    }

                    Uri uri = data.getData();

                    // The content uri is resolved to a filesystem path because the file is checked
                    // and processed by path below. An empty path or a missing file counts as a
                    // failure.
                    String path = AppUtils.getPath(uri);

                    if (TextUtils.isEmpty(path)) {
                        this.notifyFailed();
                        finish();
                        return;
                    }

                    File file = new File(path);
                    if (!file.exists()) {
                        this.notifyFailed();
                        finish();
                        return;
                    }

                    //处理剪裁问题
                    if (cameraOption.isAllowEdit()) {
                        // Cropping keeps the activity open, and the flow continues in case 10003.
                        this.cropImage(uri);
                    } else {
                        // Without cropping, rotatePhoto runs on the gallery file's own path.
                        // deleteTempImage then discards the unused empty output file.
                        ImageUtils.rotatePhoto(file.getAbsolutePath());

                        ArrayList<ImagePicker.ImageInfo> images = new ArrayList<ImagePicker.ImageInfo>();
                        images.add(this.generateImageInfo(file));

                        this.notifySelected(images);
                        deleteTempImage();
                        finish();
                    }
                    break;
                }
                case 10001: {
                    try {
                        // The camera was told to write into imageCaptureOutputFile, so a missing
                        // file means the capture produced nothing.
                        if (imageCaptureOutputFile == null || !imageCaptureOutputFile.exists()) {
                            this.notifyFailed();
                            finish();
                            return;
                        }

                        //处理剪裁图片问题
                        if (cameraOption.isAllowEdit()) {
                            Uri uri = Uri.fromFile(imageCaptureOutputFile);
                            this.cropImage(uri);
                        } else {
                            ImageUtils.rotatePhoto(imageCaptureOutputFile.getAbsolutePath());

                            ArrayList<ImagePicker.ImageInfo> images = new ArrayList<ImagePicker.ImageInfo>();
                            images.add(this.generateImageInfo(imageCaptureOutputFile));

                            this.notifySelected(images);
                            finish();
                            return;
                        }
                    } catch (Throwable ex) {
                        // Any exception or error from starting the crop or processing the image is
                        // reported as a failure and the activity closes.
                        this.notifyFailed();
                        ex.printStackTrace();
                        finish();
                    }
                    break;
                }
                case 10003: {
                    // Both sources crop into imageCaptureOutputFile, so this one file is checked
                    // no matter which source was used. deleteTempImage and finish then run on both
                    // outcomes.
                    if (imageCaptureOutputFile == null || !imageCaptureOutputFile.exists()) {
                        this.notifyFailed();
                    } else {
                        ImageUtils.rotatePhoto(imageCaptureOutputFile.getAbsolutePath());

                        ArrayList<ImagePicker.ImageInfo> images = new ArrayList<ImagePicker.ImageInfo>();
                        images.add(this.generateImageInfo(imageCaptureOutputFile));

                        this.notifySelected(images);
                    }
                    deleteTempImage();
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
        else if (resultCode == RESULT_CANCELED)
        {
            // A cancel from the camera, the gallery or the cropper ends the pick in the same way.
            this.notifyCanceled();
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageCaptureOutputFile != null) {
            // Keeps the output path across recreation, since the pending result identifies itself
            // only by request code.
            outState.putString("imageCaptureOutputFile", imageCaptureOutputFile.getAbsolutePath());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);

        Intent intent = this.getIntent();
        if (intent != null) {
            pickerID = intent.getStringExtra("PARAM_PICKER_ID");
            cameraOption = (CameraOption) intent
                    .getSerializableExtra("PARAM_CAMERA_OPTION");
        }

        // Without a CameraOption there is nothing to dispatch, so the activity closes without
        // notifying the picker.
        if (cameraOption == null) {
            finish();
            return;
        }

        // A saved path means a camera, gallery or crop request was started before recreation.
        // Reusing the path and returning avoids creating a new file and launching the request a
        // second time. pickerID and cameraOption have already been reread from the intent above.
        if (savedInstanceState != null && savedInstanceState.getString("imageCaptureOutputFile") != null) {
            imageCaptureOutputFile = new File(savedInstanceState.getString("imageCaptureOutputFile"));
            return;
        }

        createFile();
        dispatchRequest();
    }
}
