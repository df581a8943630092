package com.example.mainlibrary.utils.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回的 {"ret":0,"msg":"…","data":…}
 */
public class JsonBaseBean {
    private int ret = -1;
    private String msg = "";
    private JSONObject jsonData = new JSONObject();

    public JsonBaseBean() {
    }

    /**
     * An answer that never came: ret -1 and the reason as msg.
     */
    public static JsonBaseBean error(String msg) {
        JsonBaseBean bean = new JsonBaseBean();
        bean.msg = msg;
        try {
            bean.jsonData.put("ret", bean.ret);
            bean.jsonData.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Parses a whole answer. Text that is not a JSON object gives ret -1 and "数据解析错误".
     */
    public void analysisJson(String json) {
        try {
            jsonData = new JSONObject(json == null ? "" : json);
            ret = jsonData.optInt("ret", -1);
            msg = jsonData.optString("msg");
        } catch (JSONException e) {
            JsonBaseBean err = error("数据解析错误");
            ret = err.ret;
            msg = err.msg;
            jsonData = err.jsonData;
        }
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The whole answer; read "data" from it.
     */
    public JSONObject getJsonData() {
        return jsonData;
    }

    /**
     * Appends every element of add, as it is, to the end of target, and returns target.
     */
    public static JSONArray addListJSONArray(JSONArray target, JSONArray add) {
        if (add != null) {
            for (int i = 0; i < add.length(); i++) {
                target.put(add.opt(i));
            }
        }
        return target;
    }
}
