/*
 * Declares the contract for actions that take a context and a parameter map and report back
 * through a listener. Every listener type can at least receive onFail with an int tag, and the
 * default listener also gets a result map.
 */
package viva.reader.base;

import android.content.Context;

import java.util.Map;

public interface IAction<T extends IAction.IResultListener> {
    void execute(Context context, Map<String, Object> map, T resultListener);
    
    /**
     * In BaseAction a true flag sends the work to the shared pool; false runs it on the caller's
     * thread.
     */
    void execute(Context context, Map<String, Object> map, T resultListener, boolean runOnOtherThread);
    
    public interface IDefaultResultListener extends IFailListener, IResultListener
    {
        void onResult(Map<String, Object> result);
    }
    
    public interface IFailListener
    {
        void onFail(int tag);
    }
    
    /**
     * Adds nothing to IFailListener; it serves as the common bound for action listener types.
     */
    public interface IResultListener extends IFailListener
    {
    }
}
