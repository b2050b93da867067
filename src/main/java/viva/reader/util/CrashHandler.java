/*
 * Catches uncaught exceptions app-wide, writes device details plus the stack trace to a crash log
 * on external storage, and hands the log found at the next start to a background thread. init
 * stores the context every other method uses, installs this singleton as the default handler and
 * then reads any existing log, passing non-empty text with this instance to a CrashReportThread.
 * On a crash, handleException fills deviceInfo and overwrites the log before the previous handler
 * gets the crash. sendException posts text to the exception endpoint with query parameters from
 * buildParams.
 */
package viva.reader.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";

    /**
     * Save, read and delete all resolve this name inside viva5/crash under the external storage
     * directory.
     */
    public static final String LOGFILENAME = "crash-viva.log";

    private Context context;

    /**
     * Captured in init so uncaughtException can pass the crash on after logging it; null if no
     * default handler existed.
     */
    private Thread.UncaughtExceptionHandler previousHandler; //系统默认的UncaughtException处理类

    /**
     * Created eagerly; getInstance returns this single object, so init should run once before
     * anything that uses context.
     */
    private static CrashHandler instance = new CrashHandler(); //CrashHandler实例

    /**
     * Filled by collectDeviceInfo and written as key=value lines; entries stay between calls and a
     * repeated key is overwritten.
     */
    private Map<String, String> deviceInfo = new HashMap<String, String>();

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * The handler is installed before the old log is read, so a failure while reading is already
     * covered; read errors are caught and printed so init itself does not throw.
     */
    public void init(Context ctx) {
        context = ctx;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        try {
            String s = readCrashLog();
            // readCrashLog gives null when storage is not mounted or the file is absent, and an
            // empty string when the file has no lines.
            if (s != null && !"".equals(s)) {
                // 上次崩溃留下的日志交给后台线程处理
                CrashReportThread h = new CrashReportThread(this, s);
                h.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleException(ex);
        // Delegating after the log is written lets the previous handler still receive the crash.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    public String buildPublicParams() {
        return buildParams(null);
    }

    /**
     * Builds a query string with no leading separator, so it is appended directly to the endpoint.
     * With authorMod null the result looks like
     * platform=android&installversion=V&channelno=C&mid=IMEI&latlng=lat,lng&uid=U&sid=S; otherwise
     * sign=15 and a type replace sid.
     */
    private String buildParams(AuthorizeModel authorMod) {
        StringBuilder oader = new StringBuilder();
        oader.append("platform=android&installversion=" + VivaApplication.sVersion + "&channelno=" + VivaApplication.sChannel);
        oader.append("&mid=" + DeviceUtil.getIMEI(context));

        double latitude = VivaApplication.getInstance().getTitude();
        double longitude = VivaApplication.getInstance().getGitude();
        oader.append("&latlng=" + latitude + "," + longitude);

        if (authorMod == null) {
            oader.append("&uid=" + Login.getLoginId(context));
            oader.append("&sid=" + Login.getSessionId(context));
        } else {
            oader.append("&sign=15");
            // Type -1 with no share id means the stored user record decides, and its user_type is
            // written back into authorMod. For user_type 3 this appends &uid=<share_id>&type=3;
            // for any type other than 2 to 5 only &type=1 is sent.
            if (authorMod.getType() == -1 && authorMod.getShare_id() == null) {
                UserInfoModel userModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
                int liveType = userModel.getUser_type();
                authorMod.setType(liveType);
                if (liveType == 3 || liveType == 2
                        || liveType == 4 || liveType == 5) {
                    oader.append("&uid=" + userModel.getShare_id()).append("&type=" + userModel.getUser_type());
                } else {
                    oader.append("&type=").append(1);
                }
            } else {
                // An explicit type is sent unchanged; uid is added only when a share id is
                // present.
                oader.append("&type=").append(authorMod.getType());
                if (authorMod.getShare_id() != null) {
                    oader.append("&uid=" + authorMod.getShare_id());
                }
            }
        }

        return oader.toString();
    }


    /**
     * errorInfo is appended after data= without encoding to form the POST body.
     */
    public void sendException(String errorInfo) {
        StringBuilder url = new StringBuilder();
        url.append(HttpHelper.URL_SENDEXCEPTION).append(buildPublicParams());
        StringBuilder builder = new StringBuilder();
        builder.append("data=").append(errorInfo);
        HttpReq req = new HttpReq(context);
        req.getPostResult(url.toString(), builder.toString(), false);
    }

    /**
     * 收集设备信息并保存错误日志.
     *
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // Uses the context stored by init, so init must have run before a crash reaches here.
        collectDeviceInfo(context);
        saveCrashLog(ex);

        return true;
    }

    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // A null versionName is stored as the literal string null.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "an error occured when collect package info", e);
        }
        // Build's fields are static, so get(null) reads them; a field holding null makes toString
        // throw, which is caught per field so the loop goes on with the rest.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                Log.d(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.w(TAG, "an error occured when collect crash info", e);
            }
        }
    }

    /**
     * The log holds one key=value line per deviceInfo entry in HashMap order, then the trace.
     * Returns LOGFILENAME when no exception occurs, including when storage is not mounted and
     * nothing is written, and null when writing throws.
     */
    private String saveCrashLog(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Each nested cause's own trace is appended after the full trace of ex.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();

        sb.append(writer.toString());
        String fileName = null;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File file = new File(Environment.getExternalStorageDirectory(), "viva5/crash");
                if (!file.exists()) {
                    file.mkdirs();
                }
                File logFile = new File(file, LOGFILENAME);
                if (logFile.exists()) {
                    logFile.createNewFile();
                }
                // The stream does not append, so the file keeps only the latest crash; bytes use
                // the platform default charset.
                FileOutputStream fos = new FileOutputStream(logFile);
                fos.write(sb.toString().getBytes());
                fos.close();
            }
            fileName = LOGFILENAME;
        } catch (Exception e) {
            Log.w(TAG, "an error occured while writing file...::" + e.getMessage());
        }
        return fileName;
    }

    /**
     * Reads the whole log, rejoining lines with \r\n. Creates the crash directory as a side
     * effect; returns null when storage is not mounted or no log exists.
     */
    private String readCrashLog() throws IOException {

        String readStr = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory(), "viva5/crash");
            if (!file.exists()) {
                file.mkdirs();
            }

            File logFile = new File(file, LOGFILENAME);
            if (logFile.exists()) {
                logFile.createNewFile();
            }

            if (logFile.exists()) {
                FileReader fos = new FileReader(logFile);

                BufferedReader bis = new BufferedReader(fos);

                String readLine = null;

                StringBuffer sBuffer = new StringBuffer();

                while ((readLine = bis.readLine()) != null) {
                    sBuffer.append(readLine).append("\r\n");
                }

                bis.close();

                readStr = sBuffer.toString();
            }
        }

        return readStr;
    }

    /**
     * Deletion's result is ignored, so an absent file causes no error.
     */
    final void deleteCrashLog() throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "viva5/crash");
        File logFile = new File(file, LOGFILENAME);

        if (logFile.exists()) {
            logFile.createNewFile();
        }

        logFile.delete();
    }
}
