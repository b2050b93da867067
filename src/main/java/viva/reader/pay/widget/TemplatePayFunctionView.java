/*
 * Shows a payment picker with WeChat, Alipay and V-diamond balance rows, and runs the purchase
 * flow for one goods item. The host calls refreshShowData whenever the user picks a method. That
 * call stores the chosen type, the coupon-adjusted price, the currency type and the payment type
 * in fields, and toPay later reads them to build the request. toPay sends the request on an IO
 * thread, and parseResult then reports a balance payment to the listener, passes the returned
 * order to the WeChat or Alipay helper, or opens a recharge dialog. After an external payment,
 * sendNetRequestToConfirmPaymentStatus looks up the stored order and reports the outcome through
 * the same listener callback.
 */
package viva.reader.pay.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pay.activity.RechargeActivity;
import viva.reader.pay.bean.CouponsBean;
import viva.reader.pay.bean.GoodsBean;
import viva.reader.pay.bean.OrderBean;
import viva.reader.pay.bean.PayInfo;
import viva.reader.pay.bean.PaymentOrder;
import viva.reader.pay.payutil.PayUtil;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.fragment.RecordSetDialog;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

public class TemplatePayFunctionView extends LinearLayout implements View.OnClickListener {

  //点击item的类型
  private int currentPayType = 2;//默认微信支付
  private int paymenttype;// 支付类型 支付宝支付：2，微信支付：1，v币/v钻支付：0
  /**
   * Set by refreshShowData; in V-diamond mode the coupon counts ten times its face value.
   */
  private double payPricePb;// 支付金额
  private int currencytype;// 货币类型:v币:3 v钻：2 人民币：1
  /**
   * Loaded from stored account info at construction and compared against payPricePb to decide
   * whether the user must recharge first.
   */
  private double vzBalance;
  public static final int PAY_TYPE_ALI = 3;// 这个是自定义类型，为的是支付宝支付，详情查看本类中的currencytype赋值
  public static final int PAY_TYPE_WX = 2;
  public static final int PAY_TYPE_VZ = 1;
  public static final int PAY_TYPE_VB = 0;
  /**
   * The FROME_* values are passed as fromType to refreshShowData; only the VIP and magazine values
   * change the bottom button text.
   */
  public static final int FROME_VIP_TYPE = 0;
  public static final int FROME_MAGPAY_TYPE = 1;
  public static final int FROME_PHB_SIGN_TYPE = 2;

  private RelativeLayout wxLayout;
  private RelativeLayout aliLayout;
  private RelativeLayout vzLayout;
  private ImageView wxRb;
  private ImageView aliRb;
  private ImageView vzRb;
  private TextView vzBalanceTv;

  private PayFunctionListener listener;

  public TemplatePayFunctionView(Context context) {
    super(context);
    initView();
  }

  public TemplatePayFunctionView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public TemplatePayFunctionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private void initView() {

    // With a null root, the inflated layout's own layout_* attributes are ignored; the view is
    // attached afterwards with addView.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.mag_pay_function, null, false);

    wxLayout = (RelativeLayout) view.findViewById(R.id.wx_layout);
    aliLayout = (RelativeLayout) view.findViewById(R.id.ali_layout);
    vzLayout = (RelativeLayout) view.findViewById(R.id.vz_layout);
    wxRb = (ImageView) view.findViewById(R.id.wx_rb);
    aliRb = (ImageView) view.findViewById(R.id.ali_rb);
    vzRb = (ImageView) view.findViewById(R.id.vz_rb);
    vzBalanceTv = (TextView) view.findViewById(R.id.vz_balance);
    wxLayout.setOnClickListener(this);
    aliLayout.setOnClickListener(this);
    vzLayout.setOnClickListener(this);

    addView(view);

    // initData writes to vzBalanceTv, so it has to run after the views are looked up.
    initData();
  }

  private void initData() {
    // Read once; a later balance change needs setVzBalance followed by refreshVzBalance.
    vzBalance = DAOFactory.getUserDAO().getAccountBalanceInfo().currencyVZ;

    refreshVzBalance();
  }

