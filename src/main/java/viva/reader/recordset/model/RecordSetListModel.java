/*
 * Loads the record set overview of the logged-in user for the list screen and hands it to the
 * presenter through loadSuccess. getData fetches on a background thread and, on the main thread,
 * wraps the request in startLoading and stopLoading calls. A missing, failed or errored response
 * is replaced by a zeroed list from loadNoData, so the presenter, when set, gets a list through
 * the same success path on every outcome.
 */
package viva.reader.recordset.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.meta.Login;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.recordset.bean.RecordSetList;
import viva.reader.recordset.presenter.RecordSetListPresenter;
import viva.reader.widget.ToastUtils;

public class RecordSetListModel extends BaseModel{
    private RecordSetListPresenter recordSetListPresenter;
    /**
     * Last placeholder built by loadNoData.
     */
    private RecordSetList mRecordSetList=null;
    public RecordSetListModel(BasePresenter pres) {
        super(pres);
        recordSetListPresenter= (RecordSetListPresenter) pres;
    }

    public void getData(final boolean networkAvailable, final boolean mHasPermission){
        // Created on first use; onSubscribe adds the request to this set.
        if (disposable==null){
            disposable=new CompositeDisposable();
        }
        // The network flag rides the chain into map, where it and its negation are passed as the
        // last two request arguments, so exactly one of them is true.
        Observable.just(new Boolean(networkAvailable))
                .map(new Function<Boolean, Result<RecordSetList>>() {
                    @Override
                    public Result apply(@NonNull Boolean s) throws Exception {
                        // The login id is appended to an empty string to form the id argument.
                        return new HttpHelper().getRecordSetListNew(Login.getLoginId(VivaApplication.getAppContext())+"",1,!s,s);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<RecordSetList>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Registered with the set of the model before the loading indicator
                        // starts.
                        disposable.add(d);
                        if (recordSetListPresenter!=null){
                            recordSetListPresenter.startLoading();

                        }
                    }

                    @Override
                    public void onNext(@NonNull Result<RecordSetList> result) {
                        if (recordSetListPresenter!=null){
                            recordSetListPresenter.stopLoading();

                        }
                        if(result != null) {
                            // Only code 0 with data counts as success; a non-zero code, a null
                            // result or null data all fall through to the placeholder.
                            if(result.getCode() == 0) {
                                RecordSetList recordSetList = result.getData();
                                if(recordSetList != null) {
                                    if (recordSetListPresenter!=null){
                                        recordSetListPresenter.loadSuccess(recordSetList);
                                    }

                                } else {
                                    loadNoData(mHasPermission);
                                }
                            } else {
                                loadNoData(mHasPermission);
                            }
                        }else{
                            loadNoData(mHasPermission);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                        if (recordSetListPresenter!=null){
                            recordSetListPresenter.stopLoading();

                        }
                        // The offline toast is shown only when the caller reported no network; any
                        // other error just shows the placeholder.
                        if(!networkAvailable) {
                            ToastUtils.instance().showTextToast(R.string.network_not_available);
                        }
                        loadNoData(mHasPermission);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    /**
     * Builds a list with zero counts and no articles that keeps only the permission flag the
     * caller passed, true becoming 1 and false 0, and passes it to the presenter as if it had
     * loaded.
     */
    private void loadNoData(boolean hasPermission){
        mRecordSetList = new RecordSetList();
        mRecordSetList.setPermission(hasPermission == true ? 1 : 0);
        mRecordSetList.setMyCreateCollectedworksCount(0);
        mRecordSetList.setMyCreateArticleCount(0);
        mRecordSetList.setDailySignatureCount(0);
        mRecordSetList.setCustomVideoCount(0);
        mRecordSetList.setArticleList(new ArrayList<>());
        if (recordSetListPresenter!=null){
            recordSetListPresenter.loadSuccess(mRecordSetList);
        }

    }
}
