/*
 * Keeps one loading dialog and one toast for the app behind a lazily created singleton. Each is
 * built on first use and then reused, so later calls only show, dismiss or retext the same object.
 * Toasts are built on the application context, while the dialog is built with the context of
 * whichever caller shows it first.
 */
package viva.reader.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import viva.reader.app.VivaApplication;

public class UtilPopups
{
  private Dialog loadingDialog = null;
  private Toast toast = null;

  private static UtilPopups sInstance = null;
  
  /**
   * The null check and creation are not synchronized.
   */
  public static UtilPopups instance()
  {
    if (null == sInstance)
    {
      sInstance = new UtilPopups();
    }
    return sInstance;
  }
  
  public void cancelToast()
  {
    if(toast != null)
    {
      toast.cancel();
    }
  }

  /**
   * 让正在显示的LoadingDialog消失
   * 
   */
  public void dismissLoadingDialog()
{
    // Does nothing if no dialog was ever shown or it is already hidden, so extra calls are
    // harmless.
    if (null != loadingDialog && loadingDialog.isShowing())
    {
      loadingDialog.dismiss();
    }
  }
  

  public void showLoadingDialog(Context context)
  {
  	
    // Created only once, so a context passed on later calls is ignored. The dialog is not
    // cancelable, so the code must close it with dismissLoadingDialog.
    if (null == loadingDialog)
    {
      // 资源ID：对话框样式与加载布局
      loadingDialog = new Dialog(context, 2131296363);
      loadingDialog.setContentView(2130903126);
      loadingDialog.setCancelable(false);
      loadingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }
    if (null != loadingDialog)
    {
      loadingDialog.show();
    }
  }
  
  /**
   * 显示Toast提示
   * 
   * @param context 
   *            上下文
   * @param stringId
   *            Toast提示内容的字符串资源ID 
   */
  public void showTextToast(Context context, int stringId)
  {
    // Turns the resource ID into text and passes it on, so the shared toast and its error handling
    // apply.
    String content = context.getResources().getString(stringId);
    showTextToast(context, content);
  }
  /**
   * 显示固定文字的自定义视图Toast，stringId与duration未被使用
   * 
   * @param context 
   *            上下文
   * @param stringId
   *            未使用 
     * @param duration
     *            未使用
   */
  public void showTextToast(Context context, int stringId, int duration)
  {
	  // This toast is shared with the other overloads: if it is first created here, with a short
	  // duration, they reuse it.
	  if (null == toast)
	    {
		  toast = Toast.makeText(VivaApplication.getAppContext(), "", Toast.LENGTH_SHORT);
	    }
	  TextView text = new TextView(context);
	  text.setText("fdafdasfads");
	  toast.setView(text);
	  toast.show();
  }

  /**
   * 显示Toast提示
   * 
   * @param context 
   *            上下文
   * @param content
   *            Toast提示内容 
   */
  public void showTextToast(Context context, String content)
  {
	 try{
		 // The first call sets a long duration. Later calls keep that toast and only change its
		 // text.
		 if (null == toast)
		    {
			  toast = Toast.makeText(VivaApplication.getAppContext(), content, Toast.LENGTH_LONG);
		    }
		  else
		    {
			  toast.setText(content);
		    }
		  toast.show();
	 }catch(Exception e){
		 e.printStackTrace();
	 }
  }
}
