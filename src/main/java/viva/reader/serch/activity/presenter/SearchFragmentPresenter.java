/*
 * Presenter for the search-key fragment that relays calls to the fragment and moves work onto the
 * UI thread. fragment is the shared state: clearData sets it to null, and each method and posted
 * Runnable checks it first, so calls made after clearing do nothing.
 */
package viva.reader.serch.activity.presenter;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.serch.activity.fragment.SearchKeyExFragment;
import viva.reader.serch.activity.model.SearchFragmentModel;
import viva.reader.util.AppUtil;

public class SearchFragmentPresenter extends BasePresenter<SearchKeyExFragment> {
    private SearchKeyExFragment fragment = getIView();
    private SearchFragmentModel model = (SearchFragmentModel) loadBaseModel();

    public SearchFragmentPresenter(IView iView) {
        super(iView);
    }

    @Override
    public IModel loadBaseModel() {
        return new SearchFragmentModel(this);
    }

    public void getSaveData() {
        if (fragment == null) {
            return;
        }
        fragment.getSaveData();
    }

    /**
     * Delivers list to the fragment on the UI thread. If the fragment is detached, getActivity()
     * returns null, and the resulting exception is caught and printed instead of thrown.
     */
    public void getSearchData(final ArrayList<String> list) {
        if (fragment == null) {
            return;
        }
        try {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because clearData can run between posting and running.
                    if (fragment == null) {
                        return;
                    }
                    fragment.getSearchData(list);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the stored history through the fragment inside the task given to
     * AppUtil.startUnImportTask. It then shows an empty list by passing null to getSearchData on
     * the UI thread.
     */
    public void clearSearchData() {
        if (fragment == null) {
            return;
        }
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                // Like getSearchData, this Runnable rechecks fragment, because clearData may run
                // before it does.
                final SearchKeyExFragment current = fragment;
                if (current == null) {
                    return;
                }
                current.clearHistoyData();
                current.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment == null) {
                            return;
                        }
                        fragment.getSearchData(null);
                    }
                });
            }
        });
    }

    @Override
    public void clearData() {
        // fragment is nulled only when a model exists, so a second call just runs the base
        // clearing.
        if (model != null) {
            model.clearNetWork();
            model = null;
            fragment = null;
        }
        super.clearData();
    }
}