  public void setCustomerVipUi() {
    wxLayout.setPadding(0, 0, 0, 0);
    aliLayout.setPadding(0, 0, 0, 0);
    vzLayout.setPadding(0, 0, 0, 0);
    // The left padding is raw pixels, not dp.
    setPadding(34, 0, 0, 0);
  }

  public void refreshVzBalance() {
    String format = getContext().getString(R.string.vz_balance_str);
    String vzBalanceStr = String.format(format, StringUtil.doubleToString(vzBalance));
    vzBalanceTv.setText(vzBalanceStr);
  }

  /**
   * 根据选择的支付方式刷新选中状态、支付金额与底部按钮文字
   *
   * @param payType
   * @param mGoodsBean
   * @param couponPrice 用户选择的优惠券金额
   */
  public void refreshShowData(int payType, GoodsBean mGoodsBean, String couponPrice, TextView bottomBtn, int fromType) {

    // A null goods item leaves every field from the previous call in place, so toPay would still
    // use the older price and types.
    if (mGoodsBean == null) {
      return;
    }

    currentPayType = payType;

    // On the magazine page the button is reset to the generic pay text; on the VIP page the
    // branches below write the price into it instead.
    if (null != bottomBtn && FROME_MAGPAY_TYPE == fromType) {
      bottomBtn.setText(getContext().getString(R.string.payment_btn_str));
    }

    switch (payType) {
      case PAY_TYPE_WX:
        // RMB methods pass serviceFee 0, so the coupon is subtracted as is: amount 30 with coupon
        // "5" gives 25.0, and the VIP button shows "25.0".
        payPricePb = getPayPricePb(mGoodsBean.getPaymentamount(), 0, couponPrice);

        wxRb.setSelected(true);
        aliRb.setSelected(false);
        vzRb.setSelected(false);

        currencytype = 1;
        // parseResult later switches on this value to choose the WeChat or Alipay call.
        paymenttype = PayUtil.getPayMentType(true);

        if (fromType == FROME_VIP_TYPE && null != bottomBtn) {
          //vip页面 且带有按钮
          bottomBtn.setText(String.format(getResources().getString(R.string.payment_btn_str_pay_rmb), String.valueOf(payPricePb)));
        }

        break;
      case PAY_TYPE_ALI:
        payPricePb = getPayPricePb(mGoodsBean.getPaymentamount(), 0, couponPrice);

        wxRb.setSelected(false);
        aliRb.setSelected(true);
        vzRb.setSelected(false);

        currencytype = 1;
        paymenttype = PayUtil.getPayMentType(false);

        if (fromType == FROME_VIP_TYPE && null != bottomBtn) {
          //vip页面 且带有按钮
          bottomBtn.setText(String.format(getResources().getString(R.string.payment_btn_str_pay_rmb), String.valueOf(payPricePb)));
        }

        break;
      case PAY_TYPE_VZ:
        // Uses the V-diamond amount and scales the coupon by 10: amount 300 with coupon "5" gives
        // 250.0.
        payPricePb = getPayPricePb(mGoodsBean.getPaymentVzAmount(), 10, couponPrice);

        // The recharge text takes priority on any page that passes a button; otherwise only the
        // VIP page shows the V-diamond price.
        if (vzBalance < payPricePb && null != bottomBtn) {
          //余额不足 充值
          bottomBtn.setText(getContext().getString(R.string.recharge_str));
        } else if (fromType == FROME_VIP_TYPE && null != bottomBtn) {
          //vip页面 且带有按钮
          bottomBtn.setText(String.format(getResources().getString(R.string.payment_btn_str_pay_vz), String.valueOf(payPricePb)));
        }

        wxRb.setSelected(false);
        aliRb.setSelected(false);
        vzRb.setSelected(true);
        currencytype = 2;
        paymenttype = 0;
        break;
      // V-coin sets only the currency and payment types; payPricePb and the row selection keep
      // their values from the previous call.
      case PAY_TYPE_VB:
        currencytype = 3;
        paymenttype = 0;
        break;
    }

  }

  /**
   * visible is a View visibility constant such as VISIBLE or GONE.
   */
  public void setAliLayoutVisible(int visible) {
    if (null != aliLayout) {
      aliLayout.setVisibility(visible);
    }
  }

