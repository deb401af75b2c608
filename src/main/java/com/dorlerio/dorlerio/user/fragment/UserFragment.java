/*
 * Shows and edits a user's profile and their factory's profile in one shared fragment instance.
 * initView reads the stored values from AppConfig and fills the text views through the public
 * set...Content methods. It also wires buttons whose visibility and clickability depend on the
 * stored factory type. Clicks reach onClick, which opens dialog editors. Each editor checks
 * connectivity, sends the new value with the stored access token through UserApi or FactoryApi,
 * and only on success updates both the view and AppConfig. Separately, onTouch, setT and reset
 * share startY, distance and isBig to stretch the header image when the scroll view is pulled down
 * at its top, then animate it back on release.
 */
package com.dorlerio.dorlerio.user.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlerio.dorlerio.AppConfig;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.FactoryApi;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.dorlerio.utils.LogUtils;
import com.dorlerio.dorlerio.utils.TimeUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.dorlerio.dorlerio.widget.BaseScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import cz.msebera.android.httpclient.Header;

/**
 * Serves as both the touch listener of the root scroll view and the click listener of every edit
 * button, so both kinds of event are handled by this one instance.
 */
public class UserFragment extends Fragment implements View.OnTouchListener, View.OnClickListener {
    private static final String TAG = "UserFragment";
    /**
     * Y coordinate of the first move event seen while the scroll view sits at its top; the pull
     * distance is measured from here.
     */
    private float startY = 0;
    /**
     * True once startY has been captured for the current gesture; cleared on ACTION_UP so the next
     * gesture records a fresh start point.
     */
    private boolean isTouchOne = false;
    /**
     * Latest pull distance in pixels; reset() reads it as the starting value of the return
     * animation, so it must be updated before reset() is called.
     */
    private float distance = 0L;
    private BaseScrollView rootView;
    private ImageView headerBackgroundView;

    /**
     * Resting height of the header image, read once from its layout params in initView; setT
     * always adds the stretch to this value, so repeated moves never accumulate.
     */
    private int headerBackgroundHeight;
    /**
     * True after a downward pull has stretched the header in the current gesture; ACTION_UP only
     * animates back when it is set.
     */
    private boolean isBig;
    /**
     * Kept between gestures so reset() can tell whether a return animation is still running and
     * skip starting a second one.
     */
    private ObjectAnimator animator;

    private ImageView userAvatarContent;
    private TextView userHeaderContent;
    private TextView userNameContent;
    private TextView userPhoneContent;
    private TextView userJobContent;
    private TextView factoryNameContent;
    private TextView factoryServiceRangeContent;
    private TextView factorySizeContent;
    private TextView factoryAddressContent;
    private TextView factoryTagContent;
    private TextView factoryDescriptionContent;

    /**
     * Holder-class idiom: the JVM creates INSTANCE only when getInstance first touches this class,
     * and class initialization makes that creation happen once.
     */
    private static class UserFragmentHolder {
        private static UserFragment INSTANCE = new UserFragment();
    }

    /**
     * Every caller gets the same fragment object, so its fields and views are shared across all
     * uses.
     */
    public static UserFragment getInstance() {
        return UserFragmentHolder.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container; the fragment manager
        // attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Only buttons that initView gave this listener can
        // reach here, so hidden or unwired buttons never trigger their editor.
        int id = v.getId();
        switch (id) {
            case R.id.fragment_user_user_name_button:
                editUserName();
                break;
            case R.id.fragment_user_user_job_button:
                editUserJob();
                break;
            case R.id.fragment_user_user_favorite_button:
                UIUtils.showFavoriteListActivity(getActivity());
                break;
            case R.id.fragment_user_factory_name_button:
                editFactoryName();
                break;
            case R.id.fragment_user_factory_service_range_button:
                editFactoryServiceRange();
                break;
            case R.id.fragment_user_factory_size_button:
                editFactorySize();
                break;
            case R.id.fragment_user_factory_tag_button:
                editFactoryTag();
                break;
            case R.id.fragment_user_factory_address_button:
                // Address, album, favorites and settings open other screens instead of an in-place
                // dialog; the address text here is not refreshed by this class when that screen
                // returns.
                UIUtils.showChooserAddressActivity(getActivity());
                break;
            case R.id.fragment_user_factory_album_button:
                UIUtils.showUserAlbumActivity(getActivity());
                break;
            case R.id.fragment_user_user_setting_button:
                UIUtils.showSettingActivity(getActivity());
                break;
            case R.id.fragment_user_factory_description_button:
                editFactoryDescription();
                break;
            default:
                break;
        }
    }

