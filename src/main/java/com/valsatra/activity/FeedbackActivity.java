/*
 * Runs a chat-style feedback screen: the list starts with a greeting, and each send appends the
 * user's text, submits it to the server with the stored user id on an IO thread, and 600 ms later
 * appends a randomly chosen canned reply. The server response is only logged and a failure only
 * shows a toast, so the list grows the same whether or not the request succeeds. Both the request
 * and the delayed reply are added to mCompositeSubscription, which init must create before any
 * click.
 */
package com.valsatra.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valsatra.R;
import com.valsatra.adapter.FeedbackAdapter;
import com.valsatra.base.CustomActionBarActivity;
import com.valsatra.bean.FeedbackBean;
import com.valsatra.response.CommonResponse;
import com.valsatra.utils.LogUtils;
import com.valsatra.utils.PreferencesUtils;
import com.valsatra.utils.RetrofitHelper;

import java.util.concurrent.TimeUnit;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FeedbackActivity extends CustomActionBarActivity implements View.OnClickListener {

	@Bind(R.id.recyclerView)
	RecyclerView recyclerView;
	@Bind(R.id.btn)
	TextView send;
	@Bind(R.id.edittext)
	EditText editText;
	private FeedbackAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ButterKnife.bind(this);
		init();
	}

	/**
	 * Creates the subscription container that onClick adds to, then wires the send control and
	 * sets up a vertical list backed by FeedbackAdapter.
	 */
	private void init() {
		mCompositeSubscription = new CompositeSubscription();
		initCustomActionBar(R.string.what_you_want_see);
		send.setOnClickListener(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		mAdapter = new FeedbackAdapter(mContext);
		recyclerView.setAdapter(mAdapter);
		// TYPE_SYSTEM marks messages from the app side (this greeting and the canned replies);
		// TYPE_USER marks the user's own input.
		FeedbackBean feedback = new FeedbackBean(FeedbackBean.TYPE_SYSTEM);
		feedback.message = getString(R.string.feedback_reply_0);
		mAdapter.add(feedback);
	}

	@Override
	public void onCustomActionbarNavigationClick() {
		finish();
	}

	private String getEditTextContent() {
		return editText.getText().toString();
	}


	/**
	 * Empty text does nothing; the text is not trimmed, so whitespace alone is still sent and
	 * shown.
	 */
	@Override
	public void onClick(View v) {
		final String content = getEditTextContent();
		if (!TextUtils.isEmpty(content)) {
			Subscription subscription = RetrofitHelper
					.createService(FeedBackService.class)
					.feedback(content, PreferencesUtils.getUserId(mContext))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<CommonResponse>() {
						@Override
						public void onCompleted() {
						}

						@Override
						public void onError(Throwable e) {
							alertToast("#发送反馈发生错误!");
						}

						@Override
						public void onNext(CommonResponse response) {
							if (response != null) {
								LogUtils.e(TAG, response.responseMsg);
							}
						}
					});
			FeedbackBean userFeedBack = new FeedbackBean(FeedbackBean.TYPE_USER);
			userFeedBack.message = content;
			mAdapter.add(userFeedBack);
			// After the add the count is at least one, so count minus one is a valid index;
			// greeting plus one message scrolls to index 1.
			recyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
			// interval with take(1) acts as a single 600 ms delay, then reply runs on the main
			// thread because it touches the adapter and the list.
			Subscription replySubscription =
					Observable.interval(600, TimeUnit.MILLISECONDS)
							.observeOn(AndroidSchedulers.mainThread())
							.take(1)
							.subscribe(new Action1<Long>() {
								@Override
								public void call(Long aLong) {
									reply();
								}
							});
			mCompositeSubscription.add(subscription);
			mCompositeSubscription.add(replySubscription);
			// Clearing the field only after the content was captured keeps the submitted text
			// intact.
			editText.setText("");
		}
	}

	/**
	 * Retrofit turns this into a GET request with content and userId as query parameters.
	 */
	private interface FeedBackService {
		@GET("/suggestion/addSuggestionByUid.shtml")
		Observable<CommonResponse> feedback(@Query("content") String content, @Query("userId") String userId);
	}

	private void reply() {
		FeedbackBean sysFeedBack = new FeedbackBean(FeedbackBean.TYPE_SYSTEM);
		// Math.random is in [0,1), so 1 + r*6 truncates to 1..6; e.g. r = 0.5 gives 4 and reply_5,
		// values 1 to 5 pick reply_2 to reply_6, and 6 falls to the default reply_1.
		int random = (int) (1 + Math.random() * (6 - 1 + 1));
		switch (random) {
			case 0:
				sysFeedBack.message = getString(R.string.feedback_reply_1);
				break;
			case 1:
				sysFeedBack.message = getString(R.string.feedback_reply_2);
				break;
			case 2:
				sysFeedBack.message = getString(R.string.feedback_reply_3);
				break;
			case 3:
				sysFeedBack.message = getString(R.string.feedback_reply_4);
				break;
			case 4:
				sysFeedBack.message = getString(R.string.feedback_reply_5);
				break;
			case 5:
				sysFeedBack.message = getString(R.string.feedback_reply_6);
				break;
			default:
				sysFeedBack.message = getString(R.string.feedback_reply_1);
				break;
		}
		mAdapter.add(sysFeedBack);
		recyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
	}
}
