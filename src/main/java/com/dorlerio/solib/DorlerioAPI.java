/*
 * Supplies the app's configuration strings by reading each one from the native library
 * cofactoriesapi rather than from Java literals. These cover Alipay parameters, per-environment
 * auth, API, CDN and upload base addresses, third-party client values, and strings for single
 * server operations. The static block loads the library first: static initializers run in textual
 * order, and every field below calls a native getter while the class initializes. Each getter
 * therefore runs once per process, on first use of the class. Its result stays in a public static
 * field that is not final, so code elsewhere can read or reassign it.
 */
package com.dorlerio.solib;

/**
 * If the library cannot be loaded, the UnsatisfiedLinkError is an Error and so propagates
 * unwrapped from class initialization. Any later use of the class in the same process then fails
 * with NoClassDefFoundError, and ImagePreviewActivity reaching RELEASE_CDN is one such use.
 */
public class DorlerioAPI {
    static {
        // The name is mapped to the platform file name, on Android libcofactoriesapi.so on the
        // app's native library path. It must load before the first field initializer calls a
        // native method.
        System.loadLibrary("cofactoriesapi");
    }

    /*-------------start-----------------*/
    /**
     * 支付宝参数
     */
    public static String ALIPAY_PARTNER_PID = getAlipayPartnerPid(); //合作身份者id
    /**
     * Fields are assigned once during class initialization, and nothing in this class refreshes
     * them afterwards.
     */
    public static String ALIPAY_SELLER_COUNT = getAlipaySellerCount(); //收款支付宝账号
    public static String ALIPAY_RSA_PRIVATE = getAlipayRsaPrivate(); //商户私钥
    public static String ALIPAY_RSA_PUBLIC = getAlipayRsaPublic(); //支付宝公钥
    /**
     * The local, web-test and release notify addresses sit side by side, and nothing in this class
     * chooses one, so each caller picks the field for the environment it targets.
     */
    public static String LOCAL_ALIPAY_NOTIFY_URL = getLocalAlipayNotifyUrl(); //本地的alipay_notify_url
    public static String WEB_TEST_ALIPAY_NOTIFY_URL = getWebTestAlipayNotifyUrl(); //网络测试的alipay_notify_url
    public static String RELEASE_ALIPAY_NOTIFY_URL = getReleaseAlipayNotifyUrl(); //上线的alipay_notify_url

    /**
     * 权限url
     */
    public static String LOCAL_AUTH_URL = getLocalAuthUrl(); //本地的权限url
    public static String WEB_TEST_AUTH_URL = getWebTestAuthUrl(); //网络测试的权限url
    /**
     * This follows the same three-environment pattern as the notify addresses, and choosing the
     * release field is left to callers.
     */
    public static String RELEASE_AUTH_URL = getReleaseAuthUrl(); //上线前权限url

    /**
     * api url
     */
    public static String LOCAL_API_URL = getLocalApiUrl(); //本地的api请求url
    public static String WEB_TEST_API_URL = getWebTestApiUrl(); //网络测试的api请求url
    /**
     * As with the other groups, no field is null-checked here, so whatever string or null the
     * native getter returns is stored as is.
     */
    public static String RELEASE_API_URL = getReleaseApiUrl(); //上线前api请求url

    /**
     * cdn url
     */
    public static String LOCAL_TEST_CDN = getLocalTestCdn(); //本地的CDN请求url
    public static String WEB_TEST_CDN = getWebTestCdn(); //网络测试的CDN请求url
    /**
     * ImagePreviewActivity puts this value directly in front of any image address not starting
     * with http, so it must supply whatever separator the join needs. A null here would make that
     * concatenation produce the text null followed by the address.
     */
    public static String RELEASE_CDN = getReleaseCdn(); //上线前CDN请求url

    /**
     * 上传文件服务器 url
     */
    public static String LOCAL_TEST_UPLOAD = getLocalTestUpload(); //本地上传文件服务器url
    public static String WEB_TEST_UPLOAD = getWebTestUpload(); //网络测试环境上传文件服务器url
    /**
     * The upload base addresses follow the same local, web-test and release layout, and
     * UPLOAD_PHOTO further down is a separate operation string.
     */
    public static String RELEASE_UPLOAD = getReleaseUpload(); //上线前上传文件服务器url

    /**
     * fashion的url
     */
    public static String FASHION_URL = getFashionUrl();

    /*-------------end-----------------*/

    /*-------------start-----------------*/

    /**
     * 第三方服务token请求权限服务
     */
    public static String CLIENT_ID = getClientId(); //client_id
    public static String CLIENT_PASSWORD = getClientPassword(); //client_password
    /**
     * CLIENT_ID, CLIENT_PASSWORD and RESPONSE_TYPE come from three separate native calls, made in
     * this declaration order.
     */
    public static String RESPONSE_TYPE = getResponseType(); //response_type

    /*-------------end-----------------*/

    /*-------------start-----------------*/

