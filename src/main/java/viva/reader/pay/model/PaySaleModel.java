/*
 * Loads pages of the user's coupons and reports each step to PaySalePresenter: startLoading on
 * subscribe, stopLoading when a result or error arrives, then one of loadSuccess, loadFail or
 * loadError. currentPage and pageSize are state shared between calls. getData moves them before
 * the request, and a successful response overwrites them with the page and size the server
 * returns, which the next getData call builds on. The request runs on the io scheduler, and its
 * Disposable goes into the inherited CompositeDisposable.
 */
package viva.reader.pay.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.mine.bean.CouponListBean;
import viva.reader.mine.bean.CouponsParamBean;
import viva.reader.network.Result;
import viva.reader.pay.api.HttpApiCoupons;
import viva.reader.pay.bean.CouponsBean;
import viva.reader.pay.presenter.PaySalePresenter;

public class PaySaleModel extends BaseModel {

    /**
     * The page of the last request. It is 0 before any load and is replaced by the server's value
     * after each response with data.
     */
    private int currentPage=0;
    /**
     * The size of the last request. A value of 20 marks a refresh load that covered two pages of
     * 10, which getData uses to decide how far to advance.
     */
    private int pageSize=10;

    private PaySalePresenter paySalePresenter;

    public PaySaleModel(BasePresenter presenter) {
        super(presenter);

        paySalePresenter= (PaySalePresenter) presenter;

    }

    public void getData(boolean refresh,boolean isValid) {
        if (disposable==null){
            disposable = new CompositeDisposable();
        }

        // A refresh asks for page 1 with 20 items, the same rows as pages 1 and 2 at size 10. If
        // the server echoes page 1 and size 20, the next non-refresh call sees pageSize 20, jumps
        // to page 3 and sets size 10. After that each call adds 1, for example from 3 to 4.
        if(refresh){
            currentPage=1;
            pageSize=20;
        }else{

            if(pageSize==20){
                currentPage +=2;
            }else{
                currentPage +=1;
            }

            pageSize=10;
        }

        Observable.just("")
                .map(new Function<String, Result<CouponListBean>>() {
                    @Override
                    public Result<CouponListBean> apply(@NonNull String s) {
                        // The fields are read here, on the io thread, after getData has set them
                        // above.
                        CouponsParamBean couponsParamBean =new CouponsParamBean();
                        couponsParamBean.currentPage =currentPage;
                        couponsParamBean.pageSize=pageSize;
                        return HttpApiCoupons.ins().getCouponsList(couponsParamBean,isValid);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<CouponListBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Registering the Disposable before the result arrives lets the request be
                        // cancelled while it is still running.
                        disposable.add(d);
                        paySalePresenter.startLoading();

                    }

                    @Override
                    public void onNext(@NonNull Result<CouponListBean> couponListBeanResult) {
                        paySalePresenter.stopLoading();
                        if (couponListBeanResult != null){
                            int code=couponListBeanResult.getCode();
                            String msg=couponListBeanResult.getMsg();

                            // Code 0 with no data or null records goes to loadFail, while a
                            // non-zero code or a null result goes to loadError, so the view can
                            // tell the two apart. An empty but non-null list still counts as
                            // success.
                            if(code==0){

                                CouponListBean couponListBean=couponListBeanResult.getData();
                                if(couponListBean !=null){
                                    // Syncing to the server's paging makes the next getData
                                    // advance from what was actually returned, not from what was
                                    // asked for.
                                    currentPage=couponListBean.getCurrentPage();
                                    pageSize=couponListBean.getPageSize();
                                    ArrayList<CouponsBean> list=couponListBean.getRecords();

                                    if(list !=null ){

                                        paySalePresenter.loadSuccess(list);
                                    }else{
                                        paySalePresenter.loadFail();
                                    }

                                }else{
                                    paySalePresenter.loadFail();

                                }
                            }else{
                                paySalePresenter.loadError();
                            }
                        }
                        else{
                                paySalePresenter.loadError();
                                }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // stopLoading runs on failure too, so a thrown exception still ends the
                        // loading state before loadError.
                        paySalePresenter.stopLoading();

                        paySalePresenter.loadError();

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

}
