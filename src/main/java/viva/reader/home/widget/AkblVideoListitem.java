/*
 * A feed card that plays one short video inline with a Tencent VOD player and shows the video's
 * author, description, like, comment and share controls. getData binds a TopicItem and registers
 * the play listener. The play button, the static setPlayVideo scroll helper and the visibility
 * callbacks drive a small state machine held in playStatus: NONE or STOP go to START on
 * setPlayUrl, and player event 2003 sets PLAYING. pausePlay and goOnPlay toggle between PLAYING
 * and PAUSE, stopPlay returns to STOP, and onDetached resets to NONE. Stopping or pausing shows
 * the cover image again.
 */
package viva.reader.home.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.solnorix.model.AdData;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.bean.UserInfo;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.home.activity.AcappellaHomeActivity;
import viva.reader.interface_viva.InterfaceComment;
import viva.reader.meta.ShareModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.template_view.BaseTemplateView;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AnimaUtils;
import viva.reader.util.DataTools;
import viva.reader.util.FileUtil;
import viva.reader.util.ScreenUtil;
import viva.reader.widget.ToastUtils;

public class AkblVideoListitem extends BaseTemplateView{

	private TopicItem item;
	private TXVodPlayer mTxplayer;
	private TXVodPlayConfig mPlayConfig;
	private TXCloudVideoView videoView;
	private ImageView bigImageView;
	private ImageView play_img;
	private TextView nickname;
	private TextView zan_text,comment_text,share_text;
	private ImageView header_img,zan_img,comment_img,share_img;
	private TextView desc;
	private TextView button;
	/**
	 * Reacts to player events by number. Events 2004, 2013 and 2003 switch the button to the pause
	 * icon and pause at once if the window was last reported GONE. Only 2003 also sets PLAYING,
	 * hides the cover and, when the player's width exceeds its height, switches to render mode 1.
	 * Event 2005 feeds the progress bar.
	 */
	private ITXVodPlayListener mPlayVodListener=new ITXVodPlayListener() {
		@Override
		public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle param) {
			if (event == 2004 || event == 2013) {
				try {
					if (visibility == View.GONE) {
						mTxplayer.pause();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				play_img.setBackgroundResource(R.drawable.akbl_video_pause);
			} else if (event == 2005) {
				int playDuration = param.getInt("EVT_PLAY_PROGRESS_MS");  // 进度
				int duration = param.getInt("EVT_PLAY_DURATION_MS");
				if (duration > 0) {
					// Gives a percentage on the 0..100 scale set by setMax(100): 15000 ms played
					// of 60000 ms gives 15000*100/60000 = 25. A zero duration is skipped, which
					// avoids dividing by zero.
					progressBar.setProgress(playDuration*100/duration);
				}
			} else if (event == -2301 || event == 2006) {
				// 不处理
			} else if (event == -2303 || event == 2007) {
				// 不处理
			}else if(event==2003){
				playStatus=PLAY_PLAYING;
				if(bigImageView.getVisibility()==View.VISIBLE){
					bigImageView.setVisibility(View.INVISIBLE);
					if(mTxplayer.getWidth()>mTxplayer.getHeight()){
						mTxplayer.setRenderMode(1);
					}
				}
				try {
					if (visibility == View.GONE) {
						mTxplayer.pause();
					}
				}catch (Exception e){
					e.printStackTrace();
				}

				play_img.setBackgroundResource(R.drawable.akbl_video_pause);
			}
			// Every negative event stops the player and shows a retry toast, after any branch
			// above has run. playStatus becomes PLAY_STOP so a later play can start again.
			if (event < 0){
				mTxplayer.stopPlay(true);
				playStatus=PLAY_STOP;
				ToastUtils.instance().showTextToast("视频加载失败，请重试");
				play_img.setBackgroundResource(R.drawable.akbl_video_play);
			}

		}

		@Override
		public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

		}
	};
	private ProgressBar progressBar;
	/**
	 * Starts at NONE, so stopPlay and onDestroy do nothing until playback has been requested once.
	 */
	private int playStatus=PLAY_NONE;
	/**
	 * START means a URL was handed to the player but event 2003 has not arrived yet; the play
	 * button ignores taps in that state.
	 */
	public static final int   PLAY_START=0x00;
	public static final int   PLAY_STOP=0x01;
	public static final int   PLAY_PAUSE=0x02;
	public static final int   PLAY_NONE=0x03;
	public static final int   PLAY_PLAYING=0x04;
	public AkblVideoListitem(Context context) {
		super(context);
	}

