/*
 * Runs as a started service that downloads apk or zip files through the system DownloadManager and
 * acts when each one finishes. onStartCommand registers a completion receiver, plus a package
 * receiver once a model carries an ad conversion link, then enqueues the download and keeps the
 * model in listData. On completion, queryDownloadStatus matches the id against listData and then
 * installs the apk, unzips the zip after an MD5 check, or opens an update screen, marking the
 * model delete. Ad conversion reports go out with action ids 5, 7 and 6: at enqueue, at download
 * success, and on a package broadcast.
 */
package com.solnorix.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.webkit.MimeTypeMap;

import com.solnorix.http.CustomeHttpClient;
import com.solnorix.model.AppDownLoadModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import viva.reader.util.FileUtils;
import viva.reader.util.MD5Util;
import viva.reader.util.StringUtil;
import viva.reader.util.ThreadUtil;
import viva.reader.util.ZipUtil;

/**
 * 通过系统DownloadManager下载apk或zip包，并处理下载完成后的安装、解压及广点通上报
 */
@SuppressWarnings("deprecation")
public class DownloadService extends Service{

    /**
     * Intent extra key under which startService passes the serialized AppDownLoadModel to
     * onStartCommand.
     */
    public static final String DOWNLOAD_APP = "download_app";
	/**
	 * Created lazily on the first start that has a model, and unregistered in onDestroy.
	 */
	private DownloadAppReceiver receiver;
	private DownloadManager manager;
	/**
	 * Created by the first model that carries an ad conversion link and never replaced after that.
	 */
	private InstallAppReceiver installAppReceiver;
	
