/*
 * Manages push registration and push filter settings on the server. A device id is registered at
 * /push/register with POST and removed there with DELETE. Filter entries are added, listed and
 * removed at /push/setting the same way. Every request carries the access token, and results go to
 * the caller's handler.
 */
package com.dorlerio.dorlerio.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class PushApi {

    // 删除设备的消息设置
    public static void deletePushDevice(Context context, @NonNull String access_token, @NonNull String deviceID, AsyncHttpResponseHandler handler) {
        String url = "/push/register";
        RequestParams param = new RequestParams("access_token", access_token);
        param.add("deviceId", deviceID);
        // Removal uses DELETE on the same path the register call POSTs to, keyed by the same
        // deviceId field.
        Client.delete(context, url, param, handler);
    }

    // 删除消息的用户设置
    public static void deletePushSetting(Context context, @NonNull String access_token, @NonNull String index, AsyncHttpResponseHandler handler) {
        String url = "/push/setting";
        RequestParams param = new RequestParams("access_token", access_token);
        param.add("index", index);
        Client.delete(context, url, param, handler);
    }


    // 注册设备
    public static void registerPushDevice(Context context, String access_token, String device_id, AsyncHttpResponseHandler handler) {
        String url = "/push/register";
        RequestParams params = new RequestParams("access_token", access_token);
        params.add("deviceId", device_id);
        // deviceType is sent as android on every registration from this method.
        params.add("deviceType", "android");
        Client.post(context, url, params, handler);
    }


    // 添加用户关于消息的设置信息
    // 设置内容包括 工厂类型、订单类型、距离、面积、服务范围
    public static void addPushSettingItem(Context context, String access_token, String factoryType, String orderType, String[] distances, String[] sizes, String serviceRange, AsyncHttpResponseHandler handler) {
        String url = "/push/setting";
        RequestParams params = new RequestParams("access_token", access_token);
        params.add("factoryType", factoryType);
        params.add("type", orderType);
        // Range filters are sent only as complete pairs: {"0", "10"} sends distance with both
        // values, and a null array or any other length omits the filter. Unlike
        // FactoryApi.setSize, the elements are not checked for null.
        if (distances != null && distances.length == 2) {
            params.put("distance", distances[0]);
            params.add("distance", distances[1]);
        }
        if (sizes != null && sizes.length == 2) {
            params.put("size", sizes[0]);
            params.add("size", sizes[1]);
        }
        params.add("serviceRange", serviceRange);
        Client.post(context, url, params, handler);
    }

    // 获取用户设置的推送消息列表
    public static void getPushSetting(Context context, String access_token, AsyncHttpResponseHandler handler) {
        String url = "/push/setting";
        RequestParams params = new RequestParams("access_token", access_token);
        Client.get(context, url, params, handler);
    }
}
