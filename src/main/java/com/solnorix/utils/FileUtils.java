/*
 * File-system helpers. init picks the external storage root when it is mounted, or else the data
 * directory, and creates the viva5 and live-image folders under it; when no root is found, all
 * three paths are set empty. Ad text caches are stored as Base64 files named key.txt in an "ad"
 * folder under the app's private files directory: saveStringToCache writes them, getStringCache
 * reads and decodes them, and deleteCacheFile removes one. The static path fields are set only by
 * init, so getLiveImagePath returns null until init has run.
 */
package com.solnorix.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import viva.reader.util.StringUtil;

public class FileUtils {
	
	private static final String WORK_ROOT = "viva5";
	//图片缓存
	public static final String LIVE_IMAGE_DIR_NAME = "live";
	//广告缓存
	private static final String CACHE_AD = "ad";
	private static String rootDir;//sdcard路径
	private static String appRootDir;//../viva5目录
	private static String liveImageDir;
	
	public static void init(){
		rootDir = getRootPath();
		
		if(!StringUtil.isNullOrEmpty(rootDir)){
			appRootDir = rootDir + "/" + WORK_ROOT;
			liveImageDir = appRootDir + "/" + LIVE_IMAGE_DIR_NAME;
			
			File f1 = new File(appRootDir);
			if(!f1.exists()){
				f1.mkdirs();
			}
			File f2 = new File(liveImageDir);
			if(!f2.exists()){
				f2.mkdirs();
			}
		}else{
			rootDir = "";
			appRootDir = "";
			liveImageDir = "";
		}
		
	}
	
	public static String getLiveImagePath(){
		return liveImageDir;
	}
	
	public static boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
	
	/**
     * 获取SDCard的根路径
     *
     * @return String SDCard的根路径
     */
    public static String getRootPath() {
        if (hasSDCard()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return Environment.getDataDirectory().getAbsolutePath() + "/data";
        }
    }
    
    /**
     * Returns null when context is null, the folder cannot be made or the file is missing, and
     * also on a read or decode failure. Once the file is read and decoded, a CacheFile is returned
     * even if its content is empty.
     */
    public static CacheFile getStringCache(String key, Context context){
    	
    	if(context == null){
    		return null;
    	}
    	
    	String cacheFolder = context.getFilesDir() + "/" + CACHE_AD;
    	boolean cacheFileFolderExist = checkAndCreateFolder(cacheFolder);
    	if (!cacheFileFolderExist)
			return null;
    	
    	String fileName = cacheFolder + "/" + key + ".txt";
    	File file = new File(fileName);
    	if (!file.exists())
    		return null;
		FileInputStream in = null;
		ByteArrayOutputStream by = null;
		CacheFile cacheFile = null;
		
		
		try {
			in = new FileInputStream(fileName);
			by = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int readLen = 0;
			while ((readLen = in.read(buf)) != -1) {
				by.write(buf, 0, readLen);
			}
			byte[] writeBuf = by.toByteArray();
			// Flag 0 is Base64.DEFAULT, matching the flag used in saveStringToCache; the decoded
			// bytes become a string in the platform default charset.
			String str = new String(Base64.decode(writeBuf, 0));
			
			
			cacheFile = new CacheFile() ;
			if(!StringUtil.isNullOrEmpty(str)){
				cacheFile.fileContent = str;
			}
		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
		}finally {
			try {
				if (by != null) {
					by.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cacheFile;
    	
    }
    
    public static void saveStringToCache(Context context, String key, String content){
    	if(context == null){
    		return;
    	}
    	String cacheFolder = context.getFilesDir() + "/" + CACHE_AD;
    	boolean cacheFileFolderExist = checkAndCreateFolder(cacheFolder);

    	if (!cacheFileFolderExist)
			return;
    	
    	String fileName = cacheFolder + "/" + key + ".txt";
    	File file = new File(fileName);
    	if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e1) {
			}
		}
    	// content must not be null. Its bytes use the platform default charset, and any existing
    	// file is overwritten, not appended to.
    	String encodeStr = Base64.encodeToString(content.getBytes(), 0);
    	try {
			FileOutputStream out = new FileOutputStream(fileName);
			out.write(encodeStr.getBytes());
			out.close();
			
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
    	
    	
    }
    
    public static boolean checkAndCreateFolder(String filePath) {
	    try {
	      File file = new File(filePath);
	      // Returns true if the path already exists, even as a plain file; otherwise returns
	      // whether mkdirs succeeded.
	      if (!file.exists() && !file.isDirectory())
	      {
	        return file.mkdirs();
	      }
	      return true;
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    return false;
    }
    
    /**
     * cacheFolder is a folder name under getFilesDir. If that path is a plain file, the file
     * itself is deleted instead; a missing key file is ignored.
     */
    public static void deleteCacheFile(Context context ,String cacheFolder,String key){
    	File file = new File(context.getFilesDir() + "/" + cacheFolder);
    	if(!file.exists())
    		return;
    	
    	if(!file.isDirectory()){
    		file.delete();
    		return;
    	}
    	File cacheFile = new File(file + "/" +key + ".txt");
    	try {
			cacheFile.delete();
		} catch (Exception e) {
		}
    }
    
    /**
     * Builds a path on external storage without creating it or checking that storage is mounted,
     * unlike the private-storage cache folder used above.
     */
    public static File getAdDir() {
        File appDir = new File(Environment.getExternalStorageDirectory(),WORK_ROOT);
        return new File(appDir,CACHE_AD);
    }
}