  public void setVzLayoutVisible(int visible) {
    if (null != vzLayout) {
      vzLayout.setVisibility(visible);
    }
  }

  /***
   * 减去优惠券金额后的实际支付价格
   * @param price
   * @param serviceFee 大于0时优惠券金额先乘以该倍数再扣减
   * @return
   */

  private double getPayPricePb(double price, int serviceFee, String couponPrice) {

    // An empty coupon returns the price unchanged, whatever serviceFee is.
    try {
      if (StringUtil.isEmpty(couponPrice)) {
        return price;
      }

      // Building from a string keeps BigDecimal from taking on the double's full binary expansion.
      BigDecimal priceBd = new BigDecimal(StringUtil.doubleToString(price));
      BigDecimal couponPriceBd = new BigDecimal(couponPrice);
      BigDecimal serverFreeBd = new BigDecimal(serviceFee);

      if (serviceFee > 0) {
        return priceBd.subtract(couponPriceBd.multiply(serverFreeBd)).doubleValue();
      } else {
        return priceBd.subtract(couponPriceBd).doubleValue();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return 0.00;
  }


  /**
   * Relies on refreshShowData having set currentPayType, currencytype, paymenttype and payPricePb.
   */
  public void toPay(CouponsBean couponsBean, GoodsBean mGoodsBean, String couponsCostPrice) {
    GoodsBean purchaseBean = null;
    // Created lazily; customDestory clears it but keeps the instance, so later requests reuse it.
    if (null == disposable) {
      disposable = new CompositeDisposable();
    }
    // If WeChat is selected but not installed, the method returns without sending a request.
    if (currentPayType == PAY_TYPE_WX && !PayUtil.isInstalledWX()) {
      return;
    }

    // With a coupon, the request also carries the coupon cost and its id; RMB passes the cost as
    // given, and V-diamond passes it scaled by getVzCouponPrice ("5" becomes "50").
    if (null != couponsBean) {

      if (currencytype == 1) {

        purchaseBean = new GoodsBean(mGoodsBean.getGoodsid(), mGoodsBean.getGoodstype(), paymenttype, payPricePb, mGoodsBean.getSelluserid(), currencytype, String.valueOf(currencytype), couponsCostPrice, couponsBean.getId());

      } else if (currencytype == 2) {
        purchaseBean = new GoodsBean(mGoodsBean.getGoodsid(), mGoodsBean.getGoodstype(), paymenttype, payPricePb, mGoodsBean.getSelluserid(), currencytype, String.valueOf(currencytype), getVzCouponPrice(couponsCostPrice), couponsBean.getId());
      }

    } else {
      purchaseBean = new GoodsBean(mGoodsBean.getGoodsid(), mGoodsBean.getGoodstype(), paymenttype, payPricePb, mGoodsBean.getSelluserid(), currencytype);
    }

    // When a coupon is given and currencytype is neither 1 nor 2 (for example 3 for V-coin),
    // purchaseBean stays null and nothing is sent.
    if (null == purchaseBean) {
      return;
    }

    // The blocking HTTP call runs inside map on the IO scheduler; results are observed on the main
    // thread because they update dialogs and toasts.
    Observable.just(purchaseBean)
      .map(new Function<GoodsBean, Result<PayInfo>>() {
        @Override
        public Result<PayInfo> apply(@NonNull GoodsBean mPurchaseBean) throws Exception {
          return new HttpHelper().purchaseMagazineOrAlbumSet(mPurchaseBean);
        }
      })
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<Result<PayInfo>>() {
        @Override
        public void onSubscribe(@NonNull Disposable d) {

          // Keeping the subscription lets customDestory cancel it; the loading dialog appears
          // before the request runs.
          disposable.add(d);

          VivaApplication.config.showDialogP(R.string.login_loading, getContext());
        }

        @Override
        public void onNext(@NonNull Result<PayInfo> payInfoResult) {

          VivaApplication.config.dismissDialogP();

          parseResult(payInfoResult);
        }

        @Override
        public void onError(@NonNull Throwable e) {
          // Errors only dismiss the dialog, with no toast and no listener call.
          VivaApplication.config.dismissDialogP();
        }

        @Override
        public void onComplete() {

        }
      });
  }

  /**
   * 解析支付结果
   *
   * @param payInfoResult
   */
  private void parseResult(Result<PayInfo> payInfoResult) {

    if (null == payInfoResult) {
      ToastUtils.instance().showTextToast(R.string.payment_fail);
      return;
    }

    int code = payInfoResult.getCode();
    String message = payInfoResult.getMsg();

    if (code == 0) {

      // Stored so that sendNetRequestToConfirmPaymentStatus can read its order id.
      payInfo = payInfoResult.getData();

      if (null != payInfo) {
        PaymentOrder paymentOrder = payInfo.getPaymentOrder();
        // The branch follows the paymenttype stored locally, not a value in the response: 1 and 5
        // go to WeChat, 2 and 6 go to Alipay, and any other value does nothing.
        switch (paymenttype) {
          case 0: // v币/v钻支付
            // A balance payment is settled by the server call itself; order status 1 counts as
            // paid and goes straight to the listener.
            if (payInfo.getOrderStatus() == 1) {
              if (null != listener) {
                listener.forwardResultPage(true, payInfo);
              }
            } else {
              ToastUtils.instance().showTextToast(R.string.payment_fail);
            }
            break;
          case 1:
            // External payment needs a non-zero payment type and an order object from the server
            // before the SDK call is made.
            if (payInfo.getPaymentType() != 0 && null != paymentOrder) {
              PayUtil.wxPay(paymentOrder);
            } else {
              ToastUtils.instance().showTextToast(R.string.payment_fail);
            }
            break;
          case 2:
            if (payInfo.getPaymentType() != 0 && null != paymentOrder) {
              PayUtil.payV2((FragmentActivity) getContext(), paymentOrder.getAlipay(), payInfo.getOrderId());
            } else {
              ToastUtils.instance().showTextToast(R.string.payment_fail);
            }
            break;
          case 5:
            if (payInfo.getPaymentType() != 0 && null != paymentOrder) {
              PayUtil.wxPay(paymentOrder);
            } else {
              ToastUtils.instance().showTextToast(R.string.payment_fail);
            }
            break;
          case 6:
            if (payInfo.getPaymentType() != 0 && null != paymentOrder) {
              PayUtil.payV2((FragmentActivity) getContext(), paymentOrder.getAlipay(), payInfo.getOrderId());
            } else {
              ToastUtils.instance().showTextToast(R.string.payment_fail);
            }
            break;
        }
      }

      // 错误码 余额不足
    } else if (code == -6872) {
      String order_type = "";
      // The currency name shown in the dialog comes from currencytype; for RMB (1) it stays empty.
      switch (currencytype) {
        case 2:
          order_type = getContext().getString(R.string.vz_str);
          break;
        case 3:
          order_type = getContext().getString(R.string.vb_str);
          break;
      }
      RecordSetDialog.newInstance().showView(((FragmentActivity) getContext()).getSupportFragmentManager(), 5, order_type, null, new RecordSetDialog.OnDialogRightButtonListener() {
        @Override
        public void onClickRightButton(AlbumSet albumSet) {
          // The recharge screen gets true for V-diamond and false for any other currency.
          RechargeActivity.invokeForResult((FragmentActivity) getContext(), currencytype == 2);
        }
      });

    } else {

      // For any other code, the server message is shown if present, and the generic failure text
      // otherwise.
      if (!StringUtil.isEmpty(message)) {
        ToastUtils.instance().showTextToast(message);
      } else {
        ToastUtils.instance().showTextToast(R.string.payment_fail);
      }
    }

  }

  /**
   * Shared by both request methods so that customDestory can cancel whichever is pending.
   */
  private CompositeDisposable disposable;
  /**
   * Null until a purchase response with code 0 arrives.
   */
  private PayInfo payInfo;

  /**
   * Call only after toPay has stored payInfo, because the order id is read from it before the
   * request starts.
   */
  public void sendNetRequestToConfirmPaymentStatus() {

    if (null == disposable) {
      disposable = new CompositeDisposable();
    }
    Observable.just(payInfo.getOrderId())
      .map(new Function<String, Result<OrderBean>>() {
        @Override
        public Result<OrderBean> apply(@NonNull String orderId) {
          HttpHelper helper = new HttpHelper();
          return helper.getOrder(orderId);
        }
      }).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<Result<OrderBean>>() {
        @Override
        public void onSubscribe(@NonNull Disposable d) {

          disposable.add(d);

          VivaApplication.config.showDialogP(getContext().getString(R.string.payment_confirm_str), getContext());
        }

        @Override
        public void onNext(@NonNull Result<OrderBean> orderBeanResult) {

          VivaApplication.config.dismissDialogP();
          if (null != orderBeanResult) {

            if (orderBeanResult.getCode() == 0) {

              OrderBean orderBean = orderBeanResult.getData();
              if (null != orderBean) {

                if (null != listener) {
                  // Only order status 1 counts as paid; every other path below, including errors,
                  // reports false with the stored payInfo.
                  listener.forwardResultPage(orderBean.getOrderStatus() == 1, payInfo);
                }

              } else {
                if (null != listener) {
                  listener.forwardResultPage(false, payInfo);
                }
              }

            } else {
              if (null != listener) {
                listener.forwardResultPage(false, payInfo);
              }
            }

          } else {
            if (null != listener) {
              listener.forwardResultPage(false, payInfo);
            }
          }
        }

        @Override
        public void onError(@NonNull Throwable e) {

          VivaApplication.config.dismissDialogP();
          if (null != listener) {
            listener.forwardResultPage(false, payInfo);
          }
        }

        @Override
        public void onComplete() {

        }
      });
  }

