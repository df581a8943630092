package com.example.mainlibrary.utils.net;

import android.content.Context;

import com.example.mainlibrary.utils.common.SessionUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次请求：地址和表单参数（参数通常只有 "json" 一项）
 */
public class RequestObject {
    private Context mContext;
    private String mUrl;
    private Map<String, String> mParams;

    /**
     * @param context the caller; an Activity here lets HttpUtil show its progress dialog
     * @param params  form fields, may be null (then the form is empty)
     */
    public RequestObject(Context context, String url, Map<String, String> params) {
        this.mContext = context;
        this.mUrl = url;
        this.mParams = params == null ? new HashMap<String, String>() : params;
    }

    public Context getContext() {
        return mContext;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    /**
     * A JSON body already holding the logged-in "memberId" ("" when logged out).
     */
    public static JSONObject getJsonMapMemberId(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("memberId", SessionUtils.extractMemberId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * An empty JSON body, for requests that name the member themselves.
     */
    public static JSONObject getJsonMapNoMemberId(Context context) {
        return new JSONObject();
    }

    /**
     * An empty, mutable form map.
     */
    public static Map<String, String> getParamsMap(Context context) {
        return new HashMap<String, String>();
    }
}