	public AkblVideoListitem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AkblVideoListitem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onCreateAd() {

	}

	@Override
	public AdData getAData() {
		return null;
	}

	@Override
	public int getTemplateType() {
		return 0;
	}

	@Override
	public void initView() {
		videoView= (TXCloudVideoView) findViewById(R.id.akbl_video_listitem_videoview);
		bigImageView= (ImageView) findViewById(R.id.akbl_video_listitem_bigimg);
		play_img= (ImageView) findViewById(R.id.akbl_video_listitem_play);

		header_img= (ImageView) findViewById(R.id.akbl_video_listitem_header);
		zan_img= (ImageView) findViewById(R.id.akbl_video_listitem_zan_img);
		comment_img= (ImageView) findViewById(R.id.akbl_video_listitem_comment_img);
		share_img= (ImageView) findViewById(R.id.akbl_video_listitem_share_img);
		comment_text= (TextView) findViewById(R.id.akbl_video_listitem_comment_text);
		share_text= (TextView) findViewById(R.id.akbl_video_listitem_share_text);
		nickname= (TextView) findViewById(R.id.akbl_video_listitem_nickname);
		zan_text= (TextView) findViewById(R.id.akbl_video_listitem_zan_text);
		desc= (TextView) findViewById(R.id.akbl_video_listitem_desc);
		button= (TextView) findViewById(R.id.akbl_video_listitem_button);
		progressBar= (ProgressBar) findViewById(R.id.akbl_video_listitem_progressbar);
		// Sets the scale for the percentage computed from event 2005.
		progressBar.setMax(100);
		initVideoView();
		header_img.setOnClickListener(this);
		zan_img.setOnClickListener(this);
		share_img.setOnClickListener(this);
		comment_img.setOnClickListener(this);
		play_img.setOnClickListener(this);
		button.setOnClickListener(this);
	}
	/**
	 * Builds one player per card. It caches under the app root's txcache folder with max cache
	 * items 0, loops the video and renders into videoView with hardware decoding, starting in
	 * render mode 0.
	 */
	private void initVideoView(){
		mTxplayer = new TXVodPlayer(mContext);
		mPlayConfig = new TXVodPlayConfig();
		mPlayConfig.setCacheFolderPath(FileUtil.instance().getmRoot().getAbsolutePath() + "/txcache");
		mPlayConfig.setMaxCacheItems(0);
		mTxplayer.setConfig(mPlayConfig);

		mTxplayer.setRenderMode(0);
		mTxplayer.setPlayerView(videoView);
		mTxplayer.setLoop(true);
		mTxplayer.enableHardwareDecode(true);
	}

