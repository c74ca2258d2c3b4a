/*
 * Mobile-number login screen. The user picks a country code from a dropdown, enters a phone number
 * and a password, and the input is checked locally before a signed request goes to the login API.
 * onAttach caches the context, logger and activity, onCreate fills the country list, and
 * onCreateView picks a layout by screen orientation. onViewCreated then wires the widgets, and the
 * login button drives phoneLogIn. On success the SDK callback gets the session, the login details
 * are written to SharedPreferences and the host activity is closed; on failure the callback gets
 * the error and a dialog shows it.
 */
package com.fenranix.auth.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.activity.MemberArticleActivity;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.Info;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.SpinerPopWindow;
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.utils.WecanUtil;

import java.util.ArrayList;
import java.util.List;

public class MobileLoginFragment extends BaseFragment {

    /**
     * Extra key under which MemberArticleActivity receives the page address to open.
     */
    private static final String INTENT_URL = "INTENT_URL";
    private static final String FIND_PW_URL = "https://www.member-portal.example/site/member/findpwd";
    /**
     * Password length limits, both inclusive: 6 and 20 characters pass, 5 or 21 are rejected.
     */
    private static final int MAXIMUM_LENGTH = 20;
    private static final int MINIMUM_LENGTH_BY_PW = 6;
    /**
     * Holds the chosen "name/code" entry; phoneLogIn parses the code from this text.
     */
    private TextView tvCountry;
    private SpinerPopWindow mSpinerPopWindow;
    /**
     * Country entries in "name/code" form; a popup position indexes straight into this list.
     */
    private List<String> list;
    private EditText telenumber;
    private EditText pwd;
    private CheckBox checkBox;

    /**
     * Advertising id read in onCreate and sent as the uuid field; it stays empty until then.
     */
    private String aaid = "";

    /**
     * These fields are separate from BaseFragment's private ones, which its own onAttach fills
     * through the super call.
     */
    private Context mContext;
    private Logger mLogger;
    private Activity mActivity;

    /**
     * Closes the popup and copies the picked entry into tvCountry, so position 0 shows "台灣/886".
     * Closing the popup also runs the dismiss listener that restores the arrow icon.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            mLogger.showLog(Logger.LogLevel.VERBOSE, "select county");
            mSpinerPopWindow.dismiss();
            tvCountry.setText(list.get(position));
        }
    };

    /**
     * super.onAttach must run first so that showErrorMessage in BaseFragment has its context and
     * logger. The cast assumes the host is an Activity; mActivity is later used to close the
     * screen.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mLogger = SuperSDKManager.mLogger;
        mActivity = (Activity) context;
    }

    /**
     * onAttach runs before onCreate, so mLogger is already set here. The list must exist before
     * onViewCreated builds the popup from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<String>();
        list.add("台灣/886");
        list.add("香港/852");
        list.add("澳門/853");
        list.add("新加坡/65");
        list.add("馬來西亞/60");

        aaid = WecanUtil.googleAAID;
        mLogger.showLog(Logger.LogLevel.DEBUG, "Google AAID : " + aaid);
    }

    /**
     * Orientation comes from a static SDK setting. Both layouts must contain the same view ids,
     * because onViewCreated looks them up without checking which layout was inflated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view;
        //依靠螢幕方向 設置layout
        if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE) {
            view = inflater.inflate(R.layout.fragment_second, container, false);
        } else {
            view = inflater.inflate(R.layout.protaitfragment_second, container, false);
        }
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        //SharedPreference
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(mContext);
        //記住上次登入的手機號碼
        String lastLoinMobile = sharedPreferencesUtils.getLastLoginMobile();

        //取得手機號碼
        telenumber = (EditText) view.findViewById(R.id.telenumber);
        // Prefills the number that the success path of phoneLogIn last saved.
        if (!StringUtils.isEmpty(lastLoinMobile)) {
            telenumber.setText(lastLoinMobile);
        }
        //取得密碼
        pwd = (EditText) view.findViewById(R.id.pwd);
        //自動登入 checkBox
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        //預設勾選自動登入
        checkBox.setChecked(true);

        //登入
        Button btn_login = (Button) view.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Click login");
                phoneLogIn();
            }
        });

        // 顯示密碼圖案 echo password
        ImageView iv_eye = (ImageView) view.findViewById(R.id.eyea2);
        // The password shows in plain text only while the icon is pressed and is hidden again on
        // release. Returning true consumes ACTION_DOWN, and without that this view would never
        // receive the matching ACTION_UP.
        iv_eye.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                mLogger.showLog(Logger.LogLevel.DEBUG, "Action event : " + action);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mLogger.showLog(Logger.LogLevel.DEBUG, "ACTION_DOWN");
                        pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        break;
                    case MotionEvent.ACTION_UP:
                        mLogger.showLog(Logger.LogLevel.DEBUG, "ACTION_UP");
                        pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        //選擇國碼
        mSpinerPopWindow = new SpinerPopWindow<String>(getActivity(), list, onItemClickListener);
        // The popup width is set on each click because tvCountry has a real width only after
        // layout.
        tvCountry = (TextView) view.findViewById(R.id.tv_country);
        tvCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Click county view");
                //設定PopupWindow 的寬度與tvCountry相同
                mSpinerPopWindow.setWidth(tvCountry.getWidth());
                //將PopupWindow 顯示在tvCountry的下面
                mSpinerPopWindow.showAsDropDown(tvCountry);

                // Switches to the down-arrow icon and the focused background while the list is
                // open.
                setTextImage(R.drawable.blueicon_down);
            }
        });

        // Runs whether the popup closes through an item pick or another dismissal. The default
        // background is set after setTextImage, because setTextImage itself applies the focused
        // one.
        mSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Dismiss");
                setTextImage(R.drawable.icon_up);
                tvCountry.setBackground(getResources().getDrawable(R.drawable.textarea_defult));
            }
        });

        //忘記密碼
        TextView tv_forgetPW = (TextView) view.findViewById(R.id.forget_pwd);
        //設置下滑線
        tv_forgetPW.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Opens the member page activity on the password-recovery address passed through the
        // INTENT_URL extra.
        tv_forgetPW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Click forget password");
                Intent intent = new Intent(getActivity(), MemberArticleActivity.class);
                intent.putExtra(INTENT_URL, FIND_PW_URL);
                startActivity(intent);
            }
        });
    }

    //顯示國碼圖案
    private void setTextImage(int iconResource) {
        // Bounds must be set first, because setCompoundDrawables draws nothing for a drawable
        // without bounds. The icon goes on the right side of tvCountry.
        mLogger.showLog(Logger.LogLevel.VERBOSE, "setTextImage method");
        Drawable drawable = getResources().getDrawable(iconResource);
        //影像設置影像的範圍
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvCountry.setCompoundDrawables(null, null, drawable, null);
        tvCountry.setBackground(getResources().getDrawable(R.drawable.textarea_focused));
    }

    /**
     * Checks run in order, and only the first failure is shown, as a dialog. For example, an empty
     * number with a 3-character password reports only the missing number. Only when every check
     * passes is a request sent.
     */
    private void phoneLogIn() {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "phoneLogIn method");
        //callback
        SuperSDKCallback superSDKCallback = SuperSDKManager.mSuperSDKCallback;
        //取得使用者輸入值
        String mobile = telenumber.getText().toString();
        String password = pwd.getText().toString();
        String countryCode = StringUtils.getCountryCode(tvCountry.getText().toString());

