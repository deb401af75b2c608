/*
 * Opens each screen of the app through one static launcher per destination, so callers never build
 * Intents themselves. Each launcher builds an explicit Intent for one activity class and adds the
 * caller's arguments, if any, as extras. The extra keys are constants the destination defines,
 * this class's STATUS, OWNER and OID, or a few string literals. The Intent then goes to the given
 * Context. Only the picture chooser uses startActivityForResult, so its result returns to the
 * calling Activity, while every other launcher returns nothing to the caller.
 */
package com.dorlerio.dorlerio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorlerio.dorlerio.factory.FactoryDetailActivity;
import com.dorlerio.dorlerio.factory.activity.FactoryAlbumActivity;
import com.dorlerio.dorlerio.login.LoginActivity;
import com.dorlerio.dorlerio.main.MainActivity;
import com.dorlerio.dorlerio.main.ServiceActivity;
import com.dorlerio.dorlerio.market.seller.SellerProfileActivity;
import com.dorlerio.dorlerio.material.buy.activity.MaterialBidmanageActivity;
import com.dorlerio.dorlerio.material.buy.activity.MaterialBuyOrderProfileActivity;
import com.dorlerio.dorlerio.material.buy.activity.MaterialBuyPublishOrderProfileActivity;
import com.dorlerio.dorlerio.material.sale.activity.PublishSaleOrderActivity;
import com.dorlerio.dorlerio.material.sale.activity.PublishSaleOrderManageListActivity;
import com.dorlerio.dorlerio.material.sale.activity.SaleDoWantActivity;
import com.dorlerio.dorlerio.material.sale.activity.ViewBuyActivity;
import com.dorlerio.dorlerio.order.activity.BidOrderActivity;
import com.dorlerio.dorlerio.order.activity.BidmanageActivity;
import com.dorlerio.dorlerio.order.activity.ChoosePubOrderTypeActivity;
import com.dorlerio.dorlerio.order.activity.CompleteBidOrderActivity;
import com.dorlerio.dorlerio.order.activity.DesignOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.DoWantedActivity;
import com.dorlerio.dorlerio.order.activity.EmptyAgreementActivity;
import com.dorlerio.dorlerio.order.activity.FactoryOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.HistoryOrderListActivity;
import com.dorlerio.dorlerio.order.activity.HistoryOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.LimManageFactoryOrderProfileBefActivity;
import com.dorlerio.dorlerio.order.activity.LimManageFactoryOrderProfileGoActivity;
import com.dorlerio.dorlerio.order.activity.LimSearchFactoryOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.NomSearchFactoryOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.OrderManageActivity;
import com.dorlerio.dorlerio.order.activity.OrderPayActivity;
import com.dorlerio.dorlerio.order.activity.OrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.OrderRateActivity;
import com.dorlerio.dorlerio.order.activity.OtherSearchFactoryOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.ProgressOrderListActivity;
import com.dorlerio.dorlerio.order.activity.ProgressOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.PublishDesignOrderActivity;
import com.dorlerio.dorlerio.order.activity.PublishFactoryOrderActivity;
import com.dorlerio.dorlerio.order.activity.PublishOrderActivity;
import com.dorlerio.dorlerio.order.activity.PublishOtherFactoryOrderActivity;
import com.dorlerio.dorlerio.order.activity.PublishSupplierOrderActivity;
import com.dorlerio.dorlerio.order.activity.SearchDesignOrderActivity;
import com.dorlerio.dorlerio.order.activity.SearchFactoryOrderActivity;
import com.dorlerio.dorlerio.order.activity.SearchSupplyOrderActivity;
import com.dorlerio.dorlerio.order.activity.SignAgreementActivity;
import com.dorlerio.dorlerio.order.activity.SupplyOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.WriteArgeementActivity;
import com.dorlerio.dorlerio.user.VerifyActivity;
import com.dorlerio.dorlerio.wallet.activity.AboutWalletActivity;
import com.dorlerio.dorlerio.wallet.activity.ChargeActivity;
import com.dorlerio.dorlerio.wallet.activity.ChargeResultActivity;
import com.dorlerio.dorlerio.wallet.activity.WalletHistoryActivity;
import com.dorlerio.dorlerio.wallet.activity.WalletHistoryProfileActivity;
import com.dorlerio.multi_image_preview.ImageListActivity;
import com.dorlerio.multi_image_preview.ImagePreviewActivity;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Holds no instance state and every member is static, so callers use it without creating an
 * object.
 */
