/*
 * Lets the user trim the video being edited. When the view is created it takes the editor and the
 * clip length from the shared TCVideoEditerWrapper singleton and starts with the whole clip
 * selected. It then adds a range slider to the host activity's progress controller. Each slider
 * change sets the editor's cut range, stores the range in the wrapper, updates the tip text and
 * asks the activity to play again. The wrapper must already hold the video info, and the host must
 * be a VideoEditerActivity.
 */
package viva.reader.shortvideo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.ugc.TXVideoEditer;

import viva.reader.R;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragment;
import viva.reader.shortvideo.activity.VideoEditerActivity;
import viva.reader.shortvideo.uiview.RangeSliderViewContainer;
import viva.reader.shortvideo.uiview.VideoProgressController;
import viva.reader.shortvideo.utils.TCVideoEditerWrapper;

public class VideoCutterFragment extends NewBaseFragment {

    private static final String TAG = "TCCuterFragment";

    private Activity activity;
    private TCVideoEditerWrapper wrapper;

    private TextView mTvTip;
    private VideoProgressController mActivityVideoProgressController;
    private RangeSliderViewContainer mCutterRangeSliderView;

    private long mCurrentDuration = 0;
    private long mVideoDuration;
    private long mCutterStartTime;
    private long mCutterEndTime;

    private TXVideoEditer mTXVideoEditer;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        return inflater.inflate(R.layout.fragment_video_cutter, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wrapper = TCVideoEditerWrapper.getInstance();
        mTXVideoEditer = wrapper.getEditer();
        // The cut range starts as the whole clip, from 0 to the full duration.
        mVideoDuration = wrapper.getTXVideoInfo().duration;
        mCutterStartTime = 0;
        mCutterEndTime = mVideoDuration;
        // This cast throws ClassCastException if the fragment is hosted by any other activity.
        mActivityVideoProgressController = ((VideoEditerActivity) getActivity()).getVideoProgressViewController();
        initViews(view);
    }

    private void initViews(View view) {
        mTvTip = (TextView) view.findViewById(R.id.cutter_tv_tip);
        initRangeSlider();
    }

    private void initRangeSlider() {
        mCutterRangeSliderView = new RangeSliderViewContainer(getActivity());
        // The slider gets 0 and the full duration, which matches the initial cut range set in
        // onViewCreated.
        mCutterRangeSliderView.init(mActivityVideoProgressController, 0, mVideoDuration, mVideoDuration);
        mCutterRangeSliderView.setDurationChangeListener(mOnDurationChangeListener);
        mActivityVideoProgressController.addRangeSliderView(mCutterRangeSliderView);
    }

    private RangeSliderViewContainer.OnDurationChangeListener mOnDurationChangeListener
            = new RangeSliderViewContainer.OnDurationChangeListener() {

        @Override
        public void onDurationChange(long start, long end) {
            mCutterStartTime = start;
            mCutterEndTime = end;
            if (mTXVideoEditer != null) {
                mTXVideoEditer.setCutFromTime(start, end);
            }
            // Integer division truncates the tip to whole seconds, so a selection from 2500 to
            // 9800 shows 7300 / 1000 = 7s.
            mTvTip.setText("已选择 " + (mCutterEndTime - mCutterStartTime)/1000 + "s");
            TCVideoEditerWrapper.getInstance().setCutterStartTime(start, end);
            // The activity is set in onAttach and stays null if the fragment was never attached.
            if(activity != null){
                ((VideoEditerActivity) activity).playVideo(false);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference makes any later slider callback skip setCutFromTime.
        mTXVideoEditer = null;
    }

    @Override
    protected BasePresenter getmFragmentPresenter() {
        return null;
    }
}
