/*
 * Runs the network steps behind the VIP pay screen: the price list, a check that the account has a
 * phone bound before paying, phone verification, account binding and the Vz balance. Each request
 * runs on an io thread, joins the shared disposable container, and reports to
 * MagVipPayFragmentPresenter or a toast on the main thread. Phone verification leads to either a
 * bound-phone dialog or a verify-code dialog. The outcome of sendNetRequestTobindAccount is then
 * read from its result codes.
 */
package viva.reader.pay.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.mine.bean.BindStateBean;
import viva.reader.mine.bean.GoldExpBean;
import viva.reader.mine.bean.UnbindDataBean;
import viva.reader.mine.fragment.PhoneVerifyDialog;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pay.bean.MagVipPayFunction;
import viva.reader.pay.fragment.MagVipPayFragment;
import viva.reader.pay.httputil.HttpApiMagVipPay;
import viva.reader.pay.presenter.MagVipPayFragmentPresenter;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

public class MagVipPayFragmentModel extends BaseModel {

	private MagVipPayFragmentPresenter payFragmentPresenter;

	public MagVipPayFragmentModel(BasePresenter basePresenter) {
		super(basePresenter);
		payFragmentPresenter = (MagVipPayFragmentPresenter)basePresenter;
	}

	/**
	 * Only a reply with code 0 and a non-null list reaches setData; everything else, including a
	 * thrown error, calls onError.
	 */
	public void getData(){
		if (disposable == null){
			disposable = new CompositeDisposable();
		}

		disposable.add(Observable.just("")
				.map(new Function<String, Result<ArrayList<MagVipPayFunction>>>() {
					@Override
					public Result<ArrayList<MagVipPayFunction>> apply(String s) throws Exception {
						return HttpApiMagVipPay.ins().getPayVipData();
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new DisposableObserver<Result<ArrayList<MagVipPayFunction>>>() {
					@Override
					public void onNext(Result<ArrayList<MagVipPayFunction>> result) {
						if (result != null && result.getCode() == 0 && result.getData() != null){
							payFragmentPresenter.setData(result.getData());
						}else {
							payFragmentPresenter.onError();
						}
					}

					@Override
					public void onError(Throwable e) {
						payFragmentPresenter.onError();
					}

					@Override
					public void onComplete() {

					}
				}));

	}

	/**
	 * Decides the step before paying: an empty phone in the bind info leads to bindPhone, and any
	 * other phone leads to toPay.
	 */
	public void getUserBindInfo(){
		if (disposable == null){
			disposable = new CompositeDisposable();
		}

		disposable.add(Observable.just("").map(new Function<String, Result<BindStateBean>>() {
			@Override
			public Result<BindStateBean> apply(String s) throws Exception {
				return new HttpHelper().getUserBindInfo();
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Result<BindStateBean>>() {
			@Override
			public void onNext(Result<BindStateBean> result) {
				if (result != null && result.getCode() == 0) {
					BindStateBean bean = result.getData();
					if (bean != null) {
						if (StringUtil.isEmpty(bean.phone)) {
							payFragmentPresenter.bindPhone();
						} else {
							payFragmentPresenter.toPay();
						}
					} else {
						// Missing data, a non-zero code and a thrown error all show this same
						// toast, and none of them calls the presenter.
						ToastUtils.instance().showTextToast("数据获取失败，请稍后再试");
					}
				} else {

					ToastUtils.instance().showTextToast("数据获取失败，请稍后再试");
				}
			}

			@Override
			public void onError(Throwable e) {
				ToastUtils.instance().showTextToast("数据获取失败，请稍后再试");
			}

			@Override
			public void onComplete() {

			}
		}));
	}

	public void sendNetRequestToVerifyPhone(final String phoneNumber){
		if (disposable == null){
			disposable = new CompositeDisposable();
		}

		disposable.add(Observable.just(phoneNumber).map(new Function<String, Result<UnbindDataBean>>() {
			@Override
			public Result<UnbindDataBean> apply(String s) throws Exception {
				return new HttpHelper().validatePhone(s);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Result<UnbindDataBean>>() {
			@Override
			public void onNext(Result<UnbindDataBean> result) {
				parseVerifyPhoneData(result,phoneNumber);
			}

			@Override
			public void onComplete() {

			}

			// A thrown error ends here with no toast and no presenter call.
			@Override
			public void onError(Throwable e) {

			}
		}));
	}

	/**
	 * Code 0 with a non-empty unbindSid opens the bound-phone dialog. Code 0 with an empty sid or
	 * no data opens the verify-code dialog, possibly with a null bean. Code -6798 opens the
	 * bound-phone dialog only when data is present, and any other code shows the bind-fail toast.
	 */
	private void parseVerifyPhoneData(Result<UnbindDataBean> result,String phone){

		if (result != null){
			String phoneType = VivaApplication.getAppContext().getResources().getString(R.string.me_phone);

			if (result.getCode() == 0){
				UnbindDataBean bindDataBean = result.getData();
				if (bindDataBean != null){
					if (!StringUtil.isEmpty(bindDataBean.unbindSid)){
						payFragmentPresenter.createPhoneBound(bindDataBean, null,phoneType,phone);
					}else {
						payFragmentPresenter.createGetVerifyDialog(bindDataBean,phoneType,phone);
					}
				}else {
					payFragmentPresenter.createGetVerifyDialog(bindDataBean,phoneType,phone);
				}
				// Returning here keeps the bind-fail toast below for codes not handled above.
				return;
			}else if(result.getCode() == -6798){//手机号已被绑定
				UnbindDataBean bindDataBean = result.getData();
				if(bindDataBean != null){
					payFragmentPresenter.createPhoneBound(bindDataBean, null ,phoneType,phone);
				}
				return;
			}
			ToastUtils.instance().showTextToast(R.string.me_account_bind_fail);
		}else {
			ToastUtils.instance().showTextToast(R.string.me_account_bind_fail);
		}
	}

	/**
	 * Unlike the other request methods, this one does not create the container, so disposable must
	 * already exist from an earlier request in this model. A null authorizeModel sends empty type
	 * and id strings.
	 */
	public void sendNetRequestTobindAccount(final AuthorizeModel authorizeModel, final String code, final String sid){
		String type = "";
		String id = "";
		if(authorizeModel != null){
			type = String.valueOf(authorizeModel.getType());
			id = authorizeModel.getShare_id();
		}

		final String finalType = type;
		final String finalId = id;
		// The array order type, id, code, sid matches the argument order of accountBind below.
		disposable.add(Observable.just(new String[]{finalType,finalId,code,sid}).map(new Function<String[], Result<UnbindDataBean>>() {
			@Override
			public Result apply(@NonNull String[] strings) throws Exception {
				return new HttpHelper().accountBind(strings[0],strings[1],strings[2],strings[3]);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Result<UnbindDataBean>>() {
			@Override
			public void onNext(@NonNull Result<UnbindDataBean> result) {
				// The progress dialog is dismissed on both success and error, before the reply is
				// read.
				VivaApplication.config.dismissDialogP();
				bindAccountData(result,authorizeModel);
			}

			@Override
			public void onError(@NonNull Throwable e) {
				VivaApplication.config.dismissDialogP();
			}

			@Override
			public void onComplete() {

			}
		}));
	}

	/**
	 * Code 0 closes the verify dialog and shows a success toast. Code -6791 opens the bound-phone
	 * dialog with the authorize data, and -6405 or -6406 shows a wrong-code toast. Other codes do
	 * nothing, and nothing at all happens when the presenter has no fragment.
	 */
	private void bindAccountData(Result<UnbindDataBean> result,AuthorizeModel authorizeModel) {

		if(result != null){
			MagVipPayFragment fragment = payFragmentPresenter.getFragment();
			if (fragment == null)
				return;
			// The fragment under tag "alert" must be a PhoneVerifyDialog or this cast throws; when
			// no fragment has that tag, dialog is null and the success path only skips the
			// dismiss.
			PhoneVerifyDialog dialog = (PhoneVerifyDialog)fragment.getFragmentManager().findFragmentByTag("alert");
			if(result.getCode() == 0){
				if(dialog != null){
					dialog.dismiss();
				}
				ToastUtils.instance().showTextToast(R.string.me_bind_success);
			} else if(result.getCode() == -6791){
				//已有登录账户,是否绑定新的账号
				if(result.getData() != null){
					UnbindDataBean bindDataBean = result.getData();
					String type = "";
					// For any other authorize type, the label stays empty.
					if(authorizeModel.getType() == 4){//手机
						type = VivaApplication.getAppContext().getResources().getString(R.string.me_phone);
					}
					payFragmentPresenter.createPhoneBound(bindDataBean, authorizeModel, type,authorizeModel.getShare_id());
				}
			}else if(result.getCode() == -6405 || result.getCode() == -6406){
				//验证码错误，请重新输入
				ToastUtils.instance().showTextToast(R.string.verify_code_error);
			}

		}
	}

	/**
	 * Fetches the balance on an io thread and passes it to refreshVzBalance. A non-zero code,
	 * missing data or an error shows the network-unavailable toast instead.
	 */
	public void getVzBalance(){
		if (disposable == null){
			disposable = new CompositeDisposable();
		}

		disposable.add(Observable.just("").map(new Function<String, Result<GoldExpBean>>() {
			@Override
			public Result<GoldExpBean> apply(@NonNull String s) {
				return new HttpHelper().getExpGold();
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Result<GoldExpBean>>() {
			@Override
			public void onNext(@NonNull Result<GoldExpBean> goldExpBeanResult) {
				if (goldExpBeanResult != null && goldExpBeanResult.getCode() == 0){
					if (goldExpBeanResult.getData() != null){
						GoldExpBean goldExpBean = goldExpBeanResult.getData();
						payFragmentPresenter.refreshVzBalance(goldExpBean);
					}else {
						ToastUtils.instance().showTextToast(R.string.network_not_available);
					}
				}else {
					ToastUtils.instance().showTextToast(R.string.network_not_available);
				}
			}

			@Override
			public void onError(@NonNull Throwable e) {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}

			@Override
			public void onComplete() {

			}
		}));
	}

	@Override
	public void clearNetWork() {

		if (disposable != null){
			// clear cancels every pending request added by the methods above while keeping the
			// container for reuse.
			disposable.clear();
		}

		super.clearNetWork();
	}
}
