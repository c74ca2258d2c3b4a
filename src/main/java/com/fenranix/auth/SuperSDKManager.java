/*
 * Central entry point a host app uses for login, account binding, purchases, the member centre and
 * event logging, kept as one shared instance. Call instance(context) first and then
 * initialize(...); startLogin and startGooglePlayService refuse to go on until the static game ID
 * and key are non-empty. Each entry point reads the stored login state from
 * SharedPreferencesUtils, then either opens an activity or calls a signed server API. Results go
 * to a SuperSDKCallback, which several entry points also store in the static mSuperSDKCallback,
 * where the asynchronous failure handlers below read it.
 */
package com.fenranix.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenranix.auth.activity.GooglePlayServiceActivity;
import com.fenranix.auth.activity.GuestBindingActivity;
import com.fenranix.auth.activity.IcanIabActivity;
import com.fenranix.auth.activity.LoginMainActivity;
import com.fenranix.auth.activity.MemberCenterActivity;
import com.fenranix.auth.activity.MobileBindingActivity;
import com.fenranix.auth.activity.PaymentListActivity;
import com.fenranix.auth.activity.WecanAccountBindInfoActivity;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.PaymentApi;
import com.fenranix.auth.api.ThirdPartyRetrofitComponent;
import com.fenranix.auth.api.manager.AutoLoginApiManager;
import com.fenranix.auth.api.response.IsAuthResponse;
import com.fenranix.auth.api.response.PaymentItem;
import com.fenranix.auth.api.response.PaymentResponse;
import com.fenranix.auth.api.response.ProductItem;
import com.fenranix.auth.event.LogEventManager;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.model.PaymentParcelable;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.utils.WecanUtil;
import com.syleza.sdk.QG;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SuperSDKManager {

	/**
	 * The context given to the first instance() call, kept for the life of the singleton; later
	 * contexts passed to instance() are ignored.
	 */
	private final Context mContext;

	@SuppressLint("StaticFieldLeak")
	private static SuperSDKManager instance;

	/**
	 * Holds the callback of the most recent entry point that stored one, so a newer call changes
	 * where failures from still-pending requests are reported.
	 */
	public static SuperSDKCallback mSuperSDKCallback;
	private final SharedPreferencesUtils sharedPreferencesUtils;
	private AutoLoginApiManager mAutoLoginApiManager;

	/**
	 * Created by the constructor, which runs once, so every caller shares one logger and its
	 * enable and level settings.
	 */
	public static Logger mLogger;

	/**
	 * Empty until initialize runs; checkInitArgument requires it, and it is put into every signed
	 * request map.
	 */
	public static String gameID;
	public static String gameKey;
	/**
	 * Stays NONE, which equals ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, until initialize
	 * stores the caller's value unchecked.
	 */
	public static int screenOrientation = SuperSDKManager.Orientation.NONE;

	/**
	 * Source-only IntDef, so lint checks orientation arguments while plain ints are still accepted
	 * at runtime; each value equals the matching ActivityInfo constant.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({
			Orientation.PORTRAIT,
			Orientation.LANDSCAPE,
			Orientation.NONE})
	public @interface Orientation {
		int LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		int PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		int NONE = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	}

	private SuperSDKManager(@NonNull Context context) {
		mLogger = new Logger();
		sharedPreferencesUtils = new SharedPreferencesUtils(context);
		mContext = context;
	}

	@SuppressWarnings("unused")
	public synchronized static SuperSDKManager instance(@NonNull Context context) {
		if (instance == null) {
			instance = new SuperSDKManager(context);
			WecanUtil.getIdThread(context);
			String aixonAppId = WecanUtil.getStringFromXml(context, "aixon_app_id");
			//Google Cloud
			FirebaseApp.initializeApp(context);
			//QG init
            QG.initializeSdk(FacebookSdk.getApplicationContext(), aixonAppId);
            QG qg = QG.getInstance(FacebookSdk.getApplicationContext());
            qg.onStart();
		}
		return instance;
	}

	@SuppressWarnings("unused")
	public void initialize(int orientation, String gameID, String gameKey) {
		mLogger.showLog(Logger.LogLevel.VERBOSE, "initialize method");
		if(instance != null){
			WecanUtil.getIdThread(mContext);
			SuperSDKManager.gameID = gameID;
			SuperSDKManager.gameKey = gameKey;
			SuperSDKManager.screenOrientation = orientation;
		}
	}

	@SuppressWarnings("unused")
	public void setLogEnable(boolean isEnable) {
		mLogger.setLogEnable(isEnable);

	}

	@SuppressWarnings("unused")
	public void setLogLevel(int logLevel) {
		mLogger.setLogLevel(logLevel);
	}

	@SuppressWarnings("unused")
	public void startLogin(@NonNull Context context, @NonNull SuperSDKCallback callback) {
		mLogger.showLog(Logger.LogLevel.VERBOSE, "Call start login method");
		String paymentStr = sharedPreferencesUtils.getPayment();
		if(!StringUtils.isEmpty(paymentStr)){
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic type for Gson, so stored JSON
			// such as {"a":"1"} becomes a HashMap with a → "1".
			Type type = new TypeToken<HashMap<String, String>>(){}.getType();
			HashMap<String, String> map = gson.fromJson(paymentStr, type);
			callPaymentApi(map);
		}
		if (checkInitArgument(callback)) {
			if (sharedPreferencesUtils.isAutoLogin()) {
				mLogger.showLog(Logger.LogLevel.DEBUG, "Is auto login");
				selectWhatLoginTypeAndCallLoginApi(context, callback);
			} else {
				mLogger.showLog(Logger.LogLevel.DEBUG, "open login view");
				mSuperSDKCallback = callback;
				Intent intent = new Intent(context, LoginMainActivity.class);
				// FLAG_ACTIVITY_NEW_TASK lets the screen start from a non-activity context such as
				// an application context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Matching is exact and case-sensitive: "Google" and "Facebook" are capitalised, the others
	 * are lowercase. Any other value, including null or "Guest", falls through to guest login; for
	 * example a stored "google" would log in as a guest.
	 */
	private void selectWhatLoginTypeAndCallLoginApi(@NonNull Context context, @NonNull SuperSDKCallback callback) {
		String loginType = sharedPreferencesUtils.getLoginType();
		// A new manager is built on each call and replaces the field.
		mAutoLoginApiManager = new AutoLoginApiManager(context);
		if ("Google".equals(loginType)) {
			mLogger.showLog(Logger.LogLevel.VERBOSE, "Google auto login");
			mAutoLoginApiManager.googleLogin(context, callback);
		} else if ("Facebook".equals(loginType)) {
			mLogger.showLog(Logger.LogLevel.VERBOSE, "Facebook auto login");
			mAutoLoginApiManager.facebookLogin(context, callback);
		} else if ("wecan".equals(loginType)) {
			mLogger.showLog(Logger.LogLevel.VERBOSE, "Wecan auto login");
			mAutoLoginApiManager.wecanLogin(context, callback);
		} else if ("mobile".equals(loginType)) {
			mLogger.showLog(Logger.LogLevel.VERBOSE, "Mobile auto login");
			mAutoLoginApiManager.mobileLogin(context, callback);
		}  else if ("google_play_game".equals(loginType)) {
			mLogger.showLog(Logger.LogLevel.VERBOSE, "GooglePlay auto login");
			mAutoLoginApiManager.googlePlayLogin(context, callback);
		} else {
			mLogger.showLog(Logger.LogLevel.VERBOSE, "Guest auto login");
			mAutoLoginApiManager.guestLogin(context, callback);
			// Only this branch stores the callback globally; the other branches hand it only to
			// the auto-login manager.
			mSuperSDKCallback = callback;
		}
	}

	@SuppressWarnings("unused")
	public void showGuestBinding(@NonNull Context context, @NonNull SuperSDKCallback callback) {
		mLogger.showLog(Logger.LogLevel.VERBOSE, "Call bindAccount method");
		String loginType = sharedPreferencesUtils.getLoginType();
		if ("Guest".equals(loginType)) {
			mLogger.showLog(Logger.LogLevel.DEBUG, "login type is guest");
			mSuperSDKCallback = callback;
			Intent intent = new Intent(mContext, GuestBindingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			callback.onFail(new ErrorInfo("-1", "只有遊客需要綁定"));
			mLogger.showLog(Logger.LogLevel.DEBUG, "login type is other else");
		}
	}

	@SuppressWarnings("unused")
	public void showMobileBinding(@NonNull Context context, @NonNull SuperSDKCallback callback) {
		mLogger.showLog(Logger.LogLevel.VERBOSE, "Call bindPhone method");
		String loginType = sharedPreferencesUtils.getLoginType();
		if ("wecan".equals(loginType)) {
			mSuperSDKCallback = callback;
			callIsAuthApi(context);
		} else {
			callback.onFail(new ErrorInfo("-1", "只有Wecan帳號需要手機認證"));
		}
	}

	@SuppressWarnings("unused")
	public void startPurchase(@NonNull Context context, @NonNull IabModel iabModel, @NonNull SuperSDKCallback callback) {
		mLogger.showLog(Logger.LogLevel.VERBOSE, "Call startPurchase method");
		mSuperSDKCallback = callback;
		String loginType = sharedPreferencesUtils.getLoginType();
		if (StringUtils.isEmpty(loginType)) {
			mLogger.showLog(Logger.LogLevel.DEBUG, "請先登入");
			callback.onFail(new ErrorInfo("-1", "請先登入"));
		} else if ("Guest".equals(loginType)) {
			mLogger.showLog(Logger.LogLevel.DEBUG, "遊客不可內購");
			callback.onFail(new ErrorInfo("-1", "遊客不可內購"));
		} else {
			callPaymentListApi(context, iabModel);
		}
	}

	@SuppressWarnings("unused")
	public void showMemberCenter(@NonNull Context context, @NonNull SuperSDKCallback callback) {
		mLogger.showLog(Logger.LogLevel.VERBOSE, "Call showMemberCenter method");
		String sid = sharedPreferencesUtils.getSid();
		String loginType = sharedPreferencesUtils.getLoginType();
		mSuperSDKCallback = callback;
		if (StringUtils.isEmpty(loginType)) {
			mLogger.showLog(Logger.LogLevel.DEBUG, "請先登入");
			callback.onFail(new ErrorInfo("-1", "請先登入"));
		} else if ("Guest".equals(loginType)) {
			mLogger.showLog(Logger.LogLevel.DEBUG, "遊客不可內購");
			callback.onFail(new ErrorInfo("-1", "遊客不可內購"));
		} else {
			Intent intent = new Intent(context, MemberCenterActivity.class);
			intent.putExtra(EXTRA_SID, sid);
			context.startActivity(intent);
		}
	}

	/**
	 * Intent extra keys; the receiving activities must read the same strings.
	 */
	private static final String EXTRA_MODEL = "extra_model";
	private static final String EXTRA_PAYMENT = "extra_payment";
	private static final String EXTRA_SID = "extra_sid";

	/**
	 * Builds the payment-list request from stored account data plus the purchase model. Time is in
	 * whole seconds, e.g. 12345678 ms → "12345".
	 */
	private void callPaymentListApi(@NonNull final Context context, @NonNull final IabModel iabModel) {
		String platAccount = sharedPreferencesUtils.getPlatAccount();
		long time = System.currentTimeMillis()/1000;
		String sid = sharedPreferencesUtils.getSid();
		String account = sharedPreferencesUtils.getDecryptAccount();
		final HashMap<String,String> data = new HashMap<>();
		data.put("time", String.valueOf(time));
		data.put("platform", "G");
		data.put("account", account);
		data.put("game_id", SuperSDKManager.gameID);
		data.put("network", "w");
		data.put("product_id", iabModel.getProductId());
		data.put("sid", sid);
		data.put("standalone", iabModel.getStandAlone());
		data.put("to_account", platAccount);
		// The signature is computed before "verify" is added, so it covers every other field but
		// not itself; adding a field after this line would leave it unsigned.
		String verify = EncryptionUtils.md5VerifyCode2(data);
		data.put("verify", verify);
		mLogger.showLog(Logger.LogLevel.ERROR, "data : " + data.toString());
		PaymentApi paymentApi = ThirdPartyRetrofitComponent.getInstance().create(PaymentApi.class);
		paymentApi.getPaymentList(data).enqueue(new Callback<PaymentResponse>() {
			@Override
			public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
				// A non-2xx status, a null body and status 0 are handled apart; only status 0 with
				// a body leads to a screen.
				if(response.isSuccessful()){
					PaymentResponse responseData = response.body();
					if(responseData == null){
						mLogger.showLog(Logger.LogLevel.ERROR, "Call Payment api Data response null");
						mSuperSDKCallback.onFail(new ErrorInfo("-1", "伺服器錯誤"));
					} else if(responseData.getResponseStatus() == 0){
						List<PaymentItem> paymentItemList = responseData.getPaymentList();
						// A null list sends the user to the single-product purchase screen with
						// the model, instead of a choice of payment methods.
						if(paymentItemList == null){
							mLogger.showLog(Logger.LogLevel.DEBUG, "start IcanIabActivity activity");
							// go to wecan purchase
							Intent intent = new Intent(context, IcanIabActivity.class);
							intent.putExtra(EXTRA_MODEL, iabModel);
							context.startActivity(intent);
						} else{
							// Only a standalone value of exactly "0" adds the Google Play option.
							if (iabModel.getStandAlone().equals("0")) {
								PaymentItem paymentItem = new PaymentItem();
								paymentItem.setPaymentName("Google Play");
								paymentItem.setIabModel(iabModel);
								//add google play in first
								paymentItemList.add(0, paymentItem);
							}
							// go to payment list
							PaymentParcelable paymentParcelable = new PaymentParcelable();
							paymentParcelable.setPaymentItemList(paymentItemList);
							Intent intent = new Intent(context, PaymentListActivity.class);
							intent.putExtra(EXTRA_PAYMENT, paymentParcelable);
							context.startActivity(intent);
						}
					} else {
						mLogger.showLog(Logger.LogLevel.ERROR, "Call Payment api response fail");
						// A non-zero status is passed on as the error code, with the server's
						// message.
						mSuperSDKCallback.onFail(new ErrorInfo(String.valueOf(responseData.getResponseStatus()), responseData.getMsg()));
					}
				}else{
					mLogger.showLog(Logger.LogLevel.ERROR, "Call Payment api response fail");
					mSuperSDKCallback.onFail(new ErrorInfo("-1", "伺服器錯誤"));
				}
			}

			@Override
			public void onFailure(Call<PaymentResponse> call, Throwable t) {
				mLogger.showLog(Logger.LogLevel.ERROR, "Call PaymentList api fail : " + t.toString());
				// Network failures and HTTP errors both report "-1".
				mSuperSDKCallback.onFail(new ErrorInfo("-1", "伺服器錯誤"));
			}
		});
	}

	/**
	 * Check API Command initialize correct.
	 */
	private boolean checkInitArgument(@NonNull SuperSDKCallback callback) {
		// Reports at most one failure, with the game ID checked first; if both are empty, only the
		// game ID error is sent.
		boolean isReady = false;
		if (StringUtils.isEmpty(SuperSDKManager.gameID)) {
			callback.onFail(new ErrorInfo("-1", "GAME ID 參數錯誤"));
		} else if (StringUtils.isEmpty(SuperSDKManager.gameKey)) {
			callback.onFail(new ErrorInfo("-1", "GAME KEY 參數錯誤"));
		} else {
			isReady = true;
		}

		return isReady;
	}

	@SuppressWarnings("unused")
	public void logout() {
		mLogger.showLog(Logger.LogLevel.VERBOSE, "callLogOut method");
		sharedPreferencesUtils.clear();
	}

	@SuppressWarnings("unused")
	public boolean isAutoLogin() {
		return sharedPreferencesUtils.isAutoLogin();
	}

	/**
	 * Asks the server whether the stored platform account already has a mobile number. An empty
	 * number opens the phone binding screen; otherwise the number is saved and the bind-info
	 * screen opens.
	 */
	private void callIsAuthApi(@NonNull final Context context) {
		mLogger.showLog(Logger.LogLevel.VERBOSE, "isAuthApi method");
		String account = sharedPreferencesUtils.getPlatAccount();
		MapCommponent mapCommponent = new MapCommponent();
		mapCommponent.setGameId(SuperSDKManager.gameID);
		mapCommponent.setAccount(account);
		// The signature is computed from the map as it stands after game ID and account are set.
		mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

		ApiComponent apiComponent = new ApiComponent();
		apiComponent.isAuthApi(mapCommponent.getMap(), new HttpCallBack() {
			@Override
			public void onSuccess(Object obj) {
				mLogger.showLog(Logger.LogLevel.DEBUG, "Call Wecan API isAuth success");
				IsAuthResponse response = (IsAuthResponse) obj;
				if (StringUtils.isEmpty(response.getResponsemobile())) {
					context.startActivity(new Intent(context, MobileBindingActivity.class));
				} else {
					sharedPreferencesUtils.setPhone(response.getResponsemobile());
					context.startActivity(new Intent(context, WecanAccountBindInfoActivity.class));
				}
			}

			@Override
			public void onFail(String errCode, String errMsg) {
				mSuperSDKCallback.onFail(new ErrorInfo(errCode, errMsg));
				mLogger.showLog(Logger.LogLevel.ERROR, "Call Wecan API isAuth fail : " + errMsg);
			}
		});
	}

	@SuppressWarnings({"unused", "JavadocReference"})
	public void getProductList(@NonNull final SuperSDKCallback callback) {
		MapCommponent mapCommponent = new MapCommponent();
		mapCommponent.setGameId(SuperSDKManager.gameID);
		mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

		ApiComponent apiComponent = new ApiComponent();
		apiComponent.callProductListApi(mapCommponent.getMap(), new HttpCallBack() {
			@Override
			public void onSuccess(Object obj) {
				mLogger.showLog(Logger.LogLevel.DEBUG, "Call Wecan API Product list success");
				List<ProductItem> data = (List<ProductItem>) obj;
				Info info = new Info();
				info.setData(data);
				callback.onSuccess(info);
			}

			@Override
			public void onFail(String errCode, String errMsg) {
				callback.onFail(new ErrorInfo(errCode, errMsg));
				mLogger.showLog(Logger.LogLevel.ERROR, "Call Wecan API Product list fail : " + errMsg);
			}
		});
	}

	/**
	 * Replays a saved payment verification request. On success the saved string is set to "",
	 * which StringUtils.isEmpty treats as nothing pending; on failure it is kept, so the next
	 * login tries again.
	 */
	private void callPaymentApi(HashMap<String, String> data) {
		ApiComponent apiComponent = new ApiComponent();
		apiComponent.callPaymentVerifyApi(data, new HttpCallBack() {
			@Override
			public void onSuccess(Object obj) {
				SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(mContext);
				sharedPreferencesUtils.setPayment("");
			}

			@Override
			public void onFail(String errCode, String errMsg) {
				mLogger.showLog(Logger.LogLevel.ERROR, "fail reason : " + errMsg);
			}
		});
	}

	@SuppressWarnings("unused")
	public void startGooglePlayService(@NonNull Context context, @NonNull SuperSDKCallback callback) {
		mLogger.showLog(Logger.LogLevel.DEBUG, "startGooglePlayService method");
		String paymentStr = sharedPreferencesUtils.getPayment();
		if(!StringUtils.isEmpty(paymentStr)){
			Gson gson = new Gson();
			Type type = new TypeToken<HashMap<String, String>>(){}.getType();
			HashMap<String, String> map = gson.fromJson(paymentStr, type);
			callPaymentApi(map);
		}
		if (checkInitArgument(callback)) {
			if (sharedPreferencesUtils.isAutoLogin()) {
				mLogger.showLog(Logger.LogLevel.DEBUG, "Is auto login");
				selectWhatLoginTypeAndCallLoginApi(context, callback);
			} else {
				mLogger.showLog(Logger.LogLevel.DEBUG, "start google play login view");
				mSuperSDKCallback = callback;
				Intent intent = new Intent(context, GooglePlayServiceActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Registers a session ID for an account using a signed map of game ID, account, sid and the
	 * advertising ID read from WecanUtil.googleAAID. The sid and account are saved only after the
	 * server accepts them, so a failure keeps the previous values.
	 */
	public void sendSidToServer(final String decryptAccount, final String sid, final SuperSDKCallback superSDKCallback) {
		MapCommponent mapCommponent = new MapCommponent();
		mapCommponent.setGameId(SuperSDKManager.gameID);
		mapCommponent.setAccount(decryptAccount);
		mapCommponent.setSid(sid);
		mapCommponent.setDeviceId(WecanUtil.googleAAID);
		mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

		ApiComponent apiComponent = new ApiComponent();
		apiComponent.callSendServer(mapCommponent.getMap(), new HttpCallBack() {
			@Override
			public void onSuccess(Object obj) {
				sharedPreferencesUtils.setSid(sid);
				sharedPreferencesUtils.setDecryptAccount(decryptAccount);
				mLogger.showLog(Logger.LogLevel.INFO, "Send Sid To Server Success");
				superSDKCallback.onSuccess(new Info());
			}

			@Override
			public void onFail(String errCode, String errMsg) {
				mLogger.showLog(Logger.LogLevel.ERROR, "errorCode = " + errCode + "errorMsg = " + errMsg);
				superSDKCallback.onFail(new ErrorInfo(errCode, errMsg));
			}
		});
	}

	//Add Log Event
	@SuppressWarnings("unused")
	public void logEvent(@NonNull Context context, String eventName, @NonNull Bundle bundle) {
		mLogger.showLog(Logger.LogLevel.VERBOSE, "logEvent method");
		// Add log event
		LogEventManager logEventManager = new LogEventManager(context);
		logEventManager.event(eventName, bundle);
	}
}
