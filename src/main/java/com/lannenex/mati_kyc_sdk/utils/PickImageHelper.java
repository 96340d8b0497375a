/*
 * Lets the user choose an image through the system chooser and hands the decoded Bitmap to a
 * callback. pickImage stores the callback in a static field and starts the chooser. The host
 * Activity must pass its activity result to onActivityResult, which decodes the chosen URI and
 * then clears the callback, so only one pick can be pending at a time.
 */
package com.lannenex.mati_kyc_sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

public class PickImageHelper {

    private static final int REQUEST_CODE = 21;

    private static Callback sCallback;

    public static void pickImage(Activity activity, Callback callback) {
        sCallback = callback;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE);
    }

    /**
     * Must only be reached after pickImage, because the callback is used without a null check. A
     * cancelled pick, a missing URI or an IOException each report null.
     */
    public static boolean onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }

        if (resultCode == Activity.RESULT_OK) {
            Uri imageUri = data == null ? null : data.getData();
            Bitmap imageBitmap = null;
            try {
                imageBitmap = imageUri == null ? null : MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
                sCallback.onImagePicked(imageBitmap);
            } catch (IOException e) {
                e.printStackTrace();
                sCallback.onImagePicked(null);
            }
        } else {
            sCallback.onImagePicked(null);
        }
        sCallback = null;
        return true;
    }

    public interface Callback {
        void onImagePicked(Bitmap image);
    }
}
