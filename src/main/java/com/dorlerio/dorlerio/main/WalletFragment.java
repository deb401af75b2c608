/*
 * Shows the wallet screen. It fetches the wallet totals from the server, displays the balance and
 * the frozen amount, and works out how much may be withdrawn. initView binds the views and routes
 * every tap to onClick. initData fills the views and the shared withDraw field, and it runs on
 * creation and again on each resume. The withdrawal and verification taps each fetch the user
 * profile and pick a screen or toast from its verification fields. isVerified offers another route
 * that swaps in per-state click listeners instead of using onClick.
 */
package com.dorlerio.dorlerio.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.user.VerifyActivity;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.dorlerio.dorlerio.wallet.activity.WithdrawalsActivity;
import com.dorlerio.custom.utils.LogUtil;
import com.dorlerio.custom.utils.StringUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包页面
 */
public class WalletFragment extends Fragment implements View.OnClickListener{

    /**
     * Returns the single shared instance from the nested holder class; the JVM creates it only
     * when the holder is first touched, which happens on the first call here.
     */
    public static WalletFragment getInstance(){
        return WalletFragmentHolder.INSTANCE;
    }

    /**
     * A public no-argument constructor is needed so the framework can re-create the fragment on
     * its own.
     */
    public WalletFragment() {

    }

    /**
     * Holder class: its static field is set during class initialization, which the JVM runs once
     * and makes thread-safe, so no locking is needed in getInstance.
     */
    private static class WalletFragmentHolder {
        private static final WalletFragment INSTANCE = new WalletFragment();
    }