    /**
     * API服务使用
     */
    public static String UPLOAD_VERIFY_INFO = getUploadVerifyInfo();//用户上传验证信息
    /**
     * From here on, each field holds the string the native library returns for one server
     * operation. How it combines with an API base address is decided by callers, not here.
     */
    public static String CHANGE_USER_PROFILE = getChangeUserProfile(); //修改用户信息
    public static String LAUNCH = getLaunch(); //开启应用
    public static String GET_WALLET = getGetWallet(); //获取钱包信息
    public static String INVITE_CODE = getInviteCode(); //邀请码
    public static String FIND_PARTNER = getFindPartner(); //查找合伙人

    //验证码服务
    public static String VERIFY_CHECK_CODE = getVerifyCheckCode(); //验证验证码

    //登录服务
    public static String GET_USER_PROFILE = getGetUserProfile(); //获取用户信息
    public static String GET_OWN_PROFILE = getGetOwnProfile(); //获取自己的信息
    /**
     * Because the field is not final, an assignment anywhere replaces it for all later readers in
     * the process.
     */
    public static String LOGIN = getLogin(); //登录
    public static String REGISTER = getRegister(); //注册
    public static String CHECK_CODE = getCheckCode(); //获取验证码
    public static String LOGIN_AUTH = getLoginAuth(); //查询该第三方是否有权限
    public static String RESET_PASSWORD = getResetPassword(); //重置密码

    //订单服务
    public static String PUBLISH_SUPPLIER_ORDER = getPublishSupplierOrder(); //发布供应商订单
    public static String PUBLISH_FACTORY_ORDER = getPublishFactoryOrder(); //发布工厂订单
    public static String PUBLISH_DESIGN_ORDER = getPublishDesignOrder(); //发布设计订单

    /**
     * The publish, search, detail, rate, bid, close and own-bid strings each come in supplier,
     * factory and design variants, and the three variants are read in separate native calls.
     */
    public static String SEARCH_SUPPLIER_ORDER = getSearchSupplierOrder(); //按条件查询供应商订单
    public static String SEARCH_FACTORY_ORDER = getSearchFactoryOrder(); //按条件查询工厂订单
    public static String SEARCH_DESIGN_ORDER = getSearchDesignOrder(); //按条件查询设计订单

    public static String GET_DESIGN_ORDER_PROFILE = getGetDesignOrderProfile(); //查看一个设计订单的详情
    public static String GET_FACTORY_ORDER_PROFILE = getGetFactoryOrderProfile(); //查看一个工厂订单的详情
    public static String GET_SUPPLIER_ORDER_PROFILE = getGetSupplierOrderProfile(); //查看一个供应链订单的详情

    public static String GET_USER_OBJECTIVE_ORDER = getGetUserObjectiveOrder(); //查看某个用户发布的订单
    public static String RATE_SUPPLY_ORDER = getRateSupplyOrder(); //评价供应链订单
    public static String RATE_FACTORY_ORDER = getRateFactoryOrder(); //评价工厂订单
    public static String RATE_DESIGN_ORDER = getRateDesignOrder(); //评价设计订单
    /**
     * GET_IM_TOKEN sits among the order strings but is an independent value, read by its own
     * native call.
     */
    public static String GET_IM_TOKEN = getGetImToken(); //即时通讯的TOKEN

    public static String BID_SUPPLY_ORDER = getBidSupplyOrder(); //对供应链订单投标
    public static String BID_DESIGN_ORDER = getBidDesignOrder(); //对设计订单投标
    public static String BID_FACTORY_ORDER = getBidFactoryOrder(); //对工厂订单投标

    public static String CLOSE_SUPPLY_ORDER = getCloseSupplyOrder(); //关闭供应链订单
    public static String CLOSE_DESIGN_ORDER = getCloseDesignOrder(); //关闭设计订单
    public static String CLOSE_FACTORY_ORDER = getCloseFactoryOrder(); //关闭工厂订单

    public static String GET_SUPPLY_BID_ORDER = getGetSupplyBidOrder(); //获取自己的供应链投标单
    public static String GET_DESIGN_BID_ORDER = getGetDesignBidOrder(); //获取自己的设计投标单
    public static String GET_FACTORY_BID_ORDER = getGetFactoryBidOrder(); //获取自己的工厂投标单

    //集市
    public static String MARKET_SEARCH_MARKET = getMarketSearchMarket(); //按条件搜索集市商品
    public static String MARKET_ADD_GOODS = getMarketAddGoods(); //上新集市商品
    public static String MARKET_GET_GOODS_PROFILE = getMarketGetGoodsProfile(); //查询单个集市商品信息
    public static String MARKET_GET_SHOP = getMarketGetShop(); //获取店铺信息
    public static String MARKET_CHANGE_GOODS_PROFILE = getMarketChangeGoodsProfile(); //更改集市商品信息
    public static String MARKET_DELETE_GOODS = getMarketDeleteGoods(); //删除集市商品
    public static String MARKET_GET_ALL_RECORDS = getMarketGetAllRecords(); //获取所有的交易记录
    public static String MARKET_GET_SELL_RECORDS = getMarketGetSellRecords(); //获取所有的售出交易记录
    public static String MARKET_GET_BUY_RECORDS = getMarketGetBuyRecords(); //获取所有的购买交易记录
    public static String MARKET_BUY = getMarketBuy(); //购买集市商品

