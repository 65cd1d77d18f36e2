/*
 * Starts camera capture into files/images/<millis>.jpg under request code 1, keeping that file in
 * file_save for the caller to read once the result arrives. Also maps a gallery pick's URI to a
 * file path.
 */
package com.bm.maotouying.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

public class GetImg {
    private Activity activity;
    public File file_save;

    public GetImg(Activity activity) {
        this.activity = activity;
    }

    public void goToCamera() {
        File dir = new File(activity.getFilesDir(), "images");
        dir.mkdirs();
        file_save = new File(dir, System.currentTimeMillis() + ".jpg");
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider"; the write grant lets the camera app fill the file.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file_save);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 1);
    }

    public String getGalleryPath(Intent data) {
        Uri uri = data.getData();
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // With no cursor or no row, the URI's own path is returned; the finally closes the cursor
        // on every return after the query.
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            if (!cursor.moveToFirst()) {
                return uri.getPath();
            }
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }
}
