/*
 * Activity that shows and edits the current user's profile (avatar, nickname, sex, phone, address,
 * birthday) and offers logout. onCreate loads the user row from the DAO, then initViews fills each
 * field from per-user SharedPreferences first and falls back to the UserSettingModel passed in the
 * intent. A background thread parses the address and birthday JSON assets into CityName lists,
 * which the bottom picker dialog, CityAdapter and a RadioGroup of breadcrumb tabs all share.
 * Avatar and nickname changes go to the server at once. Phone, address and birthday are saved
 * locally in onPause and, when they differ from the model, sent together with the sex value;
 * logout runs LogoutTask, which signs out of the third-party SDK and logs in again with a guest
 * AuthorizeModel.
 */
package viva.reader.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.youzan.sdk.YouzanSDK;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.db.SqlLiteUtil;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.Login;
import viva.reader.meta.city.ChildCityName;
import viva.reader.meta.city.CityName;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.me.UserSettingModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.share.AccessTokenKeeper;
import viva.reader.tasks.PushMessageRegisterTask;
import viva.reader.util.AppUtil;
import viva.reader.util.AuthorizeHelper;
import viva.reader.util.PicChooseUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.ToastUtils;
import viva.reader.wxapi.WXUtil;

/**
 * 个人设置界面
 */

