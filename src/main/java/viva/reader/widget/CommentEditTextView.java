/*
 * An EditText that reports soft-keyboard key presses to an optional OnKeyListener and reports the
 * back-key release to a CmEdTextViewInterface. Every InputConnection it creates wraps the default
 * one, so IME key events reach the listener before the normal handling. A one-character backspace
 * from the IME is turned into DEL key events so the listener sees it too. Detaching from the
 * window drops the listener and the wrapper.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class CommentEditTextView extends EditText {

	private OnKeyListener keyListener;
	private MyInputConnection connection;
	private class MyInputConnection extends InputConnectionWrapper {  
		public MyInputConnection(InputConnection target, boolean mutable) {  
			super(target, mutable);  
		}  
		@Override  
		public boolean sendKeyEvent(KeyEvent event) {  
			// The listener is told first and its return value is ignored, so it can watch events
			// but never stop them from being sent on.
			if (keyListener != null) {  
				keyListener.onKey(CommentEditTextView.this, event.getKeyCode(), event);  
			}  
			return super.sendKeyEvent(event);  
		}  

		/** 
		 * 软键盘回退事件 
		 */  
		@Override  
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {  
			// A one-character delete before the cursor becomes a DEL down and a DEL up, each
			// passing through sendKeyEvent and so through the listener. The && means the up event
			// is skipped when the down returns false. The result is true only when both sends
			// return true.
			if (beforeLength == 1 && afterLength == 0) {  
				return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))  
						&& sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));  
			}  
			return super.deleteSurroundingText(beforeLength, afterLength);  
		}  
	}  
	public CommentEditTextView(Context context) {  
		super(context);  
	}  
	public CommentEditTextView(Context context, AttributeSet attrs, int defStyle) {  
		super(context, attrs, defStyle);  
	}  

	public CommentEditTextView(Context context, AttributeSet attrs) {  
		super(context, attrs);  
	}  

	/** 
	 * 监听back键 
	 */  
	@Override  
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {  
		// Only the release of back triggers back(true), and only before the IME sees it. The super
		// call still runs, but false is returned whatever it gives, so this view never consumes
		// the event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {  
			if(cmEdTextViewInterface != null){
				cmEdTextViewInterface.back(true);
			}
			super.onKeyPreIme(keyCode, event);  
			return false;
		} else { 
			return super.onKeyPreIme(keyCode, event);  
		}
	}

	@Override  
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {  
		// A new wrapper replaces the stored one each time the framework asks for a connection, so
		// only the latest connection is kept in the field.
		connection = new MyInputConnection(super.onCreateInputConnection(outAttrs), true);  
		return connection;
	}  

	public void setSoftKeyListener(OnKeyListener listener) {  
		keyListener = listener; 
	}  

	CmEdTextViewInterface cmEdTextViewInterface;
	public interface CmEdTextViewInterface{
		public void back(boolean status);
	}
	public void setCmEdTextViewInterface(CmEdTextViewInterface cmEdTextViewInterface){
		this.cmEdTextViewInterface = cmEdTextViewInterface;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing these fields lets the view drop its listener and wrapper once it is off screen.
		// The CmEdTextViewInterface callback is not cleared here.
		keyListener = null;
		connection = null; 
	} 
}
