/*
 * Bridges a CTimeLineSeek to an outside listener. The seek view reports each touched time to this
 * fragment, which turns it into an hour and passes it to the OnTimeLineSelectListener set through
 * setTimeLineListener, if one is set.
 */
package viva.reader.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import viva.reader.R;
import viva.reader.widget.CTimeLineSeek;

public class TimerLineFragment extends Fragment implements  CTimeLineSeek.OnTouchingTimeChangedListener{

    public final static String TAG = "TimerLineFragment";
    public CTimeLineSeek mSeekView;

    private OnTimeLineSelectListener mSelectListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RelativeLayout mRoot = (RelativeLayout) inflater.inflate(R.layout.fragment_timeline, null);
        mSeekView = (CTimeLineSeek) mRoot.findViewById(R.id.fragment_homepage_time_seek);
        mSeekView.setOnTouchingTimeChangedListener(this);
        return mRoot;
    }

    public void setTimeLineListener(OnTimeLineSelectListener listener){
        mSelectListener = listener;
    }
    public interface OnTimeLineSelectListener {
         void onCloseTimeLine(int hour);
    }

    @Override
    public void onTouchingTimeChanged(String time,int id) {
        // The two ends are fixed: id 0 gives hour 1 and id 23 gives hour 24, whatever the time
        // text. Any other id needs numeric time text: "7" gives 7, while non-numeric text throws
        // NumberFormatException.
        if(mSelectListener != null){
            int hour;
            if(id == 0){
                hour = 1;
            }else if(id == 23){
                hour = 24;
            }else{
                hour = Integer.parseInt(time);
            }
            mSelectListener.onCloseTimeLine(hour);
        }
    }


}
