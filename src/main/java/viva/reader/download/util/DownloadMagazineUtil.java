/*
 * Checks, in order, whether a magazine may be downloaded, then either starts the download or shows
 * a dialog. downloadMag runs local guards on the caller's thread: arguments, permission, network,
 * login, then the local database. It stops at the first guard that fails. Only when all pass does
 * sendNetRequestToVerifyDownload run the server check on an IO thread and hand the result back on
 * the main thread. parseResult then picks one outcome from the verify bean: a no-more-downloads
 * dialog, a paid-download dialog, or startDownloadMag, which copies the bean into a
 * DownloadMagBean for the download service.
 */
package viva.reader.download.util;

import android.support.v4.app.FragmentActivity;

import com.solnorix.utils.AppConfigUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.download.bean.DownloadMagBean;
import viva.reader.download.bean.DownloadMagVerifyBean;
import viva.reader.download.fragment.MagazineDownloadDialog;
import viva.reader.download.fragment.NoDownloadMagazineDialog;
import viva.reader.download.service.DownloadMagUtil;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.mine.fragment.MobileNetHintDialog;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * 下载新杂志工具类
 */

public class DownloadMagazineUtil {


    /**
     * 下载新杂志
     */
    public static void downloadMag(final FragmentActivity activity, final String magId, final int type) {
        // A null activity or an empty id ends the flow with a toast before any permission, network
        // or login check runs.
        if (activity == null || StringUtil.isEmpty(magId)){
            ToastUtils.instance().showTextToast("下载失败");
            return;
        }

        // Only BaseFragmentActivity callers go through the permission request; any other
        // FragmentActivity skips it and continues.
        if(activity instanceof BaseFragmentActivity){
            //申请所需权限
            boolean isHasPermissions = ((BaseFragmentActivity) activity).requestPermission(109, -1);
            // When requestPermission returns false the flow just returns, and nothing here resumes
            // the download later, so the user has to start it again.
            if(!isHasPermissions){
                return;
            }
        }

        if (!NetworkUtil.isNetConnected(activity)) {//无网络
            ToastUtils.instance().showTextToast(R.string.network_not_available);
            return;
        }

        // A logged-out user is sent to the login screen and the method returns; it does not
        // continue the download after login.
        if (!LoginUtil.isLogin(activity)) {//未登录
            UserLoginActivityNew.invoke(activity);
            return;
        }

        // Magazines already in the local download table are stopped here, so no verify request is
        // sent for them.
        if (verifyLocalDB(magId)) { //判断本地数据库中是否添加过该杂志
            ToastUtils.instance().showTextToast("您已下载过该杂志");
            return;
        }

        //--------发送网络请求，进行下载校验------
        sendNetRequestToVerifyDownload(activity,magId,type);

    }

    /**
     * 判断本地数据库中是否添加过该杂志
     *
     * @param magId
     * @return true：添加过  ， false：没有添加
     */
    private static boolean verifyLocalDB(String magId) {
        return DAOFactory.getDownloadMagDAO().localMagIsExist(magId);
    }

