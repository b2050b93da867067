/*
 * Shows the outcome of a purchase and lets the user retry or finish. Goods, a success flag and an
 * order id arrive as arguments. The view then opens on either the success page or the first error
 * page. On success, the next button posts an event and closes the host activity. Otherwise it asks
 * the server for the order status, showing the success page when the order status is 1 and the
 * second error page in every other case. The field isSuccess is shared by the page setters and the
 * click handler, so which page was shown last decides what the next click does.
 */
package viva.reader.pay.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragment;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pay.activity.MagazinePayActivity;
import viva.reader.pay.bean.GoodsBean;
import viva.reader.pay.bean.OrderBean;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

public class MagazinePaySuccessDialog extends NewBaseFragment implements
		View.OnClickListener {

	private Context context;
	private boolean isSuccess = false;
	private String orderId;
	private TextView title, desc;
	private TextView purchaseTv, nextBtn, topTitle;
	private TextView leftQuotes, rightQuotes;
	private ImageView purchaseIcon;
	private LinearLayout wxLayout;
	private TextView copyBtn;
	private GoodsBean goodsBean;
	private Disposable orderDisposable;

	/**
	 * Stores the three values in a Bundle under the keys that onCreate reads back, so they survive
	 * fragment re-creation; GoodsBean goes in through putSerializable.
	 */
	public static MagazinePaySuccessDialog invokeFragment(GoodsBean goodsBean,boolean isSuccess, String orderId) {
		MagazinePaySuccessDialog paySuccessFragmet = new MagazinePaySuccessDialog();
		Bundle bundle = new Bundle();
        bundle.putSerializable("goodsBean", goodsBean);
		bundle.putBoolean("isSuccess", isSuccess);
		bundle.putString("orderId", orderId);
		paySuccessFragmet.setArguments(bundle);
		return paySuccessFragmet;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so setSuccessPage can notify the host and onClick can cast it to Activity and
		// finish it.
		context = activity;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the fields keep their defaults: isSuccess false opens the first error
        // page, and a null orderId sends a retry straight to the second error page.
        if (null != bundle){
            goodsBean = (GoodsBean) bundle.getSerializable("goodsBean");
            isSuccess = bundle.getBoolean("isSuccess");
            orderId = bundle.getString("orderId");
        }

    }

    @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_purchase_success, container, false);
        initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
        // Looked up in the host activity's layout, not in rootView, so the host must contain
        // R.id.me_center_title; otherwise topTitle is null and every page setter throws on
        // setText.
        topTitle = (TextView) getActivity().findViewById(R.id.me_center_title);
		purchaseIcon = (ImageView) rootView.findViewById(R.id.purchase_icon);
		purchaseTv = (TextView) rootView.findViewById(R.id.payment_success);
		title = (TextView) rootView.findViewById(R.id.title);
		desc = (TextView) rootView.findViewById(R.id.desc);
		leftQuotes = (TextView) rootView.findViewById(R.id.left_quotes);
		rightQuotes = (TextView) rootView.findViewById(R.id.right_quotes);
		nextBtn = (TextView) rootView.findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(this);
		wxLayout = (LinearLayout) rootView.findViewById(R.id.ll_wei_xin);
		copyBtn = (TextView) rootView.findViewById(R.id.copy_btn);
		copyBtn.setOnClickListener(this);

        if (isSuccess){
            setSuccessPage();
        }else{
            setErrorPageOne();
        }
        // Sent every time the view is built, whatever the payment outcome.
        VivaApplication.getInstance().sendGetNewCouponsBroadCast("20");
	}

	private void setSuccessPage() {
		// Set here because this page is also reached from the server check; afterwards the next
		// button finishes the activity instead of querying again.
		isSuccess = true;
		topTitle.setText(getString(R.string.me_miter_buy_succes));
		purchaseIcon.setImageResource(R.drawable.purchase_success_icon);
		purchaseTv.setText(R.string.purchase_success_str);
		wxLayout.setVisibility(View.GONE);
		nextBtn.setVisibility(View.VISIBLE);

		if (goodsBean != null) {
		    // A title that StringUtil treats as empty is replaced by an empty string before it is
		    // shown.
		    if (StringUtil.isEmpty(goodsBean.getGoodsTitle())) {
		        goodsBean.setGoodsTitle("");
            }
            // Type 2 shows a one-line title in quotes plus an optional description; 4 and 18 show
            // only the plain title; 42 also asks for a user info refresh; other types leave those
            // views as the layout defines them.
            if (goodsBean.getGoodstype() == 2) {
                // 刊物
                title.setVisibility(View.VISIBLE);
                title.setText(goodsBean.getGoodsTitle());
                leftQuotes.setVisibility(View.VISIBLE);
                rightQuotes.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(goodsBean.getGoodsDes())) {
                    desc.setText(goodsBean.getGoodsDes());
                    desc.setVisibility(View.VISIBLE);
                } else {
                    desc.setVisibility(View.GONE);
                }
                title.setMaxLines(1);
                nextBtn.setText("立即阅读");
            }else if(goodsBean.getGoodstype() == 4 || goodsBean.getGoodstype() == 18){
                leftQuotes.setVisibility(View.GONE);
                rightQuotes.setVisibility(View.GONE);
                title.setText(goodsBean.getGoodsTitle());
                title.setVisibility(View.VISIBLE);
                desc.setVisibility(View.GONE);
                nextBtn.setText("继续观看");
            }else if(goodsBean.getGoodstype() == 42 || goodsBean.getGoodstype() == 42){
                EventBus.getDefault().post(new VivaApplicationEvent(VivaEventID.CLASS_REERSH_USER_INFO));
                leftQuotes.setVisibility(View.GONE);
                rightQuotes.setVisibility(View.GONE);
                title.setText(goodsBean.getGoodsTitle());
                title.setVisibility(View.VISIBLE);
                desc.setVisibility(View.GONE);
                nextBtn.setText("查看课程");
            }
        }


		// Only a MagazinePayActivity host is told about the success; the instanceof test is also
		// false for a null context.
		if (context!=null && context instanceof MagazinePayActivity) {
			((MagazinePayActivity) context).setPaySuccess(true);
		}

	}

	/**
	 * Keeps the next button, labelled for retry, and leaves isSuccess false, so a click runs the
	 * server check.
	 */
	private void setErrorPageOne() {
		topTitle.setText("支付确认");
		purchaseIcon.setImageResource(R.drawable.purchase_error_icon);
		purchaseTv.setText(R.string.purchase_error_one_str);
		title.setVisibility(View.GONE);
		desc.setVisibility(View.GONE);
		leftQuotes.setVisibility(View.GONE);
		rightQuotes.setVisibility(View.GONE);
		wxLayout.setVisibility(View.GONE);
		nextBtn.setText("点击重试");
	}

	/**
	 * Hides the next button, so no further retry is offered, and shows the layout that holds the
	 * copy button.
	 */
	private void setErrorPageTwo() {
		topTitle.setText("支付确认");
		purchaseIcon.setImageResource(R.drawable.purchase_error_icon);
		purchaseTv.setText(R.string.purchase_error_two_str);
		title.setVisibility(View.GONE);
		desc.setVisibility(View.GONE);
		leftQuotes.setVisibility(View.GONE);
		rightQuotes.setVisibility(View.GONE);
		nextBtn.setVisibility(View.GONE);
		wxLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
        case R.id.next_btn:
			if (isSuccess) {
			    // Type 42 only closes the activity; any other type first posts event 10030 with
			    // the goods id, then closes it.
			    if(goodsBean != null && (goodsBean.getGoodstype() == 42 || goodsBean.getGoodstype() == 42)){
					// 去课程
					((Activity) context).finish();
					return;
                }
                EventBus.getDefault().post(
                        new VivaApplicationEvent(
                                10030,
                                goodsBean.getGoodsid()));
                ((Activity) context).finish();
            } else {
                sendNetRequestToConfirmPaymentStatus();
            }
            break;
        case R.id.copy_btn:
            // Copies a fixed text, not anything read from the order.
            copy("VIVA-GC");
            break;

        default:
            break;
        }

	}

	/**
	 * 实现文本复制功能
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void copy(String content) {
		// 得到剪贴板管理器
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager cmb = (android.content.ClipboardManager) getActivity()
					.getSystemService(getActivity().CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText("simple text", content);
			cmb.setPrimaryClip(clipData);
		} else {
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) getActivity()
					.getSystemService(getActivity().CLIPBOARD_SERVICE);
			cmb.setText(content);
		}
        ToastUtils.instance().showTextToast("微信号复制成功");
	}

	/**
	 * 与服务器进行通信来检查支付
	 */
	private void sendNetRequestToConfirmPaymentStatus() {
		// With no order id there is nothing to query, so the second error page is shown at once.
		if (StringUtil.isEmpty(orderId)) {
			setErrorPageTwo();
			return;
		}
		// getOrder runs on an io thread through subscribeOn; results come back on the main thread
		// through observeOn, because every handler below touches views. An exception thrown by
		// getOrder reaches onError.
		Observable.just(orderId).map(new Function<String, Result<OrderBean>>() {

			@Override
			public Result<OrderBean> apply(@NonNull String id) throws Exception {
				HttpHelper helper = new HttpHelper();
				return helper.getOrder(id);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Result<OrderBean>>() {
					@Override
					public void onSubscribe(@NonNull Disposable disposable) {
						// The disposable is stored so onDestroyView can cancel a pending check;
						// the progress dialog opened here is closed in onNext, onError or
						// onDestroyView.
						orderDisposable = disposable;
						VivaApplication.config.showDialogP("支付确认中", getActivity());
					}

					@Override
					public void onNext(@NonNull Result<OrderBean> orderBeanResult) {
						VivaApplication.config.dismissDialogP();
						if (orderBeanResult != null) {
							// Only a result with code 0, non-null data and order status 1 counts
							// as paid. For example, code 0 with status 0, a non-zero code or a
							// null result each lead to the second error page.
							if (orderBeanResult.getCode() == 0) {
								OrderBean orderBean = orderBeanResult.getData();
								if (orderBean != null) {
									if (orderBean.getOrderStatus() == 1) {
										setSuccessPage();
									} else {
										setErrorPageTwo();
									}
								} else {
									setErrorPageTwo();
								}
							} else {
								setErrorPageTwo();
							}
						} else {
							setErrorPageTwo();
						}
					}

					@Override
					public void onError(@NonNull Throwable throwable) {
						VivaApplication.config.dismissDialogP();
						// Network and parsing failures get the same second error page as an unpaid
						// order.
						setErrorPageTwo();
					}

					@Override
					public void onComplete() {

					}
				});
	}

	@Override
	public void onDestroyView() {
		// If the check has not been disposed, it is cancelled so its callbacks do not touch views
		// that are being destroyed, and the progress dialog they would have closed is dismissed
		// here.
		if (orderDisposable != null && !orderDisposable.isDisposed()) {
			orderDisposable.dispose();
			VivaApplication.config.dismissDialogP();
		}
		super.onDestroyView();
	}

    @Override
    protected BasePresenter getmFragmentPresenter() {
        // This fragment uses no presenter.
        return null;
    }
}
