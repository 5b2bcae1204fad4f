/*
 * Runs a one-shot pick-and-crop flow for a calling activity. onCreate reads the ACTION extra and
 * launches either the camera or a gallery chooser for a result. onActivityResult decodes the
 * returned picture, saveSquare cuts the centred square and writes it, and the path goes back in
 * the IMAGE_PATH extra with RESULT_OK. Every exit goes through finish with one of three result
 * codes: RESULT_OK, RESULT_CANCELED from userCancelled, or RESULT_ERROR from errored with a
 * message in the error_msg extra.
 */
package com.fenbevia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.fenbevia.utill.GlobalConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Gets a picture from the camera or the gallery, crops it to a centred square
 * and returns the path of the saved JPEG
 */
public class ImageCropActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_TAKE_PICTURE = 1;
    private static final int REQUEST_CODE_PICK_GALLERY = 2;
    /**
     * RESULT_FIRST_USER is the first result code Android leaves free for app use, so callers can
     * tell an error apart from RESULT_OK and RESULT_CANCELED.
     */
    private static final int RESULT_ERROR = RESULT_FIRST_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the picker launched earlier is still pending and its result still arrives
        // in onActivityResult, so launching again would open a second picker.
        if (savedInstanceState != null) {
            return;
        }
        String action = getIntent().getStringExtra("ACTION");
        try {
            if (GlobalConstants.IntentExtras.ACTION_CAMERA.equals(action)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
            } else if (GlobalConstants.IntentExtras.ACTION_GALLERY.equals(action)) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_PICK_GALLERY);
            } else {
                errored("Unknown action");
            }
        } catch (Exception e) {
            errored("Unable to open the picture source");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, for either request, is reported as a cancel, not as an
        // error.
        if (resultCode != RESULT_OK) {
            userCancelled();
            return;
        }
        try {
            Bitmap bitmap = null;
            // The camera request reads the bitmap from the data extra, while the gallery request
            // decodes the stream behind the returned content URI. An unknown request code or
            // missing data leaves bitmap null and ends in errored.
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                if (data != null && data.getExtras() != null)
                    bitmap = (Bitmap) data.getExtras().get("data");
            } else if (requestCode == REQUEST_CODE_PICK_GALLERY) {
                Uri uri = data != null ? data.getData() : null;
                if (uri != null) {
                    InputStream in = getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                }
            }
            if (bitmap == null) {
                errored("Unable to read the picture");
                return;
            }
            String path = saveSquare(bitmap);
            Intent intent = new Intent();
            intent.putExtra(GlobalConstants.IntentExtras.IMAGE_PATH, path);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            errored("Unable to save the picture");
        }
    }

    /**
     * crop the bitmap to a centred square and write it as a JPEG in the app files
     */
    private String saveSquare(Bitmap bitmap) throws Exception {
        // Example: a 640x480 picture gives size 480, x = 80 and y = 0, so 80 columns are cut from
        // each side and no rows.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - size) / 2;
        int y = (bitmap.getHeight() - size) / 2;
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, size, size);
        // The file name is the same every time, so each save replaces the previous picture in the
        // app's private files directory.
        File file = new File(getFilesDir(), GlobalConstants.TEMP_PHOTO_FILE_NAME);
        FileOutputStream out = new FileOutputStream(file);
        // JPEG quality is 90 on the 0 to 100 scale.
        cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    @Override
    public void onBackPressed() {
        // Back finishes with RESULT_CANCELED, the same result as a declined picker.
        userCancelled();
    }

    private void userCancelled() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    private void errored(String msg) {
        Intent intent = new Intent();
        intent.putExtra("error_msg", msg);
        setResult(RESULT_ERROR, intent);
        finish();
    }
}
