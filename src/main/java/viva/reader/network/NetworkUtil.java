/*
 * Static helpers for connectivity checks and a blocking file upload over HttpURLConnection.
 * isNetConnected backs showToastIfNetDisable, which shows a toast when offline. postFile reads the
 * whole file into memory, posts it as an octet-stream body and reads the reply with readString. It
 * returns null when the path is not a file or when an I/O step fails.
 */
package viva.reader.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import viva.reader.R;
import viva.reader.util.BytesUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.ToastUtils;

public class NetworkUtil {
    /**
     * Both 30 000 ms values are used only by the two-argument postFile overload.
     */
    private static final int HTTP_REQUEST_TIMEOUT = 30 * 1000;// 设置读取数据超时30秒钟
    private static final int HTTP_CONNECT_TIMEOUT = 30 * 1000;// 设置连接超时30秒钟
    private static final String TAG = "NetworkUtil"; 
    /**
     * 判断网络是否连接
     */
    public static boolean isNetConnected(Context context) {
        // A null context counts as connected, so callers without a context proceed as if online.
        if(null == context){
            return true;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            return network.isConnected();
        }
        return false;
    }
    
    /**
     * Queries the Wi-Fi network specifically and returns true only in the CONNECTED state, whether
     * or not Wi-Fi is the active network.
     */
    public static boolean isWifiConnected(Context context)
    {
        ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mobNetInfo != null && mobNetInfo.getState() == NetworkInfo.State.CONNECTED)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * 无网络时提示用户
     * 
     * @param context
     *            上下文
     * @return true 有网络
     */
    public static boolean showToastIfNetDisable(Context context) {
        // Returns exactly what isNetConnected returns, so a null context yields true and no toast.
        boolean netState = NetworkUtil.isNetConnected(context);
        if (!netState){
            ToastUtils.instance().showTextToast(R.string.guidance_network_error);
        }
        return netState;
    }

    /**
     * Returns null on a read error. All bytes are collected first and decoded once with the
     * platform charset. The stream is not closed
     * here.
     */
    public static String readString(InputStream inputStream) {
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        ByteArrayOutputStream sbf = new ByteArrayOutputStream();
        // Reads in 10 KB chunks and appends only the count actually read, until read returns -1.
        byte[] bytes = new byte[10 * 1024];
        int pos = 0;
        try {
            while ((pos = bis.read(bytes)) != -1) {
                sbf.write(bytes, 0, pos);
            }
        } catch (IOException e) {
            return null;
        }
        return sbf.toString();
    }
    
    /**
     * 上传文件
     * 
     * @param destUrl
     *            目标url
     * @param srcFile
     *            文件
     * @return 服务器返回的字符串
     */
    public static  String postFile(String destUrl, File srcFile) {
        return postFile(destUrl, srcFile, HTTP_CONNECT_TIMEOUT, HTTP_REQUEST_TIMEOUT);
    }

    /**
     * 上传文件
     * 
     * @param destUrl
     *            目标url
     * @param srcFile
     *            文件
     * @param connectionTimeOut
     *            连接超时
     * @param readTimeOut
     *            读取超时
     * @return 服务器返回的字符串
     */
    public static  String postFile(String destUrl, File srcFile, int connectionTimeOut, int readTimeOut) {

        // A missing path or a directory returns null without opening a connection.
        if (srcFile.exists() && srcFile.isFile()) {
            String result = null;
            FileInputStream fileInput = null;
            HttpURLConnection httpConnection = null;
            InputStream getInputStream = null;
            try {
                httpConnection = (HttpURLConnection) new URL(destUrl).openConnection();
                httpConnection.setRequestMethod("POST");
                httpConnection.setDoOutput(true);
                httpConnection.setConnectTimeout(connectionTimeOut);
                httpConnection.setReadTimeout(readTimeOut);

                // The file is buffered whole in memory as one array before anything is written to
                // the connection.
                int fileLength = (int) srcFile.length();
                httpConnection.addRequestProperty("content-type", "application/octet-stream");
                fileInput = new FileInputStream(srcFile);
                byte[] body = BytesUtil.readBytes(fileInput, fileLength);
                // Returning here still runs the finally block, which disconnects and closes the
                // file.
                if (body == null) {
                    return null;
                }
                OutputStream outStream = new BufferedOutputStream(httpConnection.getOutputStream());
                outStream.write(body);
                outStream.flush();
                // This completes the request and waits for the reply within readTimeOut; an HTTP
                // error status makes it throw IOException, which is logged and leaves result null.
                getInputStream = httpConnection.getInputStream();
                result = NetworkUtil.readString(getInputStream);
            } catch (FileNotFoundException e) {
                VivaLog.w(TAG, e);
            } catch (MalformedURLException e) {
                VivaLog.w(TAG, e);
            } catch (IOException e) {
                VivaLog.w(TAG, e);
            } finally {
                // Close and disconnect errors are only logged, so they never replace the result
                // already read.
                try {
                    if (getInputStream != null) {
                        getInputStream.close();
                    }
                    if (httpConnection != null) {
                        httpConnection.disconnect();
                    }
                    if (fileInput != null) {
                        fileInput.close();
                    }
                } catch (Exception e) {
                    VivaLog.w(TAG, e);
                }
            }
            return result;
        }
        return null;
    }
}
