/*
 * Hosts the record-set H5 pages (create, push, cover, catalog, back cover and edit pages) inside a
 * WebView and bridges them to native code in two directions. The chrome client watches load
 * progress, and once a page reaches 100% without an error it waits one second and injects
 * JavaScript functions; extraType and artType decide which set is injected. The web client
 * intercepts navigations: network URLs are reloaded, flagged as 404, or opened in another
 * activity, and URLs containing "js-" markers are split on "____" and sent to the
 * ArticleJsHandler. eCode and isLoadFinish are shared between the two clients: onPageStarted
 * resets them, error callbacks set eCode, and onProgressChanged reads both. File chooser requests
 * park their callback in mUploadMessage and ask OnOpenFileListener to launch a picker, and
 * onActivityResult later completes that callback.
 */
package viva.reader.recordset.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.solnorix.player.utils.VivaPlayerInstance;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.json.JSONObject;

import viva.reader.activity.WebActivity;
import viva.reader.article.ArticleJsHandler;
import viva.reader.meta.CommentModel;
import viva.reader.recordset.activity.CreateArticleActivity;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.system.SystemFunctionUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.CustomArticleWebView;

/**
 * WebView for record-set pages whose navigation, progress, file-chooser and fullscreen-video
 * events are handled by the two inner clients installed in initSetting.
 */
public class CustomRecordSetWebview extends CustomArticleWebView {

	/**
	 * Set by both constructors and cleared on detach; every callback checks it for null before
	 * casting it to a host activity type.
	 */
	private Context mContext;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private FrameLayout frameLayout;
	private ArticleJsHandler jsHandler;
	/**
	 * extraType chooses the page family in onProgressChanged (-3, -1 or -2), and artType chooses
	 * within it (an article type, 101, 102 or 103); both come only from setIdAndTypeAndArtType.
	 */
	private int extraType;
	private int artType;
	private boolean isSpecialModel = false;// 通过showFileChooser选择文件时为true
	
	/**
	 * Raw type because it may hold a ValueCallback of Uri, Uri[] or String[] depending on which
	 * chooser entry point stored it; onActivityResult picks the matching element type when it
	 * answers.
	 */
	private ValueCallback mUploadMessage;
	private OnOpenFileListener onOpenFileListener;// 打开选择文件回调
	private GetDataFromH5Listener getDataFromH5Listener;
	
	public final static int IS_EDIT_PAGE = 0;// 是否编辑页面
	public final static int GET_ARTICLE_ID = 1;// 创作完成后回调的id
	
	public static final int RESULT_OK = -1;// Activity.RESULT_OK 0:RESULT_CANCELED
	public static final int ERROR_COED = 404;// 404(目前只拦截这个)

	LoadPageFinishListener loadPageFinishListener;
	
	/**
	 * Keeps the delayed JS injection to once per page load; onPageStarted resets it and
	 * onProgressChanged sets it.
	 */
	private boolean isLoadFinish = false;
	/**
	 * Last load error code, where 0 means no error; a non-zero value blocks the completion report
	 * and the JS injection.
	 */
	int eCode = 0;

