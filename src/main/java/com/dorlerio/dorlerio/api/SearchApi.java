/*
 * Builds query parameters for the search and filter endpoints and hands each request to Client.get
 * with a relative path and the caller's response handler, so results come back through that
 * handler. Every method starts its parameter set with the access token, then adds its filters and
 * the page number as a string. Range filters (factory size, factory distance, order amount) are
 * two-element arrays sent as two values under one key; a null array or any other length drops that
 * filter. The two order methods share one path and differ only in an extra type value. No state is
 * kept between calls.
 */
package com.dorlerio.dorlerio.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 查询和筛选接口
 */

public class SearchApi {

    // 获取工厂列表（查询接口）
    public static void getFactoryList(Context context,
                                      @Nullable String accessToken,
                                      @Nullable String factoryName,
                                      @Nullable String factoryType,
                                      @Nullable String factoryServiceRange,
                                      @Nullable String[] factorySize,
                                      @Nullable String[] factoryDistance,
                                      @Nullable String hasTruck,
                                      @Nullable String factoryFree,
                                      int page,
                                      AsyncHttpResponseHandler handler) {
        String partUrl = "/search";
        RequestParams params = new RequestParams("access_token", accessToken);
        params.add("factoryName", factoryName);
        params.add("factoryType", factoryType);
        params.add("factoryServiceRange", factoryServiceRange);
        // Only an array of exactly two elements is sent; e.g. {"10","50"} produces two factorySize
        // values, "10" then "50", while a one- or three-element array sends nothing for this key.
        if (null != factorySize && 2 == factorySize.length) {
            // The first element goes in with put and the second with add under the same key,
            // giving a repeated parameter rather than one value overwriting the other.
            params.put("factorySize", factorySize[0]);
            params.add("factorySize", factorySize[1]);
        }
        if (null != factoryDistance && 2 == factoryDistance.length) {
            params.put("factoryDistance", factoryDistance[0]);
            params.add("factoryDistance", factoryDistance[1]);
        }
        params.add("hasTruck", hasTruck);
        params.add("factoryFree", factoryFree);
        // Page is sent as its decimal string, e.g. 3 becomes "3".
        params.add("page", String.valueOf(page));
        // The result reaches the caller through the handler, not through a return value.
        Client.get(context, partUrl, params, handler);
    }

    // 获取订单列表（筛选接口）
    public static void getOrderList(Context context,
                                    @NonNull String accessToken,
                                    @NonNull String role,
                                    @Nullable String factoryServiceRange,
                                    @Nullable String time,
                                    @Nullable String[] amount,
                                    int page,
                                    AsyncHttpResponseHandler handler) {
        // Same path as getOrderFromProgressList, but no type value is added here.
        String partUrl = "/search/order";
        RequestParams params = new RequestParams("access_token", accessToken);
        params.add("role", role);
        params.add("factoryServiceRange", factoryServiceRange);
        params.add("time", time);
        // Same two-element rule as the factory filters: amount must hold exactly two entries to be
        // sent.
        if (null != amount && 2 == amount.length) {
            params.put("amount", amount[0]);
            params.add("amount", amount[1]);
        }
        params.add("page", String.valueOf(page));
        Client.get(context, partUrl, params, handler);
    }

    // 获取材料资讯（查询接口）
    public static void getBuyMaterialList(Context context,
                                              @NonNull String accessToken,
                                              @NonNull String keyword,
                                              @NonNull String type,
                                              @NonNull int page,
                                              AsyncHttpResponseHandler handler) {
        // Keyword, type and page are sent as given, with no range filters.
        String partUrl = "/search/material";
        RequestParams params = new RequestParams("access_token", accessToken);
        params.add("keyword", keyword);
        params.add("type", type);
        params.add("page", String.valueOf(page));
        Client.get(context, partUrl, params, handler);
    }

    // 获取进行中的订单（筛选接口）
    public static void getOrderFromProgressList(Context context,
                                                @NonNull String accessToken,
                                                @NonNull String role,
                                                @Nullable String factoryServiceRange,
                                                @Nullable String time,
                                                @Nullable String[] amount,
                                                int page,
                                                AsyncHttpResponseHandler handler) {
        String partUrl = "/search/order";
        RequestParams params = new RequestParams("access_token", accessToken);
        params.add("role", role);
        // The fixed type "-1" is the only thing that separates this request from getOrderList; the
        // other parameters are built the same way.
        params.add("type", "-1");
        params.add("factoryServiceRange", factoryServiceRange);
        params.add("time", time);
        if (null != amount && 2 == amount.length) {
            params.put("amount", amount[0]);
            params.add("amount", amount[1]);
        }
        params.add("page", String.valueOf(page));
        Client.get(context, partUrl, params, handler);
    }

    //采购浏览
    public static void getViewBuyList(Context context,
                                                @NonNull String accessToken,
                                                @NonNull String keyword,
                                                @NonNull String type,
                                                @NonNull int page,
                                                AsyncHttpResponseHandler handler) {
        // Same parameter shape as getBuyMaterialList, sent to a different path.
        String partUrl = "/search/materialbuy";
        RequestParams params = new RequestParams("access_token", accessToken);
        params.add("keyword", keyword);
        params.add("type", type);
        params.add("page", String.valueOf(page));
        Client.get(context, partUrl, params, handler);
    }
}
