/*
 * Asks the user to confirm deleting or saving a record set, then carries out the choice through
 * the presenter. dialogBack shows a RecordSetDialog whose right button, for type 1, sends a delete
 * request on a background thread and reports the outcome on the main thread through the event bus.
 * For any other type the button asks the presenter to save.
 */
package viva.reader.recordset.model;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import viva.reader.R;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.fragment.RecordSetDialog;
import viva.reader.recordset.presenter.RecordSetAddArticleActivityPresenter;
import viva.reader.widget.ToastUtils;

public class RecordSetAddArticleActivityModel extends BaseModel{
    private RecordSetAddArticleActivityPresenter presenter;
    public RecordSetAddArticleActivityModel(BasePresenter pres) {
        super(pres);
        presenter= (RecordSetAddArticleActivityPresenter) pres;
    }

    public void dialogBack(int type, FragmentManager fragmentManager, Context context){
        // Created before the dialog appears so the button callback has a set to add the delete
        // request to.
        if (disposable==null){
            disposable= new CompositeDisposable();
        }
        // Type 1 uses the delete prompt; any other value uses the save-on-exit prompt.
        String r=context.getResources().getString(
                type == 1 ? R.string.record_set_delete_record : R.string.record_set_exit_save);
        RecordSetDialog dialog = RecordSetDialog.newInstance();
        dialog.showView(fragmentManager, 1, r, null, new RecordSetDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(AlbumSet article) {
                if (type == 1) {
                    // The id is read from the presenter when the button is tapped, and the HTTP
                    // delete runs in map on the io scheduler.
                    disposable.add(Observable.just(presenter.getId())
                            .map(new Function<String, Result>() {
                                @Override
                                public Result apply(@NonNull String s) throws Exception {
                                    return new HttpHelper().deleteCreateRecord(s);
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<Result>() {
                                @Override
                                public void onNext(@NonNull Result result) {
                                    // Success posts the success event with the record set id,
                                    // shows a toast and closes the screen, so context must be an
                                    // Activity; a non-zero code or a null result posts the failure
                                    // event instead.
                                    if(result != null && result.getCode() == 0) {
                                        EventBus.getDefault().post(new VivaApplicationEvent<String>(VivaEventID.DELETE_RECORDSET_SUCCESS,"SUCCESS",
                                                presenter.getId()));
                                        ToastUtils.instance().showTextToast(context, R.string.record_set_delete);
                                        ((Activity)context).finish();
                                    } else {
                                        EventBus.getDefault().post(new VivaApplicationEvent<String>(VivaEventID.DELETE_RECORDSET_FAILE));
                                    }
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {
                                    EventBus.getDefault().post(new VivaApplicationEvent<String>(VivaEventID.DELETE_RECORDSET_FAILE));
                                }

                                @Override
                                public void onComplete() {

                                }
                            })
                    );
                   // Runs right after the request is subscribed, not after its result arrives, so
                   // the presenter acts before the server has answered.
                   presenter.deleteRecordSet();
                } else {
                    //保存
                    presenter.saveRecordSet();

                }
            }
        });
    }
}
