/*
 * Fetches a list of search keywords in the background, sorts each keyword into a width class of
 * one, two or three thirds of the configured width, and packs the keywords into rows of at most
 * three thirds. HttpTask loads the data off the main thread, and its onPostExecute hands a zero
 * result code to success, which calls initText to fill widthList before setting KeywordAdapter on
 * the list. The adapter picks one of four row layouts from the row's size and weights. Tapping a
 * keyword passes its name to the host activity through SearchKeyItemClickListener. keyList,
 * widthList and Swidth are shared between the packing code and the adapter, so packing must finish
 * before the adapter is set.
 */
package viva.reader.fragment.search;

import android.app.Activity;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.search.SearchKeyModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;

/**
 * Shows the keyword rows; the host activity must implement SearchKeyItemClickListener to receive
 * taps.
 */
public class SearchKeyExFragment extends BaseFragment {
    private HttpTask httpTask;
    /**
     * keyList holds the raw keywords from the last successful fetch; widthList holds them grouped
     * into rows of one to three, in the same order as keyList.
     */
    public ArrayList<SearchKeyModel> keyList;
    public int Swidth;
    public ArrayList<ArrayList<SearchKeyModel>> widthList;

    private ListView search_keyword_listview;
    /**
     * Set to false when initText runs while no activity is attached, and success then skips
     * setting the adapter.
     */
    private boolean isSuccess = true;
    private SearchKeyItemClickListener sClickListener;
    public interface SearchKeyItemClickListener {
        public void onSearchKeyItemClick(String keyName);
    }

    public static SearchKeyExFragment newInstance() {
        SearchKeyExFragment fragment = new SearchKeyExFragment();
        return fragment;
    }

    /**
     * Casts the host activity to the click listener; if the activity does not implement it, the
     * exception is only printed and sClickListener stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            sClickListener = (SearchKeyItemClickListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_key_list, null);
        search_keyword_listview = (ListView) view.findViewById(R.id.search_keyword_listview);
        // A new fetch starts each time the view is created; the string passed in is not read by
        // doInBackground.
        httpTask = new HttpTask();
        AppUtil.startTask(httpTask, new String[]{""});
        return view;
    }

    /**
     * initText must finish before the adapter is set, because getCount and getView read widthList.
     */
    private void success(Result<ArrayList<SearchKeyModel>> result) {
        keyList = result.getData();
            initText();
            if(isSuccess) {
                search_keyword_listview.setAdapter(new KeywordAdapter());
            }
    }

    /**
     * Non-zero result codes end here, so no adapter is set and the list stays empty.
     */
    private void fail(Result<ArrayList<SearchKeyModel>> result) {

    }
    
