/*
 * Shows a fixed list of four magazine templates and, when one is tapped, records the choice and
 * moves on to photo selection. The view is built in onCreateView, and the list setup is posted to
 * run 50 ms later through DelayedListSetup, which is given this fragment. loadTemplates builds the
 * row data as maps keyed "bg", "temp_name" and "tips" through addTemplate. A tap logs a pingback,
 * saves the 1-based template number to shared preferences and swaps a PhotoFolderFragment into the
 * activity's fragment container.
 */
package viva.reader.fragment.magshow;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import viva.reader.R;
import viva.reader.fragment.BaseFragment;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.SharedPreferencesUtil;

public class MagShowTemplateListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Button backButton;
    private TextView titleView;
    ListView listView;
    int screenWidth;
    private ArrayList<HashMap<String, Object>> templates;
    SimpleAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_magshow_templist, null);
        // Screen width is read once per view creation and kept on the fragment.
        screenWidth = DeviceUtil.getScreenWidth(getActivity());
        initViews(view);

        return view;
    }
    private void initViews(View view){
        backButton = (Button) view.findViewById(R.id.back);
        titleView = (TextView) view.findViewById(R.id.magshow_title);
        titleView.setText("选择模板");
        backButton.setOnClickListener(this);
        listView = (ListView)view.findViewById(R.id.templist);
        // 延迟设置列表内容
        new Handler().postDelayed(new DelayedListSetup(this), 50);
    }

    /**
     * 加载、配置模板
     */
    final ArrayList<HashMap<String, Object>> loadTemplates(){
    	
    	// Each call replaces the templates field with a new list, so rows from an earlier call are
    	// not carried over.
    	templates = new ArrayList<HashMap<String,Object>>();
    	//第一种模板
    	HashMap<String, Object> temp = new HashMap<String, Object>();
    	// List order sets each template's number: tourism is row 0, which a tap stores as style 1,
    	// and selfie is row 3, stored as style 4.
    	addTemplate(templates, temp, R.drawable.bg_magshow_tourism, "旅游杂志", "7 Photos for 6 Pages");
    	//第二种模板
    	temp = new HashMap<String, Object>();
    	addTemplate(templates, temp, R.drawable.bg_magshow_food, "美食杂志", "7 Photos for 6 Pages");
    	//第三种模板
    	temp = new HashMap<String, Object>();
    	addTemplate(templates, temp, R.drawable.bg_magshow_children, "亲子杂志", "7 Photos for 6 Pages");
    	//第四种模板
    	temp = new HashMap<String, Object>();
    	addTemplate(templates, temp, R.drawable.bg_magshow_photos, "自拍杂志", "7 Photos for 6 Pages");
    	return templates;
    }
    /**
     * 添加模板
     */
    private void addTemplate(ArrayList<HashMap<String, Object>> temps,HashMap<String, Object> map,int picResourceId,
    		String tempName,String tip){
    	// The same three keys are set for every template, so all rows share one set of map keys.
    	map.put("bg", picResourceId);
    	map.put("temp_name", tempName);
    	map.put("tips", tip);
    	// The map is appended as it is, so a later change to it would also change the row already
    	// in the list.
    	temps.add(map);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PingBackBean pingback = new PingBackBean(
				"011750002", "",
				"01186", "");
		PingBackExtra extra = new PingBackExtra();
		// Positions are 0-based but are logged as 1-based, so tapping the third row logs "3".
		extra.setMap("e85", "" + (position+1));
		pingback.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(pingback, getActivity());
		final PhotoFolderFragment photofolderfrag = new PhotoFolderFragment();
		// The same 1-based number is saved as the template style, matching the value logged in the
		// pingback.
		SharedPreferencesUtil.setMagshowTempStyle(getActivity(),
				position+1);
		AppUtil.replaceFrament(R.id.fragment_container, getActivity()
				.getSupportFragmentManager(), photofolderfrag, true);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			// Back closes the whole host activity, not just this fragment.
			getActivity().finish();
			break;
		}
	}

}
