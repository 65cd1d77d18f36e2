/*
 * Downloads the file named by the "apk_url" extra on a new thread, writes it to update.apk in the
 * app's files directory, then opens the system installer on it through a FileProvider URI. Each
 * start gets its own thread, and that thread stops the service with its own start id whether the
 * download succeeded or failed.
 */
package com.bm.maotouying.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("apk_url");
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    // Every run overwrites the same file, so the installer is always pointed at
                    // the latest download.
                    File apk = new File(getFilesDir(), "update.apk");
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    out.close();
                    in.close();
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    // The authority is the package name plus ".fileprovider", and it has to match
                    // a FileProvider the app declares, or getUriForFile throws and no installer
                    // starts.
                    install.setDataAndType(FileProvider.getUriForFile(UpdateService.this,
                            getPackageName() + ".fileprovider", apk), "application/vnd.android.package-archive");
                    // NEW_TASK is required to start an activity from a service context; the read
                    // grant lets the installer open a file in the app's private directory.
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // stopSelf(startId) stops the service only if no newer start has arrived, so an
                // overlapping second request keeps it running.
                stopSelf(startId);
            }
        }.start();
        // After the process is killed, the system does not restart the service to retry the
        // download.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
