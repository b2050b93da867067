/*
 * Presenter base that holds its view only through a WeakReference, so the presenter never keeps
 * the view alive; subclasses supply their model through loadBaseModel.
 */
package viva.reader.base;

import java.lang.ref.WeakReference;

/**
 *
 * 控制器父类，弱引用持有视图。
 *
 */
public abstract class BasePresenter<V extends IView> implements IView{

    private WeakReference weakReference ;

    public BasePresenter(IView view){
        weakReference = new WeakReference(view);
    };

    public abstract IModel loadBaseModel();

    @SuppressWarnings("unchecked")
    public V getIView(){
        if (weakReference != null)
            return (V) weakReference.get();
        return null;
    }

    /**
     * After this, getIView returns null.
     */
    public void clearData(){
        if (weakReference != null){
            weakReference.clear();
            weakReference = null;
        }
    }
}
