/*
 * Stand-in for the native library "cofactoriesapi" that com.dorlerio.solib.DorlerioAPI loads.
 * Written for this project: it returns this project's own values, not the original ones.
 * Base URLs come from the environment variable DORLERIO_SERVER (default: the stand-in server
 * on loopback, stubs/server); each endpoint getter returns the route the stand-in server serves
 * ("/api/" + the field name in lower case; fields that take an id after them end in "/").
 * The Alipay keys are empty: no key is made.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static const char *base(void) {
    const char *b = getenv("DORLERIO_SERVER");
    return b && *b ? b : "http://127.0.0.1:8765";
}

#define VALUE(getter, text) \
    JNIEXPORT jstring JNICALL Java_com_dorlerio_solib_DorlerioAPI_##getter(JNIEnv *env, jclass cls) { \
        return (*env)->NewStringUTF(env, text); }
#define BASED(getter, path) \
    JNIEXPORT jstring JNICALL Java_com_dorlerio_solib_DorlerioAPI_##getter(JNIEnv *env, jclass cls) { \
        char url[512]; snprintf(url, sizeof url, "%s%s", base(), path); \
        return (*env)->NewStringUTF(env, url); }

VALUE(getAlipayPartnerPid, "")
VALUE(getAlipaySellerCount, "")
VALUE(getAlipayRsaPrivate, "")
VALUE(getAlipayRsaPublic, "")
BASED(getLocalAlipayNotifyUrl, "/alipay/notify")
BASED(getWebTestAlipayNotifyUrl, "/alipay/notify")
BASED(getReleaseAlipayNotifyUrl, "/alipay/notify")
BASED(getLocalAuthUrl, "")
BASED(getWebTestAuthUrl, "")
BASED(getReleaseAuthUrl, "")
BASED(getLocalApiUrl, "")
BASED(getWebTestApiUrl, "")
BASED(getReleaseApiUrl, "")
BASED(getLocalTestCdn, "/cdn/")
BASED(getWebTestCdn, "/cdn/")
BASED(getReleaseCdn, "/cdn/")
BASED(getLocalTestUpload, "/upload")
BASED(getWebTestUpload, "/upload")
BASED(getReleaseUpload, "/upload")
BASED(getFashionUrl, "/news")
VALUE(getClientId, "android")
VALUE(getClientPassword, "")
VALUE(getResponseType, "code")
VALUE(getUploadVerifyInfo, "/api/upload_verify_info")
VALUE(getChangeUserProfile, "/api/change_user_profile")
VALUE(getLaunch, "/api/launch")
VALUE(getGetWallet, "/api/get_wallet")
VALUE(getInviteCode, "/api/invite_code")
VALUE(getFindPartner, "/api/find_partner")
VALUE(getVerifyCheckCode, "/api/verify_check_code")
VALUE(getGetUserProfile, "/api/get_user_profile/")
VALUE(getGetOwnProfile, "/api/get_own_profile")
VALUE(getLogin, "/api/login")
VALUE(getRegister, "/api/register")
VALUE(getCheckCode, "/api/check_code")
VALUE(getLoginAuth, "/api/login_auth")
VALUE(getResetPassword, "/api/reset_password")
VALUE(getPublishSupplierOrder, "/api/publish_supplier_order")
VALUE(getPublishFactoryOrder, "/api/publish_factory_order")
VALUE(getPublishDesignOrder, "/api/publish_design_order")
VALUE(getSearchSupplierOrder, "/api/search_supplier_order")
VALUE(getSearchFactoryOrder, "/api/search_factory_order")
VALUE(getSearchDesignOrder, "/api/search_design_order")
VALUE(getGetDesignOrderProfile, "/api/get_design_order_profile/")
VALUE(getGetFactoryOrderProfile, "/api/get_factory_order_profile/")
VALUE(getGetSupplierOrderProfile, "/api/get_supplier_order_profile/")
VALUE(getGetUserObjectiveOrder, "/api/get_user_objective_order")
VALUE(getRateSupplyOrder, "/api/rate_supply_order/")
VALUE(getRateFactoryOrder, "/api/rate_factory_order/")
VALUE(getRateDesignOrder, "/api/rate_design_order/")
VALUE(getGetImToken, "/api/get_im_token")
VALUE(getBidSupplyOrder, "/api/bid_supply_order/")
VALUE(getBidDesignOrder, "/api/bid_design_order/")
VALUE(getBidFactoryOrder, "/api/bid_factory_order/")
VALUE(getCloseSupplyOrder, "/api/close_supply_order/")
VALUE(getCloseDesignOrder, "/api/close_design_order/")
VALUE(getCloseFactoryOrder, "/api/close_factory_order/")
VALUE(getGetSupplyBidOrder, "/api/get_supply_bid_order/")
VALUE(getGetDesignBidOrder, "/api/get_design_bid_order/")
VALUE(getGetFactoryBidOrder, "/api/get_factory_bid_order/")
VALUE(getMarketSearchMarket, "/api/market_search_market")
VALUE(getMarketAddGoods, "/api/market_add_goods")
VALUE(getMarketGetGoodsProfile, "/api/market_get_goods_profile/")
VALUE(getMarketGetShop, "/api/market_get_shop/")
VALUE(getMarketChangeGoodsProfile, "/api/market_change_goods_profile")
VALUE(getMarketDeleteGoods, "/api/market_delete_goods/")
VALUE(getMarketGetAllRecords, "/api/market_get_all_records")
VALUE(getMarketGetSellRecords, "/api/market_get_sell_records")
VALUE(getMarketGetBuyRecords, "/api/market_get_buy_records")
VALUE(getMarketBuy, "/api/market_buy")
VALUE(getWalletCharge, "/api/wallet_charge")
VALUE(getWalletSign, "/api/wallet_sign")
VALUE(getWalletHistory, "/api/wallet_history")
VALUE(getWalletWithdraw, "/api/wallet_withdraw")
VALUE(getUserGetUserComment, "/api/user_get_user_comment/")
VALUE(getUploadPhoto, "/api/upload_photo")
VALUE(getWalletTransation, "/api/wallet_transation")
