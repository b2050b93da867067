/*
 * Wraps Android system actions (phone calls, camera capture, gallery and video pickers) behind
 * permission checks, and builds the toasts shown when permissions are denied. Launch methods first
 * call checkOp, which consults AppOpsManager only on API 19–22 and otherwise returns true. They
 * then either start the intent or show a toast formatted from R.string.permission_hint. Camera
 * launches use an ACTION_IMAGE_CAPTURE intent whose output Uri comes from FileProvider on API 23+
 * or from a plain file Uri below that, and the chooser builders pair it with a GET_CONTENT picker.
 * permissionDenied turns a list of EasyPermissions results into one joined label string for a
 * toast.
 */
package viva.reader.system;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import viva.reader.service.R;
import viva.reader.util.StringUtil;

/**
 * 系统功能类
 */

public class SystemFunctionUtil{
    /**
     * AppOps operation codes passed to checkOp; they only have an effect on API 19–22, where
     * checkOp actually queries AppOpsManager.
     */
    public static final int OP_CALL = 13;
    public static final int OP_CAMERA = 26;

    public static final int OP_WRITE_EXTERNAL_STORAGE = 60;
    public static final int OP_READ_PHONE_STATE = 51;

    /**
     * Distinct request codes, 101 to 111; in this class only RC_STORAGE_DOWNLOAD_FILE is read, by
     * requestPermissionNoShowDialog.
     */
    public static final int RC_PHONE_AND_STORAGE_AND_LOCATION_PERMISSION = 101;
    public static final int RC_PHONE_PERMISSION = 102;
    public static final int RC_STORAGE_PERMISSION = 103;
    public static final int RC_LOCATION_PERMISSION = 104;
    public static final int RC_STORAGE_AND_CAMERA_PERMISSION = 105;
    public static final int RC_WEB_STORAGE_AND_CAMERA_PERMISSION = 106;
    public static final int RC_CAMERA_PERMISSION = 107;
    public static final int RC_CAMERA_AND_MICROPHONE_PERMISSION = 108;
    public static final int RC_STORAGE_DOWNLOAD_FILE = 109;
    public static final int RC_CAMERA_AND_AUDIO_AND_STORAGE_PERMISSION = 110;
    public static final int RC_AUDIO_AND_STORAGE_PERMISSION = 111;

    public static final int TYPE_GUIDANCEEX_ACTIVITY = 0;
    public static final int TYPE_TABHOME_ME_ACTIVITY = 1;
    public static final int TYPE_CREATE_ARTICLE_ACTIVITY = 2;
    public static final int TYPE_EDIT_PERSONALH_ACTIVITY = 3;
    public static final int TYPE_PERSONALH_ACTIVITY = 4;
    public static final int TYPE_LIVE_ACTIVITY = 5;
    public static final int TYPE_FEED_BACK_ACTIVITY = 6;
    public static final int TYPE_LIVEPUHS_ACTIVITY = 7;
    public static final int TYPE_WEBPAGE_ACTIVITY = 8;
    public static final int TYPE_CREATE_CALENDERSIGN_ACTIVITY = 9;
    public static final int TYPE_RECORD_EDIT_FRAGMENT = 10;
    public static final int TYPE_ADDETAIL_ACTIVITY = 11;
    public static final int TYPE_ADINTER_ACTIVITY = 12;
    public static final int TYPE_EDIT_MIRACLE_INFO_ACTIVITY = 13;
    public static final int TYPE_CLASS_LIVE_ACTIVITY = 14;
    public static final int MEIQIA_CUSTOMER_SERVICE_ACTIVITY = 15;

    public static final int TYPE_NO_SHOW_DIALOG_ACTIVITY = -2;

    /**************************************  打电话  **********************************************/
    @SuppressLint("MissingPermission")
    public static void callPhone(Context context,Uri uri) {
        // A null uri does nothing. Otherwise ACTION_CALL starts only if checkOp allows OP_CALL; if
        // not, the call label is formatted into permission_hint and shown. On API 23+ checkOp
        // returns true, so the caller must already hold CALL_PHONE or startActivity throws
        // SecurityException.
        if (null != uri) {
            if(checkOp(context,OP_CALL)){
                context.startActivity(new Intent(Intent.ACTION_CALL, uri));
            }else{
                Toast.makeText(context,String.format(context.getResources().getString(R.string.permission_hint),"拨打电话"),Toast.LENGTH_SHORT).show();
            }
        }
    }
    public static void callDial(Context context,Uri url) {
        if (null != url) {
            // ACTION_DIAL only opens the dialer with the number filled in, so no permission check
            // is made.
            context.startActivity(new Intent(Intent.ACTION_DIAL, url));
        }
    }

