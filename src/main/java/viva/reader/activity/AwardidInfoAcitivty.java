/*
 * Collects a winner's name, phone number and delivery address and submits them to claim a prize.
 * The identifiers arrive as Intent extras in onCreate; ok() picks the sign-in reward request when
 * the sign extra is non-empty, otherwise the award request. It runs that request on a background
 * thread and posts the server's result code to mHandler. The handler shows a toast and, on
 * success, sets RESULT_OK with extras and finishes. The three input rows share one highlight
 * scheme driven by focus and taps, and leaving by back key or back button goes through a
 * confirmation dialog.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.widget.ToastUtils;

/**
 * The lint warning comes from mHandler, an anonymous Handler subclass that refers to this
 * activity.
 */
@SuppressLint("HandlerLeak")
public class AwardidInfoAcitivty extends BaseFragmentActivity implements View.OnClickListener{	
	/**
	 * Underlines beneath the name, phone and address rows; the active row's is drawn red and the
	 * others grey.
	 */
	private TextView line1,line2,line3;
	private final String mBackBGColor = "#444444";
	private final String mBackTitleColor = "#999999";
	private final String mBackContentColor = "#f3f3f3";
	private final String mBtnBgColor = "#4e4e4e";
	/**
	 * Labels above each field; only the active field's label holds a prompt, and the others are
	 * empty.
	 */
	private TextView name,phone,address;
	private EditText name_ed,phone_ed,address_ed;
    private Button ok_bt;
    private Button back_bt;
    /**
     * Clear icons that empty the matching EditText when tapped.
     */
    private ImageView name_im,phone_im,address_im;
    /**
     * The dialog most recently shown by dialogBack, or null after one of its buttons dismissed it;
     * dialogBack replaces it on each call.
     */
    private Dialog mBack;
    private String uid;
    /**
     * Request parameters from Intent extras. A non-empty sign selects the signAward path in ok();
     * otherwise awardidType, awardid and uid must all be non-empty.
     */
    private String awardid,awardidType,sign,awardidTypeSign;
    private UserInfoModel userInfoModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_awaedidinfo);
    	// The loaded user supplies the token and user type sent with either request, and it is
    	// read only once here.
    	userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
    	Intent intent=getIntent();
	    // Extra keys are uidS, awardidS, awardtypeS, sign and awardtypeSign; a missing one is
	    // null, which the TextUtils.isEmpty checks in ok() treat as empty.
	    uid=intent.getStringExtra("uidS");
	    awardid = intent.getStringExtra("awardidS");
	    awardidType = intent.getStringExtra("awardtypeS");
	    sign=intent.getStringExtra("sign");
	    awardidTypeSign=intent.getStringExtra("awardtypeSign");
    	mBack = null;
    	initView();
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// KEYCODE_BACK shows the dialog and consumes the event, so the default back handling in
		// super.onKeyDown does not run for it.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				dialogBack();
				return true;
			default:
				break;
		}
    	
		return super.onKeyDown(keyCode, event);
	}
    private void initView(){
    	name = (TextView) findViewById(R.id.awardid_input_phone_number_top_warn_tv_name);
    	phone = (TextView) findViewById(R.id.awardid_input_phone_number_top_warn_tv_phone_number);
    	address = (TextView) findViewById(R.id.awardid_input_phone_number_top_warn_tv_adderss);
    	name_ed = (EditText) findViewById(R.id.awardid_input_phone_number_et_name);
    	phone_ed = (EditText) findViewById(R.id.awardid_input_phone_number_et_phone_number);
    	address_ed = (EditText) findViewById(R.id.awardid_input_phone_number_et_address);
    	
    	name_im = (ImageView) findViewById(R.id.awardid_input_phone_number_right_del_name);
    	phone_im = (ImageView) findViewById(R.id.awardid_input_phone_number_right_del_phonen_number);
    	address_im = (ImageView) findViewById(R.id.awardid_input_phone_number_right_del_address);
    	
    	// Focus is requested before the focus listeners below are attached, so nameLine() is not
    	// triggered and the name label is set directly; the underlines keep their layout colours
    	// until a focus change or tap.
    	name_ed.requestFocus();
    	name.setText("请输入姓名");
    	line1 = (TextView) findViewById(R.id.awardid__line1);
    	line2 = (TextView) findViewById(R.id.awardid__line2);
    	line3 = (TextView) findViewById(R.id.awardid__line3);
    	ok_bt = (Button) findViewById(R.id.awardid_btn);
    	back_bt = (Button) findViewById(R.id.awardid_back);
    	back_bt.setText("填写领取信息");
    	back_bt.setOnClickListener(this);
    	ok_bt.setOnClickListener(this);
    	// Tapping a field re-applies its highlight, which also covers taps on a field that already
    	// has focus, where no focus change fires.
    	name_ed.setOnClickListener(this);
    	phone_ed.setOnClickListener(this);
    	address_ed.setOnClickListener(this);

    	name_im.setOnClickListener(this);
    	phone_im.setOnClickListener(this);
    	address_im.setOnClickListener(this);
    	
    	// Each watcher re-checks icon visibility in all three callbacks. beforeTextChanged sees
    	// the old text, so the state that sticks comes from onTextChanged and afterTextChanged;
    	// clearing via setText("") therefore ends with the icon hidden.
    	name_ed.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				hideNameImage();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				hideNameImage();
			}
			@Override
			public void afterTextChanged(Editable s) {
				hideNameImage();
			}
		});
    	
    	phone_ed.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				hidePhoneNumberImage();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				hidePhoneNumberImage();
			}
			@Override
			public void afterTextChanged(Editable s) {
				hidePhoneNumberImage();
			}
		});
    	
    	address_ed.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				hideAddressImage();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				hideAddressImage();
			}
			@Override
			public void afterTextChanged(Editable s) {
				hideAddressImage();
			}
		});
    	
    	// On focus gain the row is highlighted and the clear icon appears only if the field
    	// already has text; on focus loss the icon is hidden, so an unfocused field never keeps
    	// its icon from this listener.
    	address_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					addressLine();
					  if(TextUtils.isEmpty(address_ed.getText().toString())){
						  
					  }else{		    		  	
						  address_im.setVisibility(View.VISIBLE);
					  }
				}else{
					address_im.setVisibility(View.GONE);
				}
			}
		});
    	
    	phone_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					phoneNumberLine();
					  if(TextUtils.isEmpty(phone_ed.getText().toString())){
						  
					  }else{		    		  	
						  phone_im.setVisibility(View.VISIBLE);
					  }
				}else{
					phone_im.setVisibility(View.GONE);
				}
			}
		});
    	
    	name_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					nameLine();
					  if(TextUtils.isEmpty(name_ed.getText().toString())){
						  
					  }else{		    		  	
						  name_im.setVisibility(View.VISIBLE);
					  }
				}else{
					name_im.setVisibility(View.GONE);
				}
			}
		});
    }
	@Override
	public void onClick(View v) {
	    // The submit branch checks network, then name, phone and address in that order, each
	    // trimmed first, and stops at the first failure with a toast. Example: a name of only
	    // spaces trims to empty and shows the name error without the phone being checked.
	    switch (v.getId()) {
		case R.id.awardid_back:
			dialogBack();
			break;
		case R.id.awardid_input_phone_number_et_name:
			nameLine();
			break;
		case R.id.awardid_input_phone_number_right_del_name:
			name_ed.setText("");
			break;
		case R.id.awardid_input_phone_number_et_phone_number:
			phoneNumberLine();
			break;
		case R.id.awardid_input_phone_number_right_del_phonen_number:
			phone_ed.setText("");
			break;
		case R.id.awardid_input_phone_number_et_address:
			addressLine();
			break;
		case R.id.awardid_input_phone_number_right_del_address:
			address_ed.setText("");
			break;
		case R.id.awardid_btn:
			if(!NetworkUtil.isNetConnected(this)){
				ToastUtils.instance().showTextToast(R.string.me_no_network);
				return;
			}
			if(TextUtils.isEmpty(name_ed.getText().toString().trim())){
				ToastUtils.instance().showTextToast("姓名不能为空");
				return;
			}
			if(TextUtils.isEmpty(phone_ed.getText().toString().trim())){
				ToastUtils.instance().showTextToast("手机号不能为空");
				return;
			}
			if(TextUtils.isEmpty(address_ed.getText().toString().trim())){
				ToastUtils.instance().showTextToast("地址不能为空");
				return;
			}
			ok();
			break;
		}
	}
	/**
	 * Highlights the name row: line1 turns red and line2 and line3 grey. The prompt moves from the
	 * name hint into its label, while the other rows get empty labels and their hints back.
	 * phoneNumberLine and addressLine do the same for their rows, so the three must be changed
	 * together.
	 */
	private void nameLine(){
		  line2.setBackgroundColor(Color.parseColor("#aaaaaa"));
		  line3.setBackgroundColor(Color.parseColor("#aaaaaa"));
		  line1.setBackgroundColor(Color.parseColor("#FF0000"));
		  name.setText("请输入姓名");
		  name_ed.setHint("");
		  phone.setText("");	
		  phone_ed.setHint(R.string.input_your_phone_number);
		  address.setText("");	
		  address_ed.setHint(R.string.input_your_address);
	}
    private void phoneNumberLine(){
    	  line1.setBackgroundColor(Color.parseColor("#aaaaaa"));
  		  line3.setBackgroundColor(Color.parseColor("#aaaaaa"));
  		  line2.setBackgroundColor(Color.parseColor("#FF0000"));
		  name.setText("");
		  name_ed.setHint(R.string.input_your_name);
		  phone.setText("请输入手机号");	
		  phone_ed.setHint("");
		  address.setText("");	
		  address_ed.setHint(R.string.input_your_address);
    }
    private void addressLine(){
    	 line2.setBackgroundColor(Color.parseColor("#aaaaaa"));
 		 line1.setBackgroundColor(Color.parseColor("#aaaaaa"));
 		 line3.setBackgroundColor(Color.parseColor("#FF0000"));
		 name.setText("");
		 name_ed.setHint(R.string.input_your_name);
		 phone.setText("");	
		 phone_ed.setHint(R.string.input_your_phone_number);
		 address.setText("请输入收件地址");	
		 address_ed.setHint("");
   }
	/**
	 * Shows the clear icon whenever the field holds any text, even only spaces, and hides it when
	 * empty; the two methods below follow the same rule for their fields.
	 */
	private void hideNameImage(){
		  if(TextUtils.isEmpty(name_ed.getText().toString())){
			  name_im.setVisibility(View.GONE);
		  }else{
			  name_im.setVisibility(View.VISIBLE);
		  }
	}
	private void hidePhoneNumberImage(){
		  if(TextUtils.isEmpty(phone_ed.getText().toString())){
			  phone_im.setVisibility(View.GONE);
		  }else{
			  phone_im.setVisibility(View.VISIBLE);
		  }
	}
	private void hideAddressImage(){
		  if(TextUtils.isEmpty(address_ed.getText().toString())){
			  address_im.setVisibility(View.GONE);
		  }else{
			  address_im.setVisibility(View.VISIBLE);
		  }
	}
    /**
     * Values are trimmed and stripped of all whitespace before sending, so a phone typed as "12
     * 34" is sent as "1234". Requests run on a new thread and report back through mHandler. When
     * the required extras are empty the method returns without any toast.
     */
    private void ok(){
        String nameValue = replaceBlank(name_ed.getText().toString().trim());
        String phoneValue = replaceBlank(phone_ed.getText().toString().trim());
        String addressValue = replaceBlank(address_ed.getText().toString().trim());
		if(!TextUtils.isEmpty(sign)){
			if(TextUtils.isEmpty(awardidTypeSign)){
				return;
			}
			// Sign path: name, phone and address are URL-encoded as UTF-8. The optional integer
			// payload is copied into the message Bundle under "data", which the 7508 case reads
			// back.
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpHelper http = new HttpHelper();
					try {
						Result<Integer> result = http.signAward("" + userInfoModel.getUser_type(),
								userInfoModel.getTk(), awardidTypeSign,URLEncoder.encode(nameValue,"utf-8"),URLEncoder.encode(phoneValue,"utf-8"), URLEncoder.encode(addressValue,"utf-8"));
						// A null result posts nothing, so the form stays open with no feedback.
						if (result != null) {
							Message msg = Message.obtain();
							Bundle data = new Bundle();
							if (result.getData() != null) {
								data.putInt("data", result.getData());
							}
							msg.setData(data);
							msg.what = result.getCode();
							mHandler.sendMessage(msg);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
            }).start();
		}
		else{
			// Award path: all three ids must be non-empty. Name and address are URL-encoded, the
			// phone is passed as typed after whitespace removal, and only the result code is
			// posted.
			if(TextUtils.isEmpty(awardidType)){
				return;
			}
			if(TextUtils.isEmpty(awardid)){
				return;
			}
			if(TextUtils.isEmpty(uid)){
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpHelper http = new HttpHelper();
					try {
						Result<Void> result = http.getAwardid(uid, awardid,awardidType, URLEncoder.encode(nameValue, "utf-8"), phoneValue, URLEncoder.encode(addressValue, "utf-8"), "1", userInfoModel.getTk(),	userInfoModel.getUser_type() + "");
						if (result != null) {
							// sendEmptyMessage carries no Bundle, so a 7508 code arriving this way
							// would read a vbNum of 0.
							mHandler.sendEmptyMessage(result.getCode());
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
    }
    /**
     * Set only by the success code. Both the success branch and the dialog's continue button
     * return it to the caller as the isHadAward extra.
     */
    private boolean isHadAward = false;
    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread, where toasts and finish() are allowed. msg.what is the server result code. 0
     * and 7508 finish with RESULT_OK, and -7507 and -7506 show their own messages. The other
     * listed codes show a generic failure, and unlisted codes do nothing.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtils.instance().showTextToast(R.string.lucky_tijiao_success);
				isHadAward = true;
				setResultData(new Intent().putExtra("isHadAward", isHadAward));
				finish();
				break;
			case -104:
				ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
				break;
			case -105:
				ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
				break;
			case -106:
				ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
				break;
			case -10:
				ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
				break;
			case -3801:
				ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
				break;
			case -3802:
				ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
				break;
			case -3803:
				ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
				break;
			case -3804:
				ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
				break;
			case -3805:
				ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
				break;
			case -3806:
				ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
				break;
			case -3807:
				ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
				break;
			case -3808:
				ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
				break;
		    case -7509:
		    	ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
				break;
		    case -7508:
		    	ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
				break;
		    case -7507:
		    	ToastUtils.instance().showTextToast(R.string.sign_award_had);
				break;
		    case -7506:
		    	ToastUtils.instance().showTextToast(R.string.sign_award_qiandao_no);
				break;
		    case -7505:
		    	ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
				break;
		    case -7504:
		    	ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
				break;
		    case -7503:
		    	ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
				break;
		    case -7502:
		    	ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
				break;
		    case -7501:
		    	ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
				break;
		    // Reward granted through the sign path: it returns shiwu=true and the integer from
		    // "data" as vbNum, and a missing value yields 0.
		    case 7508:
		    	ToastUtils.instance().showTextToast(R.string.sign_jiangli_vb);
		    	Bundle data = msg.getData();
				int vbNum = data.getInt("data");
		    	Intent intent = new Intent();		    	
		    	intent.putExtra("shiwu",true);
		    	intent.putExtra("vbNum", vbNum);
		    	setResultData(intent);
		    	finish();
				break;

			}
		}
	};
    /**
     * Builds a new bottom-anchored dialog on each call, sized to the configured screen width minus
     * 10 pixels. Taps outside do not dismiss it, so the user picks cancel to stay or continue to
     * set the result and finish.
     */
    private void dialogBack() {
    	mBack = new Dialog(AwardidInfoAcitivty.this, R.style.person_info_dialog);
		mBack.setContentView(R.layout.dialog_lucky_back);
		int width=VivaApplication.config.getWidth();
		android.view.WindowManager.LayoutParams lp = mBack.getWindow().getAttributes();
		lp.width=width-10;
		mBack.getWindow().setAttributes(lp);
		mBack.findViewById(R.id.lucky_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mBack != null) {
					mBack.dismiss();
					mBack = null;
				}
			}
		});
		mBack.findViewById(R.id.lucky_continue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBack != null) {
					mBack.dismiss();
					mBack = null;
				}
				back_bt.setEnabled(true);
				//设置返回数据
				setResultData(new Intent().putExtra("isHadAward", isHadAward));
				finish();
			}
		});
		mBack.getWindow().setGravity(Gravity.BOTTOM);
		mBack.setCanceledOnTouchOutside(false);
		mBack.show();
	}
    /**
     * The \s* alternative matches every whitespace run, and its empty matches are replaced with
     * nothing. So all spaces, tabs and line breaks are removed, inner ones included: "a  b"
     * becomes "ab". Null input yields an empty string.
     */
    private String  replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
    /**
     * Always reports RESULT_OK; the caller tells outcomes apart by the extras isHadAward, shiwu
     * and vbNum.
     */
    private void setResultData(Intent data) {
		setResult(Activity.RESULT_OK,data);
	}
}
