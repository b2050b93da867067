/*
 * Starts Weibo SSO authorization as soon as it is created and returns the outcome to the activity
 * that launched it. onCreate builds AuthInfo and calls SsoHandler.authorize. The login flow comes
 * back through onActivityResult, which hands it to the handler so AuthListener is called. A valid
 * token is saved with AccessTokenKeeper and sent back as an AuthorizeModel with
 * WBAuth_RESULT_CODE. A cancel, an exception or an invalid token just finishes the activity.
 */
package viva.reader.activity;

import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import viva.reader.app.AppConfig;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.share.AccessTokenKeeper;
import viva.reader.util.VivaLog;

public class WBAuthActivity extends BaseFragmentActivity {

    private static final String TAG = WBAuthActivity.class.getSimpleName();
    public static final int WBAuth_RESULT_CODE = 256;
    public static final String KEY_ABAuth_SUCCEED = "key_wbauth_succeed";

    private AuthInfo authInfo;

    /** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
    private Oauth2AccessToken mAccessToken;

    /** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
    private SsoHandler mSsoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VivaLog.i(TAG, "sina auth start!");

        // Takes the app key from AppConfig, a redirect URL and a comma-separated list of requested
        // scopes.
        authInfo = new AuthInfo(this, AppConfig.SINA_APP_KEY, "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

         mSsoHandler = new SsoHandler(WBAuthActivity.this,authInfo);
        mSsoHandler.authorize(new AuthListener());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VivaLog.d(TAG, "sina auth onActivityResult!");
        if (mSsoHandler != null) {
            // Without forwarding the result to the handler, the SSO reply never reaches
            // AuthListener.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 微博认证授权回调类。
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            VivaLog.d(TAG, "sina auth onComplete!");
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(WBAuthActivity.this, mAccessToken);

                VivaLog.d("token", "mAccessToken saved");
                AuthorizeModel model = new AuthorizeModel();
                // The model carries type 2, the token, its expiry time and the Weibo uid as
                // share_id.
                model.setType(2);
                model.setToken(mAccessToken.getToken());
                model.setTime(mAccessToken.getExpiresTime());
                model.setShare_id(mAccessToken.getUid());
                Intent intent = new Intent();
                intent.putExtra("UserLoginActivityNew", model);
                // The caller gets the custom code 256 rather than RESULT_OK, and finds the model
                // under the key "UserLoginActivityNew".
                setResult(WBAuth_RESULT_CODE, intent);
                finish();
            } else {
                onFail();

            }
        }

        @Override
        public void onCancel() {
            onFail();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            onFail();
        }
    }

    /**
     * Finishes without setResult, so the caller receives RESULT_CANCELED and no data.
     */
    private void onFail() {
        finish();
    }

}
