/*
 * Shows a centered, cancelable dialog that lets the user take a photo or pick one from the
 * gallery. It then launches the matching system activity for a result. Camera capture writes to
 * picturesFile and returns with request code 161. Gallery picking returns with 160, so the calling
 * Activity's onActivityResult must tell the two apart by these codes. The fixed file paths are
 * built once from AppUtils.getStoragePath() and are shared as public constants.
 */
package net.brarinex.easywalking.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.io.File;

import net.brarinex.easywalking.R;

/**
 * Description: 相册选取器
 */
public class PhotoPicker {

    public static final String picturesFile = AppUtils.getStoragePath() + "pictures.jpg";
    public static final String newPhotoFile = AppUtils.getStoragePath() + "new_photo.jpg";
    public static final String newPhoto2File = AppUtils.getStoragePath() + "new_photo2.jpg";
    public static final String cropFile = AppUtils.getStoragePath()+"crop.jpg";


    public static void showChooser(final Activity activity) {
        showChooserDialog(activity, 0);
    }

    public static void showChooser(final Activity activity, final int style) {
        showChooserDialog(activity, style);
    }

    /**
     * Style 0 shows both choices, 1 hides the camera choice and 2 hides the gallery choice. Any
     * other value behaves like 0.
     */
    private static void showChooserDialog(final Activity activity, int style){
        // Deletes crop.jpg left from an earlier pick, so each selection starts without an old crop
        // file on disk.
        File file = new File(cropFile);
        if(file != null && file.isFile()){
            file.delete();
        }
        View view = LayoutInflater.from(activity).inflate(
                R.layout.dialog_choseimg, null);
        View textview_choseimg_camera = view
                .findViewById(R.id.textview_choseimg_camera);
        View textview_choseimg_gallery = view
                .findViewById(R.id.textview_choseimg_gallery);
        final Dialog dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (style == 1) {
            textview_choseimg_camera.setVisibility(View.GONE);
        } else if (style == 2) {
            textview_choseimg_gallery.setVisibility(View.GONE);
        }

        dialog.setTitle(null);
        dialog.setCancelable(true);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        dialogWindow.setWindowAnimations(R.style.mystyle); // 添加动画
        dialog.show();

        textview_choseimg_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The dialog is dismissed before anything launches. Without an SD card the camera
                // never starts, and only a long toast is shown.
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                /*
				 * 下面这句指定调用相机拍照后的照片存储的路径
				 */
                if(AppUtils.hasSdCard()){
                    // EXTRA_OUTPUT makes the camera write the full image to picturesFile instead
                    // of returning it in the result Intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(picturesFile)));
                    activity.startActivityForResult(intent, 161);
                }else{
                    Toast.makeText(activity, activity.getString(R.string.without_sd_card), Toast.LENGTH_LONG).show();
                }

            }
        });


        textview_choseimg_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                activity.startActivityForResult(intent, 160);

            }
        });
    }
}