    //钱包
    public static String WALLET_CHARGE = getWalletCharge(); //充值提交至后台
    public static String WALLET_SIGN = getWalletSign(); //钱包签名
    public static String WALLET_HISTORY = getWalletHistory(); //获取钱包历史记录
    public static String WALLET_WITHDRAW = getWalletWithdraw(); //余额提现

    //评论
    public static String USER_GET_USER_COMMENT = getUserGetUserComment(); //查看用户评论

    //上传文件
    public static String UPLOAD_PHOTO = getUploadPhoto(); //上传图片

    //钱路径查看
    public static String WALLET_TRANSATION = getWalletTransation();

    /*-------------end-----------------*/

    private static native String getAlipayPartnerPid();

    /**
     * Each native method binds by name to an exported symbol of the form
     * Java_com_dorlerio_solib_DorlerioAPI_ followed by the method name; renaming a method,
     * the class or its package without changing the library makes class initialization fail at the
     * field that calls it.
     */
    private static native String getAlipaySellerCount();

    /**
     * The declaration order of these natives does not matter, because the order in which they run
     * is set by the field initializers above, from getAlipayPartnerPid through
     * getWalletTransation.
     */
    private static native String getAlipayRsaPrivate();

    private static native String getAlipayRsaPublic();

    private static native String getLocalAlipayNotifyUrl();

    private static native String getWebTestAlipayNotifyUrl();

    private static native String getReleaseAlipayNotifyUrl();

    private static native String getLocalAuthUrl();

    private static native String getWebTestAuthUrl();

    private static native String getReleaseAuthUrl();

    private static native String getLocalApiUrl();

    private static native String getWebTestApiUrl();

    private static native String getReleaseApiUrl();

    private static native String getLocalTestCdn();

    private static native String getWebTestCdn();

    /**
     * Feeds RELEASE_CDN, the field ImagePreviewActivity puts in front of image addresses.
     */
    private static native String getReleaseCdn();

    private static native String getLocalTestUpload();

    private static native String getWebTestUpload();

    private static native String getReleaseUpload();

    private static native String getFashionUrl();

    private static native String getClientId();

    /**
     * Called once, for CLIENT_PASSWORD. An exception thrown inside it aborts initialization of the
     * whole class, so no field becomes readable.
     */
    private static native String getClientPassword();

    private static native String getResponseType();

    private static native String getUploadVerifyInfo();

    private static native String getChangeUserProfile();

    private static native String getLaunch();

    private static native String getGetWallet();

    private static native String getInviteCode();

    private static native String getFindPartner();

    private static native String getVerifyCheckCode();

    private static native String getGetUserProfile();

    private static native String getGetOwnProfile();

    private static native String getLogin();

    private static native String getRegister();

    private static native String getCheckCode();

    private static native String getLoginAuth();

    private static native String getResetPassword();

    private static native String getPublishSupplierOrder();

    private static native String getPublishFactoryOrder();

    private static native String getPublishDesignOrder();

    private static native String getSearchSupplierOrder();

    private static native String getSearchFactoryOrder();

    private static native String getSearchDesignOrder();

    private static native String getGetDesignOrderProfile();

    private static native String getGetFactoryOrderProfile();

    private static native String getGetSupplierOrderProfile();

    private static native String getGetUserObjectiveOrder();

    private static native String getRateSupplyOrder();

    private static native String getRateFactoryOrder();

    private static native String getRateDesignOrder();

    /**
     * Its result becomes GET_IM_TOKEN, and since the method is private, only the field
     * initialization here calls it.
     */
    private static native String getGetImToken();

    private static native String getBidSupplyOrder();

    private static native String getBidDesignOrder();

    private static native String getBidFactoryOrder();

    private static native String getCloseSupplyOrder();

    private static native String getCloseDesignOrder();

    private static native String getCloseFactoryOrder();

    private static native String getGetSupplyBidOrder();

    private static native String getGetDesignBidOrder();

    private static native String getGetFactoryBidOrder();

    private static native String getMarketSearchMarket();

    private static native String getMarketAddGoods();

    private static native String getMarketGetGoodsProfile();

    private static native String getMarketGetShop();

    private static native String getMarketChangeGoodsProfile();

    private static native String getMarketDeleteGoods();

    private static native String getMarketGetAllRecords();

    private static native String getMarketGetSellRecords();

    private static native String getMarketGetBuyRecords();

    private static native String getMarketBuy();

    private static native String getWalletCharge();

    /**
     * Feeds WALLET_SIGN and, like every getter, runs while the class initializes, before any other
     * class can read the field.
     */
    private static native String getWalletSign();

    private static native String getWalletHistory();

    private static native String getWalletWithdraw();

    private static native String getUserGetUserComment();

    private static native String getUploadPhoto();

    /**
     * Its result becomes WALLET_TRANSATION, the last field set during class initialization.
     */
    private static native String getWalletTransation();
}
