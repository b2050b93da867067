/*
 * Base model that keeps the presenter it serves and an optional CompositeDisposable, which
 * clearNetWork empties and then drops to cancel pending work.
 */
package viva.reader.base;

import io.reactivex.disposables.CompositeDisposable;

public class BaseModel implements IModel {
    protected CompositeDisposable disposable;
    public BasePresenter basePresenter;

    public BaseModel(BasePresenter basePresenter) {
        this.basePresenter = basePresenter;
    }

    public void clearNetWork(){
        if (disposable != null){
            disposable.clear();
            disposable = null;
        }
    }

}