	/**
	 * Models with pending or unhandled downloads. Membership is tested with contains, so duplicate
	 * detection depends on AppDownLoadModel.equals.
	 */
	private ArrayList<AppDownLoadModel> listData;
	
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	listData = new ArrayList<AppDownLoadModel>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers may still be null because they are registered lazily, and unregistering
        // one that was never registered would throw.
        if (receiver != null) {
            unregisterReceiver(receiver); //取消注册广播
            receiver = null;
        }
        if(installAppReceiver != null){
        	unregisterReceiver(installAppReceiver);
            installAppReceiver = null;
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	AppDownLoadModel model = null;
    	// The system can restart the service with a null intent, since this method returns super's
    	// default start mode.
    	if(intent != null ){
    		model = (AppDownLoadModel) intent.getSerializableExtra(DownloadService.DOWNLOAD_APP);
    	}
    	if(model != null ){
    		if(listData == null ){
    			listData = new ArrayList<AppDownLoadModel>();
    		}
    		if(installAppReceiver == null ){
    			if(!StringUtil.isEmpty(model.gdt_conversion_link)){
    				//广告信息
        			installAppReceiver = new InstallAppReceiver();
        			IntentFilter intentFilter = new IntentFilter();  
        		    intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);  
        		    intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);  
        		    intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);  
        		    // Package broadcasts carry a package: URI, so without this data scheme the
        		    // filter would match none of them.
        		    intentFilter.addDataScheme("package");
        			registerReceiver(installAppReceiver, intentFilter);
    			}
    		}
    		if(receiver == null ){
    			receiver = new DownloadAppReceiver();
    			IntentFilter intentFilter = new IntentFilter();
    	        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    	        registerReceiver(receiver, intentFilter);
    		}
    		if(manager == null ){
    			manager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
    		}
    		try {
    			// The order of checks picks the source: dstlink first (an ad download, reported
    			// with action id 5), then an appLink ending .apk, then one ending .zip. Any other
    			// model only stops the service, and only when nothing is pending.
    			if(!listData.contains(model)){
    	    		if(!StringUtil.isEmpty(model.dstlink)){
    	    			// Removes any earlier DownloadManager task stored in the model before a
    	    			// new one is enqueued and its id overwritten.
    	    			manager.remove(model.taskId);
    	    			//发送点击事件上传
    	    			reportAdLink(model.gdt_conversion_link, 5, model);
    	    			download(model.dstlink, model);
    	    			listData.add(model);
    	    		}else if(!StringUtil.isEmpty(model.appLink) && model.appLink.endsWith(".apk")){
    	    			manager.remove(model.taskId);
    	    			download(model.appLink, model);
    	    			listData.add(model);
    	    		}else if(!StringUtil.isEmpty(model.appLink) && model.appLink.endsWith(".zip")){
    	    			manager.remove(model.taskId);
    	    			download(model.appLink, model);
    	    			listData.add(model);
    	    		}else if(listData.isEmpty()){
    	    			stopService(this);
    	    		}
    	    	}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 通过DownloadManager下载文件，并记录任务id
     * @param url 下载地址
     * @param appModel 下载信息
     */
    private void download(String url, AppDownLoadModel appModel) {
		// Deletes any earlier copy at the address FileUtils derives from the url before the new
		// request is queued.
		String fileAddress = FileUtils.getDownloadFileAddress(url);
        File file = new File(fileAddress);
        if (file.exists()) { //先删除本地文件
            file.delete();
        }
        // Only ad downloads have their path segments re-encoded; see encodeGB.
        Uri uri = Uri.parse(encodeGB(url,appModel.isAdGdt));
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //设置允许使用的网络类型，手机网络和wifi
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        //不显示下载界面
        request.setVisibleInDownloadsUi(false);
        request.setAllowedOverRoaming(false); //不允许漫游
        
        //广点通、才上报下载进度，其他的不需要，既隐藏通知
        if(!StringUtil.isEmpty(appModel.gdt_conversion_link)){
        	request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }else{
        	if (appModel.isShowDownloadProgress) {
        		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        		request.setTitle("畅读");
			} else {
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
			}
        }
        
        // If MimeTypeMap does not know the extension, setMimeType receives null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // 获取文件类型 
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();  
        String type = mimeTypeMap.getMimeTypeFromExtension(extension);  
        request.setMimeType(type);
        
        // The file name is the MD5 of the url plus .zip or .apk, so a dstlink download with no
        // appLink is always saved as .apk.
        if(!StringUtil.isEmpty(appModel.appLink) && appModel.appLink.endsWith(".zip")){
        	request.setDestinationInExternalPublicDir("/download/", MD5Util.getMD5(url) + ".zip"); //设置下载存放路径
        }else{
        	 request.setDestinationInExternalPublicDir("/download/",MD5Util.getMD5(url)+".apk"); //设置下载存放路径
        }
        // The returned id is what queryDownloadStatus later compares with the completion
        // broadcast's id.
        appModel.taskId = manager.enqueue(request);
    }
    
    /**
     * Returns the state of the last model only, because flag is overwritten on each pass; an empty
     * list returns true. Ad models already marked delete are reported with action id 6 and flagged
     * as installed. Every deleted model has its task removed and its taskId reset to 0.
     */
    private boolean isStopService(){
    	boolean flag = true;
    	AppDownLoadModel appModel;
    	for (int i = 0; i < listData.size();i++) {
    		appModel = listData.get(i);
    		// Non-ad models count as finished once queryDownloadStatus has marked them delete.
    		flag = appModel.delete;
    		if(!StringUtil.isEmpty(appModel.gdt_conversion_link)){
    			if(appModel.delete){
    				reportAdLink(appModel.gdt_conversion_link, 6, appModel);
    				appModel.adInstallComplete = true;
    			}
    			// For ad models the result is the install flag instead, which stays true once it
    			// has been set.
    			flag = appModel.adInstallComplete;
    		}
    		if(appModel.delete){
    			manager.remove(appModel.taskId);
    			appModel.taskId = 0;
    		}
		}
    	return flag;
    }
    
    /**
     * 查询下载状态
     * 
     * @param context
     * @param downloadId downloadManager分配的任务id
     */
    public void queryDownloadStatus(Context context,long downloadId) {
    	if(listData == null ){
    		return;
    	}
    	AppDownLoadModel appModel;
    	DownloadManager.Query query = new DownloadManager.Query();
    	// Only the model whose taskId equals the broadcast id is queried, so ids that are not in
    	// listData are ignored.
    	for (int i = 0; i < listData.size();i++) {
    		appModel = listData.get(i);
    		if(downloadId == appModel.taskId){
    			query.setFilterById(downloadId);
    	        Cursor c = manager.query(query);
    	        // The cursor is empty when the task no longer exists, and in that case nothing
    	        // changes.
    	        if (c.moveToFirst()) {
    	            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

    	            switch (status) {
    	            case DownloadManager.STATUS_FAILED:
    	                //下载失败
    	            	manager.remove(appModel.taskId);
    	            	// Failed downloads are removed and flagged so that the removal loop below
    	            	// can drop the model.
    	            	appModel.delete = true;
    	                break;
    	            case DownloadManager.STATUS_PAUSED:
    	            	break;
    	            case DownloadManager.STATUS_PENDING:
    	            	break;
    	            case DownloadManager.STATUS_RUNNING:
    	            	break;
    	            case DownloadManager.STATUS_SUCCESSFUL:
    	            	//下载完毕后，执行安装方法
    	            	String path ;
    	        		// Example: a model with only dstlink installs from dstlink and reports
    	        		// action id 7. A model with an appLink uses that instead and sends no
    	        		// report.
    	        		if(StringUtil.isNullOrEmpty(appModel.appLink)){
    	        			 path = appModel.dstlink;
    	        		}else{
    	        			 path = appModel.appLink;
    	        		}
    	        		// A zip appLink is unzipped. A forced apk is installed directly. Any other
    	        		// apk opens the update activity, but only while this app is in the
    	        		// foreground.
    	        		if(!StringUtil.isNullOrEmpty(appModel.appLink)){
    	        			if(appModel.appLink.endsWith(".zip")){
    	        				unZipFile(appModel);
    	        			}else{
    	        				//如果强制更新需要安装apk
        	        				if(appModel.isForceUpdate){
        	        					FileUtils.installApk(context, path);
        	        				}else{
        	        					//进入判断在后台运行的话暂时不跳转
        	        					if(!isApplicationBroughtToBackground(context)){
        	        						Intent intent = new Intent();
        	    	        				intent.setAction("viva.reader.VERSION_UPDATE");
        	    	        				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	    	        				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	    	        				context.startActivity(intent);
        	    	        				// Stopping the service here triggers onDestroy, which
        	    	        				// unregisters both receivers.
        	    	        				stopService(context);
        	        					}
        	        				}
    	        				
    	        			}
    	        		}else{
    	        			FileUtils.installApk(context, path);
    	        			reportAdLink(appModel.gdt_conversion_link, 7, appModel);
    	        		}
    	        		// Every successful download is marked delete, whichever branch ran.
    	        		appModel.delete = true;
    	                break;
    	            }
    	        }
    		}
		}
        // 只移除第一个已完成的任务
        for (int i = 0; i < listData.size();i++) {
			appModel = listData.get(i);
			if(appModel.delete){
				listData.remove(appModel);
				break;
			}
		}
    }
    
    /**
     * 请求上传广点通转化连接
     */
    private void reportAdLink(final String link,final int actionID, final AppDownLoadModel model){
    	// The request runs as a task handed to ThreadUtil, and any exception is printed and
    	// dropped, so a failed report never affects the download flow.
    	ThreadUtil.startUnImportTask(new Runnable() {
    		
    		@Override
    		public void run() {
                try {
                    CustomeHttpClient.sendHttpRequestByHttpClientGet(DownloadService.this, replaceUrl(link, actionID, model), null, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
    		}
		});
    }
    
    /**
     * 广点通上报，替换链接中的_ACTION_ID_和_CLICK_ID_
     * @param url
     * @param actionID
     * @param model
     * @return 替换后的链接
     */
    private String replaceUrl(String url,int actionID,AppDownLoadModel model){
    	// Returns the url unchanged when the url is empty or the model is missing.
    	if(StringUtil.isNullOrEmpty(url) || model == null ){
			return url;
		}
    	// Example: actionID 7 turns a=_ACTION_ID_&c=_CLICK_ID_ into a=7&c= followed by
    	// model.clickid.
    	if(url.indexOf("_ACTION_ID_") != -1){
    		url = url.replace("_ACTION_ID_", String.valueOf(actionID));
    	}
    	if(url.indexOf("_CLICK_ID_") != -1){
    		url = url.replace("_CLICK_ID_", model.clickid);
    	}
    	return url;
    }
    
	/**
	 * 处理gb2312中文
	 * @param url
	 * @param isAdGdt
	 * @return 编码后的链接
	 */
   private String encodeGB(String url,boolean isAdGdt){
		if(!isAdGdt){
			return url;
		}
		String[] split = url.split("/");
		for (int i = 1; i < split.length; i++) {
			try {
				split[i] = URLEncoder.encode(split[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			split[0] = split[0] + "/" + split[i];
		}
		// URLEncoder turns spaces into +, which in a path does not mean a space, so each + is
		// rewritten to %20.
		split[0] = split[0].replaceAll("\\+", "%20");
		return split[0];
   }
    
    /**
     * 处理apk安装完成的广播
     */
    class InstallAppReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A package add, replace or change for any app triggers the check. The list is cleared
			// and the service stops only when isStopService returns true.
			String action = intent.getAction();  
		    if(Intent.ACTION_PACKAGE_ADDED.equals(action)   
		            || Intent.ACTION_PACKAGE_REPLACED.equals(action)   
		            || Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
		    	if(listData == null ){
		    		return;
		    	}
				if(isStopService()){
					listData.clear();
					stopService(context);
				}
		    } 
		}
    	
    }

    /**
     * 文件下载完成时接收系统下载广播
     */
    class DownloadAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取下载的文件id
            String action = intent.getAction();
            if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)){
            	// -1 is the fallback when the broadcast carries no download id.
            	long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            	queryDownloadStatus(context, downloadId);
            }
        }

    }
    
    public static void startService(Context context,AppDownLoadModel model){
    	// Returns without starting anything when the system downloads provider is in any disabled
    	// state, since DownloadManager depends on it. If that package is not installed, this call
    	// throws.
    	int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
    		if (state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
    		        && state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
    			return;
    		} 
		Intent intent = new Intent(context,DownloadService.class);
		intent.putExtra(DownloadService.DOWNLOAD_APP,model);
		context.startService(intent);
    }
    
    public static void stopService(Context context){
    	Intent intent = new Intent(context,DownloadService.class);
    	context.stopService(intent);
    }
    
    /**
     * 是否在后台运行 
     *
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {  
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        // The app counts as background only when the top task's top activity belongs to another
        // package. An empty result counts as foreground.
        List<RunningTaskInfo> tasks = am.getRunningTasks(1);  
        if (!tasks.isEmpty()) {  
            ComponentName topActivity = tasks.get(0).topActivity;  
            if (!topActivity.getPackageName().equals(context.getPackageName())) {  
                return true;  
            }  
        }  
        return false;  
    } 
    
    /**
     * Deletes the zip on an MD5 mismatch or a read failure. Only a verified zip clears
     * unZipFilePath and is extracted into it.
     */
    private void unZipFile(AppDownLoadModel appLinkModel){
    	String path = FileUtils.getDownloadFileAddress(appLinkModel.appLink);
		File file = new File(path);
		try{
			String fileMD5 = MD5Util.getFileMD5(file);
			// The comparison is case-sensitive, so md5Str must match getFileMD5's output exactly.
			if (!appLinkModel.md5Str.equals(fileMD5)) {
				file.delete();
				return;
			}
		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
			file.delete();
			return;
		}catch(IOException e) {
			e.printStackTrace();
			file.delete();
			return;
		}
		// Without a target directory, the verified zip is kept and nothing is extracted.
		if (StringUtil.isEmpty(appLinkModel.unZipFilePath)) {
			return;
		}
		//先删除解压目录，再重新解压zip包
		File unZipFilePath = new File(appLinkModel.unZipFilePath);
		FileUtils.deleteDir(unZipFilePath);
		// The zip is deleted only after its stream was opened, even if extraction then failed. If
		// opening fails, the file stays.
		if (file.exists()) {
			String filePath = unZipFilePath.getAbsolutePath();
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
				ZipUtil.UnZipFolder(inputStream, filePath);
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
						file.delete();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
}
