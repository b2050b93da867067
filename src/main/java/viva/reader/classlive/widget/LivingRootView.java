/*
 * Hosts the live-class video streams on top of the iLive AVRootView. It keeps the view at a 16:9
 * ratio. Once the SDK creates the video views, it lays out the first one at full size and the
 * others as small draggable windows. It also swaps a chosen user's video with the teacher's.
 * exchangeVideo works as a toggle through oldUserId, and it requires the view's context to be a
 * ClassLiveActivity, from which it reads the teacher and user ids.
 */
package viva.reader.classlive.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.ilivesdk.view.BaseVideoView;
import com.tencent.ilivesdk.view.VideoListener;

import viva.reader.R;
import viva.reader.classlive.activity.ClassLiveActivity;
import viva.reader.util.AndroidUtil;
import viva.reader.util.VivaLog;

public class LivingRootView extends AVRootView implements AVRootView.onSubViewCreatedListener {
    private int subWidth = 0;
    private int oldUserId;

    public LivingRootView(Context context) {
        super(context);
        initRootView();
    }

    public LivingRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRootView();
    }

    private void initRootView() {
        this.setGravity(Gravity.LEFT);
        this.setSubMarginX(0);
        this.setSubMarginY(0);
        this.setSubPadding(1);
        this.setRoleDt(90);
        this.getVideoGroup().setBackgroundColor(Color.WHITE);

        // Registering itself makes onSubViewCreated run once the SDK has built its sub-views, and
        // that is where their positions are set.
        super.setSubCreatedListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height is forced to 9/16 of the given width; for example, a width of 1080 gives 607.
        // The second super.onMeasure call, with an exact height, decides the final size.
        int specHeight = (int) (specWidth * 9.0f / 16);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(specHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public void onSubViewCreated() {
        VivaLog.i("channek", "onSubViewCreated");
        // Ten sub-views are positioned. Index 0 covers the whole view. Each other view starts at
        // 38,38, takes a third of the width and has a 418:604 aspect; for example, a width of 1080
        // gives 360 by 249.
        subWidth = this.getWidth() / 3;
        for(int i = 0; i< 10; i++) {
            AVVideoView view = getViewByIndex(i);
            view.setDiffDirectionRenderMode(BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
            if(i == 0){
                view.setPosLeft(0);
                view.setPosTop(0);
                view.setPosWidth(getWidth());
                view.setPosHeight(getHeight());
            }else{
                view.setPosLeft(38);
                view.setPosTop(38);
                view.setPosWidth(subWidth);
                view.setPosHeight(subWidth * 418 / 604);
                view.setDragable(true);
            }
            view.autoLayout();
            setBackgroundColor(getResources().getColor(R.color.color_333333));
        }
    }

    public void setVideoListener(AVVideoView view) {
        if (view != null) {
            view.setVideoListener(new VideoListener() {
                @Override
                public void onFirstFrameRecved(int width, int height, int sdkViewIndex, String accountTiny) {
                    VivaLog.e("channek", "onFirstFrameRecved");
                }

                @Override
                public void onHasVideo(String identifier, int videoSrcType) {
                    VivaLog.e("channek", "onHasVideo");
                }

                @Override
                public void onNoVideo(String identifier, int videoSrcType) {

                }
            });
        }
    }

    /**
     * 将指定用户的视频与老师的视频交换位置
     */
    public void exchangeVideo(String userId, int streamType) {
        // Calling again with the same user resets oldUserId to -1, so the next call with that user
        // swaps again. The ids are compared after going through AndroidUtil.parseInt.
        if (oldUserId != AndroidUtil.parseInt(userId)) {
            int userIndex = findUserViewIndex(userId, streamType);
            int admindex = findUserViewIndex(((ClassLiveActivity)getContext()).getTeahcerId(), 1);
            VivaLog.e("channek", userIndex + "  index  " + admindex);
            // Nothing moves unless the user's view and the teacher's stream-type-1 view are both
            // found and are different. Even then the swap happens only when the teacher's index is
            // below the user's.
            if (-1 != admindex && -1 != userIndex && admindex != userIndex) {
                VivaLog.e("channek", "  setMirror  ");
                // Mirroring is turned off for any user other than the one the activity returns
                // from getUserId_2.
                if (!userId.equals(((ClassLiveActivity) getContext()).getUserId_2())) {
                    getViewByIndex(userIndex).setMirror(false);
                }
                if (admindex < userIndex) {
                    super.swapVideoView(admindex, userIndex);
                }
            }
            oldUserId = AndroidUtil.parseInt(userId);
        } else {
            oldUserId = -1;
        }
    }

    public void setOldUserId(int id) {
        oldUserId = id;
    }
}