        // When no country has been picked, the code treats the parsed result equal to this prompt
        // text as the "nothing chosen" case.
        if (("請選擇國碼").equals(countryCode)) {
            showErrorMessage("請選擇地區");
        } else if (StringUtils.isEmpty(mobile)) {
            showErrorMessage("請輸入手機號碼");
        } else if (StringUtils.isEmpty(password)) {
            showErrorMessage("請輸入密碼");
        } else if (password.length() < MINIMUM_LENGTH_BY_PW || password.length() > MAXIMUM_LENGTH) {
            showErrorMessage("密碼必須為 6 ~ 20 個字");
        } else {
            // verify is computed from the map after every other field has been set, so it must
            // stay the last setter; the same map, now including verify, is what loginApi sends.
            MapCommponent mapCommponent = new MapCommponent();
            mapCommponent.setGameId(SuperSDKManager.gameID);
            mapCommponent.setCountryCode(countryCode);
            mapCommponent.setMobile(mobile);
            mapCommponent.setPassword(password);
            mapCommponent.setUuid(aaid);
            mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));
            ApiComponent apiComponent = new ApiComponent();
            // The result arrives through this callback. The input values it reads are the local
            // copies captured here, not the live text fields.
            apiComponent.loginApi(mapCommponent.getMap(), new HttpCallBack() {
                @Override
                public void onSuccess(Object data) {
                    mLogger.showLog(Logger.LogLevel.DEBUG, "Call Wecan API Phone login success ");
                    LoginResponse loginResponse = (LoginResponse) data;
                    // A response with no info block counts as a failure and is reported with code
                    // "-1", and no preferences are saved.
                    if (loginResponse.getInfoData() == null) {
                        superSDKCallback.onFail(new ErrorInfo("-1", "Wecan SDK API 錯誤"));
                        mLogger.showLog(Logger.LogLevel.ERROR, "Json info data is null !!");
                    } else {
                        String responseSession = loginResponse.getResponseSession();
                        Info info = loginResponse.getInfoData();
                        String memberAccount = info.getMemberAccount();
                        // The game is told of the success before the preferences are written and
                        // the screen closes.
                        superSDKCallback.onSuccess(new com.fenranix.auth.model.callback.Info("Mobile", responseSession));

                        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(mContext);
                        sharedPreferencesUtils.setPlatformAccount(memberAccount);
                        sharedPreferencesUtils.setPassword(password);
                        sharedPreferencesUtils.setGameAccount(mobile);
                        // The auto-login flag is saved from the checkbox state, which defaults to
                        // checked.
                        sharedPreferencesUtils.setIsAutoLogin(checkBox.isChecked());
                        sharedPreferencesUtils.setLastLoginMobile(mobile);
                        sharedPreferencesUtils.setLoginType("mobile");
                        sharedPreferencesUtils.setCountryCode(countryCode);
                        // Finishing the host activity closes this login screen as well.
                        mActivity.finish();
                    }
                }

                @Override
                public void onFail(String errorCode, String message) {
                    mLogger.showLog(Logger.LogLevel.ERROR, "Call Wecan API Phone login fail : " + message);
                    superSDKCallback.onFail(new ErrorInfo(errorCode, message));
                    showErrorMessage(message);
                }
            });
        }
    }
}
