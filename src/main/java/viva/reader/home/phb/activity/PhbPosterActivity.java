/*
 * Shows up to three poster images for one user in a competition track. onCreate reads the uid and
 * type extras, getData runs the user-info request on an IO thread, and parseResult fills the image
 * views on the main thread. Four views act as states (loading, empty, failed and content) and each
 * outcome toggles them; tapping the failed view retries. Tapping a poster opens the gallery with
 * that single URL, and onDestroy clears pending requests through the shared CompositeDisposable.
 */
package viva.reader.home.phb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import viva.reader.R;
import viva.reader.activity.VPlayerGalleryActivity;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.api.HttpApiMyMiracle;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.network.Result;

/***
 * 个人海报页
 */
public class PhbPosterActivity extends NewBaseFragmentActivity {
    private int type;//区分三大赛道
    private long uid;
    /**
     * Created lazily in getData and reused across retries; clear() in onDestroy disposes the
     * subscriptions while leaving the container usable.
     */
    private CompositeDisposable disposable;//用来取消订阅

    private View content,
            loading,
            emptyData,
            failed;

    private ImageView posterImg2;//海报图片2
    private ImageView posterImg3;//海报图片3
    private ImageView posterImg4;//海报图片4

    /**
     * Hold the first three poster URLs in list order and are read by the matching image click
     * listeners.
     */
    private String url1;
    private String url2;
    private String url3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phbposter);
        Intent intent = getIntent();
        if (null != intent){
            // uid defaults to 0 and type to -1 when the extras are missing; both go unchanged into
            // the request.
            uid = intent.getLongExtra("uid",0);
            type = intent.getIntExtra("type",-1);
        }
        initView();
        getData();
    }

    private void initView() {
        ImageView me_title = findViewById(R.id.me_title);
        me_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhbPosterActivity.this.finish();
            }
        });
        TextView me_center_title = findViewById(R.id.me_center_title);
        me_center_title.setText("个人海报");

        loading = findViewById(R.id.activity_poster_loading);
        emptyData = findViewById(R.id.activity_poster_nodata);
        failed = findViewById(R.id.activity_poster_failed);
        content = findViewById(R.id.activity_poster_img_layout);
        // Made non-clickable so they run no handling of their own; retry is handled by the
        // listener set on failed below.
        findViewById(R.id.discover_net_error_flush_text).setClickable(false);
        findViewById(R.id.discover_net_error_network_text).setClickable(false);

        failed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry swaps the failed view for the loading view before requesting again;
                // content was already hidden by the failure path.
                failed.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                getData();
            }
        });

        posterImg2 = findViewById(R.id.activity_poster_img_one);
        posterImg3 = findViewById(R.id.activity_poster_img_two);
        posterImg4 = findViewById(R.id.activity_poster_img_three);

        posterImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VPlayerGalleryActivity.invoke(PhbPosterActivity.this,0,new String[]{url1});
            }
        });

        posterImg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VPlayerGalleryActivity.invoke(PhbPosterActivity.this,0,new String[]{url2});
            }
        });

        posterImg4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VPlayerGalleryActivity.invoke(PhbPosterActivity.this,0,new String[]{url3});
            }
        });
    }
    //获取数据
    private void getData(){
        if (disposable == null){
            disposable = new CompositeDisposable();
        }
        // apply ignores the emitted item; map exists so that the blocking request runs on the IO
        // scheduler chosen by subscribeOn below, with results delivered on the main thread.
        Observable<Result> observable = Observable.just("").map(new Function<String, Result>() {
            @Override
            public Result apply(@NonNull String s) {
                return HttpApiMyMiracle.ins().getMiracleUserInfo(type,uid);
            }
        });
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Registering each subscription lets onDestroy cancel a request still in
                        // flight, so its callbacks do not reach the views of a destroyed screen.
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Result result) {
                        // parseResult sets the empty, failed or content state, and loading is
                        // hidden afterwards in every case.
                        parseResult(result);
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Reached when the request throws, or when it returns null, since RxJava
                        // 2's map does not pass null values on.
                        failed.setVisibility(View.VISIBLE);
                        content.setVisibility(View.GONE);
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Null result or data of any other type counts as failure, and a bean with a null or empty
     * poster list shows the empty state. Otherwise posters fill views in order: with two posters,
     * url1 and url2 are set and the first two views shown, while the third view and url3 are left
     * untouched.
     */
    private void parseResult(Result result){
        if (result != null){
            if (result.getData() != null && result.getData() instanceof MiracleUserInfoBean){
                MiracleUserInfoBean bean = (MiracleUserInfoBean) result.getData();
                if (bean.posters != null && bean.posters.size() > 0){
                    content.setVisibility(View.VISIBLE);
                    if (bean.posters.size() >= 1){
                        url1 = bean.posters.get(0);
                        GlideUtil.loadImage(this,url1,0,R.color.color_f5f5f5,posterImg2,null);
                        posterImg2.setVisibility(View.VISIBLE);
                    }
                    if (bean.posters.size() >= 2){
                        url2 = bean.posters.get(1);
                        GlideUtil.loadImage(this,url2,0,R.color.color_f5f5f5,posterImg3,null);
                        posterImg3.setVisibility(View.VISIBLE);
                    }
                    if (bean.posters.size() >= 3){
                        url3 = bean.posters.get(2);
                        GlideUtil.loadImage(this,url3,0,R.color.color_f5f5f5,posterImg4,null);
                        posterImg4.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyData.setVisibility(View.VISIBLE);
                    content.setVisibility(View.GONE);
                }
            } else {
                failed.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
            }
        } else {
            failed.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null){
            disposable.clear();
        }
    }

    /**
     * Launch helper; the extras written here are the ones onCreate reads.
     */
    public static void invoke(Context context,int type,long uid){
        Intent intent = new Intent(context,PhbPosterActivity.class);
        intent.putExtra("uid",uid);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    protected BasePresenter getPresenter() {
        // No presenter is supplied; the request is made directly through HttpApiMyMiracle in
        // getData.
        return null;
    }

    @Override
    protected void setStatusbarPaddingTop() {}
}
