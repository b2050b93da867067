/*
 * Downloads an update package on its own thread and hands it to the system installer. run streams
 * the URL's body into a fixed file in the public download directory. It then calls
 * isSignedLikeThisApp to confirm the file is a package with this app's name and signing
 * certificates. Only after that check does it start the install view.
 */
package viva.reader.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateDownloadTask extends Thread {

    private String url;
    private Context context;

    public UpdateDownloadTask(String url, Context context){
        this.url = url;
        this.context = context;
    }

    @Override
    public void run() {

        // The file name is fixed, so each download overwrites the previous one.
        String path = Environment.getExternalStoragePublicDirectory("/download") + "/viva.apk";



        // Anything other than an http or https URL skips the download entirely.
        if(URLUtil.isNetworkUrl(url)){
            try {
                URL installUrl = new URL(url);
                FileOutputStream fos = new FileOutputStream(path);
                HttpURLConnection connection = (HttpURLConnection) installUrl.openConnection();
                InputStream stream = connection.getInputStream();
                // Copies in 1 KB chunks until read returns −1 at end of stream.
                byte buffer[] = new byte[1024];
                int count = 0;
                while ((count = stream.read(buffer)) != -1){
                    fos.write(buffer, 0, count);
                }

                fos.close();
                stream.close();

                if(new File(path).exists() && isSignedLikeThisApp(path)){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Needed to start an activity from a non-Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                    context.startActivity(intent);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        super.run();
    }

    private boolean isSignedLikeThisApp(String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Requires at least one signature, this app's package name, and signature arrays equal
            // element by element in the same order.
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, own.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown when this app's own package info is missing; treated as a mismatch.
            return false;
        }
    }
}