	/**
	 * Holds the last window visibility, read by the play listener to pause a video that starts
	 * while the window is GONE.
	 */
	private int visibility=View.VISIBLE;
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		this.visibility=visibility;
		stopPlay();
	}

	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		stopPlay();
	}

	public int getPlayStatus(){
		return playStatus;
	}

	public TXCloudVideoView getVideoView(){
		return videoView;
	}

	public boolean isPlaying(){
		if(mTxplayer!=null){
			return mTxplayer.isPlaying();
		}
		return false;
	}
	/**
	 * PAUSE resumes through goOnPlay. NONE or STOP move to START and load the item's channels
	 * string as the stream URL with autoplay on. START and PLAYING are left alone.
	 */
	public void setPlayUrl(){
		if(playStatus==PLAY_PAUSE){
			goOnPlay();
		}else if(playStatus==PLAY_STOP||playStatus==PLAY_NONE){
			playStatus=PLAY_START;
			if(item!=null&&mTxplayer!=null){
				String url=item.getChannels();
				// Stops any previous stream, clearing the view, before the new one starts.
				mTxplayer.stopPlay(true);
				mTxplayer.setAutoPlay(true);
				mTxplayer.startPlay(url);
			}
		}
	}

	/**
	 * Does nothing in STOP or NONE. Otherwise it stops the stream, shows the cover again and
	 * switches to the play icon.
	 */
	public void stopPlay(){
		if(playStatus==PLAY_STOP||playStatus==PLAY_NONE){
			return;
		}else{
			playStatus=PLAY_STOP;
			if(mTxplayer!=null){
				mTxplayer.stopPlay(true);
			}
			bigImageView.setVisibility(View.VISIBLE);
			play_img.setBackgroundResource(R.drawable.akbl_video_play);
		}
	}

	/**
	 * Acts only in PAUSE. It hides the cover and marks PLAYING without waiting for a player event.
	 */
	public void goOnPlay(){
		if(playStatus==PLAY_PAUSE){

			if(mTxplayer!=null){
				mTxplayer.resume();
			}
			bigImageView.setVisibility(View.INVISIBLE);
			playStatus=PLAY_PLAYING;
			play_img.setBackgroundResource(R.drawable.akbl_video_pause);

		}
	}

	/**
	 * Acts only in PLAYING, so a card still in START is not paused.
	 */
	public void pausePlay(){
		if(playStatus==PLAY_PLAYING){
			if(mTxplayer!=null){
				mTxplayer.pause();
			}
			bigImageView.setVisibility(View.VISIBLE);
			playStatus=PLAY_PAUSE;
			play_img.setBackgroundResource(R.drawable.akbl_video_play);

		}
	}

	/**
	 * Full teardown called from onDetached. It detaches the listener, stops the stream, releases
	 * videoView and returns to NONE so the next bind starts fresh. It is skipped entirely while in
	 * NONE.
	 */
	private void onDestroy(){
		if (playStatus == PLAY_NONE)
			return;
		if (mTxplayer !=null) {
			mTxplayer.setVodListener(null);
			mTxplayer.pause();
			mTxplayer.stopPlay(true);
		}

		videoView.removeVideoView();
		videoView.onDestroy();
		playStatus =PLAY_NONE;
		bigImageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void getData(Object o, Bundle bundle, LayoutInflater layoutInflater, String s) {
		if(o!=null&&o instanceof TopicItem){
			if(mContext==null){
				mContext=getContext();
			}
			if (mContext==null){
				return;
			}
			item= (TopicItem) o;
			GlideUtil.loadImage(mContext,item.getImg(), 1f, 0, bigImageView); //此处为Url图片缓存加载。
			nickname.setText("@"+item.getNickname());
			desc.setText(item.getDesc());
			bundle.putInt("width", (int) (VivaApplication.config.getDensity() * AndroidUtil.dip2px(mContext, 46f)));
			bundle.putInt("height", (int) (VivaApplication.config.getDensity() * AndroidUtil.dip2px(mContext, 46f)));
			GlideUtil.loadCircleImage(mContext,item.getPortrait(),header_img,bundle);
			// getIsFollowed serves as the liked flag: 1 shows the liked icon, and userZan flips
			// it.
			if(item.getIsFollowed()==1){
				zan_img.setBackgroundResource(R.drawable.akbl_video_list_item_zan_img);
			}else{
				zan_img.setBackgroundResource(R.drawable.akbl_video_list_item_unzan_img);
			}
			if(item.getUserInfo()!=null){
				zan_text.setText(DataTools.shortVideoFormatShowNum(item.getUserInfo().getUserCount()));
			}
			setCommentNum();
			share_text.setText("分享");
			bundle.clear();
			if(mTxplayer!=null){
				// Registered on every bind; onDestroy removes it.
				mTxplayer.setVodListener(mPlayVodListener);
			}
			// Keeps the icon in step with a card that is rebound while it is still playing.
			if(playStatus!=PLAY_PLAYING){
				play_img.setBackgroundResource(R.drawable.akbl_video_play);
			}else if(playStatus==PLAY_PLAYING){
				play_img.setBackgroundResource(R.drawable.akbl_video_pause);
			}
		}
	}

	private void setCommentNum() {
			comment_text.setText(DataTools.shortVideoFormatShowNum(item.getCommentCount()));

	}

	@Override
	public void onDetached() {
		// Cleared so that the next getData fetches the context from getContext again.
		mContext=null;
		onDestroy();
		if(play_img!=null)
			play_img.setBackgroundResource(0);
		if(zan_img!=null)
			zan_img.setBackgroundResource(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.akbl_video_listitem_play:
				if(playStatus==PLAY_NONE||playStatus==PLAY_STOP){
					setPlayUrl();
				}else if(playStatus==PLAY_PAUSE){
					goOnPlay();
				}else if(playStatus==PLAY_PLAYING){
					pausePlay();
				}
				break;
			case R.id.akbl_video_listitem_header:
				// Opening the author page is skipped when the card is already inside that
				// activity.
				if (mContext instanceof AcappellaHomeActivity)
					return;
				AnimaUtils.startScaleAnimation(header_img, 1f, 0.9f, 1f, 0.9f, 100);
				AcappellaHomeActivity.invoke(mContext, item.getUid());
				break;
			case R.id.akbl_video_listitem_zan_img:
				userZan(31);
				AnimaUtils.startScaleAnimation(zan_img, 1f, 0.9f, 1f, 0.9f, 100);
				break;
			case R.id.akbl_video_listitem_comment_img:
				AnimaUtils.startScaleAnimation(comment_img, 1f, 0.9f, 1f, 0.9f, 100);
				// Comments open only if the hosting context implements InterfaceComment.
				if (mContext instanceof InterfaceComment) {
					TabHome.hide();
					((InterfaceComment) mContext).openCommentList(item.getId());
				}
				break;
			case R.id.akbl_video_listitem_share_img:
				AnimaUtils.startScaleAnimation(share_img, 1f, 0.9f, 1f, 0.9f, 100);
				TabHome.hide();
				userShare();
				break;
			case R.id.akbl_video_listitem_button:
				// Voting needs a BaseFragmentActivity host; 31 and 1 are passed through as given.
				if(mContext==null||!(mContext instanceof BaseFragmentActivity))
					return;
				if(item!=null){
					((BaseFragmentActivity)mContext).akblVote(item.getUid(), String.valueOf(item.getId()),31, 1, null);
				}
				break;
		}
	}

	/**
	 * Sends a like toggle for the item, passing whether it is currently liked. On success the
	 * callback flips getIsFollowed, swaps the icon and adjusts the user count by one. It shows the
	 * raw number, not the short format used in getData. Nothing changes when the item has no
	 * UserInfo.
	 */
	public void userZan(int type){
		if (item!=null) {
			TemplateUtils.topicLike(mContext,item.getUrl(),type, item.getIsFollowed() == 1, item.getUid(), new TemplateUtils.OnCustomListener() {
				@Override
				public void onSuccess(Object param) {
					if (item==null)return;
					UserInfo info=item.getUserInfo();
					if (info!=null) {
						if (item.getIsFollowed() == 1) {
							item.setIsFollowed(0);
							zan_img.setBackgroundResource(R.drawable.akbl_video_list_item_unzan_img);
							int num=info.getUserCount()-1;
							info.setUserCount(num);
							zan_text.setText(String.valueOf(num));
						} else {
							item.setIsFollowed(1);
							zan_img.setBackgroundResource(R.drawable.akbl_video_list_item_zan_img);
							int num=info.getUserCount()+1;
							info.setUserCount(num);
							zan_text.setText(String.valueOf(num));
						}
					}
				}
			});

		}
	}

	/**
	 * Builds the share link from getFileurl. The install version follows '?', or '&' if the URL
	 * already has a query, and then type, action 130 and share=true follow. For example, a fileurl
	 * of /v/9 becomes /v/9?installversion=version&type=stypeid&action=130&share=true. The host
	 * context must be a FragmentActivity for the menu to show.
	 */
	public void userShare(){
		if (item!=null) {
			ShareModel model = new ShareModel(1);
			model.setId(item.getUrl() + "");
			model.setType(item.getStypeid() + "");
			StringBuilder builder=new StringBuilder(item.getFileurl());
			if (item.getFileurl().contains("?")) {
				builder.append("&installversion=");
			} else {
				builder.append("?installversion=");
			}
			builder.append(VivaApplication.sVersion);

			builder.append("&type=");
			builder.append(item.getStypeid());
			builder.append("&action=");
			builder.append(130);
			builder.append("&share=true");
			model.link=builder.toString();
			builder.setLength(0);
			model.title = "来自" + item.getNickname() + "的短视频";
			model.imageUrl = item.getImg();
			model.setContent(item.getDesc());
			model.setTagId(String.valueOf(174785));
			ShareMenuFragment shareFragment = ShareMenuFragment.newInstance(model, ArticleActivity.TAG, false, String.valueOf(174785), null);
			shareFragment.show(((FragmentActivity) mContext).getSupportFragmentManager());
		}
	}

	/**
	 * Plays whichever of the two cards is more visible and pauses the other. The top distance is
	 * how far the top video's bottom edge lies below the status bar plus title bar. The bottom
	 * distance is the bottom video's top minus the y position 49dp above the configured screen
	 * height, and is negative above that point. Example: a top distance of 400 and a bottom
	 * distance of -273 give 400 > 273, so the top card plays.
	 */
	public static void setPlayVideo(AkblVideoListitem topItem,AkblVideoListitem bottomItem,Context context){
		float topDistance=getLocaiotn(topItem,0,context);
		float bottomDistance=getLocaiotn(bottomItem,1,context);
		if(topDistance>Math.abs(bottomDistance)){
			if(bottomItem!=null)
				bottomItem.pausePlay();
			if(topItem!=null)
				topItem.setPlayUrl();
		}else{
			if(topItem!=null)
				topItem.pausePlay();
			if(bottomItem!=null)
				bottomItem.setPlayUrl();
		}
	}

	/**
	 * Returns 0 for a null card or view, so a missing card never wins the comparison against a
	 * positive distance.
	 */
	private static float getLocaiotn(AkblVideoListitem item,int type,Context mContext){
		float distance=0;
		if(item!=null){
			TXCloudVideoView view=item.getVideoView();
			if(view!=null){
				int [] outLocation=new int[2];
				view.getLocationOnScreen(outLocation);
				float y=outLocation[1];
				int height=view.getHeight();

				if(type==0){
					distance=(y+height)-(ScreenUtil.getStatusHeight(mContext)+mContext.getResources().getDimension(R.dimen.top_bar_height));
				}else if(type==1){
					distance=y-(VivaApplication.config.getHeight()-AndroidUtil.dip2px(mContext, 49));
				}
			}
		}
		return distance;
	}
	/**
	 * Calls stopPlay, doing nothing when the card is null.
	 */
	public static void stopVideo(AkblVideoListitem itemViews){
		if(itemViews!=null){
			itemViews.stopPlay();
		}
	}
}
