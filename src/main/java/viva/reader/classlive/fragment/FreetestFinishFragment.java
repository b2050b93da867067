/*
 * Shows a fixed layout with no presenter: invoke() builds the fragment without arguments, and
 * onCreateView inflates the layout and keeps a reference to its image view.
 */
package viva.reader.classlive.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import viva.reader.R;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragment;

/**
 * 描述：约课成功页面
 */

public class FreetestFinishFragment extends NewBaseFragment {
    private ImageView imageView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initview(inflater);
    }

    private View initview(LayoutInflater inflater){
        // A null parent with attachToRoot false means layout_* attributes on the XML root are not
        // applied.
        View view=inflater.inflate(R.layout.fragment_freest_finish,null,false);
        imageView= (ImageView) view.findViewById(R.id.freetest_finish_img);
        return view;
    }
    public static FreetestFinishFragment invoke(){
        return new FreetestFinishFragment();
    }

    /**
     * Returning null means this fragment gets no presenter.
     */
    @Override
    protected BasePresenter getmFragmentPresenter() {
        return null;
    }
}
