/*
 * Handles the user tapping a push notification: it opens the matching content screen and then
 * closes itself. handleOpenClick takes the JSON payload from the intent's data URI, or from the
 * "JMessageExtra" extra if there is none. It builds a PushMessageModel from the "n_extras" object
 * and passes it to pushInvoke. pushInvoke picks a target screen by action code, starts it in a new
 * task and finishes this activity. Afterwards the open is reported to JPush with the message id
 * and the push-channel code read from "rom_type".
 */
package viva.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.activity.ArticleActivity;
import viva.reader.activity.MessagesActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.app.VivaApplication;
import viva.reader.comment.activity.CommentActivity;
import viva.reader.comment.bean.CommentActivityBean;
import viva.reader.fragment.community.CommunityCommentFragement;
import viva.reader.meta.PushMessageModel;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.util.VivaLog;

public class OpenClickActivity extends Activity {
	private static final String TAG = "OpenClickActivity";

	private static final String KEY_TITLE = "n_title";
	private static final String KEY_CONTENT = "n_content";
	private static final String KEY_EXTRAS = "n_extras";
	
	private static final String KEY_MSGID = "msg_id";
	private static final String KEY_WHICH_PUSH_SDK = "rom_type";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent theme with no title bar, so this activity draws nothing visible while it
        // forwards to another screen.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        
        handleOpenClick();
	}

    /**
     * @Description 处理点击事件
     */
    private void handleOpenClick() {
		VivaLog.d(TAG, "用户点击打开了通知");

        //获取用户点击打开的notification内容
        String data = null;
    	// The data URI is tried first, and the "JMessageExtra" extra only when it is missing or
    	// empty. If both are empty, the activity just finishes.
    	if(getIntent().getData() != null) {
    		data = getIntent().getData().toString();
    	}
    	if(TextUtils.isEmpty(data) && getIntent().getExtras() != null) {
    		data = getIntent().getExtras().getString("JMessageExtra");
    	}
    	
    	VivaLog.w(TAG, "msg content is " + data);
    	if (TextUtils.isEmpty(data)) {
    		finish();
    		return;
    	}
    	
    	try {
			JSONObject jObj = new JSONObject(data);
			// optInt returns 0 when "rom_type" is absent, and getPushSDKName maps 0 to "jpush".
			byte whichPushSDK=(byte)jObj.optInt(KEY_WHICH_PUSH_SDK);
            String msgId = jObj.optString(KEY_MSGID);
            jObj.optString(KEY_TITLE);
            jObj.optString(KEY_CONTENT);
            // optJSONObject returns null when "n_extras" is missing or is not an object, and the
            // model is built from that value either way.
            JSONObject n_extras = jObj.optJSONObject(KEY_EXTRAS);

            PushMessageModel model = new PushMessageModel(n_extras);
            // pushInvoke starts the target activity and calls finish() before control returns
            // here, so the JPush report below runs after navigation.
            pushInvoke(model,this);


            VivaLog.e(TAG,"whichPushSDK___"+getPushSDKName(whichPushSDK));
            JPushInterface.reportNotificationOpened(this,msgId,whichPushSDK);

        } catch (JSONException e) {
    		// A malformed payload closes the activity with no navigation and no JPush report.
    		VivaLog.w(TAG, "parse notification error");
    		finish();
        }
	}
	
	

	/**
	 * Picks the screen from the model's action code. Every case adds FLAG_ACTIVITY_NEW_TASK
	 * because the start goes through a Context argument, and most cases mark the intent with
	 * "content_open_from_push". finish() runs after the switch, so an action code with no case
	 * closes this activity without opening anything.
	 */
	private void pushInvoke(PushMessageModel model, Context context) {
		switch (model.getAction()) {
		case 101:
			Intent intent = new Intent(context, ArticleActivity.class);
			// CLEAR_TOP is added only when VivaApplication.isRunning is false, that is, when the
			// tap launches the app fresh.
			if(!VivaApplication.isRunning){
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("article_id", model.getUrl());
			intent.putExtra("article_type", model.getStypeid());
			// A tag id of 0 means there is no tag, so the extra is left out. A tid of 37, for
			// example, is sent as the string "37".
			if(model.getTid()!=0){
				intent.putExtra("article_tagid", model.getTid() + "");
			}
			intent.putExtra("content_open_from_push", true);
			context.startActivity(intent);
			break;
		case 0:
			// Action 0 opens a record set with invoke type 2. Action 120 below uses the same
			// screen with type 20 and does not set the from-push flag.
			Intent recordIntent = RecordSetActivity.getInvokeIntent(context, new RecordInovkeBean(model.getUrl(), 2));
			recordIntent.putExtra("content_open_from_push", true);
            recordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(recordIntent!=null){
                context.startActivity(recordIntent);
            }
			break;
		case 102:
			// Both branches build the same picture intent, except that a tid of 0 is passed as an
			// empty string instead of its decimal form.
			if(model.getTid()!=0){
				Intent intentPicture = PictureActivity.genIntent(context, model.getUrl(), String.valueOf(model.getStypeid()), true, String.valueOf(model.getTid()));
				if(!VivaApplication.isRunning){
				    intentPicture.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
				intentPicture.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentPicture.putExtra("content_open_from_push", true);
				context.startActivity(intentPicture);
			}else{
				Intent intentPicture = PictureActivity.genIntent(context, model.getUrl(), String.valueOf(model.getStypeid()), true, "");
				if(!VivaApplication.isRunning){
				    intentPicture.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
				intentPicture.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentPicture.putExtra("content_open_from_push", true);
				context.startActivity(intentPicture);
			}
			break;
		case 104:
			// The action code 104 is passed on to ReflashListActivity together with the model URL.
			Intent rankIntent = ReflashListActivity.getIntentFromPush(context,104,model.getUrl(),true);
			rankIntent.putExtra("content_open_from_push", true);
			rankIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(rankIntent);
			break;
		case 122:
			Intent jingyanIntent = new Intent(context, CommentActivity.class);
			// For action 122, the model URL becomes the id in the CommentActivityBean, and the
			// other constructor arguments are fixed literals.
			jingyanIntent.putExtra("bean", new CommentActivityBean(model.getUrl(), 0,
					22, 50003));
			jingyanIntent.putExtra("content_open_from_push", true);
			jingyanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(jingyanIntent);
			break;
		case 120:
			Intent record = RecordSetActivity.getInvokeIntent(context,new RecordInovkeBean(model.getUrl(), 20));
			record.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(record);
			break;
        case 117:
            // Actions 117 and 118 both open MessagesActivity and differ only in the "FROM" extra,
            // which is 0 here and 1 below.
            Intent messageIntent = new Intent();
            messageIntent.setClass(context, MessagesActivity.class);
            messageIntent.putExtra("content_open_from_push", true);
            messageIntent.putExtra("FROM",0);
            messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(messageIntent);
            break;
        case 118:
        	Intent messageAsk = new Intent();
        	messageAsk.setClass(context, MessagesActivity.class);
			messageAsk.putExtra("content_open_from_push", true);
			messageAsk.putExtra("FROM",1);
			messageAsk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(messageAsk);
        	break;
        case 116:
        	// Action 116 passes the model URL as "COMMENTID", with ISFROMMESSAGE set to true and
        	// ISFROMANSWER set to false.
        	Intent statementIntent = new Intent(context, CommunityCommentFragement.class);
        	statementIntent.putExtra("content_open_from_push", true);
        	statementIntent.putExtra("ISFROMMESSAGE", true);
			statementIntent.putExtra("ISFROMANSWER",false);
			statementIntent.putExtra("COMMENTID",model.getUrl());
			statementIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(statementIntent);
        	break;
		}
		finish();
	}

	/**
	 * 通过标记码返回对应的厂商名字
	 * @param code
	 * @return
	 */
	private String getPushSDKName(byte code){
		// Starts at "jpush", so any code not listed below, such as 5, also yields "jpush". The
		// result is used only in the log line.
		String sdkName = "jpush";
		switch (code){
			case 0://JIGUANG-Push
				sdkName="jpush";
				break;
			case 1://XIAOMI
				sdkName="xiaomi";
				break;
			case 2://HUAWEI
				sdkName="huawei";
				break;
			case 3://MEIZU
				sdkName="meizu";
				break;
			case 4://OPPO
				sdkName = "oppo";
				break;
			case 8://FCM
				sdkName = "fcm";
				break;
		}

		return sdkName;
	}


}