  /**
   * Converts an RMB coupon to V-diamonds at ten per unit: "2.5" gives "25.0"; an empty or
   * unparseable string gives "0".
   */
  public String getVzCouponPrice(String couponPrice) {

    try {
      if (StringUtil.isEmpty(couponPrice)) {
        return "0";
      }

      BigDecimal couponPriceBd = new BigDecimal(couponPrice);

      BigDecimal result = couponPriceBd.multiply(new BigDecimal(10));

      return result.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return "0";
  }

  /**
   * Returns the price from the last refreshShowData call.
   */
  public double getPayPricePb() {
    return payPricePb;
  }

  /**
   * Does not update the label; call refreshVzBalance afterwards.
   */
  public void setVzBalance(double vzBalance) {
    this.vzBalance = vzBalance;
  }

  public int getCurrentPayType() {
    return currentPayType;
  }

  public void setListener(PayFunctionListener listener) {
    this.listener = listener;
  }

  /**
   * The three click callbacks fire when a row is tapped; forwardResultPage reports the final
   * outcome of a balance payment or a confirmation lookup.
   */
  public interface PayFunctionListener {
    void wxPayClick();

    void aliPayClick();

    void vzPayClick();

    void forwardResultPage(boolean success, PayInfo payInfo);
  }

  @Override
  public void onClick(View view) {

    // Clicks are only forwarded; the selection changes when the host responds by calling
    // refreshShowData.
    switch (view.getId()) {
      case R.id.wx_layout:
        if (null != listener) {
          listener.wxPayClick();
        }
        break;
      case R.id.ali_layout:
        if (null != listener) {
          listener.aliPayClick();
        }
        break;
      case R.id.vz_layout:
        if (null != listener) {
          listener.vzPayClick();
        }
        break;
    }


  }

  /**
   * True only for V-diamond with too little balance: a balance of 100 against a price of 250 gives
   * true.
   */
  public boolean toRecharge() {

    return currentPayType == PAY_TYPE_VZ && vzBalance < payPricePb;
  }

  public void customDestory() {

    // With the listener gone and the subscriptions cleared, late responses no longer reach the
    // host.
    listener = null;

    if (null != wxLayout) {
      wxLayout.setOnClickListener(this);
    }

    if (null != aliLayout) {
      aliLayout.setOnClickListener(this);
    }

    if (null != vzLayout) {
      vzLayout.setOnClickListener(this);
    }

    if (null != disposable) {
      disposable.clear();
    }
  }
}
