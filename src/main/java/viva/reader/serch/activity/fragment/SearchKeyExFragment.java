/*
 * Shows search keywords as tags in a FlowLayout and passes a tapped keyword to the hosting
 * activity. onCreateView finds the views, wires the clear button to the presenter's
 * clearSearchData, then calls the presenter's getSaveData. getSearchData receives a keyword list
 * and builds the adapter once per view. It also re-registers the tap handler, which reads from the
 * latest list and calls the listener captured in onAttach.
 */
package viva.reader.serch.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.base.NewBaseFragment;
import viva.reader.serch.activity.adapter.SearchKeyAdapter;
import viva.reader.serch.activity.presenter.SearchFragmentPresenter;
import viva.reader.widget.flowlayout.FlowLayout;

public class SearchKeyExFragment extends NewBaseFragment<SearchFragmentPresenter>{

    private FlowLayout flowLayout;
    private ArrayList<String> keyList;
    private TextView textView;

    /**
     * Set in onAttach, and only when the activity implements SearchKeyItemClickListener.
     */
    private SearchKeyItemClickListener sClickListener;
    private SearchKeyAdapter adapter;

    @Override
    protected SearchFragmentPresenter getmFragmentPresenter() {
        return new SearchFragmentPresenter(this);
    }

    public static SearchKeyExFragment newInstance() {
        return new SearchKeyExFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // When the activity does not implement the interface, the exception is only printed
            // and sClickListener stays null.
            sClickListener=  (SearchKeyItemClickListener)activity;
        }catch (ClassCastException cl) {
            cl.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View searchKey= LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_key_list,null);
        flowLayout = (FlowLayout) searchKey.findViewById(R.id.search_keyword_flowlayout);
        textView = (TextView) searchKey.findViewById(R.id.search_keyword_clear);
        textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragmentPresenter.clearSearchData();
                }
            });
        // Runs after flowLayout is assigned, because getSearchData dereferences flowLayout.
        mFragmentPresenter.getSaveData();
        return searchKey;
    }

    /**
     * The adapter is built only on the first call for each view and keeps that first list. A later call with a
     * different list object only notifies, so the adapter still shows the old list while keyList
     * points to the new one. The click listener is replaced on every call.
     */
    public void getSearchData(ArrayList<String> list) {
        keyList = list;
        if (adapter == null) {
          adapter = new SearchKeyAdapter(list, LayoutInflater.from(getActivity()));
          flowLayout.setAdapter(adapter);
        } else {
           adapter.notifyDataChanged();
        }
        // Registered on every call, so it reads keyList, which always points to the newest list
        // passed in.
        flowLayout.setOnItemClickListener(new FlowLayout.OnItemClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Taps past the end of the current list are ignored. For example, position 5 with
                // a 3-item keyList sends nothing.
                if (keyList != null && keyList.size() > position) {
                   sClickListener.onSearchKeyItemClick(keyList.get(position));
                }
                return false;
            }
        });
    }

    /**
     * 通过接口来传递点击搜索的词条
     */
   public interface SearchKeyItemClickListener{

        /**
         * Receives the exact string stored at the tapped position.
         */
        void onSearchKeyItemClick(String keyWord);
   }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (textView != null) {
            textView.setOnClickListener(null);
        }
        // Cleared so that, after the view is recreated, the next getSearchData builds a new
        // adapter for the new flowLayout instead of only notifying the old one.
        adapter = null;
    }
}