    private void initView(View view) {
        // The root must be a BaseScrollView, because onTouch relies on its getCurrentOffset to
        // know whether the content is scrolled to the top.
        rootView = (BaseScrollView) view.findViewById(R.id.fragment_user_root);
        rootView.setOnTouchListener(this);
        // Turning off the platform overscroll effect leaves the header stretch as the only
        // feedback when pulling past the top.
        rootView.setOverScrollMode(BaseScrollView.OVER_SCROLL_NEVER);

        headerBackgroundView = (ImageView) view.findViewById(R.id.fragment_user_header_background);
        headerBackgroundView.setImageResource(getHeaderBackgroundResId());
        // Captured before any touch can change the layout params, so it holds the height from the
        // layout file and serves as the baseline for setT.
        headerBackgroundHeight = headerBackgroundView.getLayoutParams().height;

        userAvatarContent = (ImageView) view.findViewById(R.id.fragment_user_header_avatar);
        userHeaderContent = (TextView) view.findViewById(R.id.fragment_user_header_text);
        // Loads the avatar asynchronously; the header text below is filled at once from stored
        // values.
        setUserAvatarContent();
        setUserHeaderContent(AppConfig.getName(getActivity()),
                AppConfig.getFactoryFinishedDegree(getActivity()));

        View userNameButton = view.findViewById(R.id.fragment_user_user_name_button);
        userNameButton.setOnClickListener(this);

        View userJobButton = view.findViewById(R.id.fragment_user_user_job_button);
        userJobButton.setOnClickListener(this);

        View userFavoriteButton = view.findViewById(R.id.fragment_user_user_favorite_button);
        userFavoriteButton.setOnClickListener(this);

        View factoryNameButton = view.findViewById(R.id.fragment_user_factory_name_button);
        factoryNameButton.setOnClickListener(this);

        View factoryServiceRangeButton = view
                .findViewById(R.id.fragment_user_factory_service_range_button);
        View factorySizeButton = view.findViewById(R.id.fragment_user_factory_size_button);
        View factoryTagButton = view.findViewById(R.id.fragment_user_factory_tag_button);
        // The stored factory type decides which of the three type-dependent rows stay visible and
        // clickable. With "0", service range and size are editable and the tag row is hidden. With
        // "1", all three are editable. With "2" or "3", only size is editable. With "5", all three
        // are hidden. Any other value leaves the rows visible but with no listener, so tapping
        // them does nothing.
        switch (AppConfig.getFactoryType(getActivity())) {
            case "0":
                factoryServiceRangeButton.setOnClickListener(this);
                factorySizeButton.setOnClickListener(this);
                factoryTagButton.setVisibility(View.GONE);
                break;
            case "1":
                factoryServiceRangeButton.setOnClickListener(this);
                factorySizeButton.setOnClickListener(this);
                factoryTagButton.setOnClickListener(this);
                break;
            case "2":
                factoryServiceRangeButton.setVisibility(View.GONE);
                factorySizeButton.setOnClickListener(this);
                factoryTagButton.setVisibility(View.GONE);
                break;
            case "3":
                factoryServiceRangeButton.setVisibility(View.GONE);
                factorySizeButton.setOnClickListener(this);
                factoryTagButton.setVisibility(View.GONE);
                break;
            case "5":
                factoryServiceRangeButton.setVisibility(View.GONE);
                factorySizeButton.setVisibility(View.GONE);
                factoryTagButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        View factoryAddressButton = view.findViewById(R.id.fragment_user_factory_address_button);
        factoryAddressButton.setOnClickListener(this);

        View factoryAlbumButton = view.findViewById(R.id.fragment_user_factory_album_button);
        factoryAlbumButton.setOnClickListener(this);

        View userSettingButton = view.findViewById(R.id.fragment_user_user_setting_button);
        userSettingButton.setOnClickListener(this);

        View factoryDescriptionButton = view
                .findViewById(R.id.fragment_user_factory_description_button);
        factoryDescriptionButton.setOnClickListener(this);

        // Each content view is looked up before its setter runs, because the setters write
        // straight into these fields.
        userNameContent = (TextView) view.findViewById(R.id.fragment_user_user_name_content);
        setUserNameContent(AppConfig.getName(getActivity()));

        userPhoneContent = (TextView) view.findViewById(R.id.fragment_user_user_phone_content);
        setUserPhoneContent(AppConfig.getPhone(getActivity()));

        userJobContent = (TextView) view.findViewById(R.id.fragment_user_user_job_content);
        setUserJobContent(AppConfig.getJob(getActivity()));

        factoryNameContent = (TextView) view.findViewById(R.id.fragment_user_factory_name_content);
        setFactoryNameContent(AppConfig.getFactoryName(getActivity()));

        factoryServiceRangeContent = (TextView) view
                .findViewById(R.id.fragment_user_factory_service_range_content);
        setFactoryServiceRangeContent(AppConfig.getFactoryServiceRange(getActivity()));

        factorySizeContent = (TextView) view.findViewById(R.id.fragment_user_factory_size_content);
        // Size is stored as two bounds and rendered by setFactorySizeContent, which needs the
        // factory type to pick the unit and divisor.
        setFactorySizeContent(AppConfig.getFactorySizeMin(getActivity()),
                AppConfig.getFactorySizeMax(getActivity()));

        factoryAddressContent = (TextView) view
                .findViewById(R.id.fragment_user_factory_address_content);
        setFactoryAddressContent(AppConfig.getFactoryAddress(getActivity()));

        factoryTagContent = (TextView) view.findViewById(R.id.fragment_user_factory_tag_content);
        setFactoryTagContent(AppConfig.getFactoryTag(getActivity()));

        factoryDescriptionContent = (TextView) view
                .findViewById(R.id.fragment_user_factory_description_content);
        setFactoryDescriptionContent(AppConfig.getFactoryDescription(getActivity()));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The listener always returns false, so the scroll view still receives every event and
        // scrolls normally; this code only adds the header stretch on top of it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a move made while the content is scrolled to the top (offset 0 or less) can
                // stretch the header; moves elsewhere just scroll.
                if (rootView.getCurrentOffset() <= 0) {
                    //第一个点头
                    if (!isTouchOne) {
                        startY = event.getY();
                        isTouchOne = true;
                    }
                    // A positive distance means the finger has moved down from where the top was
                    // first reached; an upward move leaves the header alone.
                    distance = event.getY() - startY;
                    if (distance > 0) {
                        isBig = true;
                        // Damps the pull to a quarter (0.5 * 0.5). For example, a 200 px drag
                        // gives t = -50, and setT makes the header 50 px taller than its resting
                        // height.
                        setT((int) -(distance * 0.5 * 0.5));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isBig) {
                    // On release the final distance is recomputed and clamped at 0. That way
                    // reset() starts its animation from the height actually shown and never from a
                    // negative pull.
                    distance = Math.max(0, event.getY() - startY);
                    setT((int) -(distance * 0.5 * 0.5));
                    reset();
                    isBig = false;
                }
                // Cleared on every release, even without a stretch, so the next gesture records a
                // new startY.
                isTouchOne = false;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Public and named setT because the ObjectAnimator in reset() drives property "t" by calling
     * this setter by name. Renaming it stops the return animation. Only zero or negative values
     * change the height; positive values leave it as it is.
     */
    public void setT(int t) {
        // Pins the content at the top while the header grows, so the pull enlarges the image
        // instead of scrolling the page.
        rootView.scrollTo(0, 0);
        if (t <= 0) {
            // Subtracting a negative t adds height: with a resting height of 300 and t = -50 the
            // header becomes 350; the animator's final value 0 restores exactly 300.
            headerBackgroundView.getLayoutParams().height = headerBackgroundHeight - t;
            headerBackgroundView.requestLayout();
        }
    }

    // 恢复动画
    private void reset() {
        // A new animation only starts when none is running. A release during a running return
        // leaves that animation to finish from its own start value.
        if (animator == null || !animator.isRunning()) {
            // Animates property "t" from the current damped offset back to 0, so setT is called on
            // each frame with values shrinking toward the resting height.
            animator = ObjectAnimator.ofInt(this, "t", (int) -(distance * 0.5 * 0.5), 0);
            animator.setInterpolator(new DecelerateInterpolator());
            // A 300 ms decelerating curve moves fast at first and slows as the header settles.
            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * Picks the header image by the current hour using half-open ranges: 6–9 gives sunrise, 10–15
     * noon, 16–18 sundown. Every other hour, such as 19 or 3, falls through to night.
     */
    private int getHeaderBackgroundResId() {
        int currentHour = TimeUtils.getCurrentHour();
        if (currentHour >= 6 && currentHour < 10) {
            return R.drawable.factory_info_header_background_sunrise;
        } else if (currentHour >= 10 && currentHour < 16) {
            return R.drawable.factory_info_header_background_noon;
        } else if (currentHour >= 16 && currentHour < 19) {
            return R.drawable.factory_info_header_background_sundown;
        }
        return R.drawable.factory_info_header_background_night;
    }

    private void log(String log) {
        // Prefixes every message with TAG so this fragment's lines can be filtered in the log
        // output.
        LogUtils.log(TAG + " " + log);
    }

    private void editUserName() {
        // A fresh, empty EditText is built for each dialog, so the editor never shows the current
        // name.
        final EditText editText = new EditText(getActivity());
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("编辑我的姓名")
                .setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Connectivity is checked before reading the input, so with no network
                        // nothing is sent and only a snackbar appears.
                        if (!DeviceUtils.isNetConnected(getActivity())) {
                            Snackbar.make(rootView, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        final String userName = editText.getText().toString().trim();
                        // The trimmed text must be non-empty and not the literal "null". This
                        // matches isContentValid, which would show such a value as "not set"
                        // anyway.
                        if (!userName.isEmpty() && !userName.equals("null")) {
                            // The request carries the stored access token; the result is handled
                            // on the callbacks below.
                            String token = AppConfig.getAccessToken(getActivity());
                            UserApi.setName(getActivity(), token, userName, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    // The view and AppConfig are updated only after the server
                                    // accepts the change. On failure both keep their previous
                                    // value.
                                    userNameContent.setText(userName);
                                    AppConfig.setName(getActivity(), userName);
                                    dialog.dismiss();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // A status of 0 means no HTTP status came back, for example
                                    // when the connection failed, so a generic network message is
                                    // shown instead of a code. Any other status is shown in the
                                    // message.
                                    switch (statusCode) {
                                        case 0:
                                            Snackbar.make(rootView, "网络异常，请检查网络连接", Snackbar.LENGTH_SHORT).show();
                                            break;
                                        default:
                                            Snackbar.make(rootView, "状态码：" + statusCode + " 设置失败", Snackbar.LENGTH_SHORT).show();
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            Snackbar.make(rootView, "内容不能为空", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    private void editUserJob() {
        // Same flow as editUserName, with the job sent through UserApi.setJob and stored with
        // AppConfig.setJob on success.
        final EditText editText = new EditText(getActivity());
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("编辑我的职务")
                .setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!DeviceUtils.isNetConnected(getActivity())) {
                            Snackbar.make(rootView, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        final String userJob = editText.getText().toString().trim();
                        if (!userJob.isEmpty() && !userJob.equals("null")) {
                            String token = AppConfig.getAccessToken(getActivity());
                            UserApi.setJob(getActivity(), token, userJob, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    userJobContent.setText(userJob);
                                    AppConfig.setJob(getActivity(), userJob);
                                    dialog.dismiss();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    switch (statusCode) {
                                        case 0:
                                            Snackbar.make(rootView, "网络异常，请检查网络连接", Snackbar.LENGTH_SHORT).show();
                                            break;
                                        default:
                                            Snackbar.make(rootView, "状态码：" + statusCode + " 设置失败", Snackbar.LENGTH_SHORT).show();
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            });
                            // Here the dialog is also dismissed right after the request is sent,
                            // without waiting for the callback; the callbacks still update the
                            // view or show the error when they arrive.
                            dialog.dismiss();
                        } else {
                            Snackbar.make(rootView, "内容不能为空", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    private void editFactoryName() {
        // Same flow as editUserName, but the value is the factory name, sent through FactoryApi
        // and stored with AppConfig.setFactoryName.
        final EditText editText = new EditText(getActivity());
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("编辑公司名称")
                .setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!DeviceUtils.isNetConnected(getActivity())) {
                            Snackbar.make(rootView, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        final String factoryName = editText.getText().toString().trim();
                        if (!factoryName.isEmpty() && !factoryName.equals("null")) {
                            String token = AppConfig.getAccessToken(getActivity());
                            FactoryApi.setName(getActivity(), token, factoryName, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    factoryNameContent.setText(factoryName);
                                    AppConfig.setFactoryName(getActivity(), factoryName);
                                    dialog.dismiss();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    switch (statusCode) {
                                        case 0:
                                            Snackbar.make(rootView, "网络异常，请检查网络连接", Snackbar.LENGTH_SHORT).show();
                                            break;
                                        default:
                                            Snackbar.make(rootView, "状态码：" + statusCode + " 设置失败", Snackbar.LENGTH_SHORT).show();
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            Snackbar.make(rootView, "内容不能为空", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    private void editFactoryServiceRange() {
        // The option list depends on the factory type: "0" uses clothFactoryServiceRange and "1"
        // uses processFactoryServiceRange. initView only makes this button clickable for those two
        // types.
        String[] factoryServiceRange = {};
        String factoryType = AppConfig.getFactoryType(getActivity());
        switch (factoryType) {
            case "0":
                factoryServiceRange = AppConfig.clothFactoryServiceRange;
                break;
            case "1":
                factoryServiceRange = AppConfig.processFactoryServiceRange;
                break;
            default:
                break;
        }
        final String[] finalFactoryServiceRange = factoryServiceRange;
        // Single-element arrays act as mutable holders, because the anonymous listeners can only
        // capture final locals. The holder starts at option 0 to match the dialog's preselected
        // index 0, so confirming without tapping sends the first option.
        final String[] serviceRange = {finalFactoryServiceRange[0]};
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("选择业务类型")
                .setSingleChoiceItems(finalFactoryServiceRange, 0, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping an option only records the choice; nothing is sent until the
                        // positive button is pressed.
                        serviceRange[0] = finalFactoryServiceRange[which];
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!DeviceUtils.isNetConnected(getActivity())) {
                            Snackbar.make(rootView, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        String token = AppConfig.getAccessToken(getActivity());
                        // The chosen label itself is sent to the server and, on success, shown and
                        // stored as is.
                        FactoryApi.setServiceRange(getActivity(), token,
                                serviceRange[0], new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        factoryServiceRangeContent.setText(serviceRange[0]);
                                        AppConfig.setFactoryServiceRange(getActivity(), serviceRange[0]);
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        switch (statusCode) {
                                            case 0:
                                                Snackbar.make(rootView, "网络异常，请检查网络连接", Snackbar.LENGTH_SHORT).show();
                                                break;
                                            default:
                                                Snackbar.make(rootView, "状态码：" + statusCode + " 设置失败", Snackbar.LENGTH_SHORT).show();
                                                break;
                                        }
                                        dialog.dismiss();
                                    }
                                });
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    private void editFactorySize() {
        // The cloth tables are the starting values, so type "0" and any type not listed keep them.
        // Types "1", "2" and "3" swap in their own label list and parameter table, which must have
        // matching lengths and order.
        String[] factorySizes = AppConfig.clothFactorySize;
        String[][] sizeParameters = AppConfig.clothFactorySizeParameter;
        String type = AppConfig.getFactoryType(getActivity());
        switch (type) {
            case "0":
                factorySizes = AppConfig.clothFactorySize;
                break;
            case "1":
                factorySizes = AppConfig.processFactorySize;
                sizeParameters = AppConfig.processFactorySizeParameter;
                break;
            case "2":
                factorySizes = AppConfig.cuttingFactorySize;
                sizeParameters = AppConfig.cuttingFactorySizeParameter;
                break;
            case "3":
                factorySizes = AppConfig.nailFactorySize;
                sizeParameters = AppConfig.nailFactorySizeParameter;
                break;
            default:
                break;
        }
        final String[] finalFactorySizes = factorySizes;
        final String[][] factorySizeParameters = sizeParameters;
        // Holds the parameter row for the current choice; it starts at row 0 to match the
        // preselected label 0.
        final String[][] finalFactorySizeParameters = {factorySizeParameters[0]};
        final String[] factorySize = {finalFactorySizes[0]};
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("选择公司规模")
                .setSingleChoiceItems(finalFactorySizes, 0, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label and its parameter row are updated together by the same index,
                        // so the text shown and the bounds sent always describe the same option.
                        finalFactorySizeParameters[0] = factorySizeParameters[which];
                        factorySize[0] = finalFactorySizes[which];
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!DeviceUtils.isNetConnected(getActivity())) {
                            Snackbar.make(rootView, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        String token = AppConfig.getAccessToken(getActivity());
                        FactoryApi.setSize(getActivity(), token,
                                finalFactorySizeParameters[0], new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        // The view shows the chosen label directly, not the text
                                        // setFactorySizeContent would build, until the fragment's
                                        // views are created again.
                                        factorySizeContent.setText(factorySize[0]);
                                        AppConfig.setFactorySizeMin(getActivity(),
                                                finalFactorySizeParameters[0][0]);
                                        AppConfig.setFactorySizeMax(getActivity(),
                                                finalFactorySizeParameters[0][1]);
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        switch (statusCode) {
                                            case 0:
                                                Snackbar.make(rootView, "网络异常，请检查网络连接", Snackbar.LENGTH_SHORT).show();
                                                break;
                                            default:
                                                Snackbar.make(rootView, "状态码：" + statusCode + " 设置失败", Snackbar.LENGTH_SHORT).show();
                                                break;
                                        }
                                        dialog.dismiss();
                                    }
                                });
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    private void editFactoryTag() {
        // Tag lists exist for types "1", "2" and "3", but initView wires this button only for type
        // "1"; other types hide the row or leave it without a listener.
        String[] tags = {};
        String type = AppConfig.getFactoryType(getActivity());
        switch (type) {
            case "1":
                tags = AppConfig.processFactoryTag;
                break;
            case "2":
                tags = AppConfig.cuttingFactoryTag;
                break;
            case "3":
                tags = AppConfig.nailFactoryTag;
                break;
            default:
                break;
        }
        final String[] finalTags = tags;
        // Starts at the first tag to match the dialog's preselected index 0.
        final String[] tag = {finalTags[0]};
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("选择公司标签")
                .setSingleChoiceItems(finalTags, 0, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tag[0] = finalTags[which];
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!DeviceUtils.isNetConnected(getActivity())) {
                            Snackbar.make(rootView, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        String token = AppConfig.getAccessToken(getActivity());
                        FactoryApi.setTag(getActivity(), token, tag[0], new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                factoryTagContent.setText(tag[0]);
                                AppConfig.setFactoryTag(getActivity(), tag[0]);
                                dialog.dismiss();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                switch (statusCode) {
                                    case 0:
                                        Snackbar.make(rootView, "网络异常，请检查网络连接", Snackbar.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        Snackbar.make(rootView, "状态码：" + statusCode + " 设置失败", Snackbar.LENGTH_SHORT).show();
                                        break;
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    private void editFactoryDescription() {
        // The description editor is multi-line and grows from 2 to 10 visible lines. It wraps
        // instead of scrolling sideways, and its text starts at the top left.
        final EditText editText = new EditText(getActivity());
        editText.setSingleLine(false);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setMinLines(2);
        editText.setMaxLines(10);
        editText.setHorizontallyScrolling(false);
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("编辑公司简介")
                .setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!DeviceUtils.isNetConnected(getActivity())) {
                            Snackbar.make(rootView, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        // Trimming also removes leading and trailing blank lines, so
                        // whitespace-only input is rejected as empty.
                        final String factoryDescription = editText.getText().toString().trim();
                        if (!factoryDescription.isEmpty() && !factoryDescription.equals("null")) {
                            String token = AppConfig.getAccessToken(getActivity());
                            FactoryApi.setDescription(getActivity(), token, factoryDescription, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    factoryDescriptionContent.setText(factoryDescription);
                                    AppConfig.setFactoryDescription(getActivity(), factoryDescription);
                                    dialog.dismiss();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    switch (statusCode) {
                                        case 0:
                                            Snackbar.make(rootView, "网络异常，请检查网络连接", Snackbar.LENGTH_SHORT).show();
                                            break;
                                        default:
                                            Snackbar.make(rootView, "状态码：" + statusCode + " 设置失败", Snackbar.LENGTH_SHORT).show();
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            });

                        } else {
                            Snackbar.make(rootView, "内容不能为空", Snackbar.LENGTH_SHORT).show();
                        }

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    public void setUserAvatarContent() {
        // Without a stored user id there is nothing to build a URL from, so the default avatar is
        // set directly.
        if (AppConfig.getUserId(getActivity()) != null) {
            String avatarPath = "/factory/uid.png!avatar";
            String userId = AppConfig.getUserId(getActivity());
            // Replaces "uid" in the path template with the user id. For an id 42 the URL becomes
            // Client.CDN_URL + "/factory/42.png!avatar".
            String urlTemplate = avatarPath.replace("uid", userId);
            final String avatarUrl = Client.CDN_URL + urlTemplate;
            log("dev   " + AppConfig.getUserId(getActivity()));
            log("avatarUrl : " + avatarUrl);
            // Picasso shows the default avatar while loading and again if the load fails, then
            // draws the circle-cropped result into the avatar view.
            Picasso.with(getActivity()).load(avatarUrl)
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar).transform(new Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    // When BitmapUtils returns a new bitmap, the source is no longer needed and is
                    // recycled. If it returns the source itself, that bitmap must not be recycled
                    // because it is what gets displayed.
                    Bitmap circleBitmap = BitmapUtils.createCricleBitmap(source);
                    if (circleBitmap != source) {
                        source.recycle();
                        System.gc();
                    }
                    return circleBitmap;
                }

                @Override
                public String key() {
                    // The key includes the URL, so Picasso caches each user's circular avatar
                    // separately instead of reusing one user's cropped image for another.
                    return "circle_avatar" + avatarUrl;
                }
            }).into(userAvatarContent);
        } else {
            userAvatarContent.setImageResource(R.drawable.icon_default_avatar);
        }
    }

    /**
     * Fills the two-placeholder header string with the user name and the finished-degree value,
     * putting "无" in place of whichever is missing, blank or "null". That gives four combinations.
     */
    public void setUserHeaderContent(String userName, String factoryFinishedDegree) {
        if (isContentValid(userName)) {
            if (isContentValid(factoryFinishedDegree)) {
                userHeaderContent.setText(String.format(getResources()
                        .getString(R.string.user_header_text), userName, factoryFinishedDegree));
            } else {
                userHeaderContent.setText(getResources().getString(R.string.user_header_text,
                        userName, "无"));
            }
        } else {
            if (isContentValid(factoryFinishedDegree)) {
                userHeaderContent.setText(getResources().getString(R.string.user_header_text, "无",
                        factoryFinishedDegree));
            } else {
                userHeaderContent.setText(getResources().getString(R.string.user_header_text, "无",
                        "无"));
            }
        }
    }

    public void setUserNameContent(String userName) {
        // Blank, null or "null" values fall back to the shared not-set text; the same rule is used
        // by every content setter below.
        if (isContentValid(userName)) {
            userNameContent.setText(userName);
        } else {
            userNameContent.setText(R.string.no_content_set);
        }
    }

    public void setUserPhoneContent(String userPhone) {
        if (isContentValid(userPhone)) {
            userPhoneContent.setText(userPhone);
        } else {
            userPhoneContent.setText(R.string.no_content_set);
        }
    }

    public void setUserJobContent(String userJob) {
        if (isContentValid(userJob)) {
            userJobContent.setText(userJob);
        } else {
            userJobContent.setText(R.string.no_content_set);
        }
    }

    public void setFactoryNameContent(String factoryName) {
        if (isContentValid(factoryName)) {
            factoryNameContent.setText(factoryName);
        } else {
            factoryNameContent.setText(R.string.no_content_set);
        }
    }

    public void setFactoryServiceRangeContent(String factoryServiceRange) {
        if (isContentValid(factoryServiceRange)) {
            factoryServiceRangeContent.setText(factoryServiceRange);
        } else {
            factoryServiceRangeContent.setText(R.string.no_content_set);
        }
    }

    public void setFactorySizeContent(String factorySizeMin, String factorySizeMax) {
        // Both bounds must be valid; if either is missing the whole row shows the not-set text.
        // The bounds and the stored type must be decimal integers, since Integer.parseInt throws
        // on anything else.
        if (isContentValid(factorySizeMin) && isContentValid(factorySizeMax)) {
            String unit = "人";
            String type = AppConfig.getFactoryType(getActivity());
            // Type 0 uses the unit "万件" and divides the bounds by 10000. Every other type uses "人"
            // and keeps the raw counts.
            if (Integer.parseInt(type) == 0) {
                unit = "万件";
            } else {
                unit = "人";
            }
            int divisor = 1;
            if (Integer.parseInt(type) == 0) {
                divisor = 10000;
            } else {
                divisor = 1;
            }
            // Integer division truncates. For example, type 0 with min 500000 and max 1000000
            // gives "50-100万件", and type 1 with 5 and 20 gives "5-20人".
            String content = String.format("%d-%d", Integer.parseInt(factorySizeMin) / divisor,
                    Integer.parseInt(factorySizeMax) / divisor) + unit;

            //以上
            if (Integer.parseInt(type) == 0
                    && Integer.parseInt(factorySizeMin) == 2000000) {
                content = "200万件以上";
            }
            if (Integer.parseInt(type) == 1
                    && Integer.parseInt(factorySizeMin) == 20) {
                content = "20人以上";
            }
            // Types 2 and 3 share the same open-ended threshold of 4 people.
            if ((Integer.parseInt(type) == 2
            || Integer.parseInt(type) == 3)
                    && Integer.parseInt(factorySizeMin) == 4) {
                content = "4人以上";
            }
            factorySizeContent.setText(content);
        } else {
            factorySizeContent.setText(R.string.no_content_set);

        }
    }

    public void setFactoryAddressContent(String factoryAddress) {
        if (isContentValid(factoryAddress)) {
            factoryAddressContent.setText(factoryAddress);
        } else {
            factoryAddressContent.setText(R.string.no_content_set);
        }
    }

    public void setFactoryTagContent(String factoryTag) {
        if (isContentValid(factoryTag)) {
            factoryTagContent.setText(factoryTag);
        } else {
            factoryTagContent.setText(R.string.no_content_set);
        }
    }

    public void setFactoryDescriptionContent(String factoryDescription) {
        if (isContentValid(factoryDescription)) {
            factoryDescriptionContent.setText(factoryDescription);
        } else {
            factoryDescriptionContent.setText(R.string.no_content_set);
        }
    }

    private boolean isContentValid(String content) {
        // Both checks use the trimmed text: null, empty or all-whitespace strings fail, and so
        // does " null " as well as "null".
        return content != null && !content.trim().isEmpty() && !content.trim().equals("null");
    }
}
