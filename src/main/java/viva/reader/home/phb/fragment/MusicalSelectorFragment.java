/*
 * Shows a fixed list of instrument names as tappable tags in a FlowLayout and passes the picked
 * one to the rest of the app. A tap posts the adapter's item at that position on the default
 * EventBus under the CHANGE_MIRACLE_MUSICAL_SELECT id, then calls AppUtil.back with the activity's
 * support fragment manager. A click on the fragment_musical_selector_empty view only calls
 * AppUtil.back and posts nothing. The fragment has no presenter and keeps no state beyond its
 * views.
 */
package viva.reader.home.phb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import viva.reader.R;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragment;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.home.phb.adapter.MusicalSelectorlistAdapter;
import viva.reader.util.AppUtil;
import viva.reader.widget.flowlayout.FlowLayout;

public class MusicalSelectorFragment extends NewBaseFragment {
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_musical_selector, container, false);
        FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.fragment_musical_selector_flowlayout);
        // The order here sets the tag positions. Tapping position 2 makes getItem(2) return the
        // third entry, 单簧管, and that is the value the event carries.
        ArrayList<String> tags = new ArrayList<>();
        tags.add("长笛");
        tags.add("双簧管");
        tags.add("单簧管");
        tags.add("低音单簧管");
        tags.add("大管");
        tags.add("萨克斯管");
        tags.add("圆号");
        tags.add("小号");
        tags.add("次中音号");
        tags.add("上低音号");
        tags.add("大号");
        tags.add("打击乐/键盘");
        tags.add("打击乐/小鼓");
        tags.add("长号");
        flowLayout.setAdapter(new MusicalSelectorlistAdapter(tags, getContext()));
        flowLayout.setOnItemClickListener(new FlowLayout.OnItemClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Without a parent or adapter there is no item to read, so the tap is dropped
                // before anything is posted or closed.
                if (parent == null || parent.getAdapter() == null) {
                    return false;
                }
                // 10059: event id for the chosen instrument
                EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.CHANGE_MIRACLE_MUSICAL_SELECT, parent.getAdapter().getItem(position)));
                // The event is already posted at this point, so listeners get the choice even when
                // getActivity() returns null, and then only the back step is skipped.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    AppUtil.back(activity.getSupportFragmentManager());
                }
                return false;
            }
        });
        view.findViewById(R.id.fragment_musical_selector_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    AppUtil.back(activity.getSupportFragmentManager());
                }
            }
        });
        return view;
    }

    /**
     * Builds a bare instance with no arguments Bundle, since the fragment needs no input.
     */
    public static MusicalSelectorFragment invoke() {
        return new MusicalSelectorFragment();
    }

    @Override
    protected BasePresenter getmFragmentPresenter() {
        // No presenter backs this fragment, so null is handed to the base class.
        return null;
    }
}