public class PersonalSettingsActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult switches on: the gallery pick result starts the crop,
     * and the crop result is uploaded.
     */
    private final int pickRequestCode = 2;
    private final int cropRequestCode = 3;
    /**
     * Side length in pixels of the square crop requested from the crop activity, used for both
     * outputX and outputY.
     */
    private final int avatarSize = 150;
    /**
     * User row for the current login id, loaded in onCreate; almost every method reads it, so it
     * must be set before initViews runs.
     */
    UserInfoModel user;
    /**
     * Server-side profile passed in through invoke; may be null, in which case initViews shows
     * only locally stored values and onPause never uploads.
     */
    private UserSettingModel userSettingModel;
    private TextView titleText;
    private ImageView sexImage;
    private TextView nameText;
    private EditText phoneText;
    TextView addressText;
    TextView birthdayText;
    AlertDialogFragment logoutDialogFragment;
    private Tencent tencent;
    private ImageView headerImage;

    /**
     * Sex code shared by initViews, toggleSex and the onPause upload: 0 shows the default icon, 1
     * the man icon, 2 the woman icon.
     */
    int sex = 0;

    /**
     * Passes the model under the key "usersettingmodel", the same key onCreate reads back with
     * getSerializableExtra.
     */
    public static void invoke(Context context, UserSettingModel userSettingModel) {
        Intent intent = new Intent(context, PersonalSettingsActivity.class);
        intent.putExtra("usersettingmodel", userSettingModel);
        context.startActivity(intent);
    }

    @SuppressWarnings("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both resources turns off the enter transition animation.
        overridePendingTransition(0, 0);
        userSettingModel = (UserSettingModel) getIntent().getSerializableExtra("usersettingmodel");
        setContentView(R.layout.activity_personal_settings);

        tencent = VivaApplication.config.getTencent();

        // The user must be loaded before initViews, which calls user.getId() to key every
        // preference lookup.
        user = DAOFactory.getUserDAO().getUser(
                Login.getLoginId(PersonalSettingsActivity.this));

        initViews(userSettingModel);

        // Must run after initViews, because initViews is where headerImage is looked up.
        loadHeaderImage(user.getUser_image(), null);

        AppUtil.showBlackBackground(this);
    }

    /**
     * A user_type above 1 counts as logged in: an empty url then shows the logged-in placeholder,
     * and any other url is loaded through GlideUtil. Any other user_type shows the logged-out
     * placeholder and ignores the url. The Bundle argument is not read.
     */
    private void loadHeaderImage(String url, Bundle savedInstanceState) {
        if (user.getUser_type() > 1) {
            if (TextUtils.isEmpty(url)) {
                headerImage.setImageResource(R.drawable.me_default_img_login);
                return;
            }
            GlideUtil.loadUserImg(this, url, 1.0F, headerImage, 2);
        } else {
            headerImage.setImageResource(R.drawable.me_default_img_unlogin);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Empties the three shared city lists before closing so the parsed JSON data is not held after
     * the screen goes away.
     */
    @Override
    public void finish() {
        if (selectedCities != null) {
            selectedCities.clear();
        }
        if (addressCities != null) {
            addressCities.clear();
        }
        if (birthdayCities != null) {
            birthdayCities.clear();
        }

        super.finish();
    }

    /**
     * Wires click listeners, then fills phone, address and birthday. For each one, the per-user
     * preference wins and the intent model is the fallback. The city lists are parsed on a
     * separate thread, and the nickname and sex icon are set last.
     */
    private void initViews(UserSettingModel userSettingModel) {
        sexImage = (ImageView) findViewById(R.id.personal_header_sex);
        headerImage = (ImageView) findViewById(R.id.personal_header_icon);
        sexImage.setOnClickListener(this);
        findViewById(R.id.personal_name_icon).setOnClickListener(this);
        findViewById(R.id.personal_birthday_layout).setOnClickListener(this);
        findViewById(R.id.personal_phoneno_layout).setOnClickListener(this);
        findViewById(R.id.marker_phoneno).setOnClickListener(this);
        findViewById(R.id.personal_address_layout).setOnClickListener(this);
        findViewById(R.id.personal_logout).setOnClickListener(this);
        findViewById(R.id.me_title).setOnClickListener(this);

        birthdayText = (TextView) findViewById(R.id.personal_birthday_tv);
        addressText = (TextView) findViewById(R.id.personal_address_tv);
        nameText = (TextView) findViewById(R.id.personal_header_name);
        phoneText = (EditText) findViewById(R.id.personal_phoneno_tv);
        phoneText.setOnClickListener(this);
        // The cursor stays hidden until one of the phone rows is tapped in onClick.
        phoneText.setCursorVisible(false);

        String phone = SharedPreferencesUtil.getPersonalSettingsPhone(this, user.getId());
        if (!TextUtils.isEmpty(phone)) {
            phoneText.setText(phone);
        } else {
            if (userSettingModel != null) {
                if (!TextUtils.isEmpty(userSettingModel.getPhone())) {
                    phoneText.setText(userSettingModel.getPhone());
                    // Only the phone from the model is written back to preferences here; address
                    // and birthday from the model are only displayed until onPause stores them.
                    SharedPreferencesUtil.setPersonalSettingsPhone(userSettingModel.getPhone(), user.getId());
                }
            }
        }
        // Masks digits 5 to 8 of a number longer than 10 characters. For example, 12345678901
        // becomes 1234 + **** + 901. The asterisk is what onPause uses to tell a masked number
        // from one the user typed.
        String phoneno = phoneText.getText().toString();
        if (phoneno.length() > 10) {
            phoneText
                    .setText(phoneno.substring(0, 4).toString() + "****" + phoneno.substring(8, phoneText.length()).toString());
        }

        String address = SharedPreferencesUtil.getPersonalSettingsAddress(this, user.getId());
        if (!TextUtils.isEmpty(address)) {
            addressText.setText(address);
        } else {
            if (userSettingModel != null) {
                if (!TextUtils.isEmpty(userSettingModel.getArea())) {
                    addressText.setText(userSettingModel.getArea());
                }
            }
        }

        String birthdayStr = SharedPreferencesUtil.getPersonalSettingsBirthday(this, user.getId());
        if (!TextUtils.isEmpty(birthdayStr)) {
            birthdayText.setText(birthdayStr);
        } else {
            if (userSettingModel != null) {
                String birthday = userSettingModel.getBirthday();
                if (!TextUtils.isEmpty(birthday)) {
                    // Turns a model birthday of four or more characters into month and day text.
                    // For example, 1105 becomes 11月05日, which is the 月-separated form that
                    // showCitySelectDialog later splits.
                    String temp = "";
                    if (birthday.length() > 3) {
                        temp = birthday.substring(0, 2).toString() + "月"
                                + birthday.substring(2, birthday.length()).toString() + "日";
                    } else if (birthday.length() > 2 && birthday.length() < 3) {
                        temp = birthday.substring(0, 2).toString() + "月";
                    }
                    birthdayText.setText(temp);
                }
            }
        }

        // Parses both asset files off the main thread, preselecting a default address city and
        // child and a default birthday month and day. The fields start as empty lists and are
        // replaced when parsing finishes, so the dialog copies whichever list is current when it
        // opens.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (selectedCities != null) {
                    addressCities = readCityList(true, "上海市", "徐汇区");
                    birthdayCities = readCityList(false, "十一月", "1日");

                    if (addressCities != null) {
                        selectedCities.addAll(addressCities);
                    }
                }
            }
        }).start();

        titleText = (TextView) findViewById(R.id.me_center_title);
        titleText.setText("个人设置");

        nameText.setText(user.getNickName());

        // Reads the stored sex code for this user; any value outside 0 to 2 falls back to the
        // default icon.
        sex = SharedPreferencesUtil.getPersonalSettingsSex(PersonalSettingsActivity.this, user.getId());
        switch (sex) {
            case 0:
                sexImage.setImageResource(R.drawable.personal_settings_sex_default);
                break;
            case 1:
                sexImage.setImageResource(R.drawable.personal_settings_sex_man);
                break;
            case 2:
                sexImage.setImageResource(R.drawable.personal_settings_sex_woman);
                break;
            default:
                sexImage.setImageResource(R.drawable.personal_settings_sex_default);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_title:
                finish();
                break;
            case R.id.personal_header_sex:
                toggleSex();
                break;
            case R.id.personal_name_icon:
                showChangeInfoDialog();
                break;
            case R.id.personal_birthday_layout:
                showCitySelectDialog(false);
                break;
            case R.id.personal_address_layout:
                showCitySelectDialog(true);
                break;
            case R.id.personal_phoneno_layout:
            case R.id.personal_phoneno_tv:
            case R.id.marker_phoneno:
                phoneText.requestFocus();
                phoneText.setFocusable(true);
                phoneText.setCursorVisible(true);
                break;
            case R.id.personal_logout:
                // logout only shows a confirm dialog, so the pingback and the clearing of
                // listATopic below happen before the user has answered it.
                logout();
                PingBackBean entity = new PingBackBean("011100008", "", "01110", "");
                PingBackUtil.JsonToString(entity, this);
                VivaApplication.listATopic.clear();
                break;
        }

    }

    /**
     * Index of the checked child entry in each list, -1 until readCityList finds the preset child
     * or the user taps a child row.
     */
    int addressCityIndex = -1;
    int birthdayCityIndex = -1;

    /**
     * Builds and shows the bottom picker for address (true) or birthday (false). selectedCities is
     * refilled from the matching parsed list. The current text is split to find an already chosen
     * parent, and either that parent's children with parent and child tabs are shown, or the
     * top-level list with a single "请选择" tab.
     */
    private void showCitySelectDialog(final boolean isAddressSelect) {
        if (selectedCities != null) {
            selectedCities.clear();
            if (isAddressSelect) {
                selectedCities.addAll(addressCities);
            } else {
                selectedCities.addAll(birthdayCities);
            }
        }
        cityDialog = new Dialog(this, R.style.person_info_dialog);
        cityDialog.setContentView(R.layout.perisonal_city_select_dailog);
        cityDialog.findViewById(R.id.city_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cityDialog.dismiss();
                        cityDialog = null;
                    }
                });
        cityDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false lets the dialog also run its normal back-key handling after the
                // reference is cleared.
                if (keyCode == KeyEvent.KEYCODE_BACK && cityDialog != null) {
                    cityDialog.dismiss();
                    cityDialog = null;
                }
                return false;
            }

        });

        WindowManager.LayoutParams params = cityDialog.getWindow().getAttributes();
        params.width = VivaApplication.config.getWidth();
        cityDialog.getWindow().setAttributes(params);

        TextView selectTitle = (TextView) cityDialog.findViewById(R.id.select_title);
        if (!isAddressSelect) {
            selectTitle.setText("生日");
        }
        LinearLayout linearLayout = (LinearLayout) cityDialog.findViewById(R.id.city_Linearlayout);
        ViewGroup.LayoutParams linearParams = linearLayout.getLayoutParams();
        // The list area takes 35/54 of the screen height, e.g. a 1920 px screen gives 1920 * 35 /
        // 54 = 1244 px.
        linearParams.height = VivaApplication.config.getHeight() * 35 / 54;
        linearParams.width = VivaApplication.config.getWidth();
        linearLayout.setLayoutParams(linearParams);

        final RadioGroup cityNameContainer = (RadioGroup) cityDialog.findViewById(R.id.city_name_contair);

        ListView cityListView = (ListView) cityDialog.findViewById(R.id.city_list);
        // One adapter is kept across dialogs, and each opening replaces its contents through
        // setCityList or onCitySelected.
        if (cityAdapter == null) {
            cityAdapter = new CityAdapter();
        }
        cityListView.setAdapter(cityAdapter);

        if (isAddressSelect) {
            startWorkerThread(-2, addressCityIndex);
        } else {
            startWorkerThread(-2, birthdayCityIndex);
        }

        String[] addressList = null;
        if (isAddressSelect) {
            String selectedAddress = addressText.getText().toString();

            // An address is stored as parent-child, e.g. 上海市-徐汇区 splits into 上海市 and 徐汇区. Text
            // without a hyphen leaves addressList null, so the top-level list is shown.
            if (selectedAddress.contains("-")) {
                addressList = selectedAddress.split("-");
            }

        } else {
            String selectedBirthday = birthdayText.getText().toString();

            if (selectedBirthday.contains("月")) {
                // split drops the 月 separator, so it is added back to the first part to match the
                // month names in the list. For example, 十一月1日 gives 十一月 and 1日, while 十一月 alone
                // gives a single part and no match.
                addressList = selectedBirthday.split("月");
            }
            if (null != addressList) {
                addressList[0] = addressList[0] + "月";
            }
        }

        boolean hasSelected = false;
        if (addressList != null) {
            // The first city whose name is contained in the first part, when a second part exists,
            // becomes the only checked city. Its children are shown, and the second part is added
            // as tab id 2 after the parent tab that onCitySelected put at index 0.
            for (CityName city : selectedCities) {
                if (addressList[0].contains(city.getCityname())) {
                    if (addressList.length > 1) {
                        for (CityName other : selectedCities) {
                            other.setIsCheck(other == city);
                        }
                        onCitySelected(city, cityNameContainer);
                        addCityRadioButton(addressList[1], cityNameContainer, false, 2);

                        hasSelected = true;
                        break;
                    }
                }
            }
            if (!hasSelected) {
                setCityList(selectedCities);
                addCityRadioButton("请选择", cityNameContainer, false, 1);
            }
        } else {
            setCityList(selectedCities);
            addCityRadioButton("请选择", cityNameContainer, false, 1);
        }
        cityListView.setOnItemClickListener(createItemClickListener(cityNameContainer, isAddressSelect));

        cityDialog.getWindow().setGravity(Gravity.BOTTOM);// 设置Dialog的显示位置，显示在底部
        cityDialog.setCanceledOnTouchOutside(false);
        cityDialog.show();
    }

    Dialog cityDialog = null;
    CityAdapter cityAdapter = null;
    ArrayList<CityName> selectedCities = new ArrayList<>();
    ArrayList<CityName> addressCities = new ArrayList<>();
    ArrayList<CityName> birthdayCities = new ArrayList<>();


    /**
     * Copies the given cities in order into a new list for the adapter, so adapter positions match
     * selectedCities positions, which the item click listener relies on. A null argument leaves
     * the adapter unchanged.
     */
    private void setCityList(ArrayList<CityName> cities) {
        if (cities == null) {
            return;
        }
        int len = cities.size();

        final ArrayList<CityName> list = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            CityName cityName = cities.get(i);
            list.add(cityName);
        }
        cityAdapter.setCityItems(list);
        cityAdapter.notifyDataSetChanged();

    }

    /**
     * A city with a child list switches the adapter to those children and replaces all tabs with
     * the parent name as tab id 1. A city without children closes the dialog and clears the tabs
     * instead.
     */
    private void onCitySelected(CityName cityName, RadioGroup container) {
        if (cityName == null) {
            return;
        }
        ArrayList<ChildCityName> childCityNames = cityName.getChildcitylist();
        if (childCityNames != null) {
            cityAdapter.setChildCityItems(childCityNames);
            cityAdapter.notifyDataSetChanged();

            addCityRadioButton(cityName.getCityname(), container, true, 1);
        } else {
            if (cityDialog != null) {
                cityDialog.dismiss();
                cityDialog = null;
                container.removeAllViews();
            }
        }
    }

    /**
     * Handler created with the activity on the main thread; showTipMessage sends through it so a
     * String message is shown as a toast on that thread, whichever thread calls showTipMessage.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof String) {
                ToastUtils.instance().showTextToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }

    };

    private void startWorkerThread(final int index, final int childIndex) {
        new Thread(new Runnable() {

            @Override
            public void run() {
            }
        }).start();
    }

    /**
     * Handles taps in both list levels. A parent tap checks only that row, both in selectedCities
     * and in the adapter (same index order), and opens its children. A child tap records the
     * index, checks only that child, adds the child tab, and when tab 2 is checked builds the
     * final value from the checked parent.
     */
    private AdapterView.OnItemClickListener createItemClickListener(final RadioGroup container, final boolean isAddressSelect) {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (cityAdapter == null) {
                    return;
                }
                Object item = cityAdapter.getItem(position);
                if (item instanceof CityName) {
                    ((CityName) selectedCities.get(position)).setIsCheck(true);
                    ((CityName) cityAdapter.getItem(position)).setIsCheck(true);
                    for (int i = 0; i < selectedCities.size(); i++) {
                        if (i != position) {
                            ((CityName) selectedCities.get(i)).setIsCheck(false);
                            ((CityName) cityAdapter.getItem(i)).setIsCheck(false);
                        }
                    }
                    cityAdapter.notifyDataSetChanged();

                    CityName city = (CityName) item;
                    onCitySelected(city, container);
                } else if (item instanceof ChildCityName) {

                    // The remembered index is the child's position in the current child list.
                    if (isAddressSelect) {
                        addressCityIndex = position;
                    } else {
                        birthdayCityIndex = position;
                    }
                    for (int j = 0; j < cityAdapter.getCount(); j++) {
                        ((ChildCityName) cityAdapter.getItem(j)).setIsCheck(j == position);
                    }
                    cityAdapter.notifyDataSetChanged();

                    ChildCityName city = (ChildCityName) item;
                    addCityRadioButton(city.getChildName(), container, false, 2);

                    int childId = container.getCheckedRadioButtonId();
                    // addCityRadioButton checks id 2 only when the child name is non-empty, so an
                    // empty name leaves the dialog open.
                    if (childId == 2) {
                        String cityName = "";
                        String childcityName = city.getChildName();
                        for (CityName parentCity : selectedCities) {
                            if (parentCity.isCheck()) {
                                cityName = parentCity.getCityname();
                                break;
                            }
                        }

                        if (cityDialog != null) {
                            cityDialog.dismiss();
                            cityDialog = null;
                            container.removeAllViews();
                        }
                        // Address is saved as parent-child, e.g. 上海市-徐汇区, while birthday is saved
                        // with nothing between, e.g. 十一月 + 1日 = 十一月1日. These are the two forms
                        // that showCitySelectDialog splits on - and 月.
                        String address = cityName + "-" + childcityName;
                        if (isAddressSelect) {
                            SharedPreferencesUtil.setPersonalSettingsAddress(address, user.getId());
                            addressText.setText(address);
                        } else {
                            SharedPreferencesUtil.setPersonalSettingsBirthday(cityName + childcityName, user.getId());
                            birthdayText.setText(cityName + childcityName);
                        }
                    }
                }
            }
        };
    }

    /**
     * Reads city/city.json or city/birthday.json as UTF-8 into one string and parses a JSON array
     * of objects with "name" and an optional "sub" array of "subname" objects. A city whose name
     * equals the first preset is checked. Within that city, a child equal to the second preset is
     * checked and its index is stored. Parse or I/O errors are printed and give null, or the part
     * of the list built so far.
     */
    final ArrayList<CityName> readCityList(boolean isAddressSelect, String addressCityName, String addressChildCityName) {
        InputStreamReader inputStreamReader = null;
        ArrayList<CityName> cityNames = null;
        try {
            if (isAddressSelect) {
                inputStreamReader = new InputStreamReader(getAssets().open("city/city.json"), "UTF-8");
            } else {
                inputStreamReader = new InputStreamReader(getAssets().open("city/birthday.json"), "UTF-8");
            }

            BufferedReader bf = new BufferedReader(inputStreamReader);
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }

            JSONArray cityArray = new JSONArray(stringBuilder.toString());
            stringBuilder.setLength(0);
            if (cityArray == null) {
                return cityNames;
            }
            cityNames = new ArrayList<>();
            int pLength = cityArray.length();
            for (int i = 0; i < pLength; i++) {
                // Entries that are not objects are skipped; an object without "name" is still
                // added, with no city name set.
                JSONObject cityItem = cityArray.optJSONObject(i);
                if (cityItem != null) {
                    CityName cityName = new CityName();
                    if (cityItem.has("name")) {
                        String temp = cityItem.optString("name");
                        if (temp.equals(addressCityName)) {
                            cityName.setIsCheck(true);
                        }
                        cityName.setCityname(temp);
                    }
                    if (cityItem.has("sub")) {
                        JSONArray childs = cityItem.optJSONArray("sub");
                        if (childs != null) {
                            ArrayList<ChildCityName> childList = new ArrayList<>();
                            final int cLength = childs.length();
                            for (int j = 0; j < cLength; j++) {
                                JSONObject child = childs.optJSONObject(j);
                                if (child != null) {
                                    ChildCityName childCityName = new ChildCityName();
                                    if (child.has("subname")) {
                                        String tempChildCity = child.optString("subname");
                                        if (cityName.isCheck()) {
                                            if (tempChildCity.equals(addressChildCityName)) {
                                                childCityName.setIsCheck(true);
                                                if (isAddressSelect) {
                                                    addressCityIndex = j;
                                                } else {
                                                    birthdayCityIndex = j;
                                                }
                                            }
                                        }
                                        childCityName.setChildName(tempChildCity);
                                        childList.add(childCityName);
                                        // Each child name is also appended to the city's
                                        // getChildName() list, alongside the ChildCityName
                                        // objects.
                                        cityName.getChildName().add(tempChildCity);
                                    }
                                }
                            }
                            cityName.setChildcitylist(childList);
                        }
                    }
                    cityNames.add(cityName);
                }
            }
            return cityNames;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cityNames;
    }


    /**
     * 添加RadioButton
     */
    final void addCityRadioButton(String city, RadioGroup container, boolean removeOther, int id) {
        if (removeOther) {
            container.clearCheck();
            container.removeAllViews();
        }

        RadioButton checkBox = (RadioButton) (LayoutInflater.from(this).inflate(
                R.layout.personal_radio_button, container, false));
        if (!TextUtils.isEmpty(city)) {
            checkBox.setId(id);
            checkBox.setText(city);
            checkBox.setTag(city);
            checkBox.setOnClickListener(createRadioClickListener(id));

            if (id == 2) {
                container.addView(checkBox, 1);
            } else if (id == 1) {
                container.addView(checkBox, 0);
            }
            container.check(id);
        }
    }

    /**
     * Only the parent tab (id 1) reacts. When a child tab follows it, the child tab is removed and
     * the full top-level list is shown again, so the user can pick another parent.
     */
    private View.OnClickListener createRadioClickListener(final int id) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RadioGroup container = (RadioGroup) v.getParent();
                if (container == null) {
                    return;
                }
                int count = container.getChildCount();
                if (id == 1) {
                    if (count > 1) {
                        container.removeViewAt(1);
                        container.check(1);
                        setCityList(selectedCities);
                    }
                }
            }
        };
    }

    /**
     * Cycles 0 to 1 to 2 and back to 0, updating the icon, and stores the new code for this user
     * at once. An out-of-range stored code is left as it is.
     */
    private void toggleSex() {
        switch (sex) {
            case 0:
                sexImage.setImageResource(R.drawable.personal_settings_sex_man);
                sex = 1;
                break;
            case 1:
                sexImage.setImageResource(R.drawable.personal_settings_sex_woman);
                sex = 2;
                break;
            case 2:
                sexImage.setImageResource(R.drawable.personal_settings_sex_default);
                sex = 0;
                break;
        }
        SharedPreferencesUtil.setPersonalSettingsSex(sex, user.getId());
    }

    /**
     * Runs logout off the main thread. It signs out of the SDK matching the user's login type,
     * then logs in again with the guest AuthorizeModel built in logout(). It then points the
     * magazine table name at the new login id and registers the push id again. A false result
     * means there was no network or the login code was not 0.
     */
    class LogoutTask extends AsyncTask<String, Integer, Boolean> {
        private Context context;
        private AuthorizeModel authorize;

        public LogoutTask(Context context, AuthorizeModel authorize) {
            super();
            this.context = context;
            this.authorize = authorize;
        }

        @Override
        protected void onPreExecute() {
            VivaApplication.config.showDialogP("正在注销登录...", PersonalSettingsActivity.this);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (!NetworkUtil.isNetConnected(PersonalSettingsActivity.this)) {
                return false;
            }

            int loginType = DAOFactory.getUserDAO().getUser(
                    Login.getLoginId(VivaApplication.getAppContext())).getUser_type();

            // Type 2 calls logoutSinaWB with the stored access token and clears AccessTokenKeeper
            // only when the reply's "result" is the string true. Type 3 logs out of the Tencent
            // client, and type 5 unregisters the WeChat API; other types skip this step.
            if (loginType == 2) {
                String access_token = DAOFactory.getUserDAO().getUser(Login.getLoginId(PersonalSettingsActivity.this)).
                        getUser_assesstoken();
                HttpHelper helper = new HttpHelper();
                JSONObject result = helper.logoutSinaWB(access_token);
                if (result != null) {
                    String isLogout = result.optString("result");
                    if (isLogout != null && isLogout.equals("true")) {
                        AccessTokenKeeper.clear(context);
                    }
                }
            } else if (loginType == 3) {
                tencent.logout(PersonalSettingsActivity.this);
            } else if (loginType == 5) {
                IWXAPI wxapi = WXAPIFactory.createWXAPI(PersonalSettingsActivity.this, WXUtil.getWechatAPP_ID(), true);
                wxapi.unregisterApp();
            }

            Login.commitUserSubCache(PersonalSettingsActivity.this);

            HttpHelper helper = new HttpHelper();
            Result<Login> result = helper.login(authorize);
            // The new login must succeed (code 0) before the app user and table name change;
            // otherwise the old user stays in place.
            if (result.getCode() != 0) {
                return false;
            }

            VivaApplication.setUser(result.getData());
            // The table name follows the login id, e.g. login id 42 gives viva_mag_42.
            SqlLiteUtil.MAG_TABLE_NAME = "viva_mag_" + Login.getLoginId(PersonalSettingsActivity.this);
            VivaLog.e("PersonalSettingsActivity", "relogin-----------------------------send regid to viva server");
            PushMessageRegisterTask pushMessageTask = new PushMessageRegisterTask();
            String[] params_task = {"", "", "", SharedPreferencesUtil.getPushRegId(VivaApplication.getAppContext())};
            AppUtil.startTask(pushMessageTask, params_task);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success with a context, the task logs out of the Youzan SDK, broadcasts the login
            // change, shows a toast and resets heart and message counters. It restores the red-dot
            // state under the login id that is current after setUser, then hides the progress
            // dialog after 500 ms.
            if (result) {
                if (context == null) {
                    ToastUtils.instance().showTextToast(R.string.me_logout_fail);
                } else {
                    YouzanSDK.userLogout(context);

                    VivaApplication.getInstance().loginChangedBroadCast(true);
                    ToastUtils.instance().showTextToast(R.string.me_logout_success);

                    if(TabHome.tabHomeInstance != null) {
                        TabHome.tabHomeInstance.resetHeart();
                    }

                    VivaApplication.config.setSysMsgCount(0);
                    VivaApplication.config.setDynamicMessageCount(0);

                    SharedPreferencesUtil.restoreRedsState(PersonalSettingsActivity.this, "" + Login.getLoginId(VivaApplication
                            .getAppContext()));
                    SharedPreferencesUtil.setIsFirstOpenInterest(PersonalSettingsActivity.this, true);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VivaApplication.config.dismissDialogP();
                        }
                    }, 500L);
                }
            } else {
                VivaApplication.config.dismissDialogP();
                ToastUtils.instance().showTextToast(R.string.me_logout_fail);
            }
        }
    }

    /**
     * Saves the red-dot state under the login id in use before logout, so LogoutTask can restore
     * state for the id that follows. Confirming builds the guest AuthorizeModel from fixed guest
     * credentials plus the current user's device, client, channel, platform and version fields,
     * and starts LogoutTask.
     */
    private void logout() {
        if (logoutDialogFragment == null) {
            logoutDialogFragment = new AlertDialogFragment();
        }
        SharedPreferencesUtil.saveRedsState(this,"" + Login.getLoginId(VivaApplication.getAppContext()));
        logoutDialogFragment.showView(getSupportFragmentManager(),
                getString(R.string.setting_logout_message),
                getString(R.string.setting_logout_cancel),
                getString(R.string.setting_logout_confirm),
                new AlertDialogFragment.ConfirmListener() {
                    @Override
                    public void confirm() {
                        UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(PersonalSettingsActivity.this
                        ));
                        AuthorizeModel authorize = AuthorizeHelper.getInstance(PersonalSettingsActivity.this).vivaAuth(
                                "guest@reader.example",
                                "YOUR_GUEST_PASSWORD",
                                user.getDevice_id(),
                                user.getClient_id(),
                                user.getChannelno(),
                                user.getPlatform(),
                                user.getAppversion(),
                                user.getInstallversion());

                        new LogoutTask(PersonalSettingsActivity.this, authorize).execute();
                    }
                });
    }

    Dialog changeInfoDialog;
    Dialog nicknameDialog;
    EditText nicknameEdit;

    /**
     * Chooser dialog with two actions, both of which close it. The image action opens the gallery
     * for logged-in users (user_type 2 or more); the nickname action opens a plain EditText dialog
     * seeded with the shown name. Other users get a not-logged-in toast.
     */
    private void showChangeInfoDialog() {
        changeInfoDialog = new Dialog(this, R.style.person_info_dialog);
        changeInfoDialog.setContentView(R.layout.me_person_change_dialog);
        WindowManager.LayoutParams params = changeInfoDialog.getWindow().getAttributes();
        params.width = VivaApplication.config.getWidth() - 10;
        changeInfoDialog.getWindow().setAttributes(params);
        changeInfoDialog.findViewById(R.id.me_person_change_image).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (user.getUser_type() < 2) {
                            ToastUtils.instance().showTextToast("您尚未登录，请进行登录");
                        } else {
                            openGalleryPicker();
                        }
                        changeInfoDialog.dismiss();
                        changeInfoDialog = null;
                    }
                });
        changeInfoDialog.findViewById(R.id.me_person_change_nickname).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (user.getUser_type() > 1) {
                            nicknameDialog = new Dialog(PersonalSettingsActivity.this, R.style.person_info_dialog);
                            nicknameEdit = new EditText(PersonalSettingsActivity.this);
                            nicknameEdit.setText(nameText.getText());
                            nicknameDialog.setContentView(nicknameEdit);
                            // 关闭对话框时提交修改后的昵称
                            nicknameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Closing the nickname dialog in any way submits the trimmed
                                    // text, but only when it is non-empty and differs from the
                                    // name shown.
                                    String nickname = nicknameEdit.getText().toString().trim();
                                    if (!TextUtils.isEmpty(nickname)
                                            && !nickname.equals(nameText.getText().toString())) {
                                        changeNickname(nickname);
                                    }
                                }
                            });
                            nicknameDialog.show();
                        } else {
                            ToastUtils.instance().showTextToast("您尚未登录，请进行登录");
                        }
                        changeInfoDialog.dismiss();
                        changeInfoDialog = null;
                    }
                });
        changeInfoDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case pickRequestCode:
                    if (data != null) {
                        cropImage(data.getData(), avatarSize);
                    }
                    break;
                case cropRequestCode:
                    if (data != null) {
                        ByteArrayOutputStream result = null;
                        try {
                            Bitmap photo = null;
                            if (AppUtil.hasMarshmallow()) {
                                photo = BitmapFactory.decodeFile(PicChooseUtil.getPicTempFile().getAbsolutePath());
                            } else {
                                photo = (Bitmap) data.getParcelableExtra("data");
                            }
                            result = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value 100 does not change the
                            // output.
                            photo.compress(Bitmap.CompressFormat.PNG, 100, result);
                            uploadAvatar(result.toByteArray());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (result != null) {
                                try {
                                    result.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Asks for any image from external media storage, with read and write URI grants on
     * Marshmallow and later.
     */
    final void openGalleryPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        if (AppUtil.hasMarshmallow()) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, pickRequestCode);
    }

    /**
     * Requests a 1:1 crop scaled to outputSize by outputSize, e.g. 150 by 150. On Marshmallow and
     * later the result is written to PicChooseUtil's temp file, which is where onActivityResult
     * reads it.
     */
    private void cropImage(Uri uri, int outputSize) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        if (AppUtil.hasMarshmallow()) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(PicChooseUtil.getPicTempFile()));
        }
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputSize);
        intent.putExtra("outputY", outputSize);
        intent.putExtra("return-data", true);
        intent.putExtra("circleCrop", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);// 黑边
        startActivityForResult(intent, cropRequestCode);
    }

    /**
     * Builds a GET url from the nickname endpoint, the public params, the digits 100 and the
     * nickname URL-encoded as UTF-8 (a space becomes +). A "result" of 100 in the reply counts as
     * success. The server's "username" is then written to the user row and shown; any other code,
     * JSON error or failure shows a failure toast.
     */
    private void changeNickname(String nickname) {
        StringBuilder sb = new StringBuilder();
        sb.append(HttpHelper.URL_CHANGE_NICKNAME);
        sb.append(HttpReq.buildPublicParams(this, null, false));
        try {
            // If encoding throws, nothing from this append is added, so the request is sent
            // without the nickname parameter.
            sb.append(100 + "&nickname=" + URLEncoder.encode(nickname, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String path = sb.toString();
        sb.setLength(0);
        VivaHttpRequest request = new VivaHttpRequest(path, VivaHttpRequest.GET);
        request.setOnHttpResponse(new VivaHttpResponse() {
            public void onSuccess(Object response) {
                try {
                    JSONObject json = new JSONObject((String) response);
                    int code = json.optInt("result");
                    if (code == 100) {
                        String nickName = json.optString("username");
                        DAOFactory.getUserDAO().update_nickName(
                                Login.getLoginId(PersonalSettingsActivity.this), nickName);
                        updateNicknameText(nickName);
                        ToastUtils.instance().showTextToast("修改昵称成功");
                    } else {
                        ToastUtils.instance().showTextToast("修改昵称失败");
                    }
                } catch (JSONException e) {
                    ToastUtils.instance().showTextToast("修改昵称失败");
                }
            }

            public void onFailed(int errorCode, String errorMessage) {
                ToastUtils.instance().showTextToast("修改昵称失败");
            }
        });
        VivaGeneralUtil.sendHttpRequest(this, request);
    }

    /**
     * Strips all whitespace before display, e.g. "a b" shows as "ab". An empty or null name leaves
     * the text unchanged.
     */
    private void updateNicknameText(String nickname) {
        if (!TextUtils.isEmpty(nickname)) {
            nickname = nickname.replaceAll("\\s", "");
            nameText.setText(nickname);
        }
    }

    /**
     * POSTs the PNG bytes as a multipart body whose boundary header matches the ***** marker used
     * in buildMultipartBody. A reply "result" of 100 stores the returned "image" url and reloads
     * the avatar. An unparsable reply leaves the code at 0 and counts as failure.
     */
    private void uploadAvatar(final byte[] data) {
        StringBuilder sb = new StringBuilder();
        sb.append(HttpHelper.URL_CHANGE_IMAGE);
        sb.append(HttpReq.buildUpImamgeParams(this, null, false));
        String path = sb.toString();
        sb.setLength(0);
        VivaHttpRequest request = new VivaHttpRequest(path, VivaHttpRequest.POST);
        request.addHeader("ENCTYPE", "multipart/form-data");
        request.addHeader("Content-Type", "multipart/form-data;boundary=" + "*****");
        byte[] uploadData = buildMultipartBody(data);
        request.setBody(uploadData);
        request.setOnHttpResponse(new VivaHttpResponse() {

            @Override
            public void onSuccess(Object result) {
                int i = 0;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject((String) result);
                    i = jsonObject.optInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String image = "";
                if (jsonObject != null && jsonObject.has("image")) {
                    image = jsonObject.optString("image");
                }

                if (i == 100) {
                    DAOFactory.getUserDAO().update_User_Image(
                            Login.getLoginId(PersonalSettingsActivity.this), image);
                    showTipMessage(R.string.change_image_success);

                    // When the reply has no "image", the empty url makes loadHeaderImage show the
                    // logged-in placeholder.
                    loadHeaderImage(image, null);
                } else {
                    showTipMessage(R.string.change_image_fail);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                showTipMessage(R.string.change_image_fail);
            }
        });
        VivaGeneralUtil.sendHttpRequest(this, request);
    }

    /**
     * Writes text parts for platform, channelno, installversion and uid (the login id), then the
     * image as a file part, and finishes with the closing boundary. writeBytes keeps only the low
     * byte of each char, so these text values must be ASCII. Write errors are printed and whatever
     * was written is returned.
     */
    private byte[] buildMultipartBody(byte[] data) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream os = null;
        try {
            os = new DataOutputStream(outputStream);
            os.writeBytes("--" + "*****" + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"platform\"" + "\r\n");
            os.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
            os.writeBytes("\r\n");
            os.writeBytes("android");
            os.writeBytes("\r\n");
            os.writeBytes("--" + "*****" + "\r\n");
            os.writeBytes("--" + "*****" + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"channelno\"" + "\r\n");
            os.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
            os.writeBytes("\r\n");
            os.writeBytes("12dddd");
            os.writeBytes("\r\n");
            os.writeBytes("--" + "*****" + "\r\n");
            os.writeBytes("--" + "*****" + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"installversion\"" + "\r\n");
            os.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
            os.writeBytes("\r\n");
            os.writeBytes("5.5");
            os.writeBytes("\r\n");
            os.writeBytes("--" + "*****" + "\r\n");
            os.writeBytes("--" + "*****" + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"uid\"" + "\r\n");
            os.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
            os.writeBytes("\r\n");
            os.writeBytes(Login.getLoginId(PersonalSettingsActivity.this) + "");
            os.writeBytes("\r\n");
            os.writeBytes("--" + "*****" + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=ok;filename=ok.png" + "\r\n");
            os.writeBytes("\r\n");
            os.write(data);
            os.writeBytes("\r\n");
            os.writeBytes("--" + "*****" + "--" + "\r\n");
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return outputStream.toByteArray();
    }

    /**
     * @param messageId 等待弹出显示的对话框内容
     */
    public void showTipMessage(int messageId) {
        String msg = getResources().getString(messageId);
        Message message = Message.obtain();
        message.obj = msg;
        messageHandler.sendMessage(message);
    }


    @Override
    protected void onPause() {

        // Stores edited fields, then decides whether to upload. noChanged starts true and is ANDed
        // with the area and birthday comparisons. The phone comparison applies only when the shown
        // number is unmasked. A null model keeps noChanged true, so nothing is sent.
        boolean noChanged = true;
        String phone = "";
        String address = "";
        String birthday = "";
        if (phoneText != null) {
            phone = phoneText.getText().toString();
            if (phone != null) {
                // A masked number is never stored. A typed one is stored only when it has 11
                // characters, or 0 to clear it.
                if (!phone.contains("*")) {
                    if (phone.length() == 11 || phone.length() == 0) {
                        SharedPreferencesUtil.setPersonalSettingsPhone(phone, user.getId());
                    }
                }
            }
        }
        if (addressText != null) {
            address = addressText.getText().toString();
            if (!TextUtils.isEmpty(address)) {
                SharedPreferencesUtil.setPersonalSettingsAddress(address, user.getId());
            }
        }
        if (birthdayText != null) {
            birthday = birthdayText.getText().toString();
            if (!TextUtils.isEmpty(birthday)) {
                SharedPreferencesUtil.setPersonalSettingsBirthday(birthday, user.getId());
            }
        }

        if (userSettingModel != null) {
            if (userSettingModel.getPhone() != null && !phone.contains("*")) {
                // For example, model area 上海市-徐汇区 with the same text, but a birthday that differs
                // from the model value, turns noChanged false and starts the upload.
                noChanged = userSettingModel.getPhone().equals(phone);
            }
            if (userSettingModel.getArea() != null) {
                noChanged = (userSettingModel.getArea().equals(address) && noChanged) ? true : false;
            }
            if (userSettingModel.getBirthday() != null) {
                noChanged = (userSettingModel.getBirthday()
                        .equals(birthday) && noChanged) ? true : false;
            }
        }

        if (!noChanged) {
            final String uploadPhone = phone.contains("*")
                    ? SharedPreferencesUtil.getPersonalSettingsPhone(PersonalSettingsActivity.this, user.getId())
                    : phone;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The authorize model is built on the worker thread from the current login id
                    // and the user's device and version fields.
                    AuthorizeModel authorize = AuthorizeHelper.getInstance(PersonalSettingsActivity.this).vivaAuth(
                            Login.getLoginId(VivaApplication.getAppContext()),
                            user.getDevice_id(),
                            user.getClient_id(),
                            user.getChannelno(),
                            user.getPlatform(),
                            user.getAppversion(),
                            user.getInstallversion());

                    HttpHelper helper = new HttpHelper();
                    // Sends the current on-screen text, not the values saved above. A masked phone
                    // is replaced by the stored number.
                    helper.commitPersonalIfonToServer(authorize, user.getId(), userSettingModel, addressText
                            .getText().toString(),
                            birthdayText.getText().toString(),
                            uploadPhone,
                            sex);
                }
            }).start();
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Caches the name and check-mark views of one list row so recycled rows skip findViewById.
     */
    private static class CityItemHolder {

        TextView nameView;
        ImageView checkView;
    }


    /**
     * Serves either parent CityName or child ChildCityName objects in one list, depending on which
     * setter ran last. getView and the item click listener tell the two apart with instanceof.
     */
    class CityAdapter extends BaseAdapter {

        private ArrayList<Object> items;

        private CityAdapter() {
        }

        public void setCityItems(ArrayList<CityName> list) {
            if ((this.items == null)) {
                this.items = new ArrayList<>();
            }

            // A null list leaves the current items in place rather than clearing them.
            if (list != null) {
                items.clear();
                items.addAll(list);
            }
        }

        public void setChildCityItems(ArrayList<ChildCityName> list) {
            if ((this.items == null)) {
                this.items = new ArrayList<>();
            }

            if (list != null) {
                items.clear();
                items.addAll(list);
            }
        }

        @Override
        public int getCount() {
            return (items != null ? items.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            // An empty string is returned when no items were ever set, which the item click
            // listener's instanceof checks ignore.
            return (items != null ? items.get(position) : "");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityItemHolder holder = null;
            if (convertView == null) {
                holder = new CityItemHolder();
                convertView = LayoutInflater.from(PersonalSettingsActivity.this).inflate(
                        R.layout.dialog_city_item, null, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.dlg_city_item_name);
                holder.checkView = (ImageView) convertView.findViewById(R.id.dlg_city_check);
                convertView.setTag(holder);
            } else {
                holder = (CityItemHolder) convertView.getTag();
            }

            Object item = items.get(position);
            String name = "";
            boolean isCheck = false;
            if (item != null) {
                if (item instanceof CityName) {
                    name = ((CityName) item).getCityname();
                    isCheck = ((CityName) item).isCheck();
                } else if (item instanceof ChildCityName) {
                    name = ((ChildCityName) item).getChildName();
                    isCheck = ((ChildCityName) item).isCheck();
                }
            }
            if (!TextUtils.isEmpty(name)) {
                holder.nameView.setText(name);
            }
            // A checked row shows the check icon and color_caba5f text; others hide the icon and
            // use color_333333, which resets recycled rows.
            if (isCheck) {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(getResources().getColor(R.color.color_caba5f));
            } else {
                holder.checkView.setVisibility(View.GONE);
                holder.nameView.setTextColor(getResources().getColor(R.color.color_333333));
            }

            return convertView;
        }
    }


}
