/*
 * Hosts the payment screen for one purchasable item and offers two ways in: with a GoodsBean in
 * the intent it shows MagazinePayDialog at once, and with a courseId extra it first asks the
 * presenter for the course and shows a loading view. setData turns a ClassCourseMessageBean into a
 * GoodsBean and then shows the same dialog, while onError switches to the retry views. The system
 * back key and the title back button both go through onBack. onBack either reports a finished
 * payment and closes, or steps back through the fragment stack.
 */
package viva.reader.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.classlive.bean.ClassCourseMessageBean;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.network.NetworkUtil;
import viva.reader.pay.bean.GoodsBean;
import viva.reader.pay.fragment.MagazinePayDialog;
import viva.reader.pay.presenter.MagazinePayActivityPresenter;
import viva.reader.util.AppUtil;
import viva.reader.widget.ToastUtils;

/**
 * 杂志支付
 */
public class MagazinePayActivity extends NewBaseFragmentActivity<MagazinePayActivityPresenter> implements View.OnClickListener{
    /**
     * Created in onCreate when a GoodsBean arrives, or in setData once the course has loaded; it
     * is placed in R.id.container without animation.
     */
    private MagazinePayDialog magazinePayDialog;
    private GoodsBean goodsBean;
    /**
     * Set from outside through setPaySuccess; onBack reads it to choose between reporting the
     * purchase and normal back navigation.
     */
    private boolean isPaySuccess = false;
    private TextView textView;
    /**
     * Stays -1 unless the intent carries "courseId"; invoke never adds that extra, so screens
     * opened through invoke always take the GoodsBean path.
     */
    private long courseId;

    /**
     * These three views are looked up only on the courseId path, so they stay null otherwise;
     * onError checks each one for null.
     */
    private LinearLayout errorLayout;
    private LinearLayout errorMsgLayout;
    private LinearLayout sign_progressbar;

    /**
     * Left empty so the base class's status-bar padding step does nothing on this screen.
     */
    @Override
    protected void setStatusbarPaddingTop() {
    }

    public static void invoke(Context context,GoodsBean goodsBean){
        Intent intent = new Intent(context,MagazinePayActivity.class);
        intent.putExtra("goodsBean",goodsBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine_pay);
        Intent intent = getIntent();
        if(intent != null){
            goodsBean = (GoodsBean) intent.getSerializableExtra("goodsBean");
            courseId = intent.getLongExtra("courseId",-1);
        }

        // -1 is the default passed to getLongExtra, so any real course id goes through the network
        // load instead of using the GoodsBean from the intent.
        if(courseId != -1){
            errorLayout = (LinearLayout) findViewById(R.id.activity_magazine_pay_errorlayout);
            errorMsgLayout = (LinearLayout) findViewById(R.id.discover_net_error_Layout);
            sign_progressbar = (LinearLayout) findViewById(R.id.sign_progressbar);

            // Tapping the error message hides it, shows the progress bar and runs the load again.
            errorMsgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorMsgLayout.setVisibility(View.GONE);
                    sign_progressbar.setVisibility(View.VISIBLE);
                    getData();
                }
            });

            getData();
        }else{
            magazinePayDialog = MagazinePayDialog.invokeFragment(goodsBean);
            AppUtil.replaceFrament_NoAnimation(R.id.container,getSupportFragmentManager(),magazinePayDialog,false);
        }

        textView = (TextView) findViewById(R.id.me_center_title);
        textView.setText(getString(R.string.payment_page_str));

        ImageView backButton = (ImageView) findViewById(R.id.me_title);
        backButton.setOnClickListener(this);
    }

    /**
     * Offline, it shows a toast and the error views so the user can retry.
     */
    private void getData() {
        if(NetworkUtil.isNetConnected(this)){
            mPresenter.getData(courseId);
        }else{
            ToastUtils.instance().showTextToast(R.string.network_not_available);
            onError();
        }
    }

    public void setPaySuccess(boolean isPaySuccess){
        this.isPaySuccess = isPaySuccess;
    }

    /**
     * Puts the course id, name, image, description and price into a GoodsBean; the price is passed
     * once as-is and once multiplied by ten through BigDecimal, so a currentPrice of 9.9 gives 9.9
     * and 99.0.
     */
    public void setData(ClassCourseMessageBean bean){
        try {
            goodsBean = new GoodsBean(String.valueOf(bean.id), 42,
                    bean.name,bean.courseImg,bean.courseDes,1, new BigDecimal(bean.currentPrice).doubleValue(),
                    new BigDecimal(bean.currentPrice).multiply(new BigDecimal("10")).doubleValue(),
                    -1, 1);
            // The fragment is created only after goodsBean is assigned, so if building the bean
            // throws, the dialog is never shown.
            magazinePayDialog = MagazinePayDialog.invokeFragment(goodsBean);
            AppUtil.replaceFrament_NoAnimation(R.id.container,getSupportFragmentManager(),magazinePayDialog,false);
        } catch (Exception e) {
            // 失败时由 finally 统一处理
        } finally {
            // This check runs after both success and a caught exception, and it closes the screen
            // only if no GoodsBean exists at that point.
            if(goodsBean == null){
                ToastUtils.instance().showTextToast("购买出错");
                finish();
            }
        }
    }

    /**
     * Each change is guarded by isShown so that repeated calls leave the views as they are, with
     * the error layouts visible and the progress bar hidden.
     */
    public void onError(){
        if(errorLayout != null && !errorLayout.isShown()){
            errorLayout.setVisibility(View.VISIBLE);
        }
        if(sign_progressbar != null && sign_progressbar.isShown()){
            sign_progressbar.setVisibility(View.GONE);
        }
        if(errorMsgLayout != null && !errorMsgLayout.isShown()){
            errorMsgLayout.setVisibility(View.VISIBLE);
        }
    }
    //系统返回键
    @Override
    public void onBackPressed(){
        // A false result means onBack has already handled the key by moving within the fragment
        // stack, so the activity's default back is skipped.
        if(!onBack()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.me_title){//页面返回键
            onBack();
        }
    }

    private boolean onBack() {
        // After a successful payment, event 10030 is posted with the goods id so listeners can
        // update, and the screen closes without going back through its fragments.
        if(isPaySuccess){
            //支付成功，则返回章节列表，改变页面状态
            EventBus.getDefault().post(new  VivaApplicationEvent<>(10030,goodsBean.getGoodsid()));
            finish();
        }else{
            // When AppUtil.back returns false, the title goes back to the payment-page text and
            // the key is treated as consumed; when it returns true, the activity finishes.
            if(!AppUtil.back(getSupportFragmentManager())){//页面返回，会判断frament栈，如果栈内的frament大于1则返回栈内的
                if(textView != null){
                    textView.setText(getString(R.string.payment_page_str));
                }
                return false;
            }else{
                finish();
            }
        }
        return true;
    }
    @Override
    protected MagazinePayActivityPresenter getPresenter() {
        return new MagazinePayActivityPresenter(this);
    }


}
