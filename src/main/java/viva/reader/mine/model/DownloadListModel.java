/*
 * Manages the downloaded-magazine list for DownloadListPresenter. It reads every stored download
 * record from the local DAO on an io thread and hands the records to the presenter on the main
 * thread. An empty result or an error becomes loadNoData. The remaining methods work on a list
 * supplied by the caller. They set or test the isCheck flag (1 selected, 0 not) for select-all,
 * and pull checked items out of the list. clickItem routes a tap according to the record's
 * download status. The model's only state is the presenter and the inherited disposable.
 */
package viva.reader.mine.model;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.solnorix.utils.AppConfigUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import viva.reader.R;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.db.DAOFactory;
import viva.reader.download.bean.DownloadMagBean;
import viva.reader.download.service.DownloadMagUtil;
import viva.reader.mine.fragment.MobileNetHintDialog;
import viva.reader.mine.presenter.DownloadListPresenter;
import viva.reader.network.NetworkUtil;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.widget.ToastUtils;

public class DownloadListModel extends BaseModel {
    private DownloadListPresenter downloadListPresenter;

    public DownloadListModel(BasePresenter basePresenter) {
        super(basePresenter);
        this.downloadListPresenter = (DownloadListPresenter) basePresenter;
    }

    public void getDownloadListData() {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // The empty string only starts the chain; the value is ignored and the DAO read runs on
        // the io scheduler.
        Observable.just("").map(new Function<String, List<DownloadMagBean>>() {
                    @Override
                    public List<DownloadMagBean> apply(String s) throws Exception {
                        return DAOFactory.getDownloadMagDAO().getAllDownloadMagInfo();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DownloadMagBean>>() {
                               @Override
                               public void onSubscribe(Disposable d) {
                                   disposable.add(d);
                                   downloadListPresenter.startLoading();
                               }

                               @Override
                               public void onNext(List<DownloadMagBean> downloadMagBeanList) {
                                   downloadListPresenter.stopLoading();
                                   // A null or empty list shows the no-data state; otherwise the
                                   // whole list goes to the presenter.
                                   if (downloadMagBeanList == null || downloadMagBeanList.isEmpty()) {
                                       downloadListPresenter.loadNoData();
                                       return;
                                   }
                                   downloadListPresenter.getListData(downloadMagBeanList);
                               }

                               @Override
                               public void onError(Throwable e) {
                                   // A failed database read is shown exactly like an empty list.
                                   downloadListPresenter.stopLoading();
                                   downloadListPresenter.loadNoData();
                               }

                               @Override
                               public void onComplete() {
                               }
                           }
                );
    }

    /**
     * Overwrites isCheck on every element in place, 1 when isSelect is true and 0 otherwise; a
     * null or empty list is a no-op.
     */
    public void setIsAllSelect(ArrayList<DownloadMagBean> downloadMagBeenList, boolean isSelect) {
        if (downloadMagBeenList == null || downloadMagBeenList.isEmpty()) {
            return;
        }
        for (DownloadMagBean downloadMagBean : downloadMagBeenList) {
            downloadMagBean.isCheck = isSelect ? 1 : 0;
        }
    }

    /**
     * True only for a non-empty list in which no element has isCheck 0, so any other value counts
     * as selected. For example, [1,1,0] gives false, [1,1] gives true, and an empty list gives
     * false.
     */
    public boolean getIsAllSelect(ArrayList<DownloadMagBean> downloadMagBeenList) {
        if (downloadMagBeenList == null || downloadMagBeenList.isEmpty()) {
            return false;
        }
        for (DownloadMagBean downloadMagBean : downloadMagBeenList) {
            if (downloadMagBean.isCheck == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null for null or empty input. Otherwise it moves every isCheck == 1 item into a new
     * list and removes it from the caller's list. For example, [A(1), B(0), C(1)] returns [A, C]
     * and leaves the input as [B]. Removal goes through the iterator, which avoids
     * ConcurrentModificationException during the loop.
     */
    public ArrayList<DownloadMagBean> getAllCheckData(ArrayList<DownloadMagBean> downloadMagBeenList) {
        if (downloadMagBeenList == null || downloadMagBeenList.isEmpty()) {
            return null;
        }
        ArrayList<DownloadMagBean> list = new ArrayList<>();
        for (Iterator<DownloadMagBean> iterator = downloadMagBeenList.iterator(); iterator.hasNext(); ) {
            DownloadMagBean downloadMagBean = iterator.next();
            if (downloadMagBean.isCheck == 1) {
                list.add(downloadMagBean);
                iterator.remove();
            }
        }
        return list;
    }


    /**
     * Dispatches on download status: DOWNLOAD_FINISH opens the local copy, DOWNLOADING pauses, and
     * the listed others (re)start the download.
     */
    public void clickItem(final Context context, final DownloadMagBean bean) {
        if (context == null || bean == null) {
            return;
        }
        switch (bean.status) {
            case DownloadMagBean.DOWNLOAD_FINISH:
                RecordInovkeBean invokeBean = new RecordInovkeBean(bean.magId, bean.type);
                // islocal marks the request as reading the finished local copy rather than
                // fetching it online.
                invokeBean.islocal = true;
                RecordSetActivity.invoke(context, invokeBean);
                break;
            case DownloadMagBean.DOWNLOADING:
                // The bean's status is changed in place before the stop request, so any holder of
                // this bean sees DOWNLOAD_STOP at once.
                bean.status = DownloadMagBean.DOWNLOAD_STOP;
                DownloadMagUtil.startDownloadServiceStop(bean, DownloadMagUtil.STOP);
                break;
            case DownloadMagBean.DOWNLOAD_START:
            case DownloadMagBean.DOWNLOAD_PAUSE:
            case DownloadMagBean.DOWNLOAD_STOP:
            case DownloadMagBean.SDCARD_NO_SPACE:
            case DownloadMagBean.DOWNLOAD_ERROR:
            case DownloadMagBean.FILE_NOT_FOUND:
                // Without a connection, the user gets a toast and the bean's status is left
                // untouched.
                if (!NetworkUtil.isNetConnected(context)) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
                // On mobile data, nothing starts until the dialog's right button is pressed, and
                // only then is the status set to DOWNLOADING. If the context is not a
                // FragmentActivity, no dialog appears and the method simply returns.
                if (AppConfigUtils.isNetworkConnectedByMobile(context)) {
                    if (context instanceof FragmentActivity) {
                        MobileNetHintDialog.newInstance().showView(((FragmentActivity) context).getSupportFragmentManager(),
                                1,
                                new MobileNetHintDialog.OnDialogRightButtonListener() {
                                    @Override
                                    public void onClickRightButton() {
                                        bean.status = DownloadMagBean.DOWNLOADING;
                                        DownloadMagUtil.startDownLoadServiceStart(context, bean, DownloadMagUtil.START);
                                    }
                                });
                    }
                    return;
                }
                // Reached only when connected and not on mobile data, so the download restarts
                // immediately.
                bean.status = DownloadMagBean.DOWNLOADING;
                DownloadMagUtil.startDownLoadServiceStart(context, bean, DownloadMagUtil.START);
                break;
            // Any other status value leaves the bean unchanged.
            default:
                break;
        }

    }
}
