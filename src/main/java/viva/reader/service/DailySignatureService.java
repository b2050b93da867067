/*
 * IntentService that, on a worker thread, deletes the saved share image and fetches the daily
 * signature, storing the result in the application config.
 */
package viva.reader.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.io.File;

import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.bean.CalendarBean;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;

/**
 * Class 签到分享的ervice
 * Description
 */
public class DailySignatureService extends IntentService {
    public DailySignatureService() {
        super("DailySignatureService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The old image is removed before the request, so it is gone even if the fetch fails.
        File file = new File(AppConfig.SHARE_IMG_PATH);
        if(file.exists()){
            file.delete();
        }
        HttpHelper helper = new HttpHelper();
        Result<CalendarBean> dailySignature = helper.getDailySignature();
        // On a null result or a nonzero code, the previous dailySignatureData is kept.
        if (dailySignature != null &&  dailySignature.getCode() == 0) {
            VivaApplication.config.dailySignatureData = dailySignature.getData();
        }
    }

    /**
     * 调用工具方法
     *
     * @param context
     */
    public static void invoke(Context context) {
        Intent intent = new Intent(context, DailySignatureService.class);
        context.startService(intent);
    }
}
