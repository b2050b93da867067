/*
 * Crash handler for the process: its constructor records the current default uncaught-exception
 * handler and installs itself in its place. On a crash it collects package version fields and
 * every android.os.Build field into infos. It appends those, with the stack trace and cause chain,
 * to crash-viva.log in viva5/crash on external storage, then sends the user to the home screen and
 * kills the process. The constructor also queues a background task that reads any log left by an
 * earlier crash and posts it to the crash-upload endpoint. The file is deleted only when the
 * server answers with code 0, so reporting happens on a later launch.
 */
package viva.reader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.GetRandomCode;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler{
	public static final String TAG = "UncaughtExceptionHandler";
	/**
	 * Chained after local handling in uncaughtException, and null if no default handler was set
	 * before this one.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;// 系统默认的UncaughtException处理类
    Context context;

    public static final String LOGFILENAME = "crash-viva.log";// 用来存储设备信息和异常信息

    /**
     * Filled by collectDeviceInfo and read by saveCrashInfo2File. put replaces existing keys, so a
     * second crash in the same process overwrites the entries rather than duplicating them.
     */
    private Map<String, String> infos = new HashMap<String, String>();

    public UncaughtExceptionHandler(Context ctx) {

        this.context = ctx;

        // Must be read before the call below replaces it, or this handler would record itself as
        // the previous one.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();// 获取系统默认的UncaughtException处理器

        Thread.setDefaultUncaughtExceptionHandler(this);// 设置该CrashHandler为程序的默认处理器

        // Runs from the constructor, so a log from an earlier session is uploaded off the calling
        // thread as soon as the handler is created.
        checkLogCommitToServer();
    }

    // 检测有没有未提交的日志文件
    private void checkLogCommitToServer(){
    	AppUtil.startUnImportTask(new Runnable() {
    		@Override
    		public void run() {
    			try{
    				String errorInfo = readException();
    	            // readException returns null when storage is not mounted or the file is
    	            // missing, and an empty string for an empty file. Both cases skip the upload.
    	            if(!StringUtil.isEmpty(errorInfo)){
    	            	sendException(errorInfo);
    	            }else{
    	    			VivaLog.d("error_viva","本地日志为空,十秒钟已经崩溃了两次不进行记录日志,只进行退出客户端操作");
    	            }
    			}catch(Exception e){
    				e.printStackTrace();
        			VivaLog.d("error_viva","读取本地日志异常。捕捉到异常崩溃，只进行退出操作");
    			}
    		}
    	});
    }
    // 当UncaughtException发生时会转入该重写的方法来处理
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        String flag = "release_edition";
        if (flag.equals("release_edition")) {
            handleException(e);
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, e);
            }

        } else {

            e.printStackTrace();

        }
    }

    /**
     * 发送异常到服务器
     * @param errorInfo
     */
    public void sendException(String errorInfo){
		String errorCode=new GetRandomCode().createCode(VivaApplication.config.getErrorBackCount()+1L);
		// The URL already ends with "?", so the public parameters are joined straight on as the
		// query string, e.g. "...upload?platform=android&installversion=...".
		String urlStr = HttpAddressUtil.instance().getReportCrushUrl("/crushupload/crush/upload?");;
		String publicParams = buildPublicParams();
		try {
			// The log is URL-encoded into a form body of the shape "data=<encoded
			// log>&errorCode=<code>". If encoding fails, nothing is sent and the file is kept.
			errorInfo = "data=" + URLEncoder.encode(errorInfo, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
        String errParams = errorInfo + "&errorCode=" + errorCode;
		JSONObject jsonObject = HttpUtil.getPostData(context, urlStr+publicParams, errParams, null, false);
		try {
			// Only a JSON reply with "code" equal to 0 deletes the log. Any other reply, or no
			// reply, keeps it for the next attempt, and later crashes append to it.
			if (jsonObject!=null && jsonObject.has("code")) {
				if (jsonObject.optInt("code")== 0) {
					// 提交成功后删除本地日志
					deleteFile();
                    VivaLog.d("error_viva","sendException-to-server");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    /**
     * 处理异常方法
     * @param e
     * @return
     */
    private boolean handleException(Throwable e){
        // A null throwable writes nothing and does not exit.
        if(null == e){
            return false;
        }
        // Device info must be collected before the file is written, because saveCrashInfo2File
        // serializes infos first. exit() comes last because it kills the process.
        collectDeviceInfo(context);

        saveCrashInfo2File(e);
        VivaLog.d("error_viva","saveCrashInfo2File");
        // exit application
        exit(true);
        return true;
    }

    /**
     * 删除文件
     * @throws IOException
     */
    private void deleteFile() throws IOException{
		VivaLog.d("error_viva","deleteFile");
		// This path and name must stay the same as the ones saveCrashInfo2File writes and
		// readException reads.
		String fileName = "crash-viva.log";
		File file = null;

		// 存储于文件
		file=new File(Environment.getExternalStorageDirectory(), "viva5/crash");
		File saveFile = new File(file, fileName);
		if(saveFile.exists()){
			saveFile.createNewFile();
		}
		saveFile.delete();
	
		VivaLog.d("error_viva","deleteFile_finish");
    }

    /**
     * 退出函数
     * @param sendReport
     */
    private synchronized void exit(boolean sendReport){
		VivaLog.d("error_viva","退出");
        // Brings the home screen forward and then kills this process by its own pid.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());

    }

	public String buildPublicParams() {
		// A null model means the uid parameter comes from Login.getLoginId.
		return buildPublicParams(null);
	}

    /**
     * build public parameters 平台，版本，渠道，设备号，经纬度，用户sign，用户类型
     *
     * @param authorizeModel
     */
    private String buildPublicParams(AuthorizeModel authorizeModel) {
    	ApplicationInfo appInfo = null;
    	Bundle metaData = null;

    	// Channel and version are read once from the manifest meta-data and cached in
    	// VivaApplication's static fields. If the package lookup fails, they fall back to
    	// "Error001" and "0.0.0".
    	if(VivaApplication.sVersion == null || VivaApplication.sChannel == null){
			try {
				appInfo = context
						.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				metaData = appInfo.metaData;
				VivaApplication.sChannel = metaData.getString("CHANNEL");
				VivaApplication.sVersion = metaData.getString("VERSION");
	            VivaApplication.sJPUSH_APPKEY = metaData.getString("JPUSH_APPKEY");
			} catch (PackageManager.NameNotFoundException e) {
				VivaApplication.sChannel="Error001";
				VivaApplication.sVersion="0.0.0";
				VivaLog.d(TAG, e);
			}
    	}

		StringBuilder paramsBuilder = new StringBuilder();
		// platform
		paramsBuilder.append("platform=android");
		// version--从AndroidManifest.xml中获取
		// channel--从AndroidManifest.xml中获取
		paramsBuilder
		.append("&installversion=" + VivaApplication.sVersion);
		paramsBuilder.append("&channelno=" + VivaApplication.sChannel);
		// mid
		paramsBuilder.append("&mid=" + DeviceUtil.getIMEI(context));
		// latlng
		double tiude = VivaApplication.getInstance().getTitude();
		double gitude = VivaApplication.getInstance().getGitude();
		// Sent as "lat,lng" from the application's stored values, for example
		// "&latlng=31.2,121.5".
		paramsBuilder.append("&latlng=" + tiude + "," + gitude);

		if(authorizeModel == null){
			// uid
			paramsBuilder.append("&uid=" + Login.getLoginId(context));
		}else{
			// freeAuthorizeModel
			paramsBuilder.append("&sign=15");
			// When the type is -1 and there is no share id, the stored user decides the
			// parameters. User types 2, 3, 4 and 5 send their share id as uid along with their own
			// type, e.g. type 3 gives "&uid=<share_id>&type=3". Any other type sends "&type=1" and
			// no uid.
			if(authorizeModel.getType() == -1 && authorizeModel.getShare_id() == null){
				UserInfoModel userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
				authorizeModel.setType(userInfoModel.getUser_type());
				if((authorizeModel.getType() != 3) && (authorizeModel.getType() != 2) && (authorizeModel.getType() != 5) && (authorizeModel.getType() != 4)){
					paramsBuilder.append("&type=" + 1);
				}else{
					paramsBuilder
					.append("&uid=" + userInfoModel.getShare_id());
					paramsBuilder.append("&type=" + userInfoModel.getUser_type());
				}
			}else{
				// A given type is sent as it is, and uid is added only when a share id is present.
				paramsBuilder.append("&type=" + authorizeModel.getType());
				if(authorizeModel.getShare_id() != null){
					paramsBuilder
					.append("&uid=" + authorizeModel.getShare_id());
				}
			}
		}
		return paramsBuilder.toString();
    }

    /**
    * 保存错误信息到文件中
    *
    * @param ex
    * @return    返回文件名称
    */
    private String saveCrashInfo2File(Throwable ex){

        StringBuffer sb = new StringBuffer();
        // HashMap iteration order, so the key=value lines appear in no fixed order.
        for(Map.Entry<String, String> entry : infos.entrySet()){
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Each cause is printed again as its own full trace after the top-level one, whose
        // printStackTrace output already includes the "Caused by" sections.
        Throwable cause = ex.getCause();

        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        String fileName = null;
        try{
            // 存储于文件
            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File logFilePath = new File(Environment.getExternalStorageDirectory(), "viva5/crash");

                if(!logFilePath.exists()){
                    logFilePath.mkdirs();
                }
                File file = new File(logFilePath, LOGFILENAME);
                if(file.exists()){
                	file.createNewFile();
                }
                // Opened in append mode, so every crash before a successful upload accumulates in
                // the one file.
                FileOutputStream trace = new FileOutputStream(file, true);
                trace.write(sb.toString().getBytes());
                trace.close();
            }
            
            fileName = LOGFILENAME;
        }catch(Exception e){
    	    VivaLog.d(TAG, "an error occured while writing file..." + "::" + e.getMessage());
        }
        return fileName;
    }

    /**
     * 读取报错信息
     * @throws IOException
     */
    private String readException() throws IOException{

    	String errorInfo = null;

    	String fileName = LOGFILENAME;

    	File file = null;

    	// 存在于文件--Viva
    	if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		file=new File(Environment.getExternalStorageDirectory(), "viva5/crash");

    		if(!file.exists()){
    			file.mkdirs();
    		}

    		File saveFile = new File(file, fileName);
    		if(saveFile.exists()){
    			saveFile.createNewFile();
    		}

    		if(saveFile.exists()){
    			FileReader reader = new FileReader(saveFile);
    			BufferedReader bufferedReader = new BufferedReader(reader);
    			StringBuffer buffer = new StringBuffer();
    			String line;
    			// Lines are joined back with "\r\n" whatever their original line endings were.
    			while ((line = bufferedReader.readLine()) != null) {
    				buffer.append(line);
    				buffer.append("\r\n");
    			}
    			bufferedReader.close();
    			errorInfo = buffer.toString();
    		}
    	}
    	return errorInfo;
    }

    /**
    * 收集设备参数信息
    * @param ctx
    */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A null versionName is stored as the literal string "null".
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            VivaLog.d(TAG,e);
        }
        // Each declared Build field is read as a static value. A field whose value is null throws
        // on toString, and the catch skips it.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
                VivaLog.d(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                VivaLog.d(TAG,e);
            }
        }
    }
}
