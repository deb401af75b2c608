/*
 * Builds and sends the market requests: searching goods, reading goods and shops, publishing and
 * deleting goods, buying, and the purchase records that are later received, sent and commented on.
 * Each method fills a RequestParams with the access token and its own fields. It then passes them,
 * with a path from DorlerioAPI or a literal one, to a Client verb on the app client. Buying is the
 * one exception: it sends a Gson JSON body instead of form fields. No state is kept between calls,
 * and results come back only through the caller's handler.
 */
package com.dorlerio.dorlerio.api;

import android.content.Context;

import com.dorlerio.dorlerio.model.market.CartItem;
import com.dorlerio.dorlerio.model.market.Payment;
import com.dorlerio.solib.DorlerioAPI;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class MarketApi {

    /**
     * Fetches one page of search results. market must not be null, because equals is called on it.
     * part and country are read only when market is "design", so for other markets their values
     * are ignored.
     */
    public static void getMall(Context context, String accessToken, String market, String priceOrder,
                               String keyword, String province, String city, int page, String type, String part,
                               String country, String createdAt, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams("access_token", accessToken);
        params.put("market", market);
        params.put("priceOrder", priceOrder);
        params.put("keyword", keyword);
        params.put("province", province);
        params.put("city", city);
        // page goes in as an int, and put turns it into its decimal text, so page 3 is sent as
        // "3".
        params.put("page", page);
        params.put("type", type);
        if (market.equals("design")) {
            params.put("part", part);
            params.put("country", country);
        }
        params.put("createdAt", createdAt);
        Client.get(Client.getAppClient(), context, DorlerioAPI.MARKET_SEARCH_MARKET, params, responseHandler);
    }

    public static void getGoodsProfile(Context context, String accessToken, int id, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams("access_token", accessToken);
        // The id is appended with no separator added here, so id 42 yields
        // MARKET_GET_GOODS_PROFILE followed directly by 42.
        Client.get(Client.getAppClient(), context, DorlerioAPI.MARKET_GET_GOODS_PROFILE + id, params, responseHandler);

    }

    public static void getShop(Context context, String accessToken, int uid, int page, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams("access_token", accessToken);
        params.put("page", page);
        // The shop is chosen by the owner's uid in the path, and the page number travels as a
        // query parameter.
        Client.get(Client.getAppClient(), context, DorlerioAPI.MARKET_GET_SHOP + uid, params, responseHandler);

    }

    //发布宝贝
    public static void publishGoods(Context context, String accessToken, String market, String name, String price,
                                    String original, ArrayList<String> category, String amount, String description, String type,
                                    String part, String unit, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams("access_token", accessToken);
        params.put("market", market);
        params.put("name", name);
        params.put("price", price);
        // The original argument is sent under the key marketPrice, not under its own name.
        params.put("marketPrice", original);
        // A null or empty list sends no category key at all. Otherwise the first entry is put and
        // the rest are added under the same key.
        if (category != null && category.size() > 0) {
            params.put("category", category.get(0));
            // subList starts at 1 because entry 0 was already put. For [a, b, c] this adds b and c
            // after a. A one-element list gives an empty subList, so nothing more is added.
            for (String cate : category.subList(1, category.size())) {
                params.add("category", cate);
            }
        }
        params.put("amount", amount);
        params.put("description", description);
        // Design goods carry part and a fixed country of "cn". Every other market carries unit
        // instead, and type is sent in both branches. market must not be null here either.
        if (market.equals("design")) {
            params.put("type", type);
            params.put("part", part);
            params.put("country", "cn");
        } else {
            params.put("type", type);
            params.put("unit", unit);
        }
        Client.post(Client.getAppClient(), context, DorlerioAPI.MARKET_ADD_GOODS, params, responseHandler);

    }

    //删除宝贝
    public static void deleteGoods(Context context, String accessToken, int id, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams("access_token", accessToken);
        // Deletion uses HTTP DELETE with the goods id on the path and the token as its only
        // parameter.
        Client.delete(Client.getAppClient(), context, DorlerioAPI.MARKET_DELETE_GOODS + id, params, responseHandler);
    }

    //购买接口
    public static void buyGoods(Context context, String accessToken, ArrayList<CartItem> records, String province,
                                String city, String district, String address, String name, String phone, String post,
                                String payment, AsyncHttpResponseHandler responseHandler) throws UnsupportedEncodingException {
        // Payment.getPayment assembles the cart records, address fields and payment choice into
        // one object. Gson then serializes that object into the JSON string that becomes the POST
        // body.
        String json = new Gson().toJson(Payment.getPayment(records, province, city, district, address, name, phone, post, payment));
        // The body is JSON rather than form fields, so the access token is concatenated into the
        // query string by hand. The declared UnsupportedEncodingException propagates to the
        // caller.
        Client.post(Client.getAppClient(), context, DorlerioAPI.MARKET_BUY + "?access_token=" + accessToken, json, responseHandler);
    }

    public static void getBuyRecord(Context context, String accessToken, int page, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams("access_token", accessToken);
        params.put("page", page);
        // Returns buyer-side records one page at a time, with no status filter.
        Client.get(Client.getAppClient(), context, DorlerioAPI.MARKET_GET_BUY_RECORDS, params, responseHandler);
    }

    public static void getSellRecord(Context context, String accessToken, int page, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams("access_token", accessToken);
        params.put("page", page);
        Client.get(Client.getAppClient(), context, DorlerioAPI.MARKET_GET_SELL_RECORDS, params, responseHandler);
    }

    /**
     * Uses the same endpoint as getBuyRecord, narrowed by a status value sent alongside the page.
     */
    public static void getPurchaseRecord(Context context, String accessToken, String status, int page, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams("access_token", accessToken);
        params.put("status", status);
        params.put("page", page);
        Client.get(Client.getAppClient(), context, DorlerioAPI.MARKET_GET_BUY_RECORDS, params, responseHandler);
    }

    /**
     * This overload adds a status filter. Java picks it over the two-argument version by the extra
     * String argument placed before page.
     */
    public static void getSellRecord(Context context, String accessToken, String status, int page, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams("access_token", accessToken);
        params.put("status", status);
        params.put("page", page);
        Client.get(Client.getAppClient(), context, DorlerioAPI.MARKET_GET_SELL_RECORDS, params, responseHandler);
    }

    public static void getRecordDetail(Context context, String accessToken, String purchaseId, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams("access_token", accessToken);
        // purchaseId is a String and goes directly into the literal path, with no encoding applied
        // here.
        Client.get(Client.getAppClient(), context, "/market/purchase/" + purchaseId, params, responseHandler);

    }

    public static void receive(Context context, String accessToken, String purchaseId, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams("access_token", accessToken);
        // Uses PATCH with the token only. send below follows the same pattern on
        // /market/purchase/send/.
        Client.patch(Client.getAppClient(), context, "/market/purchase/receive/" + purchaseId, params, responseHandler);
    }

    public static void send(Context context, String accessToken, String purchaseId, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams("access_token", accessToken);
        Client.patch(Client.getAppClient(), context, "/market/purchase/send/" + purchaseId, params, responseHandler);
    }

    public static void comment(Context context, String accessToken, String purchaseId, String comment, String score,
                               AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams("access_token", accessToken);
        params.put("comment", comment);
        params.put("score", score);
        // comment and score are sent as form fields with PUT, unlike receive and send, which use
        // PATCH.
        Client.put(Client.getAppClient(), context, "/market/purchase/comment/" + purchaseId, params, responseHandler);
    }

}
