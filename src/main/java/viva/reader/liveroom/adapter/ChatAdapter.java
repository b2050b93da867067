/*
 * Binds live-room chat messages to rows of a list. getView inflates or reuses a row and looks up
 * its child views into shared fields. It then fills either a gift layout or a text and image
 * layout, with an optional stamp, pin badge and quoted reply. loadEmjio and
 * forwardPersonalHomePage read those same fields, so they must run inside getView after the
 * lookups. The add and remove methods change the message list and refresh the view, and taps route
 * to the chat fragment, the image gallery, a browser or a user's home page.
 */
package viva.reader.liveroom.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.websocket.model.Message;

import java.io.File;
import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.VPlayerGalleryActivity;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.liveroom.activity.LiveDetailActivity;
import viva.reader.liveroom.fragment.ChatFragment;
import viva.reader.meta.Login;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.util.AndroidUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.ViewHolderUtils;
import viva.reader.widget.CustomLinkMovementMethod;
import viva.reader.widget.HttpTextView;

public class ChatAdapter extends BaseAdapter {
	/**
	 * Held by reference exactly as passed in, so changes the caller makes to that list show up
	 * here on the next refresh. It may be null until an add method creates it.
	 */
	private ArrayList<Message> mList;
	private Context mContext = null;
	/**
	 * Side in pixels of square sticker images: five eighteenths of the configured width, e.g. 1080
	 * gives 300.
	 */
	int width = VivaApplication.config.getWidth() * 5 / 18;
	/**
	 * Gift icon side in dp, converted to pixels before each remote gift load.
	 */
	float giftW = 38.7f;
	/**
	 * Child views of the row being bound. getView reassigns all of them on every call, so helpers
	 * reading these fields act on whichever row was bound last.
	 */
	private LinearLayout messageLayout;
	private ImageView senderIcon;
	private TextView senderNickName;
	private TextView senderRole;
	private TextView sendTime;
	private HttpTextView textMessageContent;
	private LinearLayout giftMessageLayout;
	private TextView giftMessageContent;
	private ImageView giftImage;
	private TextView giftName;
	private ImageView imageMessageContent;
	private ImageView messageStamp;
	private ImageView messageStick;
	private LinearLayout replyLayout;
	private RelativeLayout relativeLayout;
	private ImageView replierIcon;
	private TextView replierNickName;
	private TextView replierRole;
	private TextView replierTime;
	private TextView replierTextMessageContent;
	private ImageView replierImageMessageContent;
	private LiveDetailActivity pActivity;
	private int liveType = -1;
	/**
	 * Reused to pass width and height to image loads, and cleared after each load so keys never
	 * carry over into the next one.
	 */
	private Bundle bundle;
	String packpagename;
	Resources res;
	/**
	 * Resource names from the string array. A sticker's drawable is looked up by name only when
	 * its name appears here.
	 */
	String[] names;
	private ChatFragment chatFragment;
	/**
	 * Screen density, read once and passed to every live image load.
	 */
	private int densityDpi;
	
	/**
	 * Density, package name, resources and the name array are fetched once here, so getView does
	 * not repeat those lookups per row.
	 */
	public ChatAdapter(ArrayList<Message> list, Context context,int type, ChatFragment chatFragment, LiveDetailActivity pActivity) {
		super();
		this.mList = list;
		this.mContext = context;
		this.liveType = type;
		this.chatFragment = chatFragment;
		this.pActivity = pActivity;
		densityDpi = DeviceUtil.getDensityDpi(context);
		bundle = new Bundle();
		packpagename = context.getPackageName();  
        res = context.getResources();
        names = res.getStringArray(R.array._1);
	}

	/**
	 * Creates the list on first use, appends the batch at the end and refreshes the view.
	 */
	public void addData(ArrayList<Message> newData) {
		if (mList == null) {
			mList = new ArrayList<Message>();
		}
		mList.addAll(newData);
		notifyDataSetChanged();
	}
	
	public void addDataPosition(ArrayList<Message> newData, int position) {
		if (mList == null) {
			mList = new ArrayList<Message>();
		}
		// A position past the end resets to 0, so the batch goes to the front: with 3 items and
		// position 5 it is inserted at index 0. A negative position makes ArrayList throw
		// IndexOutOfBoundsException.
		if(position > mList.size()) {
			position = 0;
		}
		mList.addAll(position, newData);
		notifyDataSetChanged();
	}
	