public class UIUtils {

    /**
     * Extra keys written by the design, factory and supply order-profile launchers for status,
     * owner and order id, so those screens must read the same strings. These fields are public and
     * not final, so assigning one anywhere changes the key used by every later launch.
     */
    public static String STATUS = "status";
    public static String OWNER = "owner";
    public static String OID = "oid";

    /**
     * choose publish order type
     * @param context
     */
    public static void showChoosePubOrderTypeActivity(Context context) {
        // No Intent flags are added here or in the other launchers. Starting an activity from a
        // non-Activity Context such as the application Context needs FLAG_ACTIVITY_NEW_TASK on
        // recent Android versions, so callers should pass an Activity.
        Intent i = new Intent(context, ChoosePubOrderTypeActivity.class);
        context.startActivity(i);
    }


    /**
     * show publish design order type
     * @param context
     */
    public static void showPublishDesignOrderActivity(Context context) {
        // Carries no extras, so the form gets nothing from the caller.
        Intent i = new Intent(context, PublishDesignOrderActivity.class);
        context.startActivity(i);
    }


    /**
     * show choose picture activity
     * @param activity
     * @param selectCount
     * @param requestCode
     */
    public static void showChoosePictureActivity(Activity activity, int selectCount, int requestCode) {
        // picture selector, multi-select mode
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        // Takes an Activity rather than a Context because startActivityForResult belongs to
        // Activity. The chosen images come back through the caller's onActivityResult, matched by
        // requestCode. selectCount is the library's maximum selection, so passing 9 lets the user
        // pick up to nine pictures.
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", selectCount);
        intent.putExtra("select_count_mode", 1);
        // requestCode should differ from the caller's other requests, or its onActivityResult
        // cannot tell which result arrived.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * show publish factory order activity
     * @param context
     * @param factory_type
     */
    public static void showPublishFactoryOrderActivity(Context context, String factory_type) {
        // factory_type is stored under a key that ChoosePubOrderTypeActivity defines, so
        // PublishFactoryOrderActivity must read it back with that same constant.
        Intent i = new Intent(context, PublishFactoryOrderActivity.class);
        i.putExtra(ChoosePubOrderTypeActivity.FACTORY_TYPE, factory_type);
        context.startActivity(i);
    }

    /**
     * Supplier counterpart of the factory launcher. The type travels under SUPPLIER_TYPE, a
     * different constant, so the supplier form must read that key and not FACTORY_TYPE.
     */
    public static void showPublishSupplierOrderActivity(Context context, String supplier_type) {
        Intent i = new Intent(context, PublishSupplierOrderActivity.class);
        i.putExtra(ChoosePubOrderTypeActivity.SUPPLIER_TYPE, supplier_type);
        context.startActivity(i);
    }


    /**
     * show OrderManageActivity
     * @param context
     */
    public static void showOrderManageActivity(Context context) {
        // Opens order management with no extras.
        Intent intent = new Intent(context, OrderManageActivity.class);
        context.startActivity(intent);
    }

    /**
     * show design order profile page
     * @param context
     */
    public static void showDesignOrderProfileActivity(Context context, final String owner, final String status, final String oid, final String enter, final String subcheck, final int subStatus) {
        // Writes six extras. status, owner and oid use this class's shared keys and the rest use
        // DesignOrderProfileActivity's keys. subStatus is an int extra, so the receiver must read
        // it with getIntExtra, because reading it as a String yields null.
        Intent intent = new Intent(context, DesignOrderProfileActivity.class);
        intent.putExtra(STATUS, status);
        intent.putExtra(OWNER, owner);
        intent.putExtra(OID, oid);
        intent.putExtra(DesignOrderProfileActivity.SUBCHECK, subcheck);
        intent.putExtra(DesignOrderProfileActivity.ENTER, enter);
        intent.putExtra(DesignOrderProfileActivity.SUBSTATUS, subStatus);
        context.startActivity(intent);
    }

    /**
     * show factory order profile page
     * @param context
     */
    public static void showFactoryOrderProfileActivity(Context context, final String owner, final String status, final String oid, final String enter, final String subcheck, final int subStatus) {
        // Same shape as the design launcher, but SUBCHECK, ENTER and SUBSTATUS come from
        // FactoryOrderProfileActivity, so that screen's constants decide those key strings.
        Intent intent = new Intent(context, FactoryOrderProfileActivity.class);
        intent.putExtra(STATUS, status);
        intent.putExtra(OWNER, owner);
        intent.putExtra(OID, oid);
        intent.putExtra(FactoryOrderProfileActivity.SUBCHECK, subcheck);
        intent.putExtra(FactoryOrderProfileActivity.ENTER, enter);
        intent.putExtra(FactoryOrderProfileActivity.SUBSTATUS, subStatus);
        context.startActivity(intent);
    }

    /**
     * show supply order profile page
     * @param context
     */
    public static void showSupplyOrderProfileActivity(Context context, final String owner, final String status, final String oid, final String enter, final String subcheck, final int subStatus) {
        // The same six extras again in a different order, which does not matter because extras are
        // looked up by key.
        Intent intent = new Intent(context, SupplyOrderProfileActivity.class);
        intent.putExtra(STATUS, status);
        intent.putExtra(OWNER, owner);
        intent.putExtra(OID, oid);
        intent.putExtra(SupplyOrderProfileActivity.SUBSTATUS, subStatus);
        intent.putExtra(SupplyOrderProfileActivity.ENTER, enter);
        intent.putExtra(SupplyOrderProfileActivity.SUBCHECK, subcheck);
        context.startActivity(intent);
    }


    /**
     * show mulit pic zoom
     * @param context
     * @param photolist
     */
    public static void showMulitPicZoom(Context context, ArrayList<String> photolist) {
        // The list is written as a String ArrayList under the literal key extra_urls, so renaming
        // the key here alone breaks the viewer's lookup.
        Intent intent = new Intent(context, ImageListActivity.class);
        intent.putStringArrayListExtra("extra_urls", photolist);
        context.startActivity(intent);
    }


    /**
     * show single picture
     * @param context
     * @param photo_url
     */
    public static void showSinglePicZoom(Context context, String photo_url) {
        // Single-URL counterpart of showMulitPicZoom, using the literal key extra_url (no trailing
        // s) and ImagePreviewActivity.
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra("extra_url", photo_url);
        context.startActivity(intent);
    }

    /**
     * to supply order search activity
     * @param context
     */
    public static void showSearchSupplyOrderActivity(Context context) {
        // No query or filter is passed, and the three search launchers here differ only in their
        // target class.
        Intent intent = new Intent(context, SearchSupplyOrderActivity.class);
        context.startActivity(intent);
    }

    /**
     * show search activity
     * @param context
     */
    public static void showSearchDesignOrderActivity(Context context) {
        Intent intent = new Intent(context, SearchDesignOrderActivity.class);
        context.startActivity(intent);
    }

    /**
     * show search activity
     * @param context
     */
    public static void showSearchFactoryOrderActivity(Context context) {
        Intent intent = new Intent(context, SearchFactoryOrderActivity.class);
        context.startActivity(intent);
    }

    /**
     * show BidOrderActivity
     * @param context
     */
    public static void showBidOrderActivity(Context context, String role, String oid) {
        // This overload leaves the CREDIT extra unset, so BidOrderActivity finds it absent. The
        // four-argument form below also supplies credit.
        Intent intent = new Intent(context, BidOrderActivity.class);
        intent.putExtra(BidOrderActivity.BID_ROLE,role);
        intent.putExtra(BidOrderActivity.OID, oid);
        context.startActivity(intent);
    }

    public static void showBidOrderActivity(Context context, String role, String oid, String credit) {
        Intent intent = new Intent(context, BidOrderActivity.class);
        intent.putExtra(BidOrderActivity.BID_ROLE, role);
        intent.putExtra(BidOrderActivity.OID, oid);
        // credit is a String extra, not a number, so the receiver must read it as a String.
        intent.putExtra(BidOrderActivity.CREDIT, credit);
        context.startActivity(intent);
    }


    /**
     * OrderRateActivity
     * @param context
     */
    public static void showOrderRateActivity(Context context, String role, String oid) {
        // Uses OrderRateActivity's own BID_ROLE and OID constants, not BidOrderActivity's, so each
        // screen's constants decide its key strings.
        Intent intent = new Intent(context, OrderRateActivity.class);
        intent.putExtra(OrderRateActivity.BID_ROLE,role);
        intent.putExtra(OrderRateActivity.OID,oid);
        context.startActivity(intent);
    }


    /**
     * to complete order
     * @param context
     * @param role
     * @param oid
     */
    public static void showCompleteOrderActivity(Context context, String role, String oid) {
        // CompleteBidOrderActivity names its role key C_BID_ROLE, so the role is read back under
        // that constant and not BID_ROLE.
        Intent intent = new Intent(context, CompleteBidOrderActivity.class);
        intent.putExtra(CompleteBidOrderActivity.OID, oid);
        intent.putExtra(CompleteBidOrderActivity.C_BID_ROLE, role);
        context.startActivity(intent);
    }


    /**
     * show about wallet activity
     * @param context
     */
    public static void showAboutWalletActivity(Context context) {
        // Opens the wallet information screen with no extras.
        Intent intent = new Intent(context, AboutWalletActivity.class);
        context.startActivity(intent);
    }

    public static void showWalletHistoryActivity(Context context) {
        // Opens the wallet history list with no extras.
        Intent intent = new Intent(context, WalletHistoryActivity.class);
        context.startActivity(intent);
    }

    public static void showWalletHistoryProfileActivity(Context context, String status, String type, String fee, String createAt, String _id){
        // All five values are sent as Strings, fee and createAt included, so the detail screen
        // must read each one as a String under WalletHistoryProfileActivity's keys.
        Intent intent = new Intent(context, WalletHistoryProfileActivity.class);
        intent.putExtra(WalletHistoryProfileActivity._ID,_id);
        intent.putExtra(WalletHistoryProfileActivity.STATUS,status);
        intent.putExtra(WalletHistoryProfileActivity.CREATEAT,createAt);
        intent.putExtra(WalletHistoryProfileActivity.FEE,fee);
        intent.putExtra(WalletHistoryProfileActivity.TYPE,type);
        context.startActivity(intent);
    }

    public static void showSellerProfileActivity(Context context, int uid, String role) {
        // The keys here are the literals id_flag and role_flag rather than constants, and uid is
        // an int extra. SellerProfileActivity must therefore use getIntExtra, and a caller holding
        // a String id has to parse it before calling.
        Intent intent = new Intent(context, SellerProfileActivity.class);
        intent.putExtra("id_flag", uid);
        intent.putExtra("role_flag", role);
        context.startActivity(intent);
    }

    public static void showVerifyActivity(Context context) {
        // Opens verification with no extras.
        Intent intent = new Intent(context, VerifyActivity.class);
        context.startActivity(intent);
    }


    /**
     * chargeactivity
     * @param context
     */
    public static void showChargeActivity(Context context) {
        // No amount is passed here. showChargeResult is the launcher that carries a price.
        Intent intent = new Intent(context, ChargeActivity.class);
        context.startActivity(intent);
    }


    /**
     * service activity
     * @param context
     */
    public static void showPartyActivity(Context context) {
        // The target class is ServiceActivity from the main package, and no extras are sent.
        Intent intent = new Intent(context, ServiceActivity.class);
        context.startActivity(intent);
    }

    public static void showPublishOtherFactoryOrderActivity(Context context) {
        // Takes no type argument, unlike showPublishFactoryOrderActivity, so
        // PublishOtherFactoryOrderActivity receives no FACTORY_TYPE extra.
        Intent intent = new Intent(context, PublishOtherFactoryOrderActivity.class);
        context.startActivity(intent);
    }

    public static void showEmptyAgreementActivity(Context context, String oid) {
        // The empty, write and sign agreement launchers each pass only the order id, under the
        // target activity's own OID constant.
        Intent intent = new Intent(context, EmptyAgreementActivity.class);
        intent.putExtra(EmptyAgreementActivity.OID,oid);
        context.startActivity(intent);
    }

    public static void showWriteAgreementActivity(Context context, String oid) {
        Intent intent = new Intent(context, WriteArgeementActivity.class);
        intent.putExtra(WriteArgeementActivity.OID,oid);
        context.startActivity(intent);
    }

    public static void showLimSearchFactoryOrderProfile(Context context, String oid, String searchShowType) {
        // The Lim, Nom and Other search-profile launchers all pass oid and searchShowType. Only
        // Nom and Other also pass owner, so the Lim screen gets no owner extra.
        Intent intent = new Intent(context, LimSearchFactoryOrderProfileActivity.class);
        intent.putExtra(LimSearchFactoryOrderProfileActivity.OID,oid);
        intent.putExtra(LimSearchFactoryOrderProfileActivity.SEARCH_SHOW_TYPE,searchShowType);
        context.startActivity(intent);
    }

    public static void showNomSearchFactoryOrderProfile(Context context, String oid, String searchShowType,String owner) {
        Intent intent = new Intent(context, NomSearchFactoryOrderProfileActivity.class);
        intent.putExtra(NomSearchFactoryOrderProfileActivity.OID,oid);
        intent.putExtra(NomSearchFactoryOrderProfileActivity.OWNER,owner);
        intent.putExtra(NomSearchFactoryOrderProfileActivity.SEARCH_SHOW_TYPE,searchShowType);
        context.startActivity(intent);
    }

    public static void showOtherSearchFactoryOrderProfile(Context context, String oid, String searchShowType,String owner) {
        Intent intent = new Intent(context, OtherSearchFactoryOrderProfileActivity.class);
        intent.putExtra(OtherSearchFactoryOrderProfileActivity.OID,oid);
        intent.putExtra(OtherSearchFactoryOrderProfileActivity.SEARCH_SHOW_TYPE,searchShowType);
        intent.putExtra(OtherSearchFactoryOrderProfileActivity.OWNER,owner);
        context.startActivity(intent);
    }

    /**
     * Passes the order id and owner under the Bef activity's OID and OWNER constants.
     */
    public static void showLimManageFactoryOrderProfileBefActivity(Context context, String oid, String owner) {
        Intent intent = new Intent(context, LimManageFactoryOrderProfileBefActivity.class);
        intent.putExtra(LimManageFactoryOrderProfileBefActivity.OID,oid);
        intent.putExtra(LimManageFactoryOrderProfileBefActivity.OWNER,owner);
        context.startActivity(intent);
    }

    /**
     * Takes the same two arguments as the Bef launcher but starts the Go screen.
     */
    public static void showLimManageFactoryOrderProfileGoActivity(Context context, String oid, String owner) {
        Intent intent = new Intent(context, LimManageFactoryOrderProfileGoActivity.class);
        intent.putExtra(LimManageFactoryOrderProfileBefActivity.OID,oid);
        intent.putExtra(LimManageFactoryOrderProfileBefActivity.OWNER,owner);
        context.startActivity(intent);
    }

    public static void showSignAgreementActivity(Context context, String oid) {
        Intent intent = new Intent(context, SignAgreementActivity.class);
        // Only the order id is sent, under SignAgreementActivity.OID.
        intent.putExtra(SignAgreementActivity.OID,oid);
        context.startActivity(intent);
    }

    public static void showOrderPayActivity(Context context, String oid) {
        // Only the order id is sent, under OrderPayActivity.OID.
        Intent intent = new Intent(context, OrderPayActivity.class);
        intent.putExtra(OrderPayActivity.OID,oid);
        context.startActivity(intent);
    }

    public static void showChargeResult(Context context, String price) {
        // price is a String extra, so the exact text the caller gives, such as "100.00", is what
        // ChargeResultActivity receives under its PRICE key.
        Intent intent = new Intent(context, ChargeResultActivity.class);
        intent.putExtra(ChargeResultActivity.PRICE,price);
        context.startActivity(intent);
    }

    public static void showLoginActivity(Context context) {
        // No flags are added, so whether earlier screens stay on the back stack depends on the
        // caller finishing them or on the activity's declared launch mode.
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public static void showMainActivity(Context context) {
        // Starts the main screen the same way as login, with no extras or flags.
        context.startActivity(new Intent(context, MainActivity.class));
    }

    public static void showFactoryDetailActivity(Context context, String userId, String factoryType) {
        // userId and factoryType both go as Strings under FactoryDetailActivity's keys.
        Intent intent = new Intent(context, FactoryDetailActivity.class);
        intent.putExtra(FactoryDetailActivity.USER_ID, userId);
        intent.putExtra(FactoryDetailActivity.FACTORY_TYPE, factoryType);
        context.startActivity(intent);
    }

    public static void showFactoryAlbumActivity(Context context, String userId) {
        // Only userId is sent, under FactoryAlbumActivity's own USER_ID constant rather than the
        // detail screen's.
        Intent intent = new Intent(context, FactoryAlbumActivity.class);
        intent.putExtra(FactoryAlbumActivity.USER_ID, userId);
        context.startActivity(intent);
    }

    public static void showPublishOrderActivity(Context context) {
        // The publish, progress-list and history-list launchers pass no extras.
        context.startActivity(new Intent(context, PublishOrderActivity.class));
    }

    public static void showProgressOrderListActivity(Context context) {
        context.startActivity(new Intent(context, ProgressOrderListActivity.class));
    }

    public static void showHistoryOrderListActivity(Context context) {
        context.startActivity(new Intent(context, HistoryOrderListActivity.class));
    }

    public static void showProgressOrderProfileActivity(Context context, String oid, String uid) {
        // Carries both the order id and the user id, while the history profile below carries only
        // the order id under its own ORDER_ID key.
        Intent intent = new Intent(context, ProgressOrderProfileActivity.class);
        intent.putExtra(ProgressOrderProfileActivity.ORDER_ID, oid);
        intent.putExtra(ProgressOrderProfileActivity.USER_ID, uid);
        context.startActivity(intent);
    }

    public static void showHistoryOrderProfileActivity(Context context, String oid) {
        Intent intent = new Intent(context, HistoryOrderProfileActivity.class);
        intent.putExtra(HistoryOrderProfileActivity.ORDER_ID, oid);
        context.startActivity(intent);
    }

    public static void showOrderProfileActivity(Context context, String oid, String uid, String type) {
        // oid goes under ORDER_ID but uid goes under UID, not USER_ID as in the progress screen.
        // Each receiver's own constants must be used when reading.
        Intent intent = new Intent(context, OrderProfileActivity.class);
        intent.putExtra(OrderProfileActivity.ORDER_ID, oid);
        intent.putExtra(OrderProfileActivity.UID, uid);
        intent.putExtra(OrderProfileActivity.TYPE, type);
        context.startActivity(intent);
    }

    public static void showDoWantedActivity(Context context, String oid, String type) {
        // Takes the same oid and type as the order profile but no uid.
        Intent intent = new Intent(context, DoWantedActivity.class);
        intent.putExtra(DoWantedActivity.ORDER_ID, oid);
        intent.putExtra(DoWantedActivity.TYPE, type);
        context.startActivity(intent);
    }

    /**
     * The older bid management screens: the bids on one of my orders (oid), processing or material.
     */
    public static void showBidmanageActivity(Context context, String oid) {
        Intent intent = new Intent(context, BidmanageActivity.class);
        intent.putExtra(BidmanageActivity.ORDER_ID, oid);
        context.startActivity(intent);
    }

    /**
     * Passes only the order id, under MaterialBidmanageActivity.OID rather than an ORDER_ID
     * constant.
     */
    public static void showMaterialBidmanageActivity(Context context, String oid) {
        Intent intent = new Intent(context, MaterialBidmanageActivity.class);
        intent.putExtra(MaterialBidmanageActivity.OID, oid);
        context.startActivity(intent);
    }

    /**
     * creator is "buy" or "sale": which list the material order was opened from.
     */
    public static void showMaterialBuyOrderProfileActivity(Context context, String oid, String type, String factoryUid, String creator) {
        // Sends four String extras. type and factoryUid are forwarded unchanged, and creator
        // follows the buy/sale convention noted above.
        Intent intent = new Intent(context, MaterialBuyOrderProfileActivity.class);
        intent.putExtra(MaterialBuyOrderProfileActivity.OID, oid);
        intent.putExtra(MaterialBuyOrderProfileActivity.TYPE, type);
        intent.putExtra(MaterialBuyOrderProfileActivity.FACTORYUID, factoryUid);
        intent.putExtra(MaterialBuyOrderProfileActivity.CREATOR, creator);
        context.startActivity(intent);
    }

    /**
     * creator is "1" for one's own purchase order and "0" for another's.
     */
    public static void showMaterialBuyPublishOrderProfileActivity(Context context, String oid, String type, String factoryUid, String creator, String status) {
        // Sends the same four extras as the buy profile plus status. Here creator follows the 1/0
        // convention rather than buy/sale, so the two profile screens must not be given each
        // other's creator values.
        Intent intent = new Intent(context, MaterialBuyPublishOrderProfileActivity.class);
        intent.putExtra(MaterialBuyPublishOrderProfileActivity.OID, oid);
        intent.putExtra(MaterialBuyPublishOrderProfileActivity.TYPE, type);
        intent.putExtra(MaterialBuyPublishOrderProfileActivity.FACTORYUID, factoryUid);
        intent.putExtra(MaterialBuyPublishOrderProfileActivity.CREATOR, creator);
        intent.putExtra(MaterialBuyPublishOrderProfileActivity.STATUS, status);
        context.startActivity(intent);
    }

    public static void showPublishSaleOrderActivity(Context context, String type) {
        // type is stored under PublishSaleOrderActivity.TYPE, and the manage-list and view-buy
        // launchers below pass nothing.
        Intent intent = new Intent(context, PublishSaleOrderActivity.class);
        intent.putExtra(PublishSaleOrderActivity.TYPE, type);
        context.startActivity(intent);
    }

    public static void showPublishSaleOrderManageActivity(Context context) {
        context.startActivity(new Intent(context, PublishSaleOrderManageListActivity.class));
    }

    public static void showViewBuyActivity(Context context) {
        context.startActivity(new Intent(context, ViewBuyActivity.class));
    }

    public static void showSaleDoWantActivity(Context context, String oid) {
        // Only the order id is sent, under SaleDoWantActivity.OID.
        Intent intent = new Intent(context, SaleDoWantActivity.class);
        intent.putExtra(SaleDoWantActivity.OID, oid);
        context.startActivity(intent);
    }

}
