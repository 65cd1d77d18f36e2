/*
 * Opens the system picker for images with multiple selection allowed. Each returned image is
 * copied into the cache directory, and the copy's path is appended to Bimp.selectedPaths. Copying
 * stops once selectedPaths plus Bimp.isSelectNum reaches MAX, and the activity finishes after any
 * result, including a cancel.
 */
package com.bm.maotouying.pic;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestPicActivity extends Activity {
    private static final int MAX = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            // A single pick arrives as data.getData() with no ClipData, so n is 1 in that case.
            int n = clip == null ? 1 : clip.getItemCount();
            // Example: with isSelectNum 2 and 5 paths already stored, only 2 of 4 picked images
            // get through.
            for (int i = 0; i < n && Bimp.selectedPaths.size() + Bimp.isSelectNum < MAX; i++) {
                copy(clip == null ? data.getData() : clip.getItemAt(i).getUri());
            }
        }
        finish();
    }

    private void copy(Uri uri) {
        try {
            // The current list size is added to the timestamp, so copies made in the same
            // millisecond get different names.
            File file = new File(getCacheDir(), "pic_" + System.currentTimeMillis() + "_" + Bimp.selectedPaths.size() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int len; (len = in.read(buf)) > 0; ) {
                    out.write(buf, 0, len);
                }
            }
            // Added only after a full copy; an IOException skips the image, which then does not
            // count toward MAX.
            Bimp.selectedPaths.add(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
