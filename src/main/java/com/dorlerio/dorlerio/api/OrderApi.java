/*
 * Wraps order requests for three order kinds (factory, design and supplier). Each kind can be
 * published, listed, searched, bid on, closed with a winner and rated. Factory orders also go
 * through a contract, progress-message, first-payment and finish sequence, and an older set of
 * /order calls follows at the end. Every method copies its string arguments into RequestParams
 * next to the access token. It then makes one Client call, usually with the order id appended to a
 * DorlerioAPI constant or a literal path. Most methods pass the app client explicitly, while the
 * older ones call Client overloads that take no client argument. Nothing is stored between calls,
 * and replies reach only the caller's handler.
 */
package com.dorlerio.dorlerio.api;

import android.content.Context;

import com.dorlerio.custom.utils.LogUtil;
import com.dorlerio.solib.DorlerioAPI;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class OrderApi {
    //发布工厂订单-免费推广
    public static void publishComFactoryOrder(Context context, String access_token, String subRole, String type,
                                              String amount, String deadline, String description, AsyncHttpResponseHandler responseHandler) {
        // add accepts only String values, so every argument here must already be text.
        RequestParams params = new RequestParams();
        params.add("access_token", access_token);
        params.add("subRole", subRole);
        params.add("type", type);
        params.add("amount", amount);
        // Credit is fixed at "-1", while publishLimFactoryOrder sends the caller's credit.
        // Otherwise the two methods post the same fields to the same endpoint.
        params.add("credit", "-1");
        params.add("deadline", deadline);
        params.add("description", description);
        Client.post(Client.getAppClient(), context, DorlerioAPI.PUBLISH_FACTORY_ORDER, params, responseHandler);
    }

    //发布工厂订单-有偿推广
    public static void publishLimFactoryOrder(Context context, String access_token, String subRole, String type, int credit,
                                              String amount, String deadline, String description, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("access_token", access_token);
        params.add("subRole", subRole);
        params.add("type", type);
        params.add("amount", amount);
        // credit is an int and is converted with String.valueOf so it can go through add. For
        // example, 50 becomes "50".
        params.add("credit", String.valueOf(credit));
        // deadline is already a String, so String.valueOf returns the same text. A null deadline,
        // however, becomes the four-letter text "null" instead of being skipped.
        params.add("deadline", String.valueOf(deadline));
        params.add("description", description);
        Client.post(Client.getAppClient(), context, DorlerioAPI.PUBLISH_FACTORY_ORDER, params, responseHandler);
    }

    //其他工厂订单
    public static void publishOtherOrder(Context context, String access_token, String subRole,
                                         String amount, int deadline, String description, AsyncHttpResponseHandler responseHandler) {
        // Posts to the same endpoint as the two publish methods above, but omits type and credit
        // and takes deadline as an int.
        RequestParams params = new RequestParams();
        params.add("access_token", access_token);
        params.add("subRole", subRole);
        params.add("amount", amount);
        // An int deadline such as 30 is sent as "30".
        params.add("deadline", String.valueOf(deadline));
        params.add("description", description);
        Client.post(Client.getAppClient(), context, DorlerioAPI.PUBLISH_FACTORY_ORDER, params, responseHandler);
    }

    //发布设计订单
    public static void publishDesignOrder(Context context, String access_token, String name, String description, AsyncHttpResponseHandler responseHandler) {
        // Design orders carry only a name and a description besides the token.
        RequestParams params = new RequestParams();
        params.add("access_token", access_token);
        params.add("name", name);
        params.add("description", description);
        Client.post(Client.getAppClient(), context, DorlerioAPI.PUBLISH_DESIGN_ORDER, params, responseHandler);
    }

    //发布供应订单
    public static void publishSupplierOrder(Context context, String access_token, String type, String name, String amount,
                                            String unit, String description, AsyncHttpResponseHandler responseHandler) {
        // Supplier orders add type, amount and unit to the name and description, and go to their
        // own endpoint.
        RequestParams params = new RequestParams();
        params.add("access_token", access_token);
        params.add("type", type);
        params.add("amount", amount);
        params.add("unit", unit);
        params.add("name", name);
        params.add("description", description);
        Client.post(Client.getAppClient(), context, DorlerioAPI.PUBLISH_SUPPLIER_ORDER, params, responseHandler);
    }

    //获取订单列表
    public static void getorderManageList(Context context, String access_token, String page,
                                          String status, AsyncHttpResponseHandler responseHandler) {
        // page and status are passed as strings, so the caller formats the page number. For
        // example, page 2 must arrive as "2".
        RequestParams params = new RequestParams();
        params.add("access_token", access_token);
        params.add("page", page);
        params.add("status", status);
        Client.get(Client.getAppClient(), context, DorlerioAPI.GET_USER_OBJECTIVE_ORDER, params, responseHandler);
    }

    //获取供应订单详情
    public static void getSupplyOrderProfile(Context context, String accessToken, String id, AsyncHttpResponseHandler responseHandler) {
        // The three detail lookups differ only in which DorlerioAPI prefix the id is appended to.
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        Client.get(Client.getAppClient(), context, DorlerioAPI.GET_SUPPLIER_ORDER_PROFILE + id, params, responseHandler);
        // Logs the string form of getAppClient() joined with the path. It runs as soon as get
        // returns, independent of when or whether a reply arrives.
        LogUtil.log(Client.getAppClient() + DorlerioAPI.GET_SUPPLIER_ORDER_PROFILE + id);
    }

    //获取设计订单详情
    public static void getDesignOrderProfile(Context context, String accessToken, String id, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        Client.get(Client.getAppClient(), context, DorlerioAPI.GET_DESIGN_ORDER_PROFILE + id, params, responseHandler);
    }

    //获取工厂订单详情
    public static void getFactoryOrderProfile(Context context, String accessToken, String id, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        Client.get(Client.getAppClient(), context, DorlerioAPI.GET_FACTORY_ORDER_PROFILE + id, params, responseHandler);
    }

    //搜索订单列表-供应
    public static void getSearchSupplyOrderList(Context context, String accessToken, String keyword, String type,
                                                String page, AsyncHttpResponseHandler responseHandler) {
        // The supply search filters by keyword and type, with paging as a string.
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        params.add("keyword", keyword);
        params.add("type", type);
        params.add("page", page);
        Client.get(Client.getAppClient(), context, DorlerioAPI.SEARCH_SUPPLIER_ORDER, params, responseHandler);
    }

    //搜索订单列表-设计
    public static void getSearchDesignOrderList(Context context, String accessToken, String keyword,
                                                String page, AsyncHttpResponseHandler responseHandler) {
        // The design search has no type filter, only keyword and page.
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        params.add("keyword", keyword);
        params.add("page", page);
        Client.get(Client.getAppClient(), context, DorlerioAPI.SEARCH_DESIGN_ORDER, params, responseHandler);
    }

    //搜索订单列表-工厂
    public static void getSearchFactoryOrderList(Context context, String accessToken, String keyword, String subRole,
                                                 int[] amount, int[] deadline, String page, AsyncHttpResponseHandler responseHandler) {
        // The factory search sends a two-value range for both amount and deadline.
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        params.add("keyword", keyword);
        params.add("subRole", subRole);
        // amount and deadline must each hold at least two entries, or indexing throws
        // ArrayIndexOutOfBoundsException. The first value is put and the second added under the
        // same key, so {100, 500} sends amount with both 100 and 500.
        params.put("amount", amount[0]);
        params.add("amount", String.valueOf(amount[1]));
        params.put("deadline", deadline[0]);
        params.add("deadline", String.valueOf((deadline[1])));
        params.add("page", page);
        Client.get(Client.getAppClient(), context, DorlerioAPI.SEARCH_FACTORY_ORDER, params, responseHandler);
    }

    //评价订单
    public static void rateSupplyOrder(Context context, String accessToken, String oid,
                                       String comment, String score, AsyncHttpResponseHandler responseHandler) {
        // Rating uses PATCH with comment and score as strings. The three rate methods differ only
        // in the path prefix before oid.
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        params.add("comment", comment);
        params.add("score", score);
        Client.patch(Client.getAppClient(), context, DorlerioAPI.RATE_SUPPLY_ORDER + oid, params, responseHandler);
    }

    public static void rateDesignOrder(Context context, String accessToken, String oid,
                                       String comment, String score, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        params.add("comment", comment);
        params.add("score", score);
        Client.patch(Client.getAppClient(), context, DorlerioAPI.RATE_DESIGN_ORDER + oid, params, responseHandler);
    }

    public static void rateFactoryOrder(Context context, String accessToken, String oid,
                                        String comment, String score, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        params.add("comment", comment);
        params.add("score", score);
        Client.patch(Client.getAppClient(), context, DorlerioAPI.RATE_FACTORY_ORDER + oid, params, responseHandler);
    }

    //竞标订单
    public static void bidSupplyOrder(Context context, String accessToken, String oid, String price, String description,
                                      String source, AsyncHttpResponseHandler responseHandler) {
        // Supply bids carry price and source besides the description. The design and factory bids
        // below send only the description.
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        params.add("price", price);
        params.add("source", source);
        params.add("description", description);
        Client.post(Client.getAppClient(), context, DorlerioAPI.BID_SUPPLY_ORDER + oid, params, responseHandler);
    }

    public static void bidDesignOrder(Context context, String accessToken, String oid, String description,
                                      AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        params.add("description", description);
        Client.post(Client.getAppClient(), context, DorlerioAPI.BID_DESIGN_ORDER + oid, params, responseHandler);
    }

    public static void bidFactoryOrder(Context context, String accessToken, String oid,
                                       String description, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        params.add("description", description);
        Client.post(Client.getAppClient(), context, DorlerioAPI.BID_FACTORY_ORDER + oid, params, responseHandler);
    }

    //关闭订单并指定得标人
    public static void closeSupplyOrder(Context context, String accessToken, String oid,
                                        String winner, AsyncHttpResponseHandler responseHandler) {
        // Closing posts the chosen winner to the kind-specific close path with oid appended. The
        // three close methods differ only in that prefix.
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        params.add("winner", winner);
        Client.post(Client.getAppClient(), context, DorlerioAPI.CLOSE_SUPPLY_ORDER + oid, params, responseHandler);
    }

    public static void closeFactoryOrder(Context context, String accessToken, String oid,
                                         String winner, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        params.add("winner", winner);
        Client.post(Client.getAppClient(), context, DorlerioAPI.CLOSE_FACTORY_ORDER + oid, params, responseHandler);
    }

    public static void closeDesignOrder(Context context, String accessToken, String oid,
                                        String winner, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        params.add("winner", winner);
        Client.post(Client.getAppClient(), context, DorlerioAPI.CLOSE_DESIGN_ORDER + oid, params, responseHandler);
    }

    //获得竞价列表
    public static void getSupplyBidOrder(Context context, String accessToken, String oid, AsyncHttpResponseHandler responseHandler) {
        // Bid lists are read with GET and the token alone. Only the DorlerioAPI prefix changes
        // between supply, factory and design.
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        Client.get(Client.getAppClient(), context, DorlerioAPI.GET_SUPPLY_BID_ORDER + oid, params, responseHandler);
    }

    public static void getFactoryBidOrder(Context context, String accessToken, String oid, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        Client.get(Client.getAppClient(), context, DorlerioAPI.GET_FACTORY_BID_ORDER + oid, params, responseHandler);
    }

    public static void getDesignBidOrder(Context context, String accessToken, String oid, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        Client.get(Client.getAppClient(), context, DorlerioAPI.GET_DESIGN_BID_ORDER + oid, params, responseHandler);
    }

    //生产合同定制
    public static void putWriteAgreement(Context context, String accessToken, String oid, String name, String fee, String amount,
                                         String delivery, String deadline, String address, String carriage, String payStartDate, String payStartFee,
                                         String payEndDate, String payEndDay, String preview, AsyncHttpResponseHandler responseHandler) {
        // The contract terms travel as form fields on a PUT. preview is sent both as a field and
        // as a path segment, so oid "7" with preview "1" targets /order/factory/contract/7/1/ with
        // a trailing slash.
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        params.add("name", name);
        params.add("fee", fee);
        params.add("amount", amount);
        params.add("delivery", delivery);
        params.add("deadline", deadline);
        params.add("address", address);
        params.add("carriage", carriage);
        params.add("payStartDate", payStartDate);
        params.add("payStartFee", payStartFee);
        params.add("payEndDate", payEndDate);
        params.add("payEndDay", payEndDay);
        params.add("preview", preview);
        Client.put(Client.getAppClient(), context, "/order/factory/contract/" + oid + "/" + preview + "/", params, responseHandler);
    }

    /**
     * This overload takes a single startPayFee argument where the other takes separate
     * payStartDate and payStartFee. Java chooses between them by argument count, fifteen here
     * against sixteen. It writes to the same contract path.
     */
    public static void putWriteAgreement(Context context, String accessToken, String oid, String name, String fee, String amount,
                                         String delivery, String deadline, String address, String carriage, String startPayFee,
                                         String payEndDate, String payEndDay, String preview, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        params.add("name", name);
        params.add("fee", fee);
        params.add("amount", amount);
        params.add("delivery", delivery);
        params.add("deadline", deadline);
        params.add("address", address);
        params.add("carriage", carriage);
        params.add("payStartDate", startPayFee);
        params.add("payStartFee", startPayFee);
        params.add("payEndDate", payEndDate);
        params.add("payEndDay", payEndDay);
        params.add("preview", preview);
        Client.put(Client.getAppClient(), context, "/order/factory/contract/" + oid + "/" + preview + "/", params, responseHandler);
    }

    //提交订单进度
    public static void commitOrderStatus(Context context, String accessToken, String oid, String message, AsyncHttpResponseHandler responseHandler) {
        // Progress messages are added with POST here and read back with GET in getOrderStatus,
        // both on /order/factory/message/ plus oid.
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        params.add("message", message);
        Client.post(Client.getAppClient(), context, "/order/factory/message/" + oid, params, responseHandler);
    }

    //获取工厂订单走线
    public static void getOrderStatus(Context context, String accessToken, String oid, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        Client.get(Client.getAppClient(), context, "/order/factory/message/" + oid, params, responseHandler);
    }

    //第一次支付
    public static void firstPayOrder(Context context, String accessToken, String oid, String payment, AsyncHttpResponseHandler responseHandler) {
        // The chosen payment is sent as a query parameter on a GET to /order/factory/firstPay/
        // with oid appended.
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        params.add("payment", payment);
        Client.get(Client.getAppClient(), context, "/order/factory/firstPay/" + oid, params, responseHandler);
    }

    //签署合同接口
    public static void getSignAgreement(Context context, String access_token, String oid, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("access_token", access_token);
        // This is the contract path without a preview segment. It is read with GET here and
        // accepted with PATCH in agreeSignAgreement, while putWriteAgreement writes under the
        // longer path.
        Client.get(Client.getAppClient(), context, "/order/factory/contract/" + oid, params, responseHandler);
    }

    //同意签署合同接口
    public static void agreeSignAgreement(Context context, String access_token, String oid, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("access_token", access_token);
        Client.patch(Client.getAppClient(), context, "/order/factory/contract/" + oid, params, responseHandler);
    }

    //完成订单（验收）
    public static void completeFactoryOrder(Context context, String accessToken, String oid, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        // Completion is a PATCH carrying only the token, addressed by oid on
        // /order/factory/finish/.
        Client.patch(Client.getAppClient(), context, "/order/factory/finish/" + oid, params, responseHandler);
    }

    // 旧版加工订单：发布，返回 data.oid
    public static void createOrder(Context context, String access_token, String type, String amount, String serviceRange,
                                   String workingTime, String remark, AsyncHttpResponseHandler handler) {
        // The older calls build literal paths under /order and use Client overloads that take only
        // context, so no client is chosen in this class.
        String url = "/order";
        RequestParams param = new RequestParams("access_token", access_token);
        param.add("type", type);
        param.add("amount", amount);
        param.add("serviceRange", serviceRange);
        param.add("workingTime", workingTime);
        param.add("remark", remark);
        // POST sends all the fields as form parameters. The comment above notes the reply's
        // data.oid, which the caller reads from its handler.
        Client.post(context, url, param, handler);
    }

    // 分页获取自己发布的进行中订单
    public static void getProgressOrder(Context context, String access_token, int page, AsyncHttpResponseHandler handler) {
        String url = "/order/progress";
        RequestParams param = new RequestParams("access_token", access_token);
        // page is an int converted with String.valueOf so it can go through add. Page 1 is sent as
        // "1".
        param.add("page", String.valueOf(page));
        Client.get(context, url, param, handler);
    }

    // 分页获取自己发布的历史订单
    public static void getHistoricOrder(Context context, String access_token, int page, AsyncHttpResponseHandler handler) {
        String url = "/order/history";
        RequestParams param = new RequestParams("access_token", access_token);
        // The same paging as getProgressOrder, against /order/history instead.
        param.add("page", String.valueOf(page));
        Client.get(context, url, param, handler);
    }

    public static void getOrderProfile(Context context, String access_token, String oid, AsyncHttpResponseHandler handler) {
        // The profile read and deleteOrder share /order/ plus oid and differ only in the verb, GET
        // versus DELETE.
        String url = "/order/" + oid;
        RequestParams param = new RequestParams("access_token", access_token);
        Client.get(context, url, param, handler);
    }

    public static void deleteOrder(Context context, String access_token, String oid, AsyncHttpResponseHandler handler) {
        String url = "/order/" + oid;
        RequestParams param = new RequestParams("access_token", access_token);
        Client.delete(context, url, param, handler);
    }

    // 对订单感兴趣（联系发单方）
    public static void interestOrder(Context context, String access_token, String oid, AsyncHttpResponseHandler handler) {
        String url = "/order/interest/" + oid;
        RequestParams param = new RequestParams("access_token", access_token);
        // A POST that carries only the token. The order is identified by oid in the path.
        Client.post(context, url, param, handler);
    }

    // 获取订单的投标工厂列表
    public static void getBidFactory(Context context, String access_token, String oid, AsyncHttpResponseHandler handler) {
        // Listing bidders and placing a bid in doWantBid share /order/bid/ plus oid. GET lists
        // bidders and POST bids.
        String url = "/order/bid/" + oid;
        RequestParams param = new RequestParams("access_token", access_token);
        Client.get(context, url, param, handler);
    }

    // 投标，comment 为附言
    public static void doWantBid(Context context, String access_token, String oid, String comment, AsyncHttpResponseHandler handler) {
        String url = "/order/bid/" + oid;
        RequestParams param = new RequestParams("access_token", access_token);
        // The bid adds a comment field; otherwise its parameters match getBidFactory.
        param.add("comment", comment);
        Client.post(context, url, param, handler);
    }
}
