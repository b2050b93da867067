/*
 * Loads the list of course blocks for one sort, one tag, or the free courses of one sort, and
 * reports the outcome to the CoursePresenter it was built with. getData runs the request on the
 * RxJava io scheduler and switches back to the Android main thread. It then maps the response onto
 * startLoading, stopLoading and one of loadSuccess, loadFail or loadError. Each subscription is
 * added to the composite disposable inherited from BaseModel, so disposing that composite cancels
 * pending requests.
 */
package viva.reader.member.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.member.activity.CourseSortListActivity;
import viva.reader.member.api.HttpApiVipCourse;
import viva.reader.member.bean.SortAndTagBean;
import viva.reader.member.presenter.CoursePresenter;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.Result;

public class CourseModel extends BaseModel {
    /**
     * Same object as the presenter handed to BaseModel, cast once; a presenter of any other type
     * makes the constructor throw ClassCastException.
     */
    private CoursePresenter coursePresenter;

    public CourseModel(BasePresenter basePresenter) {
        super(basePresenter);
        coursePresenter = (CoursePresenter) basePresenter;
    }

    /**
     * type picks the endpoint by matching the CourseSortListActivity page-type constants, and the
     * id of sortAndTagBean is the only request argument.
     */
    public void getData(final SortAndTagBean sortAndTagBean, boolean isLoadMore, final int type) {
        // Created lazily so repeated calls add to one shared composite.
        if (disposable == null)
            disposable = new CompositeDisposable();
        // The emitted empty string only triggers the chain; the blocking HTTP call happens inside
        // map, which subscribeOn moves to the io thread.
        Observable.just("")
                .map(new Function<String, Result<TopicInfo>>() {
                    @Override
                    public Result<TopicInfo> apply(@io.reactivex.annotations.NonNull String s) {
                        if (sortAndTagBean == null) {
                            // RxJava 2 rejects null from map, so a null bean, or a type matching
                            // none of the three cases, becomes a NullPointerException delivered to
                            // onError, and the presenter gets stopLoading then loadError.
                            return null;
                        }
                        switch (type) {
                            case CourseSortListActivity.PAGE_TYPE_SORT:
                                return HttpApiVipCourse.ins().getCurrentSortAllCourse(sortAndTagBean.getId());
                            case CourseSortListActivity.PAGE_TYPE_TAG:
                                return HttpApiVipCourse.ins().getCurrentTagAllCourse(sortAndTagBean.getId());
                            case CourseSortListActivity.PAGE_TYPE_FREE:
                                return HttpApiVipCourse.ins().getCurrentSortAllFreeCourse(sortAndTagBean.getId());
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<TopicInfo>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable disposable) {
                        // Runs on the calling thread during subscribe, before the request starts,
                        // so startLoading precedes the result callbacks.
                        CourseModel.this.disposable.add(disposable);
                        coursePresenter.startLoading();
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Result<TopicInfo> topicInfoResult) {
                        coursePresenter.stopLoading();
                        if (topicInfoResult != null) {
                            int code = topicInfoResult.getCode();
                            topicInfoResult.getMsg();
                            // Code 0 with missing data or a missing block list is a load failure,
                            // while a non-zero code is a load error. Example: code 0 with a
                            // TopicInfo whose block list is null ends in loadFail.
                            if (code == 0) {
                                TopicInfo topicInfo = topicInfoResult.getData();
                                if (topicInfo != null) {
                                    ArrayList<TopicBlock> topicBlockList = topicInfo.getTopicBlockList();
                                    if (topicBlockList != null) {
                                        coursePresenter.loadSuccess(topicBlockList);
                                    } else {
                                        coursePresenter.loadFail();
                                    }
                                } else {
                                    coursePresenter.loadFail();
                                }
                            } else {
                                coursePresenter.loadError();
                            }
                        } else {
                            coursePresenter.loadError();
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        coursePresenter.stopLoading();
                        coursePresenter.loadError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