    /************************************* 打开摄像头 **********************************************/
    public static boolean openCamera(FragmentActivity context,File file,int resultCode){

        // Returns false only when building or starting the capture intent throws, for example when
        // FileProvider rejects a file outside its configured paths. A denied op shows a toast and
        // still returns true, and a null file starts nothing and returns true.
        if(checkOp(context,OP_CAMERA)){
            try {
                if (file != null) {
                    context.startActivityForResult(createCameraIntent(context,file),resultCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }else{
            Toast.makeText(context,String.format(context.getResources().getString(R.string.permission_hint),"打开摄像头"),Toast.LENGTH_SHORT).show();
        }
        return true;
    }
    public static void openSystemPhotoAlbum(FragmentActivity context,int resultCode){
        // ACTION_PICK on the external images collection. On API 23+ read and write URI grant flags
        // are added. No op check is made.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        if (hasMarshmallow()) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        context.startActivityForResult(intent, resultCode);
    }
    public static boolean openCameraOrPhotoAlbum(FragmentActivity context,File file,int resultCode){
        // action ends true when the chooser started, or when the op was denied and a toast was
        // shown. It stays false only when building or starting the intent threw.
        boolean action = false;
        if(checkOp(context,OP_CAMERA)){
            try {
                context.startActivityForResult(createOpenPicIntent("image/*",context,file),resultCode);
                action = true;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context,String.format(context.getResources().getString(R.string.permission_hint),"打开摄像头"),Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(context,String.format(context.getResources().getString(R.string.permission_hint),"打开摄像头"),Toast.LENGTH_SHORT).show();
            action = true;
        }
        return action;
    }
    public static boolean openCameraOrPhotoAlbum(FragmentActivity context,Intent intent,int resultCode){

        // Starts a caller-built intent under the camera op check. A null intent starts nothing but
        // returns true, a denied op shows a toast and returns true, and a thrown exception shows a
        // toast and returns false.
        if(checkOp(context,OP_CAMERA)){
            try {
                if (intent != null) {
                    context.startActivityForResult(intent,resultCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context,String.format(context.getResources().getString(R.string.permission_hint),"打开摄像头"),Toast.LENGTH_SHORT).show();
                return false;
            }
        }else{
            Toast.makeText(context,String.format(context.getResources().getString(R.string.permission_hint),"打开摄像头"),Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Returns true only when a toast was shown. With showFlag false every matched permission is
     * labelled with its short label and shown with permission_hint_1. With showFlag true the
     * longer labels and permission_hint are used, and the scan stops at the first permission that
     * is not permanently denied.
     */
    public static boolean permissionDenied(FragmentActivity context,boolean showFlag,List<String> perms) {

        StringBuilder builder = new StringBuilder();

        // Example: showFlag false and perms [CAMERA, RECORD_AUDIO] give 相机、麦克风 and return true.
        // With showFlag true and CAMERA not permanently denied, the loop breaks at index 0, the
        // builder stays empty and false is returned.
        for(int i=0 ; i<perms.size() ; i++) {
            String permission = perms.get(i);

            // The separator depends on the list index i, not on what the builder holds.
            // Permissions not matched by any branch add no text.
            if (!showFlag || EasyPermissions.permissionPermanentlyDenied(context, permission)) {
                if(permission.equals(Manifest.permission.READ_PHONE_STATE)){
                    if(i != 0){
                        builder.append("、");
                    }
                    builder.append("读取设备信息");
                }else if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    if(i != 0){
                        builder.append("、");
                    }
                    if (showFlag) {
                        builder.append("读写存储卡");
                    } else {
                        builder.append("存储");
                    }
                }else if(permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)){
                    if(i != 0){
                        builder.append("、");
                    }
                    builder.append("手机位置");
                }else if(permission.equals(Manifest.permission.CALL_PHONE)){
                    if(i != 0){
                        builder.append("、");
                    }
                    if (showFlag) {
                        builder.append("拨打电话");
                    } else {
                        builder.append("电话");
                    }
                }else if(permission.equals(Manifest.permission.CAMERA)){
                    if(i != 0){
                        builder.append("、");
                    }
                    if (showFlag) {
                        builder.append("打开摄像头");
                    } else {
                        builder.append("相机");
                    }
                }else if(permission.equals(Manifest.permission.RECORD_AUDIO)){
                    if(i != 0){
                        builder.append("、");
                    }
                    builder.append("麦克风");
                }

            } else {
                break;
            }
        }
        // An empty builder means nothing to report, so no toast is shown and the result is false.
        if(!StringUtil.isEmpty(builder.toString())){
            if (showFlag) {
                Toast.makeText(context,String.format(context.getResources().getString(R.string.permission_hint),builder.toString()),Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context,String.format(context.getResources().getString(R.string.permission_hint_1) ,builder.toString()),Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }
    /**
     * Marshmallow (6.0) 及以上版本
     */
    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    /**
     * @description 获取Open Picture Intent
     */

    public static Intent createOpenPicIntent(String type, Context context,File fileName) {
        // Opens any content of the given MIME type through a GET_CONTENT picker restricted to
        // openable items.
        Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
        openAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
        openAlbumIntent.setType(type);

        Intent cameraIntent = createCameraIntent(context,fileName);

        // The chooser's main EXTRA_INTENT is the album picker, and the camera capture intent is
        // added as an extra choice through EXTRA_INITIAL_INTENTS, so the user can either take a
        // picture or pick a file. createCameraIntent can throw for a file the FileProvider does
        // not cover.
        Intent finalIntent = createChooserIntent(cameraIntent);
        finalIntent.putExtra(Intent.EXTRA_TITLE, "\u8bf7\u9009\u62e9");
        finalIntent.putExtra(Intent.EXTRA_INTENT, openAlbumIntent);

        return finalIntent;
    }


    public static File getFileName() {

        // Path is DCIM/browser-photos/<current millis>.jpg; for example, millis 1234567890123
        // gives .../browser-photos/1234567890123.jpg. The mkdirs result is ignored, and only a
        // File path is returned: no file is created.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File dcimFolder = new File(folder.getAbsolutePath() + File.separator + "browser-photos");
        dcimFolder.mkdirs();
        String path = dcimFolder.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        return new File(path);
    }

    /**
     * @description 获取 Capture Image Intent
     */
    private static Intent createCameraIntent(Context context,File file) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // On API 23+ the camera app receives a content Uri from the viva.reader.fileprovider
        // authority plus read and write grants; older versions pass a file Uri. getUriForFile
        // throws IllegalArgumentException for a file outside the provider's configured paths.
        if (hasMarshmallow()) {
            Uri uri = FileProvider.getUriForFile(context, "viva.reader.fileprovider", file);

            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }

        return cameraIntent;
    }

    /**
     * @description 给定的初始 Intent 做 Chooser
     */
    private static Intent createChooserIntent(Intent... intents) {
        // Sets only EXTRA_INITIAL_INTENTS; callers add EXTRA_INTENT and EXTRA_TITLE afterwards.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);

        return chooser;
    }

    /**
     * @description 获取Open Video Intent
     */

    public static Intent createOpenVideoIntent(String type) {
        // Same structure as createOpenPicIntent, but the extra choice is video capture, which gets
        // no EXTRA_OUTPUT, so the camera app picks where to save.
        Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
        openAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
        openAlbumIntent.setType(type);

        Intent camcorderIntent = createCamcorderIntent();

        Intent finalIntent = createChooserIntent(camcorderIntent);
        finalIntent.putExtra(Intent.EXTRA_TITLE, "\u8bf7\u9009\u62e9");
        finalIntent.putExtra(Intent.EXTRA_INTENT, openAlbumIntent);

        return finalIntent;
    }

    /**
     * @description 获取 Capture 视频的 Intent
     */
    private static Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    /*******************************************************  检查权限  *****************************************/
    public static boolean checkOp(Context context, int op) {
        final int version = Build.VERSION.SDK_INT;
        // AppOpsManager.checkOp(int, int, String) is reached through reflection on API 19–22 only.
        // Below 19 and from 23 on, the result is true without any check, leaving runtime
        // permissions to the caller. Any reflection failure counts as denied.
        if (version >= Build.VERSION_CODES.KITKAT && version < Build.VERSION_CODES.M) {
            AppOpsManager manager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // Binder.getCallingUid() returns this process's own uid when not inside an
                // incoming binder call.
                int result = (int) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
                // Only MODE_ALLOWED passes; any other mode returns false.
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return true;
        }
    }

    public static boolean requestPermissionNoShowDialog(Context context, int type) {
        // Checks without prompting whether the operation behind request code type is already
        // allowed. Only RC_STORAGE_DOWNLOAD_FILE maps to a permission, WRITE_EXTERNAL_STORAGE with
        // OP_WRITE_EXTERNAL_STORAGE, and the initial 60 is always overwritten by the switch.
        String permission = "";
        int opCode = 60;

        switch (type) {
            case RC_STORAGE_DOWNLOAD_FILE:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                opCode = OP_WRITE_EXTERNAL_STORAGE;
                break;
            default:
                opCode = -1;
                break;
        }

        // Both checks must pass: first the runtime grant on API 23+, then checkOp, which only has
        // an effect on API 19–22.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        if (!checkOp(context, opCode)) {
            return false;
        }
        return true;
    }
}
