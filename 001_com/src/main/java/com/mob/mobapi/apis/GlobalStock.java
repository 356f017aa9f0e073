/*
 * Wraps a global stock-market web service as an API module. Public query methods pass an action
 * code and arguments to request, and dispatch switches on the same codes to reach private senders.
 * Each sender builds a parameter list and calls send with a fixed path. Replies go through
 * parseResponse, which returns the parsed map only when retCode is 200.
 */
package com.mob.mobapi.apis;

import android.text.TextUtils;

import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;
import com.mob.mobapi.ResponseParser;
import com.mob.tools.network.KVPair;

import java.util.ArrayList;
import java.util.Map;

/**
 * 国际股市的接口<br/>
 *
 */
public class GlobalStock extends API {
    /** 国际股市的模块名称 */
    public static final String NAME = "GlobalStock";

    /**
     * Action codes that dispatch switches on to pick the sender.
     */
    public static final int ACTION_QUERY        = 1;
    public static final int ACTION_QUERY_DETAIL = 2;
    
    private ResponseParser parser;

    protected GlobalStock() {
        parser = new ResponseParser();
    }
    
    @Override
    public String getName() {
        return NAME;
    }
    
    public void queryGlobalStock(APICallback callback) {
        request("/stock/global/query", ACTION_QUERY, callback);
    }
    
    /**
     * 查询股票（下边条件参数选填一个）
     * 
     * @param code 股票代码
     * @param countryName 国家名称
     * @param continentType 大陆类型
     * @param callback 请求的回调接口
     */
    public void queryDetail(String code, String countryName, String continentType, APICallback callback) {
        // Arguments go in this order because dispatch reads them back by position as args[0],
        // args[1] and args[2].
        request("/stock/global/queryDetail", ACTION_QUERY_DETAIL, callback, code, countryName, continentType);
    }

    /** 分发请求，并根据请求的类型调用具体的send方法 */
    @Override
    protected boolean dispatch(int action, APICallback callback, Object...args) {
        boolean dispatched = true;
        switch (action) {
            case ACTION_QUERY:
                sendQuery(callback);
                break;
            case ACTION_QUERY_DETAIL:
                sendQueryDetail((String) args[0], (String) args[1], (String) args[2], callback);
                break;
            default:
                // An unknown action code returns false and sends no request.
                dispatched = false;
                break;
        }
        return dispatched;
    }

    @SuppressWarnings("unchecked")
    private void sendQuery(APICallback callback) {
        send("/stock/global/query", ACTION_QUERY, createParams(), callback);
    }

    @SuppressWarnings("unchecked")
    private void sendQueryDetail(String code, String countryName, String continentType,
            APICallback callback) {
        ArrayList<KVPair<String>> pairs = createParams();
        // Only the first non-empty filter is sent, checked in the order code, countryName,
        // continentType. For example, code "X" with countryName "Y" sends only code. If all three
        // are empty, no filter pair is added.
        if (!TextUtils.isEmpty(code)) {
            pairs.add(new KVPair<String>("code", code));
        } else if (!TextUtils.isEmpty(countryName)) {
            pairs.add(new KVPair<String>("countryName", countryName));
        } else if (!TextUtils.isEmpty(continentType)) {
            pairs.add(new KVPair<String>("continentType", continentType));
        }

        send("/stock/global/queryDetail", ACTION_QUERY_DETAIL, pairs, callback);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected Map<String, Object> parseResponse(String res) throws Throwable {
        Map<String, Object> result = parser.parse(res);
        if (result == null) {
            // An unparseable reply fails with the raw response text in the message.
            throw new Throwable("response is illegal: " + res);
        }

        // String.valueOf avoids a cast. A missing retCode becomes "null", which fails the check
        // below.
        String code = String.valueOf(result.get("retCode"));
        if ("200".equals(code)) {
            return result;
        } else {
            throw new Throwable(getErrorMessage(code));
        }
    }
    
}