    /**
     * Each list row is one entry of widthList, so getCount is the number of packed rows rather
     * than the number of keywords.
     */
    class KeywordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return widthList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArrayList<SearchKeyModel> keyItemList = widthList.get(position);
            // Packing only yields rows of size 1 to 3, and a row of three only holds weight-1
            // keys. A two-key row has weights (2,1), (1,2) or (1,1), because a weight-2 key leaves
            // one third and a second weight-2 key opens a new row.
            switch (keyItemList.size()) {
                case 1:
                    return getKey01(position, convertView, parent, keyItemList);
                case 2:
                    // Weights (2,1) use the wide-first layout, (1,2) the wide-second layout, and
                    // (1,1) reuses the three-slot layout with its third slot hidden.
                    if(keyItemList.get(0).getWeight() > keyItemList.get(1).getWeight()){
                        return getKey02(position, convertView, parent, keyItemList);
                    } else if(keyItemList.get(0).getWeight() < keyItemList.get(1).getWeight()){
                        return getKey03(position, convertView, parent, keyItemList);
                    } else {
                        return getKey04(position, convertView, parent, keyItemList);
                    }
                case 3:
                    return getKey04(position, convertView, parent, keyItemList);
            }
            return convertView;
        }
    }

    /**
     * View holders, stored as the tag of the inflated row so a recycled row skips the findViewById
     * lookups.
     */
    class Item01 {
        TextView search_key_text01;
    }

    class Item02 {
        TextView search_key_text01;
        TextView search_key_text02;
    }

    class Item03 {

        TextView search_key_text01;
        TextView search_key_text02;
    }

    class Item04 {

        TextView search_key_text01;
        TextView search_key_text02;
        TextView search_key_text03;
    }

    /**
     * getSearchKey runs on a background thread, and the result is handled on the main thread in
     * onPostExecute.
     */
    class HttpTask extends AsyncTask<String, Void, Result<ArrayList<SearchKeyModel>>> {
        @Override
        protected Result<ArrayList<SearchKeyModel>> doInBackground(String... params) {
            HttpHelper httpHelper = new HttpHelper();
            return httpHelper.getSearchKey();
        }

        @Override
        protected void onPostExecute(Result<ArrayList<SearchKeyModel>> result) {
            // A code of 0 counts as success; every other code goes to fail.
            if (result.getCode() != 0) {
                fail(result);
            } else {
                success(result);
            }
        }
    }

    /**
     * Width-based version of the row packing. remainingWidth holds the pixels left in the current
     * row, and padding is not counted.
     */
    public void initView() {

        // Width-based version, measured without padding; it depends on Swidth having been set
        // first, which initText does.
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        TextView keyText = (TextView) layoutInflater.inflate(R.layout.fragment_search_key_01, null);
        /** 总长度 */
        int remainingWidth = Swidth;
        widthList = new ArrayList<ArrayList<SearchKeyModel>>();
        ArrayList<SearchKeyModel> itemList;
        int row = 0;
        for(SearchKeyModel key : keyList){
            Paint p = keyText.getPaint();
            int keyWidth = (int)p.measureText(key.getName());
            // A key is added only if it fits strictly within the pixels left. Example with Swidth
            // 720 and widths 300, 300, 200: 420 is left, then 120, and 200 does not fit, so a new
            // row starts with 520 left.
            if(remainingWidth>keyWidth){
                remainingWidth = remainingWidth - keyWidth;
                if(widthList.size() == 0) {
                    itemList = new ArrayList<SearchKeyModel>();
                    itemList.add(key);
                    widthList.add(itemList);
                } else {
                    // row always indexes the last row, because it rises only when a row is
                    // appended.
                    if(widthList.get(row) != null) {
                        widthList.get(row).add(key);
                    }
                }
            }else{
                    // The new row starts with this key already counted against the full width.
                    remainingWidth = Swidth - keyWidth;
                    itemList = new ArrayList<SearchKeyModel>();
                    itemList.add(key);
                    row++;
                    widthList.add(itemList);
            }
        }
    }

    /**
     * With cancel(true), AsyncTask skips onPostExecute, so neither success nor fail runs after
     * cancelling.
     */
    public void cancelTask(){
        if (httpTask != null) {
            httpTask.cancel(true);
        }
    }

    /**
     * widthCount is the number of thirds still free in the current row, and i indexes the last row
     * in widthList.
     */
    public void initText() {
        if(getActivity() != null){
            Swidth = VivaApplication.config.getWidth();// 默认全长度允许出现3个控件
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View v = layoutInflater.inflate(R.layout.fragment_search_key_01, null);
            /** 总长度 */
            int widthCount = 3;
            widthList = new ArrayList<ArrayList<SearchKeyModel>>();
            ArrayList<SearchKeyModel> itemList;
            int i = 0;
            for (SearchKeyModel key : keyList) {
                TextView keyText = (TextView) v.findViewById(R.id.search_key_text01);
                Paint p = keyText.getPaint();
                // The measured width includes the horizontal padding on both sides, so the weight
                // reflects the full size of the text view.
                int a = (int) (p.measureText(key.getName()) + getResources().getDimension(R.dimen.search_keyword_text_padding) * 2);
                // Example with Swidth 720: the limits are about 240.2 and 360.25, so a width of
                // 200 gets weight 1, 300 gets weight 2, and 400 gets weight 3.
                if (a < (Swidth + 0.5) / 3) {
                    key.setWeight(1);
                } else {
                    if (a < (Swidth + 0.5) / 2) {
                        if (a >= (Swidth + 0.5) / 3) {
                            key.setWeight(2);
                        } else {
                            key.setWeight(3);
                        }
                    } else {
                        key.setWeight(3);
                    }
                }
                // Example with weights 1, 1, 2, 3: the first two share row 0 and leave one third
                // free; the 2 opens row 1, and the 3 opens row 2.
                if (key.getWeight() <= widthCount) {
                    widthCount = widthCount - key.getWeight();
                    if (widthList.size() == 0) {
                        itemList = new ArrayList<SearchKeyModel>();
                        itemList.add(key);
                        widthList.add(itemList);
                    } else {
                        if (widthList.get(i) != null) {
                            widthList.get(i).add(key);
                        }
                    }
                } else {
                    // The key that did not fit starts a new row, and its weight is taken from a
                    // fresh budget of three thirds.
                    widthCount = 3 - key.getWeight();
                    itemList = new ArrayList<SearchKeyModel>();
                    itemList.add(key);
                    i++;
                    widthList.add(itemList);
                }
            }
        }else{
            isSuccess = false;
        }
    }

    /**
     * A recycled view is reused only when its root id matches this layout, because the list mixes
     * four row layouts; otherwise a new row is inflated and its holder attached.
     */
    public View getKey01(int position, View convertView, ViewGroup parent, final ArrayList<SearchKeyModel> keyItemList) {
        View view = null;
        Item01 item;
        if (convertView != null && convertView.getId() == R.id.search_key_01_layout) {
            item = (Item01) convertView.getTag();
        } else {
            item = new Item01();
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_key_01, null);
            item.search_key_text01 = (TextView) view.findViewById(R.id.search_key_text01);
            view.setTag(item);
            convertView = view;
        }

        // The selected state is set on every bind, because a recycled row may still show the state
        // of the row it last displayed.
        setTextIsRed01(item,keyItemList);

        item.search_key_text01.setText(keyItemList.get(0).getName());
        // The listener captures this row's list, so each tap reports the name shown in that slot
        // even after the view is recycled.
        item.search_key_text01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sClickListener.onSearchKeyItemClick(keyItemList.get(0).getName());
            }
        });
        return convertView;
    }

    public View getKey02(int position, View convertView, ViewGroup parent, final ArrayList<SearchKeyModel> keyItemList) {
        View view = null;
        Item02 item;
        if (convertView != null && convertView.getId() == R.id.search_key_02_layout) {
            item = (Item02) convertView.getTag();
        } else {
            item = new Item02();
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_key_02, null);
            item.search_key_text01 = (TextView) view.findViewById(R.id.search_key_text01);
            item.search_key_text02 = (TextView) view.findViewById(R.id.search_key_text02);
            view.setTag(item);
            convertView = view;
        }

        setTextIsRed02(item,keyItemList);

        item.search_key_text01.setText(keyItemList.get(0).getName());
        item.search_key_text02.setText(keyItemList.get(1).getName());
        item.search_key_text01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sClickListener.onSearchKeyItemClick(keyItemList.get(0).getName());
            }
        });
        item.search_key_text02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sClickListener.onSearchKeyItemClick(keyItemList.get(1).getName());

            }
        });
        return convertView;
    }

    public View getKey03(int position, View convertView, ViewGroup parent, final ArrayList<SearchKeyModel> keyItemList) {
        View view = null;
        Item03 item;
        if (convertView != null && convertView.getId() == R.id.search_key_03_layout) {
            item = (Item03) convertView.getTag();
        } else {
            item = new Item03();
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_key_03, null);
            item.search_key_text01 = (TextView) view.findViewById(R.id.search_key_text01);
            item.search_key_text02 = (TextView) view.findViewById(R.id.search_key_text02);

            view.setTag(item);
            convertView = view;
        }

        setTextIsRed03(item,keyItemList);
        item.search_key_text01.setText(keyItemList.get(0).getName());
        item.search_key_text02.setText(keyItemList.get(1).getName());
        item.search_key_text01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sClickListener.onSearchKeyItemClick(keyItemList.get(0).getName());
            }
        });
        item.search_key_text02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sClickListener.onSearchKeyItemClick(keyItemList.get(1).getName());

            }
        });
        return convertView;
    }

    /**
     * Binds rows of three keys, and also two-key rows of equal weight, in which case the third
     * slot is hidden.
     */
    public View getKey04(int position, View convertView, ViewGroup parent, final ArrayList<SearchKeyModel> keyItemList) {
        View view = null;
        Item04 item;
        if (convertView != null && convertView.getId() == R.id.search_key_04_layout) {
            item = (Item04) convertView.getTag();
        } else {
            item = new Item04();
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_key_04, null);
            item.search_key_text01 = (TextView) view.findViewById(R.id.search_key_text01);
            item.search_key_text02 = (TextView) view.findViewById(R.id.search_key_text02);
            item.search_key_text03 = (TextView) view.findViewById(R.id.search_key_text03);
            view.setTag(item);
            convertView = view;
        }

        setTextIsRed04(item,keyItemList);

        // The visibility is set on each bind, because a recycled three-slot row may carry the
        // other state.
        if (keyItemList.size() == 2) {
            item.search_key_text03.setVisibility(View.GONE);
            item.search_key_text01.setText(keyItemList.get(0).getName());
            item.search_key_text02.setText(keyItemList.get(1).getName());
        } else {
            item.search_key_text03.setVisibility(View.VISIBLE);
            item.search_key_text01.setText(keyItemList.get(0).getName());
            item.search_key_text02.setText(keyItemList.get(1).getName());
            item.search_key_text03.setText(keyItemList.get(2).getName());
        }
        item.search_key_text01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sClickListener.onSearchKeyItemClick(keyItemList.get(0).getName());
            }
        });
        item.search_key_text02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sClickListener.onSearchKeyItemClick(keyItemList.get(1).getName());

            }
        });
        item.search_key_text03.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sClickListener.onSearchKeyItemClick(keyItemList.get(2).getName());

            }
        });
        return convertView;
    }

    /**
     * Clears all three slots first and then selects marked keys; the third key is checked only
     * when the row has three keys, since a two-key row has no index 2.
     */
    private void setTextIsRed04(Item04 item, ArrayList<SearchKeyModel> list){
        item.search_key_text01.setSelected(false);
        item.search_key_text02.setSelected(false);
        item.search_key_text03.setSelected(false);
        if(list.get(0).isMark()) item.search_key_text01.setSelected(true);
        if(list.get(1).isMark()) item.search_key_text02.setSelected(true);
        if(list.size() == 3 ){
            if(list.get(2).isMark()) item.search_key_text03.setSelected(true);
        }
    }
    /**
     * Marked keys render with the selected state, which the layout presumably styles differently;
     * each slot is explicitly set either way so recycled rows are reset.
     */
    private void setTextIsRed03(Item03 item, ArrayList<SearchKeyModel> list){
        if(list.get(0).isMark()) 
            item.search_key_text01.setSelected(true);
        else
            item.search_key_text01.setSelected(false);
        if(list.get(1).isMark()) 
            item.search_key_text02.setSelected(true);
        else
            item.search_key_text02.setSelected(false);
    }
    private void setTextIsRed02(Item02 item, ArrayList<SearchKeyModel> list){
        if(list.get(0).isMark()) 
            item.search_key_text01.setSelected(true);
        else
            item.search_key_text01.setSelected(false);
        if(list.get(1).isMark()) 
            item.search_key_text02.setSelected(true);
        else
            item.search_key_text02.setSelected(false);
    }
    /**
     * Single-key rows hold either a weight-3 key or a key whose successor did not fit beside it.
     */
    private void setTextIsRed01(Item01 item, ArrayList<SearchKeyModel> list){
        if(list.get(0).isMark()) 
            item.search_key_text01.setSelected(true);
        else
            item.search_key_text01.setSelected(false);
    }

}
