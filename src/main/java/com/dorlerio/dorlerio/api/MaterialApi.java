/*
 * Builds requests for material buy and sale orders, covering reading, publishing, bidding on and
 * closing orders. Each method starts from the access token and adds its own fields, then sends a
 * GET or POST through Client. Most calls put the order id in the URL path; the bid call sends it
 * as a form field instead.
 */
package com.dorlerio.dorlerio.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class MaterialApi {

    // 获取指定id的订单详情
    public static void getMaterialBuyOrderProfile(Context context, String access_token, String oid, AsyncHttpResponseHandler handler) {
        // The order id is concatenated into the path, so "15" requests /material/15; a buy order's
        // published details use /material/buy/ instead.
        String url = "/material/" + oid;
        RequestParams param = new RequestParams("access_token", access_token);
        Client.get(context, url, param, handler);
    }

    // 获取指定id的购买订单的发布详情
    public static void getMaterialBuyPublishOrderProfile(Context context, String access_token, String oid, AsyncHttpResponseHandler handler) {
        String url = "/material/buy/" + oid;
        RequestParams param = new RequestParams("access_token", access_token);
        Client.get(context, url, param, handler);
    }

    // 分页获取购买订单历史列表
    public static void getMaterialBuyHistoryOrderList(Context context, String access_token, int page, AsyncHttpResponseHandler handler) {
        String url = "/material/history";
        RequestParams param = new RequestParams("access_token", access_token);
        // add takes strings, so the page number is converted first; 3 is sent as "3".
        param.add("page", String.valueOf(page));
        Client.get(context, url, param, handler);
    }

    // 发布购买信息
    public static void publishMaterialBuyInfo(Context context, String access_token, String type, String orderName, String description, String orderAmount, String orderUnit, AsyncHttpResponseHandler handler) {
        // Buy offers post to /material/buy with amount and unit, while sale offers below post to
        // /material with usage, width and price.
        String url = "/material/buy";
        RequestParams param = new RequestParams("access_token", access_token);
        param.add("name", orderName);
        param.add("type", type);
        param.add("description", description);
        param.add("amount", orderAmount);
        param.add("unit", orderUnit);
        Client.post(context, url, param, handler);
    }

    // 发布出售信息
    public static void publishSaleOrder(Context context, String access_token, String type, String orderName, String orderUsage, String orderWidth, String orderPrice, String description, AsyncHttpResponseHandler handler) {
        String url = "/material";
        RequestParams param = new RequestParams("access_token", access_token);
        param.add("name", orderName);
        param.add("type", type);
        param.add("description", description);
        param.add("usage", orderUsage);
        param.add("width", orderWidth);
        param.add("price", orderPrice);
        Client.post(context, url, param, handler);
    }

    // 获取指定购买订单的报价信息
    public static void getMaterialBid(Context context, String access_token, String oid, AsyncHttpResponseHandler handler) {
        String url = "/material/buy/bid/" + oid;
        RequestParams param = new RequestParams("access_token", access_token);
        Client.get(context, url, param, handler);
    }

    // 关闭购买订单并选择优胜者
    public static void colseMaterialBuyOrder(Context context, String access_token, String oid, String uid, AsyncHttpResponseHandler handler) {
        String url = "/material/close/" + oid;
        RequestParams param = new RequestParams("access_token", access_token);
        // The order id travels in the path and the chosen bidder's uid is sent as winner.
        param.add("winner", uid);
        Client.post(context, url, param, handler);
    }


    // 接单（报价）
    public static void postDoWant(Context context, String access_token, String oid, String price, String status,
                                  String comment, AsyncHttpResponseHandler handler) {
        // Unlike getMaterialBid and colseMaterialBuyOrder, this request sends the order id as a
        // form field named id rather than in the path.
        String url = "/material/buy/bid";
        RequestParams param = new RequestParams("access_token", access_token);
        param.add("id", oid);
        param.add("price", price);
        param.add("status", status);
        param.add("comment", comment);
        Client.post(context, url, param, handler);
    }
}