	public void addDataPositionSimpleData(Message message, int position){
		if (mList == null) {
			mList = new ArrayList<Message>();
		}
		// Unlike addDataPosition, an out-of-range position appends here: with 3 items and position
		// 5 the message lands at index 3.
		if (position > mList.size()) {
			mList.add(mList.size(),message);
		}else {
			mList.add(position,message);
		}
		notifyDataSetChanged();
	} 

	public void removeAdDataPositionSimpleData(Message message){
		if (mList != null) {
			// Removes the first element equal to message by Message's equals, then refreshes even
			// if nothing matched.
			mList.remove(message);
		}
		notifyDataSetChanged();
	}

	/**
	 * Empties the list without notifying the view, so callers refresh it themselves.
	 */
	public void clearData() {
		if (mList != null && !mList.isEmpty()) {
			mList.clear();
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for any position at or past the end, e.g. position 2 of a two-item list.
		if (mList == null || (position + 1) > mList.size()) {
			return null;
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so an item's id changes when items are inserted before
		// it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View chatView = null;
		// A recycled row is reused as is. A new one is inflated with no parent, so no parent
		// layout params are applied.
		if (convertView == null) {
			chatView = LayoutInflater.from(mContext).inflate(R.layout.fragment_live_chat_content, null);
		} else {
			chatView = convertView;
		}
		
		// Every child view of this row is looked up into the shared fields before the helpers
		// below read them.
		messageLayout = ViewHolderUtils.getViewHolderView(chatView, R.id.ll_text_message_content);
		senderIcon = ViewHolderUtils.getViewHolderView(chatView, R.id.sender_icon);
		senderNickName = ViewHolderUtils.getViewHolderView(chatView, R.id.sender_nickname);
		senderRole = ViewHolderUtils.getViewHolderView(chatView, R.id.sender_role);
		sendTime = ViewHolderUtils.getViewHolderView(chatView, R.id.send_time);
		textMessageContent = ViewHolderUtils.getViewHolderView(chatView, R.id.text_message_content);
		giftMessageLayout = ViewHolderUtils.getViewHolderView(chatView, R.id.gift_message_layout);
		giftMessageContent = ViewHolderUtils.getViewHolderView(chatView, R.id.gift_message_content);
		giftImage = ViewHolderUtils.getViewHolderView(chatView, R.id.gift_image);
		giftName = ViewHolderUtils.getViewHolderView(chatView, R.id.gift_name);
		imageMessageContent = ViewHolderUtils.getViewHolderView(chatView, R.id.image_message_content);
		messageStamp = ViewHolderUtils.getViewHolderView(chatView, R.id.message_stamp);
		messageStick = ViewHolderUtils.getViewHolderView(chatView, R.id.message_stick);
		relativeLayout = ViewHolderUtils.getViewHolderView(chatView, R.id.rl_layout);
		replyLayout = ViewHolderUtils.getViewHolderView(chatView, R.id.chat_bottom_layout);
		replierIcon = ViewHolderUtils.getViewHolderView(chatView, R.id.replier_icon);
		replierNickName = ViewHolderUtils.getViewHolderView(chatView, R.id.replier_nickname);
		replierRole = ViewHolderUtils.getViewHolderView(chatView, R.id.replier_role);
		replierTime = ViewHolderUtils.getViewHolderView(chatView, R.id.replier_time);
		replierTextMessageContent = ViewHolderUtils.getViewHolderView(chatView, R.id.replier_text_message_content);
		replierImageMessageContent = ViewHolderUtils.getViewHolderView(chatView, R.id.replier_image_message_content);
		// The position comes from the list view and stays below getCount, so it indexes mList
		// directly.
		final Message message = mList.get(position);
		if (message != null) {
			senderNickName.setText(message.user.name);
			GlideUtil.loadUserImg(mContext, message.user.avatar, 1.0f, senderIcon, message.user.status);
			// Roles other than HOST and GUEST show no role badge.
			senderRole.setVisibility(View.GONE);
			if (message.user.role != null && !message.user.role.equals("")) {
				if (message.user.role.equals("HOST")) {
					senderRole.setText(mContext.getString(R.string.live_detail_role_host));
					senderRole.setVisibility(View.VISIBLE);
				} else if (message.user.role.equals("GUEST")) {
					senderRole.setText(mContext.getString(R.string.live_detail_role_guest));
					senderRole.setVisibility(View.VISIBLE);
				}else if (message.user.role.equals("GENERAL")) {
					senderRole.setText("");
					senderRole.setVisibility(View.GONE);
				}
			}
			sendTime.setText(DateUtil.getDistanceTime(message.createTime));
				// Gift rows hide the text, image, stamp, pin and reply views and return early, so
				// nothing further down applies to them.
				if (message.messageGift) {
					replyLayout.setVisibility(View.GONE);
					imageMessageContent.setVisibility(View.GONE);
					messageLayout.setVisibility(View.GONE);
					messageStamp.setVisibility(View.GONE);
					messageStick.setVisibility(View.GONE);
					giftMessageLayout.setVisibility(View.VISIBLE);
					
                    String messageGiftName = message.messageGiftName;
                    if(StringUtil.isEmpty(messageGiftName)) {
                        messageGiftName="";
                    }
                    
                    giftName.setText(messageGiftName);
                    
                    // The local gift file is shown only when the activity's permission request
                    // returns true and the file exists. Otherwise the gift URL, or an empty
                    // string, is loaded with a default icon.
                    File localFile=FileUtil.instance().getLiveGiftPngLocalFile(message.messageGiftId);

                    boolean isHas=false;
                    
                    if(mContext instanceof BaseFragmentActivity) {
                        BaseFragmentActivity activity= (BaseFragmentActivity) mContext;   //权限判断位置
                       isHas=activity.requestPermission(103, -2);
                       
                    }
                    
                    if(isHas&&localFile.exists()) {
                        giftImage.setImageURI(Uri.fromFile(localFile));
                        
                    }else {
                        String messageGit="";
                        if(!StringUtil.isEmpty(message.messageGiftUrl)) {
                            messageGit=message.messageGiftUrl;
                        }
                        // The square gift size in pixels travels through the shared bundle, which
                        // is cleared right after the load.
                        bundle.putInt("width", AndroidUtil.dip2px(mContext, giftW));
                        bundle.putInt("height", AndroidUtil.dip2px(mContext, giftW));
                        GlideUtil.loadImage(mContext, messageGit, 1.0f, R.drawable.live_gift_default_icon, giftImage,bundle);
                        bundle.clear();
                    }
					forwardPersonalHomePage(message);
					// Removes any row-tap listener left over from a recycled non-gift row.
					chatView.setOnClickListener(null);
					return chatView;
				}else {//文本或者图片  是否显示区分
					// Non-gift rows restore the views that a recycled gift row may have hidden.
					giftMessageLayout.setVisibility(View.GONE);
					replyLayout.setVisibility(View.VISIBLE);
					imageMessageContent.setVisibility(View.VISIBLE);
					messageLayout.setVisibility(View.VISIBLE);
				}
				// Text becomes link-aware, and tapped URLs go to the listener set further down.
				if (message.content != null && !StringUtil.isEmpty(message.content)) {
					textMessageContent.setVisibility(View.VISIBLE);
					textMessageContent.setOpenRegionUrl(true);
	                textMessageContent.setUrlText(message.content); 
	                textMessageContent.setMovementMethod(CustomLinkMovementMethod.getInstance());
				}else {
					textMessageContent.setVisibility(View.GONE);
				}
				
				// A plain image loads at wrapped size, bounded by the screen width and a 600 px
				// height and scaled from the message's own dimensions. Without one, loadEmjio
				// either shows a sticker or hides the view.
				if (!StringUtil.isEmpty(message.image)) {
					imageMessageContent.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams imglp = (LinearLayout.LayoutParams) imageMessageContent.getLayoutParams();
				    imglp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				    imglp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
					imageMessageContent.setLayoutParams(imglp);
					bundle.putInt("width", VivaApplication.config.getWidth());
					bundle.putInt("height", 600);
					GlideUtil.loadLiveImg(mContext, message.image, 1.0f, imageMessageContent,bundle,densityDpi,message.imageWidth,message.imageHeight);
					bundle.clear();
				}else {
					loadEmjio(message,true);
				}
				
				if (message.stamp != null && !StringUtil.isEmpty(message.stamp)) {
					messageStamp.setVisibility(View.VISIBLE);
					// stamp must hold a decimal integer, which CommonUtils maps to a drawable. A
					// non-numeric value throws NumberFormatException.
					messageStamp.setImageResource(CommonUtils.setCommentStamp(Integer.valueOf(message.stamp)));
				}else {
					messageStamp.setVisibility(View.GONE);
				}
				
				// A nonzero order marks a pinned message, and the pin badge shows only when that
				// message sits in the first row.
				if (Double.valueOf(message.order) != null && message.order !=0 ) {
					if (position == 0) {
						messageStick.setVisibility(View.VISIBLE);
					}else{
						messageStick.setVisibility(View.GONE);
					}
				}else{
					messageStick.setVisibility(View.GONE);
				}
				// The quoted block repeats the sender layout for the referenced message: name,
				// text, image or sticker, and role badge.
				if (message.refer != null) {
					replyLayout.setVisibility(View.VISIBLE);
					replierNickName.setText(message.refer.user.name);
					if (message.refer.content != null && !StringUtil.isEmpty(message.refer.content)) {
						replierTextMessageContent.setVisibility(View.VISIBLE);
						replierTextMessageContent.setText(message.refer.content);
					}else {
						replierTextMessageContent.setVisibility(View.GONE);
					}
					
					if (!StringUtil.isEmpty(message.refer.image)) {
						replierImageMessageContent.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams replielp = (LinearLayout.LayoutParams) replierImageMessageContent.getLayoutParams();
						replielp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
						replielp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
						replierImageMessageContent.setLayoutParams(replielp);
						
						bundle.putInt("width", VivaApplication.config.getWidth());
						bundle.putInt("height", 600);
						GlideUtil.loadLiveImg(mContext, message.refer.image, 1.0f, replierImageMessageContent,bundle,densityDpi,message.refer.imageWidth,message.refer.imageHeight);
						bundle.clear();
					}else {
						loadEmjio(message,false);
					}
					
					// Same role rules as the sender badge above, applied to the quoted author.
					replierRole.setVisibility(View.GONE);
					if (message.refer.user.role != null && !message.refer.user.role.equals("")) {
						if (message.refer.user.role.equals("HOST")) {
							replierRole.setText(mContext.getString(R.string.live_detail_role_host));
							replierRole.setVisibility(View.VISIBLE);
						} else if (message.refer.user.role.equals("GUEST")) {
							replierRole.setText(mContext.getString(R.string.live_detail_role_guest));
							replierRole.setVisibility(View.VISIBLE);
						}else if (message.refer.user.role.equals("GENERAL")) {
							replierRole.setText("");
							replierRole.setVisibility(View.GONE);
						}
					}
				}else {
					replyLayout.setVisibility(View.GONE);
				}
				//个人详情页转发
				forwardPersonalHomePage(message);
				
				// A row tap asks the chat fragment to copy the comment. It also reports whether
				// the author is the logged-in user, found by comparing the two ids as strings.
				chatView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						chatFragment.copyUserComment(position, message.user.userId.equals(String.valueOf(Login.getLoginId(mContext))));
					}
				});
				
				imageMessageContent.setOnClickListener(new View.OnClickListener() {		                
							@Override
							public void onClick(View v) {
									// Only plain images open the gallery, while sticker messages,
									// flagged by messageImage, ignore taps. The comment bar's
									// keyboard is hidden before the gallery opens.
									if (!message.messageImage) {
										if (pActivity.liveCommentBar != null) {
							                pActivity.liveCommentBar.HideInputManager();
										}
										String[] data = {message.image};
										VPlayerGalleryActivity.invoke(mContext, 0, data);
									}
							}
				});
				
				replierImageMessageContent.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
									// Same rule for the quoted message's image, which opens alone
									// in the gallery.
									if (!message.refer.messageImage) {
										if (pActivity.liveCommentBar != null) {
											pActivity.liveCommentBar.HideInputManager();
										}
										String[] data = new String[1];
										data[0] = message.refer.image;
										VPlayerGalleryActivity.invoke(mContext, 0, data);
									}
							}
				});
				textMessageContent.setUrlClickListener(new HttpTextView.OnUrlClickListener() {
						@Override
					    public void OnUrlClick(View view, String url) {
					        String url_ = url;
					        String protocal = "http://";
					        String protocal_ = "https://";
					        if (!(url_.trim().startsWith(protocal) || url_.startsWith(protocal_))) {
					        	url_ = protocal + url_;
					        } 
					        Intent intent= new Intent("android.intent.action.VIEW");
				            Uri content_url= Uri.parse(url_);
				            intent.setData(content_url);
				            mContext.startActivity(intent);
					    }
				});
			}
		return chatView;
	}

	/**
	 * A tap on the name or avatar opens a home page only for users with role GENERAL; taps on
	 * hosts and guests do nothing. userId must parse as an int.
	 */
	private void forwardPersonalHomePage(final Message message) {
		senderNickName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("GENERAL".equals(message.user.role)) {
					toTaCommunityActivity(Integer.valueOf(message.user.userId));
				}
			}
		});
		
		senderIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("GENERAL".equals(message.user.role)) {
					toTaCommunityActivity(Integer.valueOf(message.user.userId));
				}
			}
		});
	}
	
	/**
	 * 加载表情,静态图片除外
	 * @param message
	 * @param isN true 加载本条消息的表情, false 加载被回复消息的表情
	 */
	void loadEmjio(Message message,boolean isN) {
		// For a sticker, the view is sized width by width and its name is built as an underscore
		// followed by the package id and image id, e.g. package 3 and image 12 give _312. A listed
		// bundled drawable is loaded first, then the sticker URL; if neither applies the view
		// hides. Non-sticker messages hide the view.
		String drawableId="";
		if (isN) {
			if (message.messageImage) {
				LinearLayout.LayoutParams imglp = (LinearLayout.LayoutParams) imageMessageContent.getLayoutParams();
				imglp.width = width;
				imglp.height = width;
				imageMessageContent.setLayoutParams(imglp);
				imageMessageContent.setVisibility(View.VISIBLE);
				if (!StringUtil.isEmpty(message.messageImagePackageId)&&!StringUtil.isEmpty(message.messageImageId)) {
					drawableId="_"+message.messageImagePackageId+message.messageImageId;
					if (contains(names, drawableId)) {
						// Only names found in the array are resolved through getIdentifier; any
						// other name falls back to the sticker URL.
						GlideUtil.loadEmjioImg(mContext, res.getIdentifier(drawableId, "drawable", packpagename), 1.0f, 0, imageMessageContent, width, width, true);
					}else {
						if (!StringUtil.isEmpty(message.messageImageUrl)) {
							GlideUtil.loadImage(mContext, message.messageImageUrl, 1.0f, 0, imageMessageContent, null, width, width);
						}else {
							imageMessageContent.setVisibility(View.GONE);
						}
					}
				}else { 
					if (!StringUtil.isEmpty(message.messageImageUrl)) {
						GlideUtil.loadImage(mContext, message.messageImageUrl, 1.0f, 0, imageMessageContent, null, width, width);
					}else {
						imageMessageContent.setVisibility(View.GONE);
					}
				}
				
			}else {
				imageMessageContent.setVisibility(View.GONE);
			}
		}else {
			// Mirrors the branch above on the reply image view, and also hides it when there is no
			// quoted message.
			if (message.refer!=null&&message.refer.messageImage) {
				LinearLayout.LayoutParams imglp = (LinearLayout.LayoutParams) replierImageMessageContent.getLayoutParams();
				imglp.width = width;
				imglp.height = width;
				replierImageMessageContent.setLayoutParams(imglp);
				replierImageMessageContent.setVisibility(View.VISIBLE);
				if (!StringUtil.isEmpty(message.refer.messageImagePackageId)&&!StringUtil.isEmpty(message.refer.messageImageId)) {
					drawableId="_"+message.refer.messageImagePackageId+message.refer.messageImageId;
					if (contains(names, drawableId)) {
						GlideUtil.loadEmjioImg(mContext, res.getIdentifier(drawableId, "drawable", packpagename), 1.0f, 0, replierImageMessageContent, width, width, true);
					}else {
						if (!StringUtil.isEmpty(message.refer.messageImageUrl)) {
							GlideUtil.loadImage(mContext, message.refer.messageImageUrl, 1.0f, 0, replierImageMessageContent, null, width, width);
						}else {
							replierImageMessageContent.setVisibility(View.GONE);
						}
					}
				}else { 
					if (!StringUtil.isEmpty(message.refer.messageImageUrl)) {
						GlideUtil.loadImage(mContext, message.refer.messageImageUrl, 1.0f, 0, replierImageMessageContent, null, width, width);
					}else {
						replierImageMessageContent.setVisibility(View.GONE);
					}
				}
			}else {
				replierImageMessageContent.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Linear scan for an exact match. A null array or empty data returns false.
	 */
	boolean contains(String[] arr, String data) { 
	    if(arr ==null||StringUtil.isEmpty(data)) {
	        return false;
	    }
	    for (String s : arr) { 
	        if(data.equals(s)) { 
	            return true; 
	        } 
	    } 
	    return false; 
	}
	
	/**
	 * 
	 * 跳转到ta的社区
	 * @param authorId
	 */
	public void toTaCommunityActivity(int authorId) {
		// Hides the comment bar's keyboard before opening the author's home page.
		if (pActivity.liveCommentBar != null) {
            pActivity.liveCommentBar.HideInputManager();
		}
		PersonalHomePageActivity.invoke(mContext, authorId, 20);
	}
	
}
