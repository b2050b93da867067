/*
 * Serializable record for one app download started from an ad: the links, the task id and MD5, and
 * flags for progress, install and deletion state.
 */
package com.solnorix.model;

import java.io.Serializable;

import viva.reader.util.StringUtil;

public class AppDownLoadModel implements Serializable{
    //下载地址
    public String appLink;

    public long taskId;

    public String md5Str;

    //广点通下载渠道
    public String clickid;

    //下载地址
    public String  dstlink;

    //应用宝上报联盟
    public String gdt_conversion_link;

    //广点通第三方广告包处理
    public boolean isAdGdt;

    //是否下载完成
    public boolean adInstallComplete  = false;

    //显示下载进度
    public boolean isShowDownloadProgress;

    //ad 安装包解压后路径
    public String unZipFilePath;

    //下载时的删除标志，为true表示已清除下载记录，广告无法下载
    public boolean delete = false;

    //强制更新 ，不下载，直接利用原有系统进行跳转
    public boolean isForceUpdate;

    /**
     * Two models are equal when they share a non-empty appLink or a non-empty dstlink. Empty links
     * never match, so two models that both lack links are unequal.
     */
    @Override
    public boolean equals(Object obj) {
        //如果两个AppDownLoadModel对象的appLink或dstlink相同，则认为这两个对象相同
        if (obj != null && obj instanceof AppDownLoadModel) {
            AppDownLoadModel appDownLoadModel = (AppDownLoadModel) obj;
            if((!StringUtil.isEmpty(appDownLoadModel.appLink) && appDownLoadModel.appLink.equals(appLink))
                    || (!StringUtil.isEmpty(appDownLoadModel.dstlink) && appDownLoadModel.dstlink.equals(dstlink)) ) {
                return true;
            }
        }
        return false;
    }
}