    private TextView text_wallet_balance;        //余额
    private View text_wallet_charge;             //充值
    private View text_wallet_withdrawals;        //提现
    private TextView text_wallet_freeze;       //冻结金额
    private LinearLayout item_wallet_isverified; //是否认证
    private LinearLayout item_wallet_about;      //关于钱包
    private LinearLayout item_wallet_history;    //钱包流水
    /**
     * Withdrawable amount as text, passed as the "cash" extra to the withdrawal screen. It stays
     * "0.00" until a wallet response parses successfully, so a tap before then sends "0.00".
     */
    private String withDraw="0.00";              //可提现额度

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * initView must run before initData, because the response handlers write into the text views
     * that initView looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallet, container, false);
        initView(rootView);
        initData();
        return rootView;
    }

    /**
     * Fetches the wallet again so the figures refresh after returning from other screens. Because
     * onCreateView also calls initData, the first display sends two requests.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Looks up the views and registers this fragment as their click listener, so all five taps
     * reach onClick until isVerified, if called, replaces two of those listeners.
     */
    private void initView(View rootView){
        text_wallet_balance = (TextView) rootView.findViewById(R.id.text_wallet_balance);
        text_wallet_charge = rootView.findViewById(R.id.text_wallet_charge);
        text_wallet_withdrawals = rootView.findViewById(R.id.text_wallet_withdrawals);
        text_wallet_freeze = (TextView) rootView.findViewById(R.id.text_wallet_freeze);
        item_wallet_isverified = (LinearLayout) rootView.findViewById(R.id.item_wallet_isverified);
        item_wallet_about = (LinearLayout) rootView.findViewById(R.id.item_wallet_about);
        item_wallet_history = (LinearLayout) rootView.findViewById(R.id.item_wallet_history);

        text_wallet_charge.setOnClickListener(this);
        text_wallet_withdrawals.setOnClickListener(this);
        item_wallet_isverified.setOnClickListener(this);
        item_wallet_about.setOnClickListener(this);
        item_wallet_history.setOnClickListener(this);
    }

    /**
     * Sends the wallet request with the locally stored access token. The handler either fills the
     * balance, frozen text and withDraw, or resets the views to zero.
     */
    private void initData(){
        UserApi.getWallet(getActivity(), Token.getLocalAccessToken(getActivity()), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.log("获取钱包数据成功"+response.toString());
                try {
                    // getDouble throws JSONException when a field is missing or not numeric, which
                    // sends control to the catch block before any view is changed.
                    Double cash = response.getDouble("cash");
                    // The result is thrown away. The call is there only so that a non-numeric
                    // money field fails here, while the text shown below is the raw string.
                    response.getDouble("money");    //money 须为数值
                    String showMoney = response.getString("money");
                    Double freeze = response.getDouble("freeze");
                    Double credit = response.getDouble("credit");//信用限额

                    // Only frozen money above the credit limit reduces the withdrawable cash.
                    // Example: cash 100, freeze 30, credit 10 gives 30-10=20≥0, so withDraw is
                    // 100-20=80. With freeze 5 and credit 10 the difference is -5, so withDraw is
                    // the full 100.
                    if ((freeze-credit)>=0){
                        Double maxWithDraw=cash-(freeze-credit);
                        // Concatenating a Double uses Double.toString, so 80 becomes "80.0", not a
                        // two-decimal string.
                        withDraw=maxWithDraw+"";
                        LogUtil.log("最大可提现额度："+withDraw);
                    }else {
                        withDraw=cash+"";
                        LogUtil.log("最大可提现额度："+withDraw);
                    }

                    text_wallet_balance.setText(showMoney);
                    text_wallet_freeze.setText("冻结金额"+" "+freeze+" 元");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // getActivity() returns null once the fragment is detached, and Toast needs a
                    // context, so the toast is skipped in that case.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "获取钱包信息失败", Toast.LENGTH_SHORT).show();
                    }
                    text_wallet_balance.setText("0.00");
                    text_wallet_freeze.setText("冻结金额0.00元");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // If the response arrives after the fragment has detached, nothing is shown and
                // the views are left as they were.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "获取钱包信息失败", Toast.LENGTH_SHORT).show();
                text_wallet_balance.setText("0.00");
                text_wallet_freeze.setText("冻结金额0.00元");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The withdrawal and verification cases are asynchronous: they act
        // only when the profile response arrives.
        switch (v.getId()){
            case R.id.text_wallet_charge://充值
                UIUtils.showChargeActivity(getContext());
                break;
            case R.id.text_wallet_withdrawals:  //提现

                // Fetches the profile on every tap, so the decision uses the current server-side
                // state rather than the cached Profile.
                UserApi.getUserProfile(getContext(), Token.getLocalAccessToken(getContext()), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            // Decision order: verified "1" opens withdrawal at once. Otherwise a
                            // verify field whose text is "null" means nothing was submitted.
                            // Otherwise the nested verify.status decides. A missing field throws
                            // and ends in the catch below.
                            if ((response.getString("verified")).equals("1")) {         //判断是否已通过认证
                                Intent intent = new Intent(getActivity(), WithdrawalsActivity.class);
                                intent.putExtra("cash",withDraw);
                                getActivity().startActivity(intent);
                            } else if ((response.getString("verify")).equals("null")) { //判断是否提交过认证
                                Toast.makeText(getActivity(), "还未认证，去认证", Toast.LENGTH_SHORT).show();
                                getActivity().startActivity(new Intent(getActivity(), VerifyActivity.class));
                            } else {
                                // Status "0" sends the user to verification, "1" reports that the
                                // review is pending, and "2" allows withdrawal. Any other value
                                // does nothing.
                                String status = response.getJSONObject("verify").getString("status");    //检测认证状态
                                switch (status) {
                                    case "0":
                                        Toast.makeText(getActivity(), "还未认证，去认证", Toast.LENGTH_SHORT).show();
                                        getActivity().startActivity(new Intent(getActivity(), VerifyActivity.class));
                                        break;
                                    case "1":
                                        Toast.makeText(getContext(), "客服正在审核您的信息，请耐心等待", Toast.LENGTH_SHORT).show();
                                        break;
                                    case "2":
                                        // Status "2" is handled the same way as verified "1": the
                                        // current withDraw text goes to the withdrawal screen.
                                        Intent intent = new Intent(getActivity(), WithdrawalsActivity.class);
                                        intent.putExtra("cash",withDraw);
                                        getActivity().startActivity(intent);
                                        break;
                                    default:
                                        break;
                                }
                            }

                        } catch (JSONException e) {
                            // A malformed profile is only logged, so the tap gives no visible
                            // response.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // A failed request gives the user no feedback.
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                    }
                });

                break;
            case R.id.item_wallet_history://钱包流水
                UIUtils.showWalletHistoryActivity(getContext());
                break;
            case R.id.item_wallet_isverified://是否认证
                Profile profile = Profile.getLocal(getActivity());
                profile.getEnterprise();

                // Same decision tree as the withdrawal case, but an already verified user gets a
                // toast here instead of a new screen.
                UserApi.getUserProfile(getContext(), Token.getLocalAccessToken(getContext()), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            // verified "1" and status "2" both lead to the same already-verified
                            // toast.
                            if ((response.getString("verified")).equals("1")){
                                Toast.makeText(getContext(), "您已通过认证", Toast.LENGTH_SHORT).show();
                            }else if ((response.getString("verify")).equals("null")){
                                // Opens the verification screen without a toast, unlike the
                                // withdrawal path.
                                getActivity().startActivity(new Intent(getActivity(), VerifyActivity.class));
                            }
                            else {
                                String status = response.getJSONObject("verify").getString("status");

                                switch (status) {
                                    case "0":
                                        getActivity().startActivity(new Intent(getActivity(), VerifyActivity.class));
                                        break;
                                    case "1":
                                        Toast.makeText(getContext(), "客服正在审核您的信息，请耐心等待", Toast.LENGTH_SHORT).show();
                                        break;
                                    case "2":
                                        Toast.makeText(getContext(), "您已通过认证", Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        break;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
                break;
            case R.id.item_wallet_about:
                UIUtils.showAboutWalletActivity(getContext());
                break;
            default:
                break;
        }
    }

    /**
     * Reads the cached Profile and replaces the listeners that initView set on the withdrawal and
     * verification views. After this runs, taps on those two views no longer reach onClick and use
     * the handlers set here instead.
     */
    private void isVerified(){
        Profile profile = Profile.getLocal(getActivity());
        String enteprise = profile.getEnterprise();
        String verified = profile.getVerified();
        LogUtil.log("认证信息1："+enteprise);
        LogUtil.log("认证信息2："+verified);
        // Enterprise users skip verification: withdrawal opens directly, and the verification item
        // only shows a toast.
        if (StringUtil.isDataValid(enteprise)){  //判断是否是企业用户
            text_wallet_withdrawals.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), WithdrawalsActivity.class);
                    intent.putExtra("cash",withDraw);
                    getActivity().startActivity(intent);
                }
            });
            item_wallet_isverified.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getContext(), "您已经是企业用户，不需要认证", Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            // For other users the listeners are chosen only after the profile response arrives;
            // until then the earlier listeners stay in place.
            UserApi.getUserProfile(getContext(), Token.getLocalAccessToken(getContext()), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Unlike onClick, this does not check the verified field or a "null"
                        // verify. If verify is not an object, getJSONObject throws and the
                        // listeners stay unchanged.
                        String status = response.getJSONObject("verify").getString("status");    //检测认证状态
                        switch (status){
                            case "0":  //未认证
                               // Status "0": withdrawal redirects to verification with a toast,
                               // while the verification item opens it without one.
                               text_wallet_withdrawals.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                       Toast.makeText(getActivity(), "还未认证，去认证", Toast.LENGTH_SHORT).show();
                                       getActivity().startActivity(new Intent(getActivity(), VerifyActivity.class));
                                   }
                               });
                                item_wallet_isverified.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getActivity().startActivity(new Intent(getActivity(), VerifyActivity.class));
                                    }
                                });
                                break;
                            case "1":
                                // Status "1": both views only show the pending-review toast.
                                text_wallet_withdrawals.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Toast.makeText(getContext(), "客服正在审核您的信息，请耐心等待", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                item_wallet_isverified.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Toast.makeText(getContext(), "客服正在审核您的信息，请耐心等待", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                            case "2":
                                // Status "2": withdrawal reads withDraw at tap time, not at the
                                // time the listener was set, so it picks up later refreshes from
                                // initData.
                                text_wallet_withdrawals.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getActivity(), WithdrawalsActivity.class);
                                        intent.putExtra("cash",withDraw);
                                        getActivity().startActivity(intent);
                                    }
                                });
                                item_wallet_isverified.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Toast.makeText(getContext(), "您已通过认证", Toast.LENGTH_SHORT).show();
                                    }
                                });
                               break;
                            // An unknown status leaves whatever listeners were set before.
                            default:
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // A failed profile request leaves the existing listeners in place and shows
                    // nothing.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }
}
