/*
 * Logs in once per start on an IntentService worker thread and reports the outcome on the main
 * thread. onHandleIntent counts the attempt in the static loginCount, calls HttpHelper.login, and
 * posts SUCCESS or FAILE to handler. handleMessage then posts the LOGIN event and broadcasts
 * "update_launcher_action" with isSuccess true, or broadcasts it with false.
 */
package viva.reader.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import viva.reader.app.VivaApplication;
import viva.reader.db.SqlLiteUtil;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;

public class LoginService extends IntentService {
    public static final int DEFAULT_RELOGIN_TIMES = 0;
    /**
     * Static and shared across starts: raised on each attempt and reset to DEFAULT_RELOGIN_TIMES
     * only on success, so after failures it counts the attempts since the last success.
     */
    public static int loginCount = DEFAULT_RELOGIN_TIMES;

    public LoginService() {
        super("LoginService");
    }

    private static final int SUCCESS = 0;
    private static final int FAILE = 1;
    /**
     * Created when the service is constructed on the main thread, so this Handler uses the main
     * looper and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    loginCount = DEFAULT_RELOGIN_TIMES;
                    EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.LOGIN));
                    //发送广播
                    Intent self = new Intent("update_launcher_action");
                    self.putExtra("isSuccess",true);
                    VivaApplication.getAppContext().sendBroadcast(self);
                    break;
                case FAILE:
                    Intent intent = new Intent("update_launcher_action");
                    intent.putExtra("isSuccess",false);
                    VivaApplication.getAppContext().sendBroadcast(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        //这里调用登录接口
        loginCount++;
        HttpHelper httpHelper = new HttpHelper();
        AuthorizeModel authorizeModel = new AuthorizeModel();
        Result<Login> result = httpHelper.login(authorizeModel, false, false);
        // On success the user is stored before the message is posted, so LOGIN listeners see the
        // new user.
        if (result.getCode() == 0) {
            VivaApplication.setUser(result.getData());
            handler.sendEmptyMessage(SUCCESS);
        } else {
            // On failure, SqlLiteUtil.MAG_TABLE_NAME is set to "viva_mag_" plus the login id read
            // through the app context.
            SqlLiteUtil.MAG_TABLE_NAME = "viva_mag_" + Login.getLoginId(VivaApplication.getAppContext());
            handler.sendEmptyMessage(FAILE);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any SUCCESS or FAILE message still queued, so none is handled after the service is
        // destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }


    /**
     * 调用工具方法
     *
     * @param context
     */
    public static void invoke(Context context) {
        Intent intent = new Intent(context, LoginService.class);
        context.startService(intent);
    }

}