    /**
     * 发送网络请求，进行下载校验
     */
    private static void sendNetRequestToVerifyDownload(final FragmentActivity activity, final String magId, final int type){
        // The verify request runs inside map on a Schedulers.io thread; its result, or any
        // exception it throws, arrives on the Android main thread, where dialogs and toasts can be
        // shown.
        Observable.just(magId)
                .map(new Function<String, Result<DownloadMagVerifyBean>>() {
                    @Override
                    public Result<DownloadMagVerifyBean> apply(@NonNull String s) throws Exception {
                        return new HttpHelper().downloadMagVerify(s);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<DownloadMagVerifyBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        if (activity != null){
                            // The loading dialog opened here stays up until onNext or onError
                            // dismisses it.
                            VivaApplication.config.showDialogP(R.string.login_loading,activity);
                        }
                    }

                    @Override
                    public void onNext(@NonNull Result<DownloadMagVerifyBean> result) {

                        VivaApplication.config.dismissDialogP();
                        parseResult(result,activity,magId,type);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On error the loading dialog is closed but no toast is shown, so the user
                        // gets no message for a failed request.
                        VivaApplication.config.dismissDialogP();

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * 解析服务端返回的结果
     */
    private static void parseResult(final Result<DownloadMagVerifyBean> result, final FragmentActivity activity, final String magId, final int type){
        // A null result, a non-zero code, or code 0 with null data each end in a toast; only code
        // 0 with data reaches the downloadable switch.
        if (result != null) {//请求返回结果不为空
            int code = result.getCode();
            String msg = result.getMsg();

            if (code == 0) {//code = 0 表示请求成功
                final DownloadMagVerifyBean bean = result.getData();

                if (bean != null) {//杂志实体类不为空
                    // The caller's magId and type overwrite whatever the response held, so
                    // startDownloadMag and the pay dialog work with the caller's values.
                    bean.magId = magId;
                    bean.type = type;

                    // Example: downloadable 0 with downloadCount 3 and downloadLimit 3 shows the
                    // no-download dialog; downloadCount 2 shows the pay dialog instead;
                    // downloadable 1 starts the download; any other value does nothing.
                    switch (bean.downloadable) {//是否能够下载   0：否 ； 1：是
                        case 0://0：否
                            //与下载次数进行比较  当前已下载量  >= 最大下载量  表示不能再进行下载 无法进行下载
                            if (bean.downloadCount >= bean.downloadLimit) {
                                //显示无法下载的弹窗对话框
                                NoDownloadMagazineDialog.newInstance().showView(activity.getSupportFragmentManager(),bean.downloadLimit);

                                 } else if (bean.downloadCount < bean.downloadLimit) {//当前已下载量  < 最大下载量 表示可以下载但需要收费
                                //显示收费的弹窗对话框
                                showDownloadPayDialog(activity, bean);
                            }
                            break;

                        case 1://1：是
                            //表示可以进行下载  付费/免费
                            if(AppConfigUtils.isNetworkConnectedByMobile(activity)){//若使用移动网络 需进行提示
                                MobileNetHintDialog.newInstance().showView(activity.getSupportFragmentManager(),1, new MobileNetHintDialog.OnDialogRightButtonListener() {
                                    @Override
                                    public void onClickRightButton() {
                                        startDownloadMag(activity,bean);
                                    }
                                });
                            }else
                                startDownloadMag(activity,bean);

                            break;

                        default:
                            break;
                    }
                } else {//杂志实体类为空
                    ToastUtils.instance().showTextToast(R.string.download_add_failed);
                }
            } else {//请求失败
                // A server message is preferred over the generic failure string whenever it is
                // non-empty.
                if (!StringUtil.isEmpty(msg)){//有后台返回的信息则显示后台返回的错误信息
                    ToastUtils.instance().showTextToast(msg);
                } else {//无后台返回的信息则显示失败信息
                    ToastUtils.instance().showTextToast(R.string.download_add_failed);
                }
            }
        } else {//请求返回结果为空
            ToastUtils.instance().showTextToast(R.string.download_add_failed);
        }
    }

    /**
     * 进行下载（免费/收费）
     */
    private static void  startDownloadMag(FragmentActivity activity , DownloadMagVerifyBean bean) {

        // Each null or empty text field of the verify bean becomes an empty string, so the
        // download bean never holds null for title, description, image path or online URL.
        DownloadMagBean downloadMagBean = new DownloadMagBean();
        //设置杂志id
        downloadMagBean.magId = bean.magId;
        //设置杂志类型
        downloadMagBean.type = bean.type;
        //设置下载杂志标题
        if (!StringUtil.isEmpty(bean.title)) {
            downloadMagBean.file_title = bean.title;
        } else {
            downloadMagBean.file_title = "";
        }
        //设置下载的描述
        if (!StringUtil.isEmpty(bean.subTitle)) {
            downloadMagBean.file_desc = bean.subTitle;
        } else {
            downloadMagBean.file_desc = "";
        }
        //设置下载图片的路径
        if (!StringUtil.isEmpty(bean.coverImgPath)) {
            downloadMagBean.file_img = bean.coverImgPath;
        } else {
            downloadMagBean.file_img = "";
        }
        //设置杂志封面图
        if (!StringUtil.isEmpty(bean.coverImgUrl)) {
            downloadMagBean.onLineUrl = bean.coverImgUrl;
        } else {
            downloadMagBean.onLineUrl = "";
        }

        //调用下载工具类进行下载
        DownloadMagUtil.startDownloadServiceAdd(activity, downloadMagBean, DownloadMagUtil.ADD);
    }


    /**
     * 显示付费下载弹框
     *
     * @param activity
     * @param bean
     */
    private static void showDownloadPayDialog(FragmentActivity activity, final DownloadMagVerifyBean bean) {
        // The pay dialog receives the whole bean, including the magId and type written onto it in
        // parseResult.
        MagazineDownloadDialog.newInstance().showView(activity.getSupportFragmentManager(),bean);
    }

}
