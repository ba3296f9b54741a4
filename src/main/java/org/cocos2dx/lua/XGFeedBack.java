/*
 * Shows a full-screen feedback form when Lua asks, checks that its phone and message fields are
 * filled in, and posts them as JSON over HTTP on a background task. The outcome goes back to Lua
 * through a callback handle and is shown to the user as a toast. All state is static and shared:
 * init must supply the context before any other call, and the latest callback handle, form and
 * progress dialog are kept in fields. Every dialog and toast step is posted as a message code to
 * the static handler, so the background task and the Lua-side entry points never touch views
 * directly.
 */
package org.cocos2dx.lua;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.xg.maomei.R;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class XGFeedBack {

	// 显示初始化反馈页面
	private static final int INIT_DLG = 10000;
	/**
	 * Message codes for the handler; sendFeedBack also returns POST_OK or POST_ERROR as its state,
	 * which onFeedBack posts straight back as the message code.
	 */
	private static final int POST_INIT = 20000;
	private static final int POST_OK = 20001;
	private static final int POST_ERROR = 20002;
	private static final int POST_CANCEL = 20003;

	/**
	 * Set by init; every dialog, toast and system-service lookup uses it, so init must run before
	 * any other method.
	 */
	private static Context mContext = null;
	/**
	 * Lua function handle from the latest showFeedBackDlg or onFeedBack call; while it is -1 no
	 * Lua function is called.
	 */
	private static int mCallback = -1;
	private static ProgressDialog mProgressDialog = null;

	private static Dialog mFeedBackDlg = null;

	/**
	 * Runs the UI side of each step on the handler's thread, so callers on other threads only post
	 * message codes.
	 */
	private static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Dismisses any earlier form first, so repeated requests leave at most one form on
			// screen.
			case INIT_DLG: {
				if (mFeedBackDlg != null) {
					mFeedBackDlg.dismiss();
					mFeedBackDlg = null;
				}
				mFeedBackDlg = new FeedBackDlg(mContext);
				mFeedBackDlg.show();
				break;
			}
			case POST_INIT:
				showProgressDialog();
				break;
			case POST_OK:
				if (mCallback != -1) {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCallback, "OK");
				}
				dismissProgressDialog();
				if (mFeedBackDlg != null) {
					mFeedBackDlg.dismiss();
					mFeedBackDlg = null;
				}
				Toast.makeText(mContext, R.string.send_ok, Toast.LENGTH_SHORT)
						.show();
				break;
			// Failure dismisses only the progress dialog and keeps the form open, so the user's
			// text stays there for another try.
			case POST_ERROR:
				if (mCallback != -1) {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCallback, "ERROR");
				}
				dismissProgressDialog();
				Toast.makeText(mContext, R.string.send_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	public static void init(Context context) {
		mContext = context;
	}

	public static void showFeedBackDlg(int callback) {
		mCallback = callback;
		handler.sendEmptyMessage(INIT_DLG);
	}

	/**
	 * Shows the progress dialog through the handler, then sends on a background thread. If the
	 * first attempt fails and the active network is a mobile connection whose extra info is
	 * exactly "cmwap", it retries once through a proxy. The final state is then posted to the
	 * handler.
	 */
	public static void onFeedBack(final String phoneText,
			final String contentText, int callback) {
		mCallback = callback;
		handler.sendEmptyMessage(POST_INIT);
		new AsyncTask<Integer, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Integer... arg0) {
				int state = sendFeedBack(phoneText, contentText, false);
				if (state == POST_ERROR) {
					ConnectivityManager manager = (ConnectivityManager) mContext
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = manager.getActiveNetworkInfo();
					if (networkInfo != null && networkInfo.isAvailable()
							&& networkInfo.getTypeName().equalsIgnoreCase(
									"MOBILE")
							&& "cmwap".equals(networkInfo.getExtraInfo())) {
						state = sendFeedBack(phoneText, contentText, true);
					}
				}
				// State is always POST_OK or POST_ERROR here, so the handler gets one of its two
				// result cases.
				handler.sendEmptyMessage(state);
				return null;
			}
		}.execute(0);
	}

	/**
	 * Posts the phone text, the message text and the device's manufacturer and model joined by an
	 * underscore (for example "Acme" and "X1" give "Acme_X1") as a UTF-8 JSON body. It blocks on
	 * the network, so it must run off the main thread.
	 */
	private static int sendFeedBack(String phoneText, String contentText,
			boolean isCMWap) {
		int state = POST_ERROR;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(
					"http://feedback.example/www/feedback/submit");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("phone", phoneText);
			String xinghao = Build.MANUFACTURER + "_" + Build.MODEL;
			jsonObject.put("mobile", xinghao);
			jsonObject.put("context", contentText);
			httpPost.addHeader("Content-type", "application/octet-stream");
			httpPost.addHeader("Charsert", "utf-8");
			httpPost.setEntity(new StringEntity(jsonObject.toString(), "utf-8"));
			// On the retry path the request is routed through a fixed proxy host on port 80.
			if (isCMWap) {
				HttpHost proxy = new HttpHost("10.0.0.172", 80);
				httpClient.getParams().setParameter(
						ConnRouteParams.DEFAULT_PROXY, proxy);
			}

			HttpResponse response = httpClient.execute(httpPost);
			// Only an exact 200 status counts as success; any other status or any exception leaves
			// the state at POST_ERROR.
			if (response.getStatusLine().getStatusCode() == 200) {
				EntityUtils.toString(response.getEntity());
				state = POST_OK;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each call creates its own client, so its connection manager is shut down here
			// whether the post succeeded or threw.
			httpClient.getConnectionManager().shutdown();
		}
		return state;

	}

	private static void showProgressDialog() {
		// Reuses a progress dialog that is already showing, so repeated POST_INIT messages don't
		// stack dialogs.
		if (mProgressDialog == null) {
			String title = mContext.getString(R.string.feed_back_title);
			String msg = mContext.getString(R.string.feed_back_sending);
			mProgressDialog = ProgressDialog.show(mContext, title, msg);
		}
	}

	private static void dismissProgressDialog() {
		// Clearing the field lets the next showProgressDialog create a fresh dialog.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Translucent full-screen form holding the phone and content fields; both the close and the
	 * send button are handled by its onClick.
	 */
	private static class FeedBackDlg extends Dialog implements OnClickListener {

		private EditText mPhoneEditText = null;
		private EditText mContentEditText = null;
		private Button mSend = null;

		public FeedBackDlg(Context context) {
			super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			super.setContentView(R.layout.feed_back);
			ImageButton btnClose = (ImageButton) findViewById(R.id.feed_back_btn_close);
			btnClose.setOnClickListener(this);
			ImageButton btnSend = (ImageButton) findViewById(R.id.feed_back_btn_seed);
			btnSend.setOnClickListener(this);
			mPhoneEditText = (EditText) findViewById(R.id.feed_back_phone_text);
			mContentEditText = (EditText) findViewById(R.id.feed_back_content_text);
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.feed_back_btn_close:
				handler.sendEmptyMessage(POST_CANCEL);
				// Clears the shared reference, so a later INIT_DLG or POST_OK won't try to dismiss
				// this closed form again.
				mFeedBackDlg = null;
				dismiss();
				break;
			case R.id.feed_back_btn_seed:
				String phoneText = mPhoneEditText.getText().toString();
				String contentText = mContentEditText.getText().toString();
				// Phone is checked before content, so when both are empty only the phone warning
				// shows. Text made only of spaces counts as non-empty and is sent.
				if (TextUtils.isEmpty(phoneText)) {
					Toast.makeText(mContext, R.string.phone_unabled_empty,
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(contentText)) {
					Toast.makeText(mContext, R.string.content_unabled_empty,
							Toast.LENGTH_SHORT).show();
				} else {
					// Passes the handle stored by showFeedBackDlg, so the result reaches the Lua
					// function that opened the form.
					onFeedBack(phoneText, contentText, mCallback);
				}
				break;

			}
		}

	}

}
