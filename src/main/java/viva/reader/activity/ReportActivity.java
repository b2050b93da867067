/*
 * Opens a report screen and hands it the topic, user or comment identifiers taken from the launch
 * intent. Each static invoke overload packs its arguments into intent extras; onCreate reads them
 * back into public fields and then adds a ReportFragment to the report container, so the fields
 * are filled before the fragment is attached.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import viva.reader.R;
import viva.reader.fragment.ReportFragment;
import viva.reader.util.AppUtil;

public class ReportActivity extends BaseFragmentActivity {
	
	/**
	 * Intent extra keys shared by the invoke overloads, which write them, and onCreate, which
	 * reads them; the two comment keys are expected inside the caller's commentInfo bundle.
	 */
	public static final String REPORT_TOPIC_ID = "report_topic_id";
	public static final String REPORT_UID = "report_uid";  
	public static final String REPORT_COMMENT_ID = "report_comment_id";
	public static final String REPORT_SECOND_COMMENT_ID = "report_second_comment_id";
	public static final String ISLIVE = "islive";
	public static final String TAG = "ReportActivity";
	public String topicId;
	public String uid;
	public boolean isLive = false;
	public String commentId;
	public String secCommentId;
	
	public static void invoke(Context context,String uid){
		Intent intent = new Intent(context, ReportActivity.class);
		intent.putExtra(REPORT_UID, uid);
		context.startActivity(intent);
	}
	
	public static void invoke(Context context,Bundle commentInfo,String topicId){
		Intent intent = new Intent(context, ReportActivity.class);
		intent.putExtra(REPORT_TOPIC_ID, topicId);
		if(commentInfo!=null)
			intent.putExtras(commentInfo);
		context.startActivity(intent);
	}
	public static void invoke(Context context,Bundle commentInfo,String topicId,boolean isLive){
		Intent intent = new Intent(context, ReportActivity.class);
		intent.putExtra(REPORT_TOPIC_ID, topicId);
		intent.putExtra(ISLIVE, isLive);
		if(commentInfo!=null)
			intent.putExtras(commentInfo);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_report);
		// Resets the identifiers so a missing extra leaves them null; uid and isLive are not reset
		// here.
		topicId = null;
		commentId = null;
		secCommentId = null;
		if(getIntent()!=null){
			 topicId = getIntent().getStringExtra(REPORT_TOPIC_ID);
			 uid = getIntent().getStringExtra(REPORT_UID);
			isLive = getIntent().getBooleanExtra(ISLIVE, false);
			// The comment ids come from the whole extras bundle, which is where invoke merged
			// commentInfo; with no comment keys present, getString yields null.
			Bundle commentInfo  = getIntent().getExtras();
			if(commentInfo!=null)
			{
				commentId = commentInfo.getString(REPORT_COMMENT_ID);
				secCommentId = commentInfo.getString(REPORT_SECOND_COMMENT_ID);
			}
		}
		ReportFragment fragment = new ReportFragment();
		AppUtil.addFrament(R.id.report_container_fl, getSupportFragmentManager(), fragment, false);
	}


}
