/*
 * Validates phone numbers, verification codes, nicknames and email addresses with regular
 * expressions and length checks. On failure, the verify methods shake the given view through
 * AnimaUtils, and for non-empty bad input they also show a toast. checkNumber returns a message
 * instead.
 */
package viva.reader.util;

import android.text.TextUtils;
import android.view.View;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.widget.ToastUtils;

/**
 * 功能描述：验证手机号相关工具类
 */
public class CheckPhoneNumberUtils {
    /*验证手机格式：第一位为1，第二位为1-9，后面9位为数字*/
    public static boolean isMobileNum(String mobileNum) {
        String telRegex = "^((1[1-9]))\\d{9}$";
        // The pattern is compiled on every call; for example 12345678901 matches, while
        // 10345678901 or any 10-digit number does not.
        return Pattern.compile(telRegex).matcher(mobileNum).matches();
    }

    /**
     * 输入要检查的手机号，返回验证信息
     */
    public static String checkNumber(String mobiles) {
        String message = null;
        if (!TextUtils.isEmpty(mobiles)) {
            /*验证手机号码格式*/
            boolean isTrue = isMobileNum(mobiles);
            // A null result means the number is valid.
            message = isTrue ? null : "请输入正确的手机号";
        } else {
            message = "请输入手机号";
        }

        return message;
    }

    /**
     * 生成随机用户名：将“时尚达人”、“阅读达人”中的任一个词和传入的数字组合
     */
    private static String randomUserName(int num) {
        String[] str = { "时尚达人","阅读达人"};
        Random random = new Random();
        // Picks either word with equal chance and appends num, so 7 gives one of the two words
        // followed by 7.
        int randomInt = random.nextInt(str.length);
        return str[randomInt] + num;
    }


    /**
     * 验证验证码正确性并做相应的动画
     */
    public static boolean verifyCodeAndStartAnimation(String verifyNumber, View view) {
        // Empty input only shakes the view; no toast is shown.
        if(StringUtil.isEmpty(verifyNumber)){
            if(view != null)
                AnimaUtils.startShakeAnimator(view);
            return false;
        }
        // Only the length is checked: any text of 4 or more characters, digits or not, passes.
        if (verifyNumber.length() < 4) {
            if(view != null)
                AnimaUtils.startShakeAnimator(view);
            ToastUtils.instance().showTextToast(VivaApplication.getAppContext(), R.string.verify_code_error);
            return false;
        } else
            return true;
    }

    /**
     * 验证手机号码的正确性并做相应的动画
     */
    public static boolean verifyPhoneAndStartAnimation(String phoneNumber, View view) {
        if(StringUtil.isEmpty(phoneNumber)){
            if(view != null)
                AnimaUtils.startShakeAnimator(view);
            return false;
        }
        // A null view skips the shake, but the toast still shows.
        if (!isMobileNum(phoneNumber)) {
            if(view != null)
                AnimaUtils.startShakeAnimator(view);
            ToastUtils.instance().showTextToast(VivaApplication.getAppContext(), R.string.enter_the_correct_phone_number);
            return false;
        } else
            return true;
    }

    /**
     * 检查昵称是否含有表情符号或空格，含有时返回true
     */
    public static boolean verifyInput(String reson) {
        Pattern emoji = Pattern.compile(
                "[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]");

        Matcher cc = emoji.matcher(reson);
        boolean spaceRuselt=false;
        // Only the ASCII space counts; tabs and other whitespace pass.
        if(reson.contains(" "))
            spaceRuselt =true;

        if (cc.find()||spaceRuselt){
            return true;
        }else{
			return false;
		}
    }

    /**
     * 验证用户邮箱的输入合法性.
     *
     * @param email the email
     * @return true, if successful
     */
    public static boolean checkEmail( String email )
    {
        try
        {
            Pattern p = Pattern.compile( "^\\w+((-\\w)|(\\.\\w))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$" );
            Matcher m = p.matcher( email );

            return m.matches();
        }
        catch( Exception e )
        {
            // A null email makes matcher throw, which lands here and returns false.
            e.printStackTrace();
            return false;
        }
    }
}