	public CustomRecordSetWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initSetting();
	}
	
	public CustomRecordSetWebview(Context context) {
		super(context);
		mContext = context;
		initSetting();
	}

	/**
	 * Drops the context before the parent teardown so that any client callback arriving during or
	 * after detach sees null and skips its activity work; the handler and both clients are then
	 * released so they no longer hold this view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		mContext = null;
		super.onDetachedFromWindow();
		if (jsHandler != null) {
			jsHandler.setFragment(null);
			jsHandler = null;
		}
        setWebChromeClient(null);
        setWebViewClient(null);
        frameLayout = null;
        customViewCallback = null;
	}
	
	/**
	 * Called from both constructors, so each instance starts with this class's own clients rather
	 * than the parent's.
	 */
	private void initSetting() {
		setWebViewClient(new CustomClient());
		setWebChromeClient(new CustomChromClient());
	}

	/**
	 * Container that receives fullscreen video views; while it is null, onShowCustomView ignores
	 * the request.
	 */
	public void setVideoLayout(FrameLayout frameLayout) {
		this.frameLayout = frameLayout;
	}

	/**
	 * Chrome client that reports load progress, triggers JS injection, hosts fullscreen video and
	 * routes file chooser requests to OnOpenFileListener.
	 */
	private class CustomChromClient extends WebChromeClient {

		/**
		 * Fullscreen view currently shown in frameLayout, or null; onShowCustomView uses it to
		 * refuse a second view and onHideCustomView uses it to know there is something to remove.
		 */
		private View customView;

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		
		/**
		 * When the page logs a ReferenceError for an undefined keepon or str while the host is
		 * CreateArticleActivity, the save is reported to that activity as "fail"; the message is
		 * still passed to the parent afterwards.
		 */
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			if (consoleMessage != null){
				String keeponMsg = "Uncaught ReferenceError: keepon is not defined";
				if (consoleMessage.message().contains(keeponMsg)){
					if (mContext != null && mContext instanceof CreateArticleActivity){
						((CreateArticleActivity) mContext).saveFinish("fail");
					}
				}else if (consoleMessage.message().contains("Uncaught ReferenceError: str is not define")){
					if (mContext != null && mContext instanceof CreateArticleActivity){
						((CreateArticleActivity) mContext).saveFinish("fail");
					}
				}
			}
			return super.onConsoleMessage(consoleMessage);
		}

		/**
		 * Progress values below 100 report status(false, eCode) to the listener on each update;
		 * reaching 100 runs the one-time completion path, and nothing happens once the host
		 * activity is finishing.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (mContext != null && mContext instanceof FragmentActivity){
				if (((FragmentActivity)mContext).isFinishing()){
					return;
				}
			}
			// Example: progress 100 with eCode 0 and isLoadFinish false reports status(true, 0),
			// sets the flag and schedules injection; with eCode 404 nothing is reported and the
			// flag stays false, so a later load can still inject after onPageStarted clears eCode.
			if (newProgress >= 100){// 完成
				if (!isLoadFinish){
					if (loadPageFinishListener != null && (eCode == 0)){
						loadPageFinishListener.status(true, eCode);
					}
					if (eCode == 0){
						isLoadFinish = true;
						// getHandler returns null while the view is not attached, in which case
						// injection is skipped even though isLoadFinish is already true.
						Handler handler = getHandler();
						if(handler!=null && mContext!=null){
							// Example: extraType -3 with artType 102 schedules the catalog set,
							// extraType -1 schedules the edit-page set whatever artType is, and
							// extraType -3 with an artType outside the listed ones schedules
							// nothing.
							if(extraType == -3){
								if (RecordSetActivity.isArticleType(artType)){
									loadArticleJs(handler, view, jsHandler);
								}else if (artType == 101){
									loadCoverTypeJs(view, handler);
								}else if (artType == 102){// 目录文章
									loadCatalogTypeJs(view, handler);
								}else if (artType == 103){// 文章结尾
									loadBaclCoverTypeJs(handler);
								}
							}else if(extraType == -1){
								loadEdittextPageTypeJs(view,handler);// 创作源码
							}else if (extraType == -2){
								loadCreateArticleTypeJs(view, handler);// 推送源码
							}
						}
					}
				}
			}else{
				if (loadPageFinishListener != null){
					loadPageFinishListener.status(false, eCode);
				}
			}
		}

		/**
		 * Only one fullscreen view is allowed: a second request is answered at once with
		 * onCustomViewHidden and not shown.
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (frameLayout != null) {
				if (customView != null) {
					callback.onCustomViewHidden();
					return;
				}
				frameLayout.addView(view);
				customView = view;
				customViewCallback = callback;
				frameLayout.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Reverses onShowCustomView by removing the view, hiding the container and telling the
		 * stored callback that the view is gone; it returns early when no view is showing.
		 */
		@Override
		public void onHideCustomView() {
			if (customView == null) {
				return;
			}
			customView.setVisibility(View.GONE);
			frameLayout.removeView(customView);
			customView = null;
			frameLayout.setVisibility(View.GONE);
			customViewCallback.onCustomViewHidden();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			if (mUploadMessage != null) {// 结束上一次未完成的选择
				mUploadMessage.onReceiveValue(null);
			}
			mUploadMessage = uploadMsg;
			if (onOpenFileListener != null){
				onOpenFileListener.openFile(mUploadMessage, SystemFunctionUtil.createOpenVideoIntent("*/*"));
			}
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			if (mUploadMessage != null) {// 结束上一次未完成的选择
				mUploadMessage.onReceiveValue(null);
			}
			mUploadMessage = uploadMsg;
			if (TextUtils.isEmpty(acceptType)){
				acceptType = "*/*";
			}
			if (onOpenFileListener != null){
				onOpenFileListener.openFile(mUploadMessage, SystemFunctionUtil.createOpenVideoIntent(acceptType));
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			if (mUploadMessage != null) {// 结束上一次未完成的选择
				mUploadMessage.onReceiveValue(null);
			}
			mUploadMessage = uploadMsg;
			if (TextUtils.isEmpty(acceptType)) {
				acceptType = "*/*";
			}
			if (onOpenFileListener != null) {
				onOpenFileListener.openFile(mUploadMessage, SystemFunctionUtil.createOpenVideoIntent(acceptType));
			}
		}

		/**
		 * Marks the request so that, below Lollipop, onActivityResult answers with a String[]
		 * holding the file path instead of a Uri.
		 */
		@SuppressWarnings("unused")
		public void showFileChooser(ValueCallback<String[]> uploadMsg, String acceptType, boolean capture) {
			isSpecialModel = true;
			if (mUploadMessage != null) {// 结束上一次未完成的选择
				mUploadMessage.onReceiveValue(null);
			}
			mUploadMessage = uploadMsg;
			if (TextUtils.isEmpty(acceptType)) {
				acceptType = "*/*";
			}
			if (onOpenFileListener != null) {
				onOpenFileListener.openFile(mUploadMessage, SystemFunctionUtil.createOpenVideoIntent(acceptType));
			}
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@SuppressWarnings("UnusedDeclaration")
		public void showFileChooser(ValueCallback<String[]> uploadMsg, FileChooserParams fileChooserParams) {
			isSpecialModel = true;
			if (mUploadMessage != null) {// 结束上一次未完成的选择
				mUploadMessage.onReceiveValue(null);
			}
			mUploadMessage = uploadMsg;
			String acceptType = "*/*";
			if (fileChooserParams != null) {
				if (fileChooserParams.getAcceptTypes() != null){
					if (!fileChooserParams.getAcceptTypes()[0].equals("")){
						if (fileChooserParams.getAcceptTypes().length > 0) {
							acceptType = fileChooserParams.getAcceptTypes()[0];
						}
					}
				}
			}
			if (onOpenFileListener != null) {
				onOpenFileListener.openFile(mUploadMessage, SystemFunctionUtil.createOpenVideoIntent(acceptType));
			}
		}

		/**
		 * Returning true tells the WebView that the app takes the request and will complete
		 * uploadMsg itself, which onActivityResult or uploadError later does.
		 */
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@SuppressWarnings("UnusedDeclaration")
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
			if (mUploadMessage != null) {// 结束上一次未完成的选择
				mUploadMessage.onReceiveValue(null);
			}
			mUploadMessage = uploadMsg;
			String acceptType = "*/*";
			if (fileChooserParams != null) {
				if (fileChooserParams.getAcceptTypes() != null){
					if (!fileChooserParams.getAcceptTypes()[0].equals("")){
						if (fileChooserParams.getAcceptTypes().length > 0) {
							acceptType = fileChooserParams.getAcceptTypes()[0];
						}
					}
				}
			}
			if (onOpenFileListener != null) {
				onOpenFileListener.openFile(mUploadMessage, SystemFunctionUtil.createOpenVideoIntent(acceptType));
			}
			return true;
		}
	}

	/**
	 * Web client that turns page navigations into native actions, records load errors and serves a
	 * font from app assets.
	 */
	private class CustomClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Inside CreateArticleActivity every URL is consumed here: network URLs are loaded in
			// this view (a 404 page also sets eCode) and all other URLs are dropped, so the js-
			// marker dispatch below does not run for that host.
			if (mContext != null && mContext instanceof CreateArticleActivity){
				if (URLUtil.isNetworkUrl(url)) {
					if (url.contains("404.html")){
						if (loadPageFinishListener != null){
							loadPageFinishListener.status(false, ERROR_COED);
						}
						eCode = ERROR_COED;
					}
					view.loadUrl(url);
				}
				return true;
			}
			// Outside CreateArticleActivity a 404 URL is loaded here with eCode set, and any other
			// network URL is opened in WebActivity after the player's onViewPause call, leaving
			// this page where it is.
			if (URLUtil.isNetworkUrl(url)) {
				if (url.contains("404.html")){
					if (loadPageFinishListener != null){
						loadPageFinishListener.status(false, ERROR_COED);
					}
					eCode = ERROR_COED;
					view.loadUrl(url);
				}else{
	                VivaPlayerInstance.onViewPause();
					WebActivity.invoke(view.getContext(), url, null);
				}
				return true;
			} else if (url.contains("js-pageAddtop")) {// 推送：标题 [content://com.android.contacts/contacts/21]____js-pageAddtop
				if (jsHandler != null) {
					String[] result = url.split("____");
					String value = "";
					if (result.length > 1) {
						value = result[1];
						jsHandler.pageAddtop(value);
					}
				}
				return true;
			} else if (url.contains("js-pageAddkey")) {// 推送：关键词
				if (jsHandler != null) {
					jsHandler.pageAddkey();
				}
				return true;
			} else if (url.contains("js-pageAddtext")) {// 推送：文章内容
				if (jsHandler != null) {
					String[] result = url.split("____");
					String value = "";
					if (result.length > 1) {
						value = result[1];
						jsHandler.pageAddtext(value);
					}
				}
				return true;
			} else if (url.contains("js-pageContact")) {// 推送：联系方式
				if (jsHandler != null) {
					String[] result = url.split("____");
					String value = "";
					if (result.length > 1) {
						value = result[1];
						jsHandler.pageContact(value);
					}
				}
				return true;
			}  else if (url.contains("js-pageActivity")) {// 推送：推送消息时间
				if (jsHandler != null) {
					String[] result = url.split("____");
					String value = "";
					if (result.length > 1) {
						value = result[1];
						jsHandler.pageActivity(value);
					}
				}
				return true;
			}  else if (url.contains("js-keepoff")) {// 预览-2：切换到app端
				if (jsHandler != null) {
					String[] result = url.split("____");
					String value = "";
					if (result.length > 1) {
						value = result[1];
						jsHandler.keepoff(value);
					}
				}
				return true;
			}  else if (url.contains("js-psresult")) {// 推送管控结果：推送结果
				if (jsHandler != null) {
					String[] result = url.split("____");
					String value = "";
					if (result.length > 1) {
						value = result[1];
						jsHandler.psresult(value);
					}
				}
				return true;
			} else if (url.contains("js-cue")) {// 预览/发布
				if (jsHandler != null) {
					String[] result = url.split("____");
					String value = "";
					if (result.length > 1) {
						value = result[1];
						jsHandler.cue(value);
					}
				}
				return true;
			} else if (url.contains("js-upLoadstart")) {// 图片开始上传
				if (jsHandler != null) {
					jsHandler.upLoadstart();
				}
				return true;
			} else if (url.contains("js-upLoadover")) {// 图片上传结束
				if (jsHandler != null) {
					jsHandler.upLoadover();
				}
				return true;
			} else if (url.contains("js-BeginReading")) {// 开始阅读
				if (jsHandler != null) {
					jsHandler.beginReading();
				}
				return true;
			} else if (url.contains("js-Author")) {// 作者
				if (jsHandler != null) {
					String[] result = url.split("____");
					String value = "";
					if (result.length > 1) {
						value = result[1];
						jsHandler.author(value);
					}
				}
				return true;
			} else if (url.contains("js-BtnBackcover")) {// 编辑封面
				if (jsHandler != null) {
					jsHandler.btnBackcover();
				}
				return true;
			} else if (url.contains("js-Btncatalog")) {// 编辑目录
				if (jsHandler != null) {
					jsHandler.btncatalog();
				}
				return true;
			} else if (url.contains("js-BtnArticle")) {// 点击目录的某一篇文章
				if (jsHandler != null) {
					String[] result = url.split("____");
					if (result.length > 2) {
						jsHandler.btnArticle(result[1],result[2]);
					}
				}
				return true;
			} else if (url.contains("js-BtnCoverChangePicture")) {// 更换封面图片
				if (jsHandler != null) {
					jsHandler.btnCoverChangePicture();
				}
				return true;
			} else if (url.contains("js-BtnTitleCorpus")) {// 封面：点击文头素材库
				if (jsHandler != null) {
					jsHandler.btnTitleCorpus();
				}
				return true;
			} else if (url.contains("js-BtnRemoveCorpus")) {// 封面：点击去除素材库
				if (jsHandler != null) {
					jsHandler.btnRemoveCorpus();
				}
				return true;
			} else if (url.contains("js-BtnAddArticle")) {// 点击添加文章按钮
				if (jsHandler != null) {
					jsHandler.btnAddArticle();
				}
				return true;
			} else if (url.contains("js-Editduce")) {// 封面点编辑封面简介
				if (jsHandler != null) {
					String[] result = url.split("____");
					if (result.length > 1) {
						jsHandler.editduce(result[1]);
					}
				}
				return true;
			} else if (url.contains("js-Edittit")) {// 封面点编辑封面标题
				if (jsHandler != null) {
					String[] result = url.split("____");
					if (result.length > 1) {
						jsHandler.edittit(result[1]);
					}
				}
				return true;
			} else if (url.contains("js-CatalogEditPicture")) {// 点击更换封面图片
				if (jsHandler != null) {
					jsHandler.catalogEditPicture();
				}
				return true;
			} else if (url.contains("js-RemoveDirectoryArticles")) {// 点击取消修改目录文章
				if (jsHandler != null) {
					jsHandler.removeDirectoryArticles();
				}
				return true;
			} else if (url.contains("js-FontFrame")) {// 点击关闭调整面板
				if (jsHandler != null) {
					jsHandler.fontFrame();
				}
				return true;
			} else if (url.contains("js-CoverSaveSuccess")) {// 保存状态
				if (jsHandler != null) {
					String[] result = url.split("____");
					if (result.length > 1) {
						jsHandler.coverSaveSuccess(result[1]);
					}
				}
				return true;
			} else if (url.contains("js-imgUpload")) {// 图片是否上传成功
				if (jsHandler != null) {
					String[] result = url.split("____");
					if (result.length > 1) {
						jsHandler.imgUpload(result[1]);
					}
				}
				return true;
			} else if (url.contains("js-txtDelete")) {//文章ID被删除
				if (jsHandler != null) {
					jsHandler.txtDelete();
				}
				return true;
			} else if (url.contains("js-dellist")) {// 点击确认删除完成
				if (jsHandler != null) {
					jsHandler.dellist();
				}
				return true;
			} else if (url.contains("js-JumpUrl")) {// 结尾页：跳转
				if (jsHandler != null) {
					jsHandler.jumpUrl();
				}
				return true;
			} else if (url.contains("js-BtnMagPre")) {// 编辑页添加创作口令
				if (jsHandler != null) {
					String[] result = url.split("____");
					if (result.length > 1) {
						jsHandler.BtnMagPre(result[1]);
					}
				}
				return true;
			}else if (url.contains("js-BtnRecommend")) {// 编辑页添加推荐语
				if (jsHandler != null) {
					String[] result = url.split("____");
					if (result.length > 1) {
						jsHandler.BtnRecommend(result[1]);
					}
				}
				return true;
			}else if (url.contains("js-MoreStatistics")) {// 更多作品选项
				if (jsHandler != null) {
					String[] result = url.split("____");
					if (result.length > 1) {
						jsHandler.MoreStatistics(result[1]);
					}
				}
				return true;
			}else if (url.contains("js-H5toAPP_payment")) {// 稿费统计
				if (jsHandler != null) {
					jsHandler.H5toAPP_payment();
				}
				return true;
			}else if (url.contains("js-createSuccessGIO")) {// 数据统计：发布
				if (jsHandler != null) {
					String[] result = url.split("____");
					if (result.length > 3) {
						jsHandler.H5toAPP_gio_publish(result[1],result[2],result[3]);
					}
				}
				return true;
			}
			// URLs with no recognised marker go to the parent's overrideUrl, which receives the
			// local handler.
			return overrideUrl(view, url, jsHandler);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		/**
		 * For CreateArticleActivity, turns automatic image loading back on after the page finishes
		 * if it was off.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mContext != null && mContext instanceof CreateArticleActivity && view != null){
				if (!view.getSettings().getLoadsImagesAutomatically()){
					view.getSettings().setLoadsImagesAutomatically(true);
				}
			}
		}

		/**
		 * Records the error so onProgressChanged skips the completion report and injection,
		 * reports status(true, errorCode), and stops the rest of the load.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			eCode = errorCode;
			if (loadPageFinishListener != null){
				loadPageFinishListener.status(true, errorCode);
			}
			stopLoading();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancels the load on any certificate error instead of proceeding.
			handler.cancel();
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			WebResourceResponse response = super.shouldInterceptRequest(view, url);
			// The font is served from app assets instead of the network; if the asset cannot be
			// opened the response from the parent is kept. mContext is cleared on detach, so it is
			// read once and checked.
			Context context = mContext;
			// In this String-based overload the font swap runs only when both version checks pass.
			if (AppUtil.hasHoneycomb() && AppUtil.hasLollipop()) {// 字体改用本地资源
				if (context != null && url.contains("FZSSJW.TTF")) {
					try {
						response = new WebResourceResponse("application/octet-stream", "UTF-8", context.getAssets().open("fonts/FZSSJW.TTF"));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return response;
		}

		/**
		 * Request-based overload with the same font substitution, without the version check; a
		 * missing asset leaves the parent's response in place.
		 */
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			WebResourceResponse response = super.shouldInterceptRequest(view, request);
			Uri uri = request.getUrl();
			Context context = mContext;
            if (context != null && uri.toString().contains("FZSSJW.TTF")) {
			    try {
			    	response = new WebResourceResponse("application/octet-stream", "UTF-8", context.getAssets().open("fonts/FZSSJW.TTF"));
			    } catch (IOException e) {
			    	e.printStackTrace();
			    }
			}
			
			return response;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The 404 page itself keeps eCode, so the 404 flag set in shouldOverrideUrlLoading
			// survives its load and still blocks injection; any other page starts clean.
			if (!url.contains("404.html")){
				eCode = 0;
				isLoadFinish = false;
			}
		}
	}
	
	/**
	 * The one-second delay runs after progress reaches 100. From 4.2 up, JS functions are defined
	 * that forward to the page's Android object; below that, jsHandler supplies the equivalent
	 * script strings. Each call goes through this class's loadUrl, and exceptions are printed and
	 * swallowed.
	 */
	private void loadCreateArticleTypeJs(final WebView webView , final Handler handler){
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (AppUtil.hasJellyBeanMR1()) {// 4.2以上注入
						loadUrl("javascript:function pageAddtop(str){Android.pageAddtop(str);}");
						loadUrl("javascript:function pageAddkey(){Android.pageAddkey();}");
						loadUrl("javascript:function pageAddtext(str){Android.pageAddtext(str);}");
						loadUrl("javascript:function pageContact(str){Android.pageContact(str);}");
						loadUrl("javascript:function pageActivity(str){Android.pageActivity(str);}");
						loadUrl("javascript:function keepoff(str){Android.keepoff(str);}");
						loadUrl("javascript:function psresult(str){Android.psresult(str);}");
						loadUrl("javascript:function cue(str){Android.cue(str);}");
						loadUrl("javascript:function upLoadstart(){Android.upLoadstart();}");
						loadUrl("javascript:function upLoadover(){Android.upLoadover();}");
						loadUrl("javascript:function imgUpload(type){Android.imgUpload(type);}");
						loadUrl("javascript:function txtDelete(){Android.txtDelete();}");
						loadUrl("javascript:function H5toAPP_gio_publish(gioImg,gioVideo,gioTest_length){Android.H5toAPP_gio_publish(gioImg,gioVideo,gioTest_length);}");
					} else if (jsHandler != null) {
						loadUrl(jsHandler.setPageAddtop());
						loadUrl(jsHandler.setPageAddkey());
						loadUrl(jsHandler.setPageAddtext());
						loadUrl(jsHandler.setPageContact());
						loadUrl(jsHandler.setPageActivity());
						loadUrl(jsHandler.setKeepoff());
						loadUrl(jsHandler.setPsresult());
						loadUrl(jsHandler.setCue());
						loadUrl(jsHandler.setUpLoadstart());
						loadUrl(jsHandler.setUpLoadover());
						loadUrl(jsHandler.setImgUpload());
						loadUrl(jsHandler.setTxtDelete());
						loadUrl(jsHandler.H5toAPP_gio_publish());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
	}
	
	/**
	 * Cover page: calls loaded() before defining the reading, author, reward and payment
	 * functions; exceptions here are swallowed without logging.
	 */
	private void loadCoverTypeJs(final WebView webView , final Handler handler){
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					loaded();
					if (AppUtil.hasJellyBeanMR1()) {// 4.2以上注入
						loadUrl("javascript:function BeginReading(){Android.beginReading();}");
						loadUrl("javascript:function Author(AuthorId){Android.author(AuthorId);}");
						loadUrl("javascript:function H5toAPP_Largess(id,type,uid){Android.H5toAPP_Largess(id,type,uid);}");
						loadUrl("javascript:function H5toAPP_Largesslist(id,type,uid){Android.H5toAPP_Largesslist(id,type,uid);}");
						loadUrl("javascript:function H5toAPP_payment(){Android.H5toAPP_payment();}");
					} else {
						loadUrl(jsHandler.setBeginReading());
						loadUrl(jsHandler.setAuthor());
						loadUrl(jsHandler.setH5toAPP_Largess());
						loadUrl(jsHandler.setH5toAPP_Largesslist());
						loadUrl(jsHandler.setH5toAPP_payment());
					}
				} catch (Exception e) {
				}
			}
		}, 1000);
	}
	
	/**
	 * Back-cover page: defines image info, creation-password, recommendation, statistics, author
	 * and reward functions after calling loaded().
	 */
	private void loadBaclCoverTypeJs(Handler handler){
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					loaded();
					if (AppUtil.hasJellyBeanMR1()) {// 4.2以上注入
						loadUrl("javascript:function imgInfo(imgdata){Android.img_info(imgdata.index, imgdata.src);}");
						loadUrl("javascript:function BtnMagPre(id){Android.BtnMagPre(id)}");
						loadUrl("javascript:function BtnRecommend(id){Android.BtnRecommend(id)}");
						loadUrl("javascript:function MoreStatistics(id){Android.MoreStatistics(id)}");
						loadUrl("javascript:function Author(AuthorId){Android.author(AuthorId);}");
						loadUrl("javascript:function H5toAPP_Largess(id,type,uid){Android.H5toAPP_Largess(id,type,uid);}");
						loadUrl("javascript:function H5toAPP_Largesslist(id,type,uid){Android.H5toAPP_Largesslist(id,type,uid);}");
					} else if (jsHandler != null) {
						loadUrl(jsHandler.setImgInfo());
						loadUrl(jsHandler.setBtnMagPre());
						loadUrl(jsHandler.setBtnRecommend());
						loadUrl(jsHandler.setMoreStatistics());
						loadUrl(jsHandler.setAuthor());
						loadUrl(jsHandler.setH5toAPP_Largess());
						loadUrl(jsHandler.setH5toAPP_Largesslist());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
	}
	
	/**
	 * Catalog page: after the navigation functions, scrolls the page to the host's pending article
	 * through ReadId when the host is RecordSetActivity with a non-empty jump id, then adds the
	 * AddArticle function.
	 */
	private void loadCatalogTypeJs(final WebView webView , final Handler handler){
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (AppUtil.hasJellyBeanMR1()) {// 4.2以上注入
						loadUrl("javascript:function BtnBackcover(){Android.btnBackcover();}");
						loadUrl("javascript:function Btncatalog(){Android.btncatalog();}");
						loadUrl("javascript:function BtnArticle(ArticleId, pageNum){Android.btnArticle(ArticleId, pageNum);}");
						loadUrl("javascript:function jumpUrl(){Android.jumpUrl();}");
					} else {
						loadUrl(jsHandler.setBtnBackcover());
						loadUrl(jsHandler.setBtncatalog());
						loadUrl(jsHandler.setBtnArticle());
						loadUrl(jsHandler.setJumpUrl());
					}
					if (mContext != null && mContext instanceof RecordSetActivity && !StringUtil.isEmpty(((RecordSetActivity)mContext).getJumpArticleId())){
						loadReadIdJs(((RecordSetActivity)mContext).getJumpArticleId());
					}
					loadAddJs();
				} catch (Exception e) {
				}
			}
		}, 1000);
	}
	
	/**
	 * Edit page: artType 101 adds cover editing functions and 102 adds catalog editing functions;
	 * save status, cue and image upload functions are defined for every artType, and 102 also gets
	 * AddArticle.
	 */
	private void loadEdittextPageTypeJs(final WebView webView , final Handler handler){
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (AppUtil.hasJellyBeanMR1()) {// 4.2以上注入
						if (artType == 101){
							loadUrl("javascript:function BtnCoverChangePicture(){Android.btnCoverChangePicture();}");
							loadUrl("javascript:function BtnTitleCorpus(){Android.btnTitleCorpus();}");
							loadUrl("javascript:function BtnRemoveCorpus(){Android.btnRemoveCorpus();}");
							loadUrl("javascript:function Editduce(str){Android.editduce(str);}");
							loadUrl("javascript:function Edittit(str){Android.edittit(str);}");
						}else if (artType == 102){
							loadUrl("javascript:function CatalogEditPicture(){Android.catalogEditPicture();}");
							loadUrl("javascript:function RemoveDirectoryArticles(){Android.removeDirectoryArticles();}");
							loadUrl("javascript:function FontFrame(){Android.fontFrame();}");
							loadUrl("javascript:function dellist(){Android.dellist();}");
						}
						loadUrl("javascript:function CoverSaveSuccess(status){Android.coverSaveSuccess(status);}");
						loadUrl("javascript:function cue(str){Android.cue(str);}");
						loadUrl("javascript:function imgUpload(type){Android.imgUpload(type);}");
					} else {
						if (artType == 101){
							loadUrl(jsHandler.setBtnCoverChangePicture());
							loadUrl(jsHandler.setBtnTitleCorpus());
							loadUrl(jsHandler.setBtnRemoveCorpus());
							loadUrl(jsHandler.setEditduce());
							loadUrl(jsHandler.setEdittit());
						}else if (artType == 102){
							loadUrl(jsHandler.setCatalogEditPicture());
							loadUrl(jsHandler.setRemoveDirectoryArticles());
							loadUrl(jsHandler.setFontFrame());
							loadUrl(jsHandler.setDelList());
						}
						loadUrl(jsHandler.setCue());
						loadUrl(jsHandler.setCoverSaveSuccess());
						loadUrl(jsHandler.setImgUpload());
					}
					if (artType == 102){
						loadAddJs();
					}
				} catch (Exception e) {
				}
			}
		}, 1000);
	}
	
	/**
	 * Defines AddArticle, which forwards to btnAddArticle; shared by the catalog and the catalog
	 * edit injections.
	 */
	private void loadAddJs(){
		try {
			if (AppUtil.hasJellyBeanMR1()) {// 4.2以上注入
				loadUrl("javascript:function AddArticle(){Android.btnAddArticle();}");
			} else {
				loadUrl(jsHandler.setBtnAddArticle());
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 通知H5定位到指定文章（目录）
	 */
	public void loadReadIdJs(final String articleId){
		try {
			loadUrl("javascript:ReadId('" + articleId + "')");
		} catch (Exception e) {
		}
	}
	
	/**
	 * 删除文章后回调（目录）
	 */
	public void loadDeleteArticleJs(){
		loadUrl("javascript:Reldellist()");
	}
	
	/**
	 * 恢复默认字号（编辑页）
	 */
	public void loadEditFontNumber(){
		try {
			loadUrl("javascript:EditFontNumber()");
		} catch (Exception e) {
		}
	}
	
	/**
	 * 关闭字号调整弹出框
	 */
	public void loadFontFrameDisappearing(){
		try {
			loadUrl("javascript:FontFrameDisappearing()");
		} catch (Exception e) {
		}
	}

	/**
	 * 添加文章后回调
	 */
	public void loadAddArticleJs(){
		try {
			loadUrl("javascript:DirectoryEditorSave('faile')");
		} catch (Exception e) {
		}
	}
	
	/**
	 * 退出保存JS
	 */
	public void loadSaveJs(){
		// Runs the save function that matches the current artType; any other artType sends nothing
		// to the page.
		try {
			if (artType == 101){
				loadUrl("javascript:CoverEditorSave()");
			}else if (artType == 102){
				loadUrl("javascript:DirectoryEditorSave('save')");
			}else if (artType == 103){
				loadUrl("javascript:BackcoverEditorSave()");
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void loadArticleJs(Handler handler, WebView webView, ArticleJsHandler jsHandler) {
		super.loadArticleJs(handler, webView, jsHandler);
	}
	
	/**
	 * Keeps its own reference as well as passing it to the parent, because the URL dispatch and
	 * the injection in this class read the local field, and onDetachedFromWindow clears only that
	 * one.
	 */
	public void setArticleJsHandler(ArticleJsHandler jsHandler) {
		super.setArticleJsHandler(jsHandler);
		this.jsHandler = jsHandler;
	}

	/**
	 * 接收app通知
	 */
	public void loadAppToH5(String newid, String content, String contentMeta, CommentModel model) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("newid", newid);
			jo.put("time", System.currentTimeMillis());
			jo.put("content", content);
			jo.put("contentMeta", contentMeta);
			jo.put("lvl", null == model ? "1" : model.lvl);
			jo.put("uid", null == model ? "" : model.uid);
			jo.put("name", null == model ? "" : model.name);
			jo.put("id", null == model ? "" : model.id);
			loadAppToH5(URLEncoder.encode(jo.toString(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String getShareUrl() {
		return super.getShareUrl();
	}

	/**
	 * Must be called before the page reaches 100%, since onProgressChanged and loadSaveJs read
	 * artType and extraType at that time.
	 */
	public void setIdAndTypeAndArtType(String wId,String wType,int artType,int extraType){
		super.setIdAndType(wId, wType);
		this.artType = artType;
		this.extraType = extraType; 
	}
	
	public void setCacheModel(boolean isCacheModel){}

	/**
	 * 加载状态监听
	 */
	public void setLoadPageFinishListener(LoadPageFinishListener loadPageFinishListener) {
		this.loadPageFinishListener = loadPageFinishListener;
	}

	/**
	 * 加载状态回调
	 */
	public interface LoadPageFinishListener{
		void status(boolean isError,int status);
	}
	
	/**
	 * 预览
	 */
	public void preview(){
		try {
			loadUrl("javascript:preview()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发布
	 */
	public void publish(){
		try {
			loadUrl("javascript:publish()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 是否编辑页和获取文章id
	 */
	public void getDataFromH5(final String jsMethodName,final int type){
		try {
			if (AppUtil.hasKitkat()){
				evaluateJavascript(jsMethodName, new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String content) {
						if (content == null) {
							if (type == IS_EDIT_PAGE){
								getDataFromH5Listener.isEditPage("");
							}else if (type == GET_ARTICLE_ID){
								getDataFromH5Listener.getArticleId("");
							}
						} else {
							if (type == IS_EDIT_PAGE){
								getDataFromH5Listener.isEditPage(content.toString());
							}else if (type == GET_ARTICLE_ID){
								getDataFromH5Listener.getArticleId(content.toString());
							}
						}
					}
				});
			}else{
				// The reflective helper wraps its result in String.valueOf, so a null from the
				// script arrives as "null" and only a reflection failure produces the null case
				// below.
				String content = stringByEvaluatingJavaScriptFromString("javascript:" + jsMethodName);
				if (content == null) {
					if (type == IS_EDIT_PAGE){
						getDataFromH5Listener.isEditPage("");
					}else if (type == GET_ARTICLE_ID){
						getDataFromH5Listener.getArticleId("");
					}
				} else {
					if (type == IS_EDIT_PAGE){
						getDataFromH5Listener.isEditPage(content.toString());
					}else if (type == GET_ARTICLE_ID){
						getDataFromH5Listener.getArticleId(content.toString());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 关闭预览
	 */
	public void closepvw(){
		try {
			loadUrl("javascript:closepvw()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存成功
	 */
	public void keepon(){
		try {
			loadUrl("javascript:keepon()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 确定点击删除
	 */
	public void confirmDelete(){
		try {
			loadUrl("javascript:confirmDelete()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOnOpenFileListener(
			OnOpenFileListener listener) {
		this.onOpenFileListener = listener;
	}

	public interface OnOpenFileListener{
		void openFile(ValueCallback mUploadMessage , Intent intent);
	}

	/**
	 * Only request code 1001 is handled, and mUploadMessage must be pending because every branch
	 * calls it; every branch also clears it, so one result completes one chooser request.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001){
			Uri uri = null;
			// A cancelled pick, a missing Intent or no data Uri all end the request with null.
			if (data != null && resultCode == RESULT_OK){
				uri = data.getData();
			}
			if (uri == null){
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
				return;
			}
			// Uris from this one provider authority are passed on unchanged in a Uri[], skipping
			// the path lookup below.
			if (uri.toString().contains("content://com.huawei.hidisk.fileprovider")) {
				mUploadMessage.onReceiveValue(new Uri[] { uri });
                mUploadMessage = null;
				return;
			}
			// Other Uris are resolved to a file path; an empty path or a file that does not exist
			// ends the request with null.
			String path = FileUtil.getPath(mContext, uri);
			if(TextUtils.isEmpty(path)){
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
				return;
			}
			File file = new File(path);
			if (!file.exists()){
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
				return;
			}
			uri = Uri.fromFile(file);
			if (AppUtil.hasLollipop()){
				mUploadMessage.onReceiveValue(new Uri[] { uri });
			} else if (isSpecialModel){
				mUploadMessage.onReceiveValue(new String[] { path });
			}else{
				mUploadMessage.onReceiveValue(uri);
			}
			mUploadMessage = null;
		}
	}
	
	/**
	 * 通过反射同步执行JS并返回结果
	 */
	public String stringByEvaluatingJavaScriptFromString(String script) {
		if (AppUtil.hasJellyBean()){
			try {
				Field webviewProviderField = android.webkit.WebView.class.getDeclaredField("mProvider");
				webviewProviderField.setAccessible(true);
				Object webviewProvider = webviewProviderField.get(this);// WebViewClassic
				Field classicField = webviewProvider.getClass().getDeclaredField("mWebViewCore");
				classicField.setAccessible(true);
				Object classic = classicField.get(webviewProvider);// WebViewCore
				Field frameField = classic.getClass().getDeclaredField("mBrowserFrame");
				frameField.setAccessible(true);
				Object frame = frameField.get(classic);// BrowserFrame
				Method m = frame.getClass().getDeclaredMethod("stringByEvaluatingJavaScriptFromString", new Class[] { String.class });
				m.setAccessible(true);
				return String.valueOf(m.invoke(frame, script));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		try {
			android.webkit.WebView.class.getDeclaredFields();
			Field classicField = android.webkit.WebView.class.getDeclaredField("mWebViewCore");
			classicField.setAccessible(true);
			Object classic = classicField.get(this);// WebViewCore
			Field frameField = classic.getClass().getDeclaredField("mBrowserFrame");
			frameField.setAccessible(true);
			Object frame = frameField.get(classic);// BrowserFrame
			Method m = frame.getClass().getMethod("stringByEvaluatingJavaScriptFromString", new Class[] { String.class });
			return String.valueOf(m.invoke(frame, script));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public void setGetDataFromH5Listener(GetDataFromH5Listener getDataFromH5Listener) {
		this.getDataFromH5Listener = getDataFromH5Listener;
	}

	public interface GetDataFromH5Listener{
		void isEditPage(String result);
		void getArticleId(String articleId);
	}

	/**
	 * Public pass-through to the parent, used as the fallback at the end of
	 * shouldOverrideUrlLoading.
	 */
	public boolean overrideUrl(WebView webView,String url , ArticleJsHandler jsHandler){
		return super.overrideUrl(webView, url, jsHandler);
	}
	
	/**
	 * Ends a pending chooser request with null and forgets it; does nothing when none is pending.
	 */
	public void uploadError(){
		if (mUploadMessage != null) {// 清空
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
	}
	
	@Override
	public void loadUrl(String url) {
		if ("about:blank".equals(url)){// 加载空白页时解除回调
			setWebChromeClient(null);
	        setWebViewClient(null);
		}
		super.loadUrl(url);
	}
	
	/**
	 * When false, touch events ask the parent not to intercept; it returns to true at the end of
	 * each gesture.
	 */
	private boolean allowGlide = true;
	
	/**
	 * Example: isAllowGlide(false) during a gesture makes the following moves call
	 * requestDisallowInterceptTouchEvent(true); ACTION_UP or ACTION_CANCEL resets the flag before
	 * the request, so that event sends false and the parent can intercept again.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event!=null){// 抬起或取消时恢复允许滑动
			if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
				allowGlide = true;
			}
		}
		requestDisallowInterceptTouchEvent(!allowGlide);
		return super.onTouchEvent(event);
	}
	
	/**
	 * 是否允许滑动
	 */
	public void isAllowGlide(boolean isAllow){
		allowGlide = isAllow;
	}
}
