/*
 * Builds form parameters for wallet requests and hands them to Client through
 * Client.getAppClient(). Every method puts access_token first and then its own string fields. Each
 * chooses POST, GET or PATCH by endpoint, and returns void, so results arrive only through the
 * handler passed in.
 */
package com.dorlerio.dorlerio.api;

import android.content.Context;

import com.dorlerio.solib.DorlerioAPI;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class WalletApi {
    /**
     * Posts fee and payment to WALLET_CHARGE exactly as given, so the amount's format is decided
     * by the caller.
     */
    public static void walletCharge(Context context,String accessToken,String payment,String fee,
                                    AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams();
        rp.add("access_token",accessToken);
        rp.add("fee",fee);
        rp.add("payment",payment);
        Client.post(Client.getAppClient(),context, DorlerioAPI.WALLET_CHARGE,rp,handler);
    }

    public static void walletSign(Context context,String accessToken,String method,
                                  AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams();
        rp.add("access_token",accessToken);
        rp.add("method",method);
        Client.post(Client.getAppClient(),context, DorlerioAPI.WALLET_SIGN,rp,handler);
    }

    /**
     * walletHistory and walletTransaction build the same access_token and page params and differ
     * only in endpoint. Here page is already a String, unlike the int page in
     * UserApi.getSellerList.
     */
    public static void walletHistory(Context context,String accessToken,String page,
                                     AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams();
        rp.add("access_token",accessToken);
        rp.add("page",page);
        Client.get(Client.getAppClient(),context, DorlerioAPI.WALLET_HISTORY,rp,handler);
    }
    public static void walletTransaction(Context context,String access_token,String page,
                                         AsyncHttpResponseHandler handler){//财务明细
        RequestParams rp=new RequestParams();
        rp.add("access_token",access_token);
        rp.add("page",page);
        Client.get(Client.getAppClient(),context, DorlerioAPI.WALLET_TRANSATION,rp,handler);
    }
    /**
     * Posts the amount, the withdrawal method and the target account, with no server-side check
     * made here.
     */
    public static void walletWithDraw(Context context,String accessToken,String fee,
                                      String method,String account,
                                      AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams();
        rp.add("access_token",accessToken);
        rp.add("fee",fee);
        rp.add("method",method);
        rp.add("account",account);
        Client.post(Client.getAppClient(),context, DorlerioAPI.WALLET_WITHDRAW,rp,handler);
    }
    /**
     * Uses RequestParams.put rather than add, and sends a PATCH. purchaseId is appended to the
     * literal /wallet/pay/ path, so id 15 gives /wallet/pay/15.
     */
    public static void walletPay(Context context,String accessToken,String purchaseId,
                                 String payment,AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams();
        rp.put("access_token",accessToken);
        rp.put("payment",payment);
        Client.patch(Client.getAppClient(),context, "/wallet/pay/"+purchaseId,rp,handler);
    }

}
