/*
 * Lets the user pick a city (two levels, from the city/city.json asset) or a birthday (year, month
 * and day, or month and day from city/birthday.json) in a dialog pinned to the bottom of the
 * screen, then reports the choice as one formatted string. showView puts the mode, the current
 * value and competitionType into the arguments and keeps the listeners. onCreate parses that value
 * and builds a tree of CityName nodes with the matching entries checked, and onCreateView copies
 * the tree into cityList and lets initView restore the list level and the RadioGroup breadcrumb.
 * Tapping a row either goes down a level or, on a leaf, rewrites content and then calls back at
 * once or sends a server request whose Result decides the callback and toast. The content string,
 * the index fields and the check flags on the shared nodes are read and changed across these
 * steps, and clearCheck changes the flags on a worker thread.
 */
package viva.reader.mine.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.api.HttpApiMyMiracle;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.meta.city.CityName;
import viva.reader.mine.adapter.CityListAdapter;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.widget.ToastUtils;

public class ChangeBirthdayOrAddressDialog extends DialogFragment {

    /**
     * Chooses city mode (city.json, "A-B" content) or birthday mode; read from the arguments in
     * onCreate and false when absent.
     */
    private boolean isCity;
    /**
     * Created once in initView with context and then kept, so a recreated view reuses the same
     * adapter.
     */
    private CityListAdapter cityAdapter = null;
    /**
     * The host Activity from onAttach; used to build the adapter and inflate breadcrumb buttons,
     * and checked before the window height is set.
     */
    private Context context;
    /**
     * Receives the final content string; set only by showView.
     */
    private OnDialogClickChildCityButtonListener onDialogClickChildCityButtonListener;
    /**
     * Told when the close button or back key discards the choice; while it is null the close
     * button does nothing.
     */
    private OnDialogCloseButtonListener onDialogCloseButtonListener;
    /**
     * The top-level nodes the dialog works on (years, provinces or months); initData fills it from
     * cityList_temp or brthdayList_temp with the same node objects, not copies.
     */
    private ArrayList<CityName> cityList;
    private ArrayList<CityName> cityList_temp;//城市列表
    private ArrayList<CityName> brthdayList_temp;//生日列表

    /**
     * Breadcrumb button ids; each also equals a node level and fixes the button's slot in the
     * RadioGroup: id 1 at index 0, 2 at index 1, 3 at index 2.
     */
    private static final int CITY_ID = 1;
    private static final int CHILD_CITY_ID = 2;
    private static final int CHILD_CHILD_CITY_ID = 3;
    /**
     * Set by getCityOrBirthDay when the preselected city is found and by a tap on a city leaf; -1
     * means none. initView passes it to clearCheck so that child stays checked.
     */
    private int childeCityIndex = -1;//子字段索引
    /**
     * Index of the preselected month in birthday.json, later the list position of the last tapped
     * month; -1 means none.
     */
    private int birthdayIndex = -1;
    /**
     * Index of the preselected day, later the list position of the last tapped day leaf; -1 means
     * none.
     */
    private int childBirthdayIndex = -1;
    /**
     * The selection text, rewritten as levels are tapped and handed to the host: "A-B" for a city,
     * "1990年5月12" in year mode, "5月12" in month-day mode.
     */
    private String content;
    /**
     * 0 when the first showView overload is used; it picks the month-day or year layout and the
     * request to send, and -1 skips the server entirely.
     */
    private int competitionType;

    /**
     * Returns a bare fragment; its arguments are set later by showView.
     */
    public static ChangeBirthdayOrAddressDialog newInstance() {
        ChangeBirthdayOrAddressDialog fragment = new ChangeBirthdayOrAddressDialog();
        return fragment;
    }

