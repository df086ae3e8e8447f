/*
 * Drives a password reset by phone: the user enters a phone number, requests a verification code,
 * then submits the code with a new password. Text watchers enable the get-code control and the
 * reset button as the fields change; requesting a code sets isGetting and starts a once-per-second
 * countdown on the label, and the end of that countdown clears the flag. Network calls run on an
 * IO thread with results handled on the main thread, and every subscription goes into
 * mCompositeSubscription, created in init. A reset answered with response code 0 closes the
 * screen.
 */
package com.valsatra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valsatra.R;
import com.valsatra.base.NoStatusBarActivity;
import com.valsatra.response.CommonResponse;
import com.valsatra.utils.BkUtils;
import com.valsatra.utils.LogUtils;
import com.valsatra.utils.RetrofitHelper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FindPasswordActivity extends NoStatusBarActivity implements View.OnClickListener {

	/**
	 * Starting value of the countdown in seconds; with take(countTime + 1) the label shows 59 down
	 * to 0, sixty ticks.
	 */
	private int countTime = 59;

	@Bind(R.id.navigation_icon)
	ImageView navigationIcon;

	@Bind(R.id.edit_phone)
	EditText mEditPhone;
	@Bind(R.id.edit_verify)
	EditText mEditVerify;
	@Bind(R.id.edit_password)
	EditText mEditPassword;
	@Bind(R.id.tv_getverify)
	TextView mTvGetVerify;

	@Bind(R.id.btn_findpwd)
	Button mBtnFindPwd;

	/**
	 * True from a code request until the countdown completes or errors; while set, phoneWatcher
	 * leaves the get-code control disabled.
	 */
	private boolean isGetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		ButterKnife.bind(this);
		init();

	}

	private TextWatcher phoneWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Get-code needs a non-empty valid phone and no running countdown; the reset button
			// additionally needs a code and a password.
			if (!getPhone().isEmpty() && BkUtils.isPhoneNumber(getPhone()) && !isGetting) {
				mTvGetVerify.setEnabled(true);
			} else {
				mTvGetVerify.setEnabled(false);
			}
			if (!getPhone().isEmpty() && !getPassword().isEmpty() && !getVerifyCode().isEmpty()
					&& BkUtils.isPhoneNumber(getPhone())) {
				mBtnFindPwd.setEnabled(true);
			} else {
				mBtnFindPwd.setEnabled(false);
			}
		}
	};

	/**
	 * Shared by the password and code fields; it only updates the reset button, since get-code
	 * depends on the phone alone.
	 */
	private TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!getPhone().isEmpty() && !getPassword().isEmpty() && !getVerifyCode().isEmpty()
					&& BkUtils.isPhoneNumber(getPhone())) {
				mBtnFindPwd.setEnabled(true);
			} else {
				mBtnFindPwd.setEnabled(false);
			}
		}
	};

	private void init() {
		mCompositeSubscription = new CompositeSubscription();
		mEditPhone.addTextChangedListener(phoneWatcher);
		mEditPassword.addTextChangedListener(passwordWatcher);
		mEditVerify.addTextChangedListener(passwordWatcher);
		mTvGetVerify.setOnClickListener(this);
		mBtnFindPwd.setOnClickListener(this);
		// Both controls start disabled because the watchers run only after the first edit.
		mBtnFindPwd.setEnabled(false);
		mTvGetVerify.setEnabled(false);
		navigationIcon.setOnClickListener(this);
	}

	/**
	 * Trimmed, so a whitespace-only field counts as empty for the watchers.
	 */
	private String getPhone() {
		return mEditPhone.getText().toString().trim();
	}

	private String getVerifyCode() {
		return mEditVerify.getText().toString().trim();
	}

	private String getPassword() {
		return mEditPassword.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_getverify:
				startGetVerifyCode();
				break;
			case R.id.btn_findpwd:
				findPassword();
				break;
			case R.id.navigation_icon:
				finish();
				break;
			default:
				break;
		}
	}

	private void startGetVerifyCode() {
		String mobile = getPhone();
		// The flag and countdown start before the request, so the countdown runs even when the
		// request fails; an error only shows a toast, and on a response the server message is
		// shown.
		isGetting = true;
		countDown();
		Subscription subscription = RetrofitHelper
				.createService(FindPwdService.class)
				.getVerifyCode(mobile, "find_password")
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<CommonResponse>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						alertToast("#获取验证码发生错误!");
					}

					@Override
					public void onNext(CommonResponse commonResponse) {
						if (commonResponse != null) {
							alertToast(commonResponse.responseMsg);
						}
					}
				});
		mCompositeSubscription.add(subscription);
	}

	private void findPassword() {
		// The dialog is dismissed on either a response or an error; an error shows no message to
		// the user.
		alertDialog("正在找回密码...");
		String mobile = getPhone();
		String authCode = getVerifyCode();
		String password = getPassword();
		// The same trimmed password is sent as both password and verifypassword.
		String verifypassword = getPassword();
		Subscription subscription = RetrofitHelper.createService(FindPwdService.class)
				.findPwd(mobile, authCode, password, verifypassword)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<CommonResponse>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						dismissDialog();
					}

					@Override
					public void onNext(CommonResponse response) {
						dismissDialog();
						if (response != null) {
							alertToast(response.responseMsg);
							// Only responseCode 0 closes the screen; any other code shows the
							// server message and leaves the fields for another try.
							if (response.responseCode == 0) {
								finish();
							}
						}
					}
				});
		mCompositeSubscription.add(subscription);
	}

	private interface FindPwdService {
		@FormUrlEncoded
		@POST("/auth/sendAuthCode.shtml")
		Observable<CommonResponse> getVerifyCode(@Field("mobile") String mobile, @Field("authType") String authType);

		@FormUrlEncoded
		@POST("/user/findPasswordByMobile.shtml")
		Observable<CommonResponse> findPwd(@Field("mobile") String moble,
		                                   @Field("authCode") String authCode,
		                                   @Field("password") String password,
		                                   @Field("verifypassword") String verifypassword);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child result of 101 is passed back to this screen's caller, and the screen closes.
		if (resultCode == 101) {
			setResult(101);
			finish();
		}
	}

	/**
	 * interval(0, 1 s) emits 0, 1, 2 and so on starting immediately; map turns each into countTime
	 * minus the tick, e.g. tick 3 shows 56, and take stops after the value 0, about 59 seconds in.
	 */
	private void countDown() {
		Subscription subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.map(new Func1<Long, Integer>() {
					@Override
					public Integer call(Long increaseTime) {
						return countTime - increaseTime.intValue();
					}
				})
				.take(countTime + 1)
				.doOnSubscribe(new Action0() {
					@Override
					public void call() {
						LogUtils.printLog("开始计时");
					}
				})
				.subscribe(new Subscriber<Integer>() {
					@Override
					public void onCompleted() {
						LogUtils.printLog("计时结束");
						// Once the countdown finishes, the label is restored and the control is
						// re-enabled only for a valid phone number.
						mTvGetVerify.setEnabled(BkUtils.isPhoneNumber(getPhone()));
						mTvGetVerify.setText(R.string.get_verify_code);
						isGetting = false;
					}

					@Override
					public void onError(Throwable e) {
						// An error clears the flag but leaves the label showing the last count.
						isGetting = false;
					}

					@Override
					public void onNext(Integer time) {
						// Locale.CHINESE fixes how the seconds are formatted regardless of the
						// device locale.
						mTvGetVerify.setText(String.format(Locale.CHINESE, "%d秒后重新获取", time));
					}
				});
		mCompositeSubscription.add(subscription);
	}

}