    /**
     * The listeners are kept only in fields, while isCity and content travel in the arguments
     * Bundle. A fragment instance rebuilt from its arguments therefore has null listeners, so
     * onCreate closes it.
     */
    public synchronized void showView(FragmentManager fm,boolean isCity,String str,OnDialogClickChildCityButtonListener onDialogClickChildCityButtonListener, OnDialogCloseButtonListener onDialogCloseButtonListener){
        this.onDialogClickChildCityButtonListener = onDialogClickChildCityButtonListener;
        this.onDialogCloseButtonListener = onDialogCloseButtonListener;
        //你要传递的参数
        Bundle bundle = new Bundle();
        // This overload stores no competitionType, so onCreate reads 0.
        bundle.putBoolean("isCity", isCity);
        bundle.putString("content", str);
        setArguments(bundle);
        // Adds the dialog under the tag "alert"; the arguments are set first so onCreate can read
        // them.
        show(fm,"alert");
    }
    /**
     * Same as the overload above but also stores competitionType, which selects the birthday
     * layout in onCreate and the server call later.
     */
    public synchronized void showView(FragmentManager fm,boolean isCity,String str,int competitionType,OnDialogClickChildCityButtonListener onDialogClickChildCityButtonListener, OnDialogCloseButtonListener onDialogCloseButtonListener){
        this.onDialogClickChildCityButtonListener = onDialogClickChildCityButtonListener;
        this.onDialogCloseButtonListener = onDialogCloseButtonListener;
        //你要传递的参数
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCity", isCity);
        bundle.putInt("competitionType", competitionType);
        bundle.putString("content", str);
        setArguments(bundle);
        show(fm,"alert");
    }
    /**
     * Keeps the Activity as context; context stays null until the fragment is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Rebuilt (e.g. after a rotation) without the host's listeners: close it, the host opens it anew.
            dismissAllowingStateLoss();
        }
        // setStyle has to run before the Dialog is created in onCreateDialog, which is why it sits
        // in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.custom_fragment_dialog);
        // Fresh lists on each creation; onCreateView later copies one of the temp lists into
        // cityList.
        cityList = new ArrayList<>();
        cityList_temp = new ArrayList<>();
        brthdayList_temp = new ArrayList<>();
        // Without arguments isCity is false, competitionType 0 and content null, so the birthday
        // branch builds a list with nothing preselected.
        Bundle bundle = getArguments();
        if(bundle !=null){
            isCity  = bundle.getBoolean("isCity",false);
            competitionType = bundle.getInt("competitionType",0);
            content = bundle.getString("content");
        }
        // City mode: "A-B" splits into province A and city B, both preselected; content without
        // "-" preselects only a province named by the whole string.
        if(isCity){
            String[] temp = null;
            if(!TextUtils.isEmpty(content)){
                if(content.contains("-")){
                    temp = content.split("-");
                }
                if(temp != null && temp.length>1){
                    cityList_temp.addAll(getCityOrBirthDay(true,temp[0],temp[1],0));
                }else{
                    cityList_temp.addAll(getCityOrBirthDay(true,temp != null ? temp[0] : content,"",0));
                }
            }else{
                cityList_temp.addAll(getCityOrBirthDay(true,"","",0));
            }
        }else{
            String[] temp = null;
            String[] temp1 = null;
            // Month-day mode reads only birthday.json: "5月12" splits on 月 into ["5","12"],
            // preselecting month "5月" and day "12"; "5月" gives ["5"], so only the month is
            // preselected.
            if(CompeteConfig.isAkblCompeteType(competitionType)){
                if(!TextUtils.isEmpty(content)){
                    if(content.contains("月")){
                        temp = content.split("月");
                    }

                    if(temp != null && temp.length>1){
                        brthdayList_temp.addAll(getCityOrBirthDay(false,temp[0]+"月",temp[1],0));
                    }else{
                        brthdayList_temp.addAll(getCityOrBirthDay(false,temp != null ? temp[0]+"月" : "","",0));
                    }
                }else{
                    brthdayList_temp.addAll(getCityOrBirthDay(false,"","",0));
                }
            }else{
                // Year mode: "1990年5月12" splits on 年 into "1990" and "5月12", then on 月 into "5"
                // and "12", giving getBirthday("1990年","5月","12"). Any shape that does not yield
                // all three parts, such as "5月12" with no 年, builds the list with nothing
                // preselected.
                if(!TextUtils.isEmpty(content)){
                    if(content.contains("年")){
                        temp = content.split("年");
                    }else if (content.contains("月")){
                        temp = content.split("月");
                    }
                    if(temp != null && temp.length>1){
                        if(!TextUtils.isEmpty(temp[1])){
                            if(temp[1].contains("月")){
                                temp1 = temp[1].split("月");
                            }
                            if(temp1 != null && temp1.length>1){
                                brthdayList_temp.addAll(getBirthday(temp[0]+"年",temp1[0]+"月",temp1[1]));
                            }else{
                                brthdayList_temp.addAll(getBirthday("","",""));
                            }
                        }else{
                            brthdayList_temp.addAll(getBirthday("","",""));
                        }
                    }else{
                        brthdayList_temp.addAll(getBirthday("","",""));
                    }
                }else{
                    brthdayList_temp.addAll(getBirthday("","",""));
                }
            }
        }
    }

    //显示年份处理
    //将日期存到City中去
    public ArrayList<CityName> getBirthday(String year,String month,String day) {
        // Months come from birthday.json with base level 1, so under the year nodes months are
        // level 2 and days level 3; the preselected month and day are checked here.
        ArrayList<CityName> list_temp = getCityOrBirthDay(false,month,day,1);
        ArrayList<CityName> birthdayList = new ArrayList<>();
        // 119 years counting down from 2019: "2019年" first, "1901年" last (2019-118).
        for (int i = 0;i<119;i++){
            CityName cityName = new CityName();
            cityName.setLevel(1);
            // Every year node holds the same month list object, so a check flag on a month or day
            // shows under every year.
            cityName.setChildcitylist(list_temp);
            cityName.setHaveChild(true);
            String str = String.valueOf(2019-i+"年");
            cityName.setCityname(str);
            // Only the year equal to the given text is checked, and its childName gets the month,
            // which the breadcrumb's day button later reads as the first entry.
            if(year.equals(str)){
                cityName.setIsCheck(true);
                if(!TextUtils.isEmpty(month)){
                    cityName.getChildName().add(month);
                }
            }
            birthdayList.add(cityName);
        }
        return birthdayList;
    }


    /**
     * 读取城市或生日的 json 文件并生成列表，出错时返回已解析的部分
     * @param isCity：是否读取城市文件
     * @param cityname：需要选中的一级字段名
     * @param has_date：需要选中的二级字段名
     * @param cityId：一级字段的层级基数
     * @return
     */
    private ArrayList<CityName>getCityOrBirthDay(boolean isCity,String cityname,String has_date,int cityId){
        // Closed in finally; the BufferedReader wrapping it is not closed separately.
        InputStreamReader inputStreamReader = null;
        // Stays null if opening or parsing fails before the list is created; if a later step
        // fails, the entries added so far are returned.
        ArrayList<CityName> cityList_temp_2 = null;
        try {
            if(isCity){
                // Uses getActivity(), so this only works while attached, as it is when called from
                // onCreate.
                inputStreamReader = new InputStreamReader(getActivity().getAssets().open("city/city.json"),"UTF-8");
            }else{
                inputStreamReader = new InputStreamReader(getActivity().getAssets().open("city/birthday.json"),"UTF-8");
            }
            BufferedReader bf = new BufferedReader(inputStreamReader);
            String line = null;
            StringBuilder result_string = new StringBuilder();
            // Lines are joined without separators, which JSON parsing tolerates.
            while ((line=bf.readLine())!=null){
                result_string.append(line);
            }
            JSONArray jsonArray = new JSONArray(result_string.toString());
            JSONObject jsonObject1 = null;
            JSONObject jsonObject2 = null;
            result_string.setLength(0);//清空里面的数据
            cityList_temp_2 = new ArrayList<>();
            if(jsonArray!=null && jsonArray.length()>0){
                // Each top-level object becomes a node at level cityId+1 named by "name", and its
                // "sub" objects become children at cityId+2 named by "subname". With cityId 0 that
                // is levels 1 and 2; with 1, from getBirthday, levels 2 and 3.
                for (int index = 0;index<jsonArray.length();index++){
                    CityName cityName = new CityName();
                    jsonObject1 = jsonArray.optJSONObject(index);
                    if(jsonObject1 !=null){
                        if(jsonObject1.has("name")){
                            String name = jsonObject1.optString("name");
                            // An exact match checks the parent; only the birthday file records its
                            // index, so in city mode birthdayIndex stays -1.
                            if(name.equals(cityname)){
                                cityName.setIsCheck(true);
                                if(!isCity){
                                    birthdayIndex = index;
                                }
                            }
                            cityName.setCityname(name);
                            cityName.setLevel(cityId+1);
                        }
                        if(jsonObject1.has("sub")){
                            JSONArray jsonArrays = jsonObject1.optJSONArray("sub");
                            if(jsonArrays != null){
                                ArrayList<CityName> cityNames1 = new ArrayList<>();
                                for (int j =0;j<jsonArrays.length();j++){
                                    CityName cityName1 = new CityName();
                                    jsonObject2 = jsonArrays.optJSONObject(j);
                                    if(jsonObject2 !=null){
                                        if(jsonObject2.has("subname")){
                                            String subname = jsonObject2.optString("subname");
                                            // A child is checked only under a checked parent, so
                                            // the same subname under another parent stays
                                            // unchecked.
                                            if(cityName.isCheck()){
                                                if(subname.equals(has_date)){
                                                    cityName1.setIsCheck(true);
                                                    if(isCity){
                                                        childeCityIndex = j;
                                                    }else{
                                                        childBirthdayIndex = j;
                                                    }
                                                }
                                            }
                                            cityName1.setCityname(subname);
                                            cityName1.setLevel(cityId+2);
                                            cityNames1.add(cityName1);
                                            // childName collects every child name; the
                                            // breadcrumb's level-2 button uses it to find the
                                            // parent that owns a tapped name.
                                            cityName.getChildName().add(subname);
                                        }
                                    }
                                }
                                cityName.setChildcitylist(cityNames1);
                                // haveChild and the child list are set only for parents that have
                                // a "sub" array.
                                cityName.setHaveChild(true);
                            }
                        }
                        // Objects without "name" are still added, unnamed; array items that are
                        // not objects are skipped.
                        cityList_temp_2.add(cityName);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a malformed asset, is logged and swallowed; the caller gets
            // null or a partial list.
            e.printStackTrace();
        }finally {
            if(inputStreamReader != null){
                try {
                    inputStreamReader.close();
                } catch (IOException var) {
                    var.printStackTrace();
                }
            }
        }
        return cityList_temp_2;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window feature has to be requested before content is added, so this comes first.
        getDialog().getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        // Neither back nor an outside touch cancels the dialog; it closes through the close button
        // or a final choice.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        // The decor is made first: a floating theme's decor, made with the content, sizes the window to
        // wrap it and would undo the width and height set below.
        window.getDecorView();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        // Full configured width and, once attached, 35/54 of the configured height: a height of
        // 1080 gives 1080*35/54 = 700.
        layoutParams.width = VivaApplication.config.getWidth();
        if(context != null){
            layoutParams.height = VivaApplication.config.getHeight()*35/54;
        }
        window.setAttributes(layoutParams);
        // Inflated with no parent, so the root's own XML layout parameters are not applied; the
        // window size set above governs.
        View viewRoot = inflater.inflate(R.layout.perisonal_city_select_dailog, null);
        // initData must run before initView, which reads cityList.
        initData();
        initView(viewRoot);
        return viewRoot;
    }

    private void initData() {
        // Copies references, not nodes: checking an entry in cityList also changes it in the temp
        // list it came from.
        if(cityList !=null){
            cityList.clear();
            if(isCity){
                cityList.addAll(cityList_temp);
            }else{
                cityList.addAll(brthdayList_temp);
            }
        }
    }

    private void initView(View viewRoot) {
        // Discards the pick: clears every check flag and tells the host.
        viewRoot.findViewById(R.id.city_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onDialogCloseButtonListener !=null){
                    dismissAllowingStateLoss();
                    clearCheck(-1,-1,-1);
                    onDialogCloseButtonListener.onClickCloseButton();
                }
            }
        });
        // Back only clears the flags and tells the host; returning false passes the key on, and
        // since the dialog is not cancelable this handler does not close it.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A repeat count of 0 ignores auto-repeat from a held key.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getRepeatCount() == 0)) {
                    if(onDialogCloseButtonListener !=null){
                        clearCheck(-1,-1,-1);
                        onDialogCloseButtonListener.onClickCloseButton();
                    }
                }
                return false;
            }
        });
        TextView title = (TextView) viewRoot.findViewById(R.id.select_title);
        // City mode keeps the layout's own title.
        if(!isCity){
            title.setText("生日");
        }
        RadioGroup city_name_contair = (RadioGroup) viewRoot.findViewById(R.id.city_name_contair);
        ListView cityListView = (ListView) viewRoot.findViewById(R.id.city_list);
        if(cityAdapter == null){
            cityAdapter = new CityListAdapter(context);
        }
        cityListView.setAdapter(cityAdapter);
        // -2 leaves top-level flags alone and clears deeper ones except at the preselected
        // indices, so the restored path stays checked.
        if(isCity){
            clearCheck(-2,birthdayIndex,childeCityIndex);
        }else{
            clearCheck(-2,birthdayIndex,childBirthdayIndex);
        }
        String[] cityArray = null;
        // Splits content into the path to restore: "A-B" gives ["A","B"], "1990年5月12" gives
        // ["1990年","5月","12"], "5月12" gives ["5月","12"]. Year text that lacks a month or a day
        // leaves cityArray null.
        if(isCity){
            if(content.contains("-")){
                cityArray = content.split("-");
            }
        }else{
            if(content.contains("年")){
                String[] dateArray = new String[3];
                String[] temp = content.split("年");
                if(temp != null){
                    dateArray[0] = temp[0]+"年";
                    if(temp.length >1 && temp[1].contains("月")){
                        String[] temp1 = temp[1].split("月");
                        if(temp1 != null && temp1.length>1){
                            dateArray[1] = temp1[0]+"月";
                            dateArray[2] = temp1[1];
                            cityArray = dateArray;
                        }
                    }
                }
            }else{
                if(content.contains("月")){
                    cityArray = content.split("月");
                }
                if(cityArray != null){
                    // split drops 月 from the month, so it is put back before matching.
                    cityArray[0] = cityArray[0]+"月";
                }
            }

        }
        boolean isFound = false;
        if(cityArray !=null){//有数据
            for (CityName cityName : cityList){
                // Matching uses equals(), so "1990年" in content matches only the entry named "1990年".
                if(cityArray[0].equals(cityName.getCityname())){
                    // Three parts: open the day list of a month whose name appears in the month
                    // text, with year, month and the day in the breadcrumb.
                    if(cityArray.length>2){
                        for (CityName cityName1 : cityName.getChildcitylist()){
                            if(cityArray[1].contains(cityName1.getCityname())){
                                isFound = true;
                                setThirdCityData(cityName.getCityname(),cityName1,city_name_contair);
                                initRadioGroup(cityArray[2],city_name_contair,false
                                        ,cityName1.getLevel()+1);
                            }
                        }
                    }else if(cityArray.length>1){
                        // Two parts: open the matched parent's children, with the parent and the
                        // picked child in the breadcrumb.
                        isFound = true;
                        setChildCityData(cityName,city_name_contair);
                        initRadioGroup(cityArray[1],city_name_contair,false
                                ,cityName.getLevel()+1);
                    }
                    // 只处理第一个匹配的一级字段
                    break;
                }
            }
            // No path matched, or a year matched but no month did: show the top level with a "请选择"
            // placeholder in slot 0.
            if(!isFound){
                setCityData(cityList);
                initRadioGroup("请选择",city_name_contair,false,1);
            }
        }else{
            setCityData(cityList);
            initRadioGroup("请选择",city_name_contair,false,1);
        }
        // From here on, row taps drive the selection.
        cityListView.setOnItemClickListener(getOnitemClick(city_name_contair,isCity));
    }

    /**
     *
     * @param position:ListView 的itemposition
     * @param birthdayIndex:childChild字段的索引：用来控制日期，月份的点击事件
     * @param childeCityIndex:childChild字段的索引：用来控制日期，月份的点击事件
     */
    private void clearCheck(int position,int birthdayIndex,int childeCityIndex){
        // Clears check flags on a new thread, so they may still be set when this returns. A
        // position of 0 or more keeps that top-level row and unchecks the rest; -1 unchecks every
        // row and -2 leaves top-level rows alone. A third argument of -1 unchecks all deeper
        // nodes; any other value keeps only the leaf at that index and, above it, the month at
        // birthdayIndex. Example: (-2, 4, 11) keeps month 4 and day 11 checked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(cityList != null){
                    int cityListSize = cityList.size();
                    for (int i =0;i<cityListSize ;i++){
                        if(position != -2){
                            if(i != position){
                                CityName pCityName = cityList.get(i);
                                if(pCityName != null){
                                    pCityName.setIsCheck(false);
                                }
                            }
                        }else{
                            if(position == -1){
                                CityName pCityName = cityList.get(i);
                                if(pCityName != null){
                                    pCityName.setIsCheck(false);
                                }
                            }
                        }

                        if(childeCityIndex !=-1){
                            ArrayList<CityName> cityNames = cityList.get(i).getChildcitylist();
                            int cityNamesSize = cityNames.size();
                            for (int j = 0;j<cityNamesSize;j++){
                                CityName cityName = cityNames.get(j);
                                ArrayList<CityName> cityNames_child = cityName.getChildcitylist();
                                if(cityNames_child !=null){
                                    // A middle node with its own list is a month under a year; it
                                    // stays checked only at birthdayIndex.
                                    if(cityName != null && birthdayIndex != j){
                                        cityName.setIsCheck(false);
                                    }
                                    for (int k=0;k<cityNames_child.size();k++){
                                        CityName cityNames_ChildName = cityNames_child.get(k);
                                        if(cityNames_ChildName !=null && childeCityIndex != k ){
                                            cityNames_ChildName.setIsCheck(false);
                                        }
                                    }
                                }else{
                                    // A middle node without a list is a leaf (a city or a day) and
                                    // stays checked only at the third argument's index.
                                    if(cityName != null && childeCityIndex != j){
                                        cityName.setIsCheck(false);
                                    }
                                }
                            }
                        }else if(childeCityIndex == -1){
                            ArrayList<CityName> cityNames = cityList.get(i).getChildcitylist();
                            int cityNamesSize = cityNames.size();
                            for (int j = 0;j<cityNamesSize;j++){
                                CityName cityName = cityNames.get(j);
                                if(cityName !=null){
                                    cityName.setIsCheck(false);
                                }
                                ArrayList<CityName> cityNames_child = cityName.getChildcitylist();
                                if(cityNames_child !=null){
                                    for (int k=0;k<cityNames_child.size();k++){
                                        CityName cityNames_ChildName = cityNames_child.get(k);
                                        if(cityNames_ChildName !=null && childeCityIndex != k ){
                                            cityNames_ChildName.setIsCheck(false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 年份定好
     * @param list
     */
    private void setCityData(ArrayList<CityName> list){
        // The adapter receives a new list holding the same node objects rather than cityList
        // itself; null does nothing.
        if(list != null){
            int size = list.size();
            ArrayList<CityName> cityNames = new ArrayList<>();
            for (int i=0;i<size;i++){
                cityNames.add(list.get(i));
            }
            cityAdapter.setCityData(cityNames);
            cityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 月份
     * @param list
     */
    private void setChildCityData(CityName list,RadioGroup city_name_contair){
        // Shows the node's children and resets the breadcrumb to the node's name alone in slot 0;
        // a node without children only empties the breadcrumb.
        if(list != null){
            ArrayList<CityName> cityNames = list.getChildcitylist();
            if(cityNames!=null){
                cityAdapter.setChildCityData(cityNames);
                cityAdapter.notifyDataSetChanged();
                initRadioGroup(list.getCityname(),city_name_contair,true,1);
            }else{
                city_name_contair.removeAllViews();
            }
        }
    }

    /**
     * 日期
     * @param str
     * @param list
     * @param city_name_contair
     */
    private void setThirdCityData(String str,CityName list,RadioGroup city_name_contair){
        // Used for a month: shows its days and rebuilds the breadcrumb as year text str in slot 0
        // and the month name in slot 1. From initView str is "1990年", from a row tap it is "1990".
        if(list != null){
            ArrayList<CityName> cityNames = list.getChildcitylist();
            if(cityNames !=null){
                cityAdapter.setChildCityData(cityNames);
                cityAdapter.notifyDataSetChanged();
                initRadioGroup(str,city_name_contair,true,1);
                initRadioGroup(list.getCityname(),city_name_contair,false,2);
            }else{
                city_name_contair.removeAllViews();
            }
        }
    }

    /**
     * Adds one breadcrumb button whose id is its slot plus one and checks it; isClear first
     * removes all buttons. Slots fill in order, since addView at index 1 or 2 throws unless that
     * many buttons already exist. Empty text adds nothing, and an id outside 1 to 3 inflates a
     * button that is never added.
     */
    private void initRadioGroup(String str,RadioGroup city_name_contair ,boolean isClear,int id){
        if(isClear){
            city_name_contair.clearCheck();
            city_name_contair.removeAllViews();
        }
        RadioButton radioButtonView = (RadioButton) LayoutInflater.from(context).inflate(R.layout.personal_radio_button, city_name_contair, false);
        if(!TextUtils.isEmpty(str)){
            radioButtonView.setId(id);
            radioButtonView.setText(str);
            radioButtonView.setTag(str);
            // The id doubles as the level this button returns to when tapped.
            radioButtonView.setOnClickListener(getOnItemClickListener(id));
            if(id == CHILD_CHILD_CITY_ID){
                city_name_contair.addView(radioButtonView, 2);
            }else if(id == CHILD_CITY_ID){
                city_name_contair.addView(radioButtonView, 1);
            }else if(id == CITY_ID){
                city_name_contair.addView(radioButtonView, 0);
            }
            city_name_contair.check(id);
        }

    }

    /**
     * Breadcrumb taps move the list back to that button's level without changing content.
     */
    private View.OnClickListener getOnItemClickListener(final int selectId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton radioButton = (RadioButton) v;
                radioButton.setChecked(true);
                String cityname = null;
                // Slot 0: back to the top-level list.
                if(selectId == CITY_ID){
                    setCityData(cityList);
                }else if(selectId == CHILD_CITY_ID){
                    cityname = v != null && v instanceof RadioButton ? radioButton.getText().toString() : null;
                    // Finds the first checked top-level node whose childName holds the tapped
                    // name, or any checked one for "请选择", and shows its children; for "A-B",
                    // tapping "B" reopens A's cities.
                    if(!TextUtils.isEmpty(cityname)){
                        for (CityName cityName_ : cityList){
                            if(cityName_.isCheck()){
                                if(cityName_.getChildName().contains(cityname) || cityname .equals("请选择")){
                                    ArrayList<CityName> list = cityName_.getChildcitylist();
                                    if(list != null){
                                        cityAdapter.setChildCityData(list);
                                        cityAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                            }
                        }
                    }

                }else if(selectId == CHILD_CHILD_CITY_ID){
                    cityname = v != null && v instanceof RadioButton ? radioButton.getText().toString() : null;
                    // For each checked year, takes the first month name stored on it and reopens
                    // that month's days if the month is checked.
                    if(!TextUtils.isEmpty(cityname)){
                        for(CityName cityName :cityList){
                            if(cityName.isCheck()){
                                ArrayList<String> arrayList = cityName.getChildName();
                                if(arrayList !=null && arrayList.size()>0){
                                    String name = arrayList.get(0);
                                    ArrayList<CityName> arrayList_ChildName = cityName.getChildcitylist();
                                    if(arrayList_ChildName !=null){
                                        for (CityName cityName_1 : arrayList_ChildName){
                                            if(cityName_1.isCheck() && cityName_1.getCityname().equals(name)){
                                                ArrayList<CityName> list = cityName_1.getChildcitylist();
                                                if(list != null){
                                                    cityAdapter.setChildCityData(list);
                                                    cityAdapter.notifyDataSetChanged();
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }

                }
            }
        };
    }

    private AdapterView.OnItemClickListener getOnitemClick(final RadioGroup city_name_contair,final boolean isCity) {
        return new AdapterView.OnItemClickListener() {
            //list道理：1.点击年份时，月份list列表刷新，日期清空; 2.点击月份时，日期列表刷新
            //radiobutton 处理：1.点击年份时，就只显示年份
            //2.点击月份是，就只显示年份/月份
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(parent !=null){
                    Adapter adapter = parent.getAdapter();
                    // The row's node may be at any level; its level and whether it has children
                    // choose the branch.
                    Object itemAtPosition = adapter.getItem(position);
                    if(itemAtPosition != null){
                        if(itemAtPosition instanceof CityName){
                            CityName cityName = (CityName) itemAtPosition;
                            // Marked checked first; the clearCheck calls below keep it checked by
                            // passing its position.
                            cityName.setIsCheck(true);
                            if(cityName.getChildcitylist() !=null){
                                // Top-level node with children: open its children, show a
                                // breadcrumb of name and "请选择", uncheck other rows and all deeper
                                // flags, and restart content at the name, e.g. "1990年" or "A".
                                if(cityName.getLevel() == 1){
                                    setChildCityData(cityName,city_name_contair);
                                    initRadioGroup("请选择",city_name_contair, false,cityName.getLevel()+1);
                                    clearCheck(position,-1,-1);
                                    content = cityName.getCityname();
                                }else if(cityName.getLevel() == 2){
                                    for (CityName cityName_1 : cityList){
                                        if(cityName_1 != null && cityName_1.isCheck()){
                                            ArrayList<CityName> cityNameArrayList = cityName_1.getChildcitylist();
                                            if(cityNameArrayList !=null){
                                                for (CityName child_cityName :cityNameArrayList){
                                                    if(child_cityName.getCityname().equals(cityName.getCityname())){
                                                        child_cityName.setIsCheck(true);
                                                        cityName_1.getChildName().add(cityName.getCityname());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Recovers the year without 年: "1990年" gives "1990"; content
                                    // with no 年 is used whole.
                                    String str = "";
                                    if(content.contains("年")){
                                        String[] cityArray = content.split("年");
                                        str =  cityArray[0];
                                    }else{
                                        str = content;
                                    }
                                    setThirdCityData(str,cityName,city_name_contair);
                                    initRadioGroup("请选择",city_name_contair, false,cityName.getLevel()+1);
                                    // Leaves top-level flags, keeps the tapped month and unchecks
                                    // every other month and all days.
                                    clearCheck(-2,position,-2);
                                    if(!TextUtils.isEmpty(cityName.getCityname())){
                                        // e.g. "1990" + "年" + "5月" gives "1990年5月".
                                        content = str+"年"+cityName.getCityname();
                                    }
                                    birthdayIndex = position;
                                }
                            }else{
                                // Leaf (a city or a day): append it to content and finish. In city
                                // mode "A" or "A-C" becomes "A-B". For a day, "1990年5月" is cut at
                                // 月 to "1990年5" and becomes "1990年5月12", and month-day "5月"
                                // becomes "5月12".
                                String cityname = cityName.getCityname();
                                initRadioGroup(cityname,city_name_contair, false,cityName.getLevel());
                                if(isCity){
                                    childeCityIndex = position;
                                    if(!TextUtils.isEmpty(cityname)){
                                        String temp = content.contains("-")?content.split("-")[0]:content;
                                        content = temp+"-"+cityname;
                                    }
                                }else{
                                    childBirthdayIndex = position;
                                    if(!TextUtils.isEmpty(cityname)){
                                        String temp = content.contains("月")?content.split("月")[0]:content;
                                        content = temp+"月"+cityname;
                                    }
                                }
                                // The breadcrumb is emptied once a final value is chosen.
                                city_name_contair.removeAllViews();
                                // 竞赛类型下：选择城市直接回调，选择日期走后台验证；其他情况都走后台验证
                                if(CompeteConfig.isCompeteType(competitionType)){
                                    if(isCity ){
                                        // A city picked under a compete type is reported without a
                                        // request.
                                        dismissAllowingStateLoss();
                                        onDialogClickChildCityButtonListener.onClickChildCityButton(content);
                                    }else{
                                        sendNetRequestToChangeCityAndBirthDay();
                                    }
                                }else{
                                    sendNetRequestToChangeCityAndBirthDay();
                                }
                            }
                        }else{
                            // A row that is not a CityName only empties the breadcrumb.
                            city_name_contair.removeAllViews();
                        }
                    }
                }

            }
        };
    }

    private void sendNetRequestToChangeCityAndBirthDay() {
        // -1 reports the choice to the host without any request.
        if (competitionType == -1) {
            dismissAllowingStateLoss();
            onDialogClickChildCityButtonListener.onClickChildCityButton(content);
            return;
        }
        // The request runs synchronously inside map on an io thread; its result is handled on the
        // main thread.
        Observable.just("")
                .map(new Function<String, Result>() {
                    @Override
                    public Result apply(@NonNull String s) throws Exception {
                        // City mode sends content in the last argument and plain birthday mode in
                        // the fifth, while compete birthdays go to changeMiracleUserInfo instead.
                        if(isCity) {
                            return new HttpHelper().getOrSetPersonalEditInfo(false
                                    ,"", -1, "",
                                    "", "", content);
                        }else{
                            if(CompeteConfig.isCompeteType(competitionType)){
                                return HttpApiMyMiracle.ins().changeMiracleUserInfo(competitionType,8,content);
                            }else{
                                return new HttpHelper().getOrSetPersonalEditInfo(false
                                        ,"", -1, "",
                                        content, "", "");
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The loading indicator appears on subscribing, before the request starts,
                        // and is hidden in onNext or onError.
                        VivaApplication.config.showDialogP(R.string.login_loading,getActivity());
                    }

                    @Override
                    public void onNext(@NonNull Result result) {
                        VivaApplication.config.dismissDialogP();
                        parseResult(result);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Also reached if the call throws or returns null, which RxJava 2 does not
                        // allow from map; the dialog stays open.
                        VivaApplication.config.dismissDialogP();
                        ToastUtils.instance().showTextToast(R.string.personal_info_change_fail);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Every result closes the dialog. Only code 0 calls back with content and shows success; -12
     * and -13 close silently, and any other code or null shows a failure toast.
     */
    private void parseResult(Result mResultUserInfo) {
        if(mResultUserInfo !=null){
            if (mResultUserInfo.getCode()==0){
                dismissAllowingStateLoss();
                onDialogClickChildCityButtonListener.onClickChildCityButton(content);
                ToastUtils.instance().showTextToast(R.string.personal_info_change_success);
            }else if(mResultUserInfo.getCode() == -12 || mResultUserInfo.getCode()==-13){
                dismissAllowingStateLoss();
            }else{
                dismissAllowingStateLoss();
                ToastUtils.instance().showTextToast(R.string.personal_info_change_fail);
            }
        }else{
            dismissAllowingStateLoss();
            ToastUtils.instance().showTextToast(R.string.personal_info_change_fail);
        }
    }

    /**
     * Called when the close button or back key discards the choice; a successful pick does not
     * call it.
     */
    public interface OnDialogCloseButtonListener{
        void onClickCloseButton();
    }

    /**
     * Receives the final content string, e.g. "A-B" or "1990年5月12".
     */
    public interface OnDialogClickChildCityButtonListener{
        void onClickChildCityButton(String city);
    }
}
