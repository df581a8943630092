/*
 * Stand-in for the app's own backend (http://203.0.113.x:8080/mz/...), which can't be had here.
 * It answers every path the app calls from state kept in memory and computed from the requests:
 * members, captchas (the SMS gateway stand-in prints each code on the console), uploads, rent offers,
 * orders with their status machine, dynamics, gifts, wallet, withdrawals, certification and VIP.
 * The fixed catalogues come from stubs/server/data.json; a second data file may add members (with
 * balances, offers, photos, dynamics) and override catalogue keys. Listens on 127.0.0.1 only.
 * Start alone: java -cp <fastjson jars> stubs/server/java/mzserver/MzServer.java [port] [extra.json]
 */
package mzserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class MzServer implements HttpHandler {

    static final String DATA = "stubs/server/data.json";
    // keys whose values are paths on this server ("img/..", "upload/..", "h5/..") and go out as full URLs
    static final Set<String> URL_KEYS = new HashSet<>(Arrays.asList("headImg", "toHeadImg", "photoImg", "letUrl",
            "releasePic", "listPic", "picUrl", "bannerUrl", "linkUrl", "typeImg", "typePic", "img", "giftImg",
            "commentMemberIcon", "icon", "downUrl"));
    static final String[] PROFILE = {"memberId", "nickName", "sex", "age", "height", "weight", "residentialNeighborhood",
            "homeAddress", "profession", "interest", "sign", "constellation", "constellationDesc", "headImg",
            "isAttestation", "isVisit", "orders"};
    static final String[] EDITABLE = {"nickName", "age", "height", "weight", "residentialNeighborhood", "homeAddress",
            "profession", "interest", "sign", "constellationDesc"};
    static final String[] STATUS = {"订单生成，待付款", "已付款，待确认", "接受邀约，订单生效", "邀约被拒，订单失效！", "被租人取消订单！",
            "付款取消或付款失败，订单失效！", "出租方确定对方爽约，被租方未操作", "被租方确定赴约，出租方未操作", "双方意见不统一，订单进入申诉",
            "邀约成功，待评价！", "出租人取消订单，订单结束！", "系统自动处理，邀约成功，待评价！", "系统自动处理，邀约失败！", "已评价！"};
    static final List<Integer> RUNNING = Arrays.asList(0, 1, 2, 6, 7, 8, 9, 11);
    static final long MIN = 60000L, HOUR = 60 * MIN, DAY = 24 * HOUR;

    /** A failed call: ret 1 = not logged in, other non-zero = error whose msg the app shows. */
    static class Fail extends RuntimeException {
        final int ret;

        Fail(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    static class Upload {
        String name, type;
        byte[] bytes;
    }

    private HttpServer http;
    private JSONObject cat;
    private final Random random = new Random();
    private long seq = 10000;
    private String base, ip, msg;

    private final Map<String, JSONObject> members = new LinkedHashMap<>(), captchas = new HashMap<>(),
            photos = new LinkedHashMap<>(), lets = new LinkedHashMap<>(), orders = new LinkedHashMap<>(),
            dynamics = new LinkedHashMap<>(), pays = new HashMap<>(), certs = new HashMap<>(),
            giftLogs = new LinkedHashMap<>();
    private final List<JSONObject> bills = new ArrayList<>(), comments = new ArrayList<>(),
            dyComments = new ArrayList<>(), withdrawals = new ArrayList<>();
    private final Set<String> praises = new HashSet<>();
    private final Map<String, Upload> uploads = new HashMap<>();

    public static void main(String[] args) throws IOException {
        MzServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
        System.out.println("Backend stand-in on http://127.0.0.1:" + s.getPort() + "/mz/");
    }

    /** Starts on 127.0.0.1 (port 0 = a free port), loading data.json and then extraDataFile if given. */
    public static MzServer start(int port, String extraDataFile) throws IOException {
        MzServer s = new MzServer();
        s.cat = JSON.parseObject(new String(Files.readAllBytes(new File(DATA).toPath()), StandardCharsets.UTF_8));
        if (extraDataFile != null) {
            s.load(JSON.parseObject(new String(Files.readAllBytes(new File(extraDataFile).toPath()), StandardCharsets.UTF_8)));
        }
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last captcha sent to this phone and not yet used, or null. */
    public synchronized String captchaFor(String phone) {
        JSONObject c = captchas.get(phone);
        return c == null ? null : c.getString("code");
    }

    // ------------------------------------------------------------------ start data

    /**
     * Extra data: {"members": [{"memberId", "accreditAccount", "password", "nickName", "sex", "balance", "isMember": 1,
     * profile fields..., "lets": [{"letType", "letPrice", "unit"}], "photos": ["img/x.png"], "dynamics": [{"typeId",
     * "title", "content", "address", "pics": [..]}]}], and any catalogue key of data.json to replace it.
     */
    private void load(JSONObject extra) {
        JSONArray ms = (JSONArray) extra.remove("members");
        cat.putAll(extra);
        if (ms == null) return;
        for (Object o : ms) {
            JSONObject src = (JSONObject) ((JSONObject) o).clone();
            JSONArray ls = (JSONArray) src.remove("lets"), ph = (JSONArray) src.remove("photos"),
                    dy = (JSONArray) src.remove("dynamics");
            Object vip = src.remove("isMember");
            JSONObject m = newMember(src);
            String id = m.getString("memberId");
            if ("1".equals(String.valueOf(vip))) m.put("vipEnd", now() + 365 * DAY);
            if (ls != null) for (Object l : ls) {
                JSONObject let = obj("letId", id(), "memberId", id, "letType", "", "letPrice", 0, "unit", "小时",
                        "letUrl", "img/let.png", "isPic", "1", "letTime", "", "flag", 1, "memo", "", "createTime", now());
                let.putAll((JSONObject) l);
                lets.put(let.getString("letId"), let);
            }
            if (ph != null) for (Object u : ph) addPhoto(id, String.valueOf(u));
            if (dy != null) for (Object d : dy) {
                JSONObject dyn = obj("id", id(), "memberId", id, "typeId", "0", "title", "", "content", "", "address", "",
                        "pics", new JSONArray(), "views", 0, "createTime", now());
                dyn.putAll((JSONObject) d);
                dynamics.put(dyn.getString("id"), dyn);
            }
        }
    }

    private JSONObject newMember(JSONObject src) {
        JSONObject m = obj("memberId", id(), "accreditAccount", "", "password", "", "yxToken",
                UUID.randomUUID().toString().replace("-", ""), "nickName", "", "sex", 0, "age", "", "height", "",
                "weight", "", "residentialNeighborhood", "", "homeAddress", "", "profession", "", "interest", "",
                "sign", "", "constellation", 0, "constellationDesc", "", "headImg", "img/head.png", "isAttestation", 3,
                "isVisit", 0, "orders", 0, "views", 0, "balance", 0, "vipEnd", 0L, "recommendId", "", "createTime", now());
        m.putAll(src);
        m.put("memberId", m.getString("memberId"));
        members.put(m.getString("memberId"), m);
        return m;
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/mz/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            path = path.substring(4);
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/mz/";
            ip = ex.getRemoteAddress().getAddress().getHostAddress();
            Map<String, String> form = new HashMap<>();
            List<Upload> ups = new ArrayList<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) {
                parseMultipart(body, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), form, ups);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), form);
            }
            tick();
            if (path.startsWith("img/")) {
                send(ex, 200, "image/png", png(path));
            } else if (uploads.containsKey(path)) {
                send(ex, 200, uploads.get(path).type, uploads.get(path).bytes);
            } else if (path.startsWith("download/")) {
                // The body is one line of text, not a package; an APK is a ZIP archive, so an
                // Android installer handed this file cannot parse it.
                send(ex, 200, "application/vnd.android.package-archive",
                        ("stand-in package, version " + cat.getJSONObject("version").getString("version")).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("h5/")) {
                String html = h5(path.substring(3), form);
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? page("页面不存在", "您访问的页面不存在。") : html).getBytes(StandardCharsets.UTF_8));
            } else {
                String json = form.get("json");
                JSONObject p = json == null || json.trim().isEmpty() ? new JSONObject() : JSON.parseObject(json);
                if (form.containsKey("out_trade_no")) p.put("out_trade_no", form.get("out_trade_no"));
                JSONObject r = new JSONObject();
                int status = 200;
                try {
                    msg = "操作成功";
                    Object data = call(path, p, ups);
                    r.put("ret", 0);
                    r.put("msg", msg);
                    if (data != null) r.put("data", urls(JSON.parse(JSON.toJSONString(data)), ""));
                } catch (Fail f) {
                    r.put("ret", f.ret);
                    r.put("msg", f.getMessage());
                    status = f.ret == 404 ? 404 : 200;
                }
                send(ex, status, "application/json; charset=utf-8", r.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    "{\"ret\":500,\"msg\":\"服务器错误\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object call(String path, JSONObject p, List<Upload> ups) {
        switch (path) {
            case "login": return login(p);
            case "member/sendCaptcha": return sendCaptcha(p);
            case "member/regMember": return regMember(p, ups);
            case "member/findPassword": return findPassword(p);
            case "member/memberCenter": return memberCenter(p);
            case "member/mdyMember": return mdyMember(p);
            case "member/mdyHeadImg": return mdyHeadImg(p, ups);
            case "member/mdyPassword": return mdyPassword(p);
            case "member/getAppraise": return getAppraise(p);
            case "member/listMember": return listMember(p);
            case "photo/listPhoto": return listPhoto(p);
            case "photo/addPhoto": return addPhoto(p, ups);
            case "photo/removePhoto": return removePhoto(p);
            case "homepage/getHomePageByMemberId": return homePage(p);
            case "comment/listCommentByMemberId": return listComment(p);
            case "comment/saveComment": return saveComment(p);
            case "title/listTitle": return cat.get("titles");
            case "search/searchLetInfo": return searchLetInfo(p);
            case "shouye/getShouYe": return shouYe();
            case "type/listType": return cat.get("letTypes");
            case "let/reqLetTimeNew": return reqLetTime(p, ups);
            case "let/getListByMemberId": return listLet(p);
            case "let/delLetTime": return delLet(p);
            case "order/createOrder": return createOrder(p);
            case "order/payOrder": return payOrder(p);
            case "order/getRunningOrder": return listOrder(p, true);
            case "order/getFinishOrder": return listOrder(p, false);
            case "order/getOrderDetail": return orderOut(order(p));
            case "order/acceptOrder": return acceptOrder(p);
            case "order/refuseOrCancelOrder": return refuseOrder(p);
            case "order/cancelOrderByMemberId": return cancelByMember(p);
            case "order/cancelOrderByToMemberId": return cancelByToMember(p);
            case "order/memberConfirm": return memberConfirm(p, true);
            case "order/memberNoConfirm": return memberConfirm(p, false);
            case "order/toMemberConfirm": return toMemberConfirm(p, true);
            case "order/toMemberNoConfirm": return toMemberConfirm(p, false);
            case "order/getCancelDesc": return cat.get("cancelReasons");
            case "dynamic/type/getDynamicType": return cat.get("dynamicTypes");
            case "dynamic/getDynamic": return getDynamic(p);
            case "dynamic/getDynamicByMemberId": return dynamicsOf(p);
            case "dynamic/addDynamic": return addDynamic(p, ups);
            case "dynamic/delDynamic": return delDynamic(p);
            case "dynamic/dynamicDetail": return dynamicDetail(p);
            case "dynamic/dynamicCommentList": return dynamicComments(p);
            case "dynamic/comment/addComment": return addComment(p);
            case "dynamic/praise/addPraise": return addPraise(p);
            case "gift/listGift": return cat.get("gifts");
            case "gift/sendGift": return sendGift(p);
            case "gift/giftDetail": return giftDetail(p);
            case "gift/redPacket": return redPacket(p);
            case "recharge/getBalance": return obj("headImg", me(p).getString("headImg"), "balance", me(p).getIntValue("balance"));
            case "recharge/recharge": return recharge(p);
            case "recharge/getAccountDetail": return billList(p);
            case "recharge/listRechargeType": return cat.get("rechargeTypes");
            case "recharge/openMember": return openMember(p);
            case "pay/notify": return payNotify(p);
            case "withdraw/getBalance": return giftBalance(p);
            case "withdraw/doWithDraw": return doWithDraw(p);
            case "certification/reqCertification": return reqCertification(p, ups);
            case "certification/getCertification": return getCertification(p);
            case "auto/update/getVersion": return getVersion(p);
            case "about/getAbout": return cat.get("about");
            default: throw new Fail(404, "接口不存在：" + path);
        }
    }

    // ------------------------------------------------------------------ members

    private Object login(JSONObject p) {
        JSONObject m = byAccount(s(p, "accreditAccount"));
        check(m != null, "该手机号尚未注册");
        check(m.getString("password").equals(s(p, "password")), "密码错误");
        msg = "登录成功";
        return obj("memberId", m.getString("memberId"), "accreditAccount", m.getString("accreditAccount"),
                "yxToken", m.getString("yxToken"));
    }

    private Object sendCaptcha(JSONObject p) {
        String phone = s(p, "memberAccount");
        check(phone.matches("1\\d{10}"), "请输入正确的手机号码");
        String code = String.valueOf(100000 + random.nextInt(900000));
        captchas.put(phone, obj("code", code, "time", now()));
        System.out.println("SMS to " + phone + ": " + code);
        msg = "验证码已发送";
        return null;
    }

    private void useCaptcha(String phone, String code) {
        JSONObject c = captchas.get(phone);
        check(c != null && c.getString("code").equals(code) && now() - c.getLongValue("time") < 10 * MIN,
                "验证码错误或已过期");
        captchas.remove(phone);
    }

    private Object regMember(JSONObject p, List<Upload> ups) {
        String phone = s(p, "accreditAccount");
        check(phone.matches("1\\d{10}"), "请输入正确的手机号码");
        check(byAccount(phone) == null, "该手机号已注册，请直接登录");
        check(s(p, "password").length() >= 6, "密码不能少于6位");
        check(s(p, "nickName").length() <= 6, "昵称不能超过6个字");
        useCaptcha(phone, s(p, "captcha"));
        JSONObject m = newMember(obj("accreditAccount", phone, "password", s(p, "password"), "nickName", s(p, "nickName"),
                "sex", n(p, "sex") == 1 ? 1 : 0, "recommendId", s(p, "recommendId")));
        if (!ups.isEmpty()) m.put("headImg", store(ups.get(0)));
        msg = "注册成功";
        return null;
    }

    private Object findPassword(JSONObject p) {
        JSONObject m = byAccount(s(p, "accreditAccount"));
        check(m != null, "该手机号尚未注册");
        check(s(p, "password").length() >= 6, "密码不能少于6位");
        useCaptcha(m.getString("accreditAccount"), s(p, "captcha"));
        m.put("password", s(p, "password"));
        msg = "密码已重置，请重新登录";
        return null;
    }

    private Object memberCenter(JSONObject p) {
        JSONObject m = me(p), o = profile(m);
        o.put("accreditAccount", m.getString("accreditAccount"));
        return o;
    }

    private Object mdyMember(JSONObject p) {
        JSONObject m = me(p);
        check(!s(p, "nickName").isEmpty(), "昵称不能为空");
        check(s(p, "nickName").length() <= 6, "昵称不能超过6个字");
        for (String k : new String[]{"age", "height", "weight"}) {
            check(s(p, k).matches("\\d{0,3}"), "年龄、身高、体重只能填写数字");
        }
        for (String k : EDITABLE) if (p.containsKey(k)) m.put(k, s(p, k));
        if (p.containsKey("constellation")) m.put("constellation", n(p, "constellation"));
        msg = "修改成功";
        return null;
    }

    private Object mdyHeadImg(JSONObject p, List<Upload> ups) {
        JSONObject m = me(p);
        check(!ups.isEmpty(), "请选择头像");
        m.put("headImg", store(ups.get(0)));
        msg = "头像上传成功";
        return null;
    }

    private Object mdyPassword(JSONObject p) {
        JSONObject m = me(p);
        check(m.getString("password").equals(s(p, "oldPwd")), "原密码错误");
        check(s(p, "newPwd").length() >= 6, "新密码不能少于6位");
        m.put("password", s(p, "newPwd"));
        msg = "密码修改成功";
        return null;
    }

    private Object listMember(JSONObject p) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : rev(members.values())) {
            rows.add(pick(m, "memberId", "headImg", "nickName", "homeAddress", "profession", "sex", "constellation"));
        }
        return page(rows, p);
    }

    private List<JSONObject> listPhoto(JSONObject p) {
        String id = me(p).getString("memberId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject ph : photos.values()) if (ph.getString("memberId").equals(id)) rows.add(ph);
        return rows;
    }

    private Object addPhoto(JSONObject p, List<Upload> ups) {
        JSONObject m = me(p);
        check(!ups.isEmpty(), "请选择照片");
        check(listPhoto(p).size() < 7, "最多上传7张照片");
        addPhoto(m.getString("memberId"), store(ups.get(0)));
        msg = "上传成功";
        return null;
    }

    private void addPhoto(String memberId, String path) {
        String id = id();
        photos.put(id, obj("photoId", id, "memberId", memberId, "photoImg", path, "type", "0", "data", ""));
    }

    private Object removePhoto(JSONObject p) {
        JSONObject ph = photos.get(s(p, "photoId"));
        check(ph != null, "照片不存在");
        check(s(p, "memberId").isEmpty() || s(p, "memberId").equals(ph.getString("memberId")), "只能删除自己的照片");
        photos.remove(ph.getString("photoId"));
        msg = "删除成功";
        return null;
    }

    /** Public profile of a member with photos, approved offers and dynamic pictures. */
    private Object homePage(JSONObject p) {
        JSONObject m = member(s(p, "memberId"));
        String id = m.getString("memberId");
        m.put("views", m.getIntValue("views") + 1);
        JSONObject o = profile(m);
        List<String> tags = tags(id);
        o.put("titleName", join(tags.subList(0, Math.min(5, tags.size()))));
        JSONArray ph = new JSONArray(), ls = new JSONArray(), dp = new JSONArray();
        for (JSONObject x : photos.values()) if (x.getString("memberId").equals(id)) ph.add(pick(x, "photoImg", "type", "data"));
        for (JSONObject l : rev(lets.values())) {
            if (l.getString("memberId").equals(id) && l.getIntValue("flag") == 1) {
                ls.add(pick(l, "letId", "letUrl", "letType", "letPrice", "unit"));
            }
        }
        for (JSONObject d : rev(dynamics.values())) {
            if (d.getString("memberId").equals(id)) for (Object u : d.getJSONArray("pics")) dp.add(obj("releasePic", u));
        }
        o.put("listPhotos", ph);
        o.put("listLet", ls);
        o.put("listDynamics", dp);
        return o;
    }

    /** Impression tags given to a member in reviews, most frequent first. */
    private List<String> tags(String memberId) {
        final Map<String, Integer> count = new HashMap<>();
        for (JSONObject c : comments) {
            if (!c.getString("toMemberId").equals(memberId)) continue;
            for (String t : split(c.getString("appraiseDesc"))) count.put(t, count.containsKey(t) ? count.get(t) + 1 : 1);
        }
        List<String> tags = new ArrayList<>(count.keySet());
        Collections.sort(tags, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return count.get(b) - count.get(a);
            }
        });
        return tags;
    }

    private Object getAppraise(JSONObject p) {
        JSONArray rows = new JSONArray();
        for (String t : tags(member(s(p, "memberId")).getString("memberId"))) rows.add(obj("titleDesc", t));
        return rows;
    }

    private Object listComment(JSONObject p) {
        String id = member(s(p, "memberId")).getString("memberId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : rev(comments)) {
            if (!c.getString("toMemberId").equals(id)) continue;
            JSONObject a = members.get(c.getString("commentMemberId"));
            rows.add(obj("commentMemberIcon", a.getString("headImg"), "commentMemberNickName", name(a),
                    "commentText", c.getString("commentText"), "appraiseDesc", c.getString("appraiseDesc"),
                    "createTime", c.getLongValue("createTime")));
        }
        return page(rows, p);
    }

    // ------------------------------------------------------------------ search and home

    private Object searchLetInfo(JSONObject p) {
        String flag = s(p, "flag");
        int sex = s(p, "sex").isEmpty() ? 2 : n(p, "sex");
        List<JSONObject> rows = new ArrayList<>();
        if (flag.equals("2")) {
            // nearby: members of the city named by the client, nearest first from the position sent with
            // the search (kept as the caller's own), else from the caller's stored one; unknown ones last
            final String viewer = s(p, "memberId"), city = s(p, "address").replace("市", "");
            JSONObject from = members.get(viewer);
            if (!s(p, "lat").isEmpty()) {
                if (from != null) from.putAll(pick(p, "lat", "lng"));
                from = p;
            }
            for (JSONObject m : members.values()) {
                if (m.getString("memberId").equals(viewer) || !sexOk(m, sex)) continue;
                if (!city.isEmpty() && !m.getString("residentialNeighborhood").contains(city)) continue;
                JSONObject r = card(m);
                r.put("distance", km(from, m));
                r.put("isVisit", m.getIntValue("isVisit"));
                rows.add(r);
            }
            Collections.sort(rows, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(order(a), order(b));
                }

                private double order(JSONObject r) {
                    String d = r.getString("distance");
                    return d.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(d);
                }
            });
        } else if (flag.equals("1")) {
            // discover: members with an approved offer, latest offer first
            Set<String> seen = new HashSet<>();
            for (JSONObject l : rev(lets.values())) {
                JSONObject m = members.get(l.getString("memberId"));
                if (l.getIntValue("flag") != 1 || !sexOk(m, sex) || !seen.add(m.getString("memberId"))) continue;
                JSONObject r = card(m);
                JSONArray pics = new JSONArray();
                for (JSONObject ph : photos.values()) {
                    if (ph.getString("memberId").equals(m.getString("memberId")) && pics.size() < 3) pics.add(ph.getString("photoImg"));
                }
                if (pics.isEmpty() && !l.getString("letUrl").isEmpty()) pics.add(l.getString("letUrl"));
                r.put("letType", l.getString("letType"));
                r.put("createTime", l.getLongValue("createTime"));
                r.put("listPic", pics);
                rows.add(r);
            }
        } else {
            Set<String> wanted = expand(s(p, "letType"));
            for (JSONObject l : rev(lets.values())) {
                JSONObject m = members.get(l.getString("memberId"));
                if (l.getIntValue("flag") != 1 || !sexOk(m, sex)) continue;
                if (wanted != null && Collections.disjoint(wanted, split(l.getString("letType")))) continue;
                JSONObject r = card(m);
                r.putAll(pick(l, "letId", "letType", "letPrice", "unit"));
                rows.add(r);
            }
        }
        return page(rows, p);
    }

    /** The great-circle distance in km, one decimal, between two places with lat and lng; "" if either is unknown. */
    private static String km(JSONObject a, JSONObject b) {
        if (a == null || s(a, "lat").isEmpty() || s(a, "lng").isEmpty() || s(b, "lat").isEmpty() || s(b, "lng").isEmpty()) return "";
        double la1 = Math.toRadians(a.getDoubleValue("lat")), la2 = Math.toRadians(b.getDoubleValue("lat"));
        double dLat = la2 - la1, dLng = Math.toRadians(b.getDoubleValue("lng") - a.getDoubleValue("lng"));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
        return String.format(Locale.ROOT, "%.1f", 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    /** A filter value is a tag name or a category name (meaning all its tags); "" means no filter. */
    private Set<String> expand(String letType) {
        if (letType.isEmpty()) return null;
        Set<String> names = new HashSet<>(Collections.singletonList(letType));
        for (Object c : cat.getJSONArray("letTypes")) {
            if (((JSONObject) c).getString("key").equals(letType)) names.addAll(tagNames((JSONObject) c));
        }
        return names;
    }

    private Set<String> tagNames(JSONObject category) {
        Set<String> names = new HashSet<>();
        for (Object t : category.getJSONArray("list")) names.add(((JSONObject) t).getString("letTypeName"));
        return names;
    }

    private Object shouYe() {
        JSONArray sections = new JSONArray();
        for (Object c : cat.getJSONArray("letTypes")) {
            Set<String> names = tagNames((JSONObject) c), seen = new HashSet<>();
            JSONArray list = new JSONArray();
            for (JSONObject l : rev(lets.values())) {
                JSONObject m = members.get(l.getString("memberId"));
                if (l.getIntValue("flag") != 1 || list.size() >= 4 || Collections.disjoint(names, split(l.getString("letType")))
                        || !seen.add(m.getString("memberId"))) continue;
                JSONObject r = card(m);
                r.putAll(pick(l, "letPrice", "unit"));
                list.add(r);
            }
            if (!list.isEmpty()) {
                sections.add(obj("key", ((JSONObject) c).getString("key"), "typeImg", ((JSONObject) c).getString("img"), "list", list));
            }
        }
        return obj("banner", cat.get("banner"), "type", cat.get("type"), "childBanner", cat.get("childBanner"),
                "letInfo", sections);
    }

    // ------------------------------------------------------------------ rent offers

    private Object reqLetTime(JSONObject p, List<Upload> ups) {
        JSONObject m = me(p);
        List<String> tags = split(s(p, "letType"));
        check(!tags.isEmpty() && tags.size() <= 3, "请选择1至3个标签");
        check(s(p, "unit").equals("小时") || s(p, "unit").equals("次"), "请选择计价单位");
        check(n(p, "letPrice") > 0, "请输入正确的价格");
        String id = id();
        lets.put(id, obj("letId", id, "memberId", m.getString("memberId"), "letType", join(tags), "letPrice", n(p, "letPrice"),
                "unit", s(p, "unit"), "letTime", s(p, "letTime"), "isPic", s(p, "isPic"),
                "letUrl", ups.isEmpty() ? "" : store(ups.get(0)), "flag", 0, "memo", "", "createTime", now()));
        msg = "提交成功，请等待审核";
        return null;
    }

    private Object listLet(JSONObject p) {
        String id = me(p).getString("memberId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject l : rev(lets.values())) {
            if (l.getString("memberId").equals(id)) rows.add(pick(l, "letId", "letUrl", "letType", "letPrice", "unit", "flag", "memo", "createTime"));
        }
        return page(rows, p);
    }

    private Object delLet(JSONObject p) {
        JSONObject l = lets.get(s(p, "letId"));
        check(l != null && l.getString("memberId").equals(me(p).getString("memberId")), "该出租信息不存在");
        lets.remove(l.getString("letId"));
        msg = "删除成功";
        return null;
    }

    // ------------------------------------------------------------------ orders

    private Object createOrder(JSONObject p) {
        JSONObject m = me(p), l = lets.get(s(p, "letInfoId"));
        check(l != null && l.getIntValue("flag") == 1, "该出租信息不存在或未通过审核");
        check(!l.getString("memberId").equals(m.getString("memberId")), "不能预约自己");
        long time;
        try {
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s(p, "orderTime")).getTime();
        } catch (Exception e) {
            throw new Fail(2, "请选择预约时间");
        }
        check(time > now(), "预约时间必须晚于当前时间");
        check(n(p, "orderStep") > 0, "请选择时长");
        check(!s(p, "orderAddress").isEmpty(), "请选择见面地点");
        JSONObject o = obj("orderId", id(), "memberId", m.getString("memberId"), "toMemberId", l.getString("memberId"),
                "letInfoId", l.getString("letId"), "orderType", l.getString("letType"), "orderPrice", l.getIntValue("letPrice"),
                "unit", l.getString("unit"), "orderStep", n(p, "orderStep"), "orderTime", time,
                "orderAddress", s(p, "orderAddress"), "memo", s(p, "memo"), "payType", 0, "cancelMemo", "",
                "timeline", new JSONArray());
        for (String k : new String[]{"createTime", "payTime", "replyTime", "toMemberFinishTime", "memberFinishTime", "sysFinishTime", "endTime"}) {
            o.put(k, 0L);
        }
        step(o, 0, "createTime");
        orders.put(o.getString("orderId"), o);
        msg = "订单已生成，请尽快付款";
        return orderOut(o);
    }

    private JSONObject order(JSONObject p) {
        JSONObject o = orders.get(s(p, "orderId"));
        check(o != null, "订单不存在");
        return o;
    }

    /** The acting member: memberId must be given and hold the role; without memberId the role is trusted. */
    private JSONObject order(JSONObject p, String role, boolean needLogin) {
        JSONObject o = order(p);
        if (needLogin || !s(p, "memberId").isEmpty()) {
            check(me(p).getString("memberId").equals(o.getString(role)), "您无权操作该订单");
        }
        return o;
    }

    private void step(JSONObject o, int flag, String timeKey) {
        o.put("flag", flag);
        if (timeKey != null) o.put(timeKey, now());
        o.getJSONArray("timeline").add(obj("flag", flag, "text", STATUS[flag], "time", now()));
    }

    private void state(JSONObject o, Integer... allowed) {
        check(Arrays.asList(allowed).contains(o.getIntValue("flag")), "订单当前状态为“" + STATUS[o.getIntValue("flag")] + "”，不能进行此操作");
    }

    private int amount(JSONObject o) {
        return o.getIntValue("orderPrice") * o.getIntValue("orderStep");
    }

    private void refund(JSONObject o) {
        if (o.getLongValue("payTime") > 0) credit(members.get(o.getString("memberId")), amount(o), "订单" + o.getString("orderId") + "退款");
    }

    private void success(JSONObject o, int flag) {
        step(o, flag, "memberFinishTime");
        JSONObject to = members.get(o.getString("toMemberId"));
        credit(to, amount(o), "订单" + o.getString("orderId") + "收入");
        to.put("orders", to.getIntValue("orders") + 1);
    }

    private Object payOrder(JSONObject p) {
        JSONObject m = me(p), o = order(p, "memberId", true);
        state(o, 0);
        int type = n(p, "payType");
        if (type == 0) {
            spend(m, amount(o), "支付订单" + o.getString("orderId"));
            o.put("payType", 0);
            step(o, 1, "payTime");
            msg = "付款成功，等待对方确认";
            return null;
        }
        return payRequest(type, m, amount(o), "order", o.getString("orderId"), "预约" + o.getString("orderType"));
    }

    private Object listOrder(JSONObject p, boolean running) {
        String id = me(p).getString("memberId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : rev(orders.values())) {
            if ((o.getString("memberId").equals(id) || o.getString("toMemberId").equals(id))
                    && RUNNING.contains(o.getIntValue("flag")) == running) rows.add(orderOut(o));
        }
        return page(rows, p);
    }

    private JSONObject orderOut(JSONObject o) {
        JSONObject r = (JSONObject) o.clone(), m = members.get(o.getString("memberId")), to = members.get(o.getString("toMemberId"));
        r.put("nickName", name(m));
        r.put("headImg", m.getString("headImg"));
        r.put("isMember", vip(m));
        r.put("toNickName", name(to));
        r.put("toHeadImg", to.getString("headImg"));
        r.put("toIsMember", vip(to));
        return r;
    }

    private Object acceptOrder(JSONObject p) {
        JSONObject o = order(p, "toMemberId", false);
        state(o, 1);
        step(o, 2, "replyTime");
        msg = "已接受邀约，订单生效";
        return null;
    }

    private Object refuseOrder(JSONObject p) {
        JSONObject o = order(p, "toMemberId", true);
        state(o, 1);
        o.put("cancelMemo", s(p, "cancelMemo"));
        step(o, 3, "replyTime");
        refund(o);
        msg = "已拒绝邀约，款项已退回对方";
        return null;
    }

    private Object cancelByMember(JSONObject p) {
        JSONObject o = order(p, "memberId", true);
        state(o, 0, 1, 2);
        o.put("cancelMemo", s(p, "cancelMemo"));
        step(o, 10, "endTime");
        refund(o);
        msg = o.getLongValue("payTime") > 0 ? "订单已取消，款项已退回您的余额" : "订单已取消";
        return null;
    }

    private Object cancelByToMember(JSONObject p) {
        JSONObject o = order(p, "toMemberId", true);
        state(o, 0);
        o.put("cancelMemo", s(p, "cancelMemo"));
        step(o, 4, "endTime");
        msg = "订单已取消";
        return null;
    }

    /** The renter's answer after the meeting: yes = it took place, no = the other side did not come. */
    private Object memberConfirm(JSONObject p, boolean yes) {
        JSONObject o = order(p, "memberId", false);
        state(o, 2, 7);
        if (yes) {
            success(o, 9);
            msg = "已确认赴约，请给对方评价";
        } else if (o.getIntValue("flag") == 2) {
            step(o, 6, "memberFinishTime");
            msg = "已提交“对方爽约”，等待对方操作";
        } else {
            step(o, 8, "memberFinishTime");
            msg = "双方意见不统一，订单进入申诉";
        }
        return null;
    }

    /** The invitee's answer: yes = came on time, no = could not come (the renter is refunded). */
    private Object toMemberConfirm(JSONObject p, boolean yes) {
        JSONObject o = order(p, "toMemberId", false);
        state(o, 2, 6);
        if (!yes) {
            o.put("cancelMemo", s(p, "cancelMemo"));
            step(o, 4, "endTime");
            refund(o);
            msg = "订单已取消，款项已退回对方";
        } else if (o.getIntValue("flag") == 2) {
            step(o, 7, "toMemberFinishTime");
            msg = "已确认准时赴约，等待对方操作";
        } else {
            step(o, 8, "toMemberFinishTime");
            msg = "双方意见不统一，订单进入申诉";
        }
        return null;
    }

    private Object saveComment(JSONObject p) {
        JSONObject o = order(p);
        check(s(p, "commentMemberId").equals(o.getString("memberId")), "只有下单人可以评价");
        state(o, 9, 11);
        List<String> tags = split(s(p, "appraiseDesc"));
        check(!tags.isEmpty() && tags.size() <= 3, "请选择1至3个印象标签");
        comments.add(obj("id", id(), "orderId", o.getString("orderId"), "commentMemberId", o.getString("memberId"),
                "toMemberId", o.getString("toMemberId"), "appraiseDesc", join(tags), "commentText", s(p, "commentText"),
                "createTime", now()));
        step(o, 13, "sysFinishTime");
        msg = "评价成功";
        return null;
    }

    // ------------------------------------------------------------------ dynamics

    private Object getDynamic(JSONObject p) {
        String type = s(p, "typeId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : rev(dynamics.values())) {
            String t = d.getString("typeId");
            if (type.isEmpty() || type.equals("0") || type.equals(t) || type.equals(parentType(t))) rows.add(dynOut(d));
        }
        return page(rows, p);
    }

    /** Id of the parent of a dynamic type, "" for a top type, null for an unknown id. */
    private String parentType(String id) {
        for (Object o : cat.getJSONArray("dynamicTypes")) {
            JSONObject t = (JSONObject) o;
            if (t.getString("id").equals(id)) return "";
            JSONArray children = t.getJSONArray("childTypeList");
            if (children != null) for (Object c : children) {
                if (((JSONObject) c).getString("id").equals(id)) return t.getString("id");
            }
        }
        return null;
    }

    private JSONObject dynOut(JSONObject d) {
        JSONObject r = card(members.get(d.getString("memberId")));
        r.putAll(pick(d, "id", "typeId", "title", "content", "address", "views", "createTime"));
        JSONArray pics = new JSONArray();
        for (Object u : d.getJSONArray("pics")) pics.add(obj("releasePic", u));
        r.put("listPic", pics);
        r.put("praiseNum", countPraises(d));
        r.put("commentNum", commentsOf(d).size());
        return r;
    }

    private int countPraises(JSONObject d) {
        int n = 0;
        for (String k : praises) if (k.startsWith(d.getString("id") + "/")) n++;
        return n;
    }

    private List<JSONObject> commentsOf(JSONObject d) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : rev(dyComments)) if (c.getString("dynamicId").equals(d.getString("id"))) rows.add(c);
        return rows;
    }

    private Object dynamicsOf(JSONObject p) {
        JSONObject m = member(s(p, "memberId"));
        List<JSONObject> rows = new ArrayList<>();
        int views = 0;
        for (JSONObject d : rev(dynamics.values())) {
            if (!d.getString("memberId").equals(m.getString("memberId"))) continue;
            rows.add(dynOut(d));
            views += d.getIntValue("views");
        }
        return obj("memberId", obj("headImg", m.getString("headImg"), "nickName", name(m), "dynamicNum", rows.size(), "views", views),
                "dynamicList", page(rows, p));
    }

    private Object addDynamic(JSONObject p, List<Upload> ups) {
        JSONObject m = me(p);
        String type = s(p, "typeId").isEmpty() ? "0" : s(p, "typeId");
        check(type.equals("0") || parentType(type) != null, "该话题不存在");
        check(!s(p, "subject").isEmpty(), "请输入标题");
        check(!s(p, "content").isEmpty(), "请输入内容");
        check(!s(p, "address").isEmpty(), "请选择位置");
        JSONArray pics = new JSONArray();
        for (Upload u : ups) pics.add(store(u));
        String id = id();
        dynamics.put(id, obj("id", id, "memberId", m.getString("memberId"), "typeId", type, "title", s(p, "subject"),
                "content", s(p, "content"), "address", s(p, "address"), "pics", pics, "views", 0, "createTime", now()));
        msg = "发布成功";
        return null;
    }

    private JSONObject dynamic(JSONObject p, String key) {
        JSONObject d = dynamics.get(s(p, key));
        check(d != null, "该动态不存在或已删除");
        return d;
    }

    private Object delDynamic(JSONObject p) {
        JSONObject d = dynamic(p, "id");
        check(s(p, "memberId").isEmpty() || s(p, "memberId").equals(d.getString("memberId")), "只能删除自己的动态");
        dynamics.remove(d.getString("id"));
        dyComments.removeAll(commentsOf(d));
        for (String k : new ArrayList<>(praises)) if (k.startsWith(d.getString("id") + "/")) praises.remove(k);
        msg = "删除成功";
        return null;
    }

    private Object dynamicDetail(JSONObject p) {
        JSONObject d = dynamic(p, "dynamicId");
        d.put("views", d.getIntValue("views") + 1);
        JSONObject r = dynOut(d);
        r.put("flag", praises.contains(d.getString("id") + "/" + s(p, "memberId")) ? 1 : 0);
        return r;
    }

    private Object dynamicComments(JSONObject p) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : commentsOf(dynamic(p, "dynamicId"))) {
            JSONObject r = card(members.get(c.getString("memberId")));
            r.putAll(pick(c, "id", "commentContent", "address", "createTime"));
            rows.add(r);
        }
        return page(rows, p);
    }

    private Object addComment(JSONObject p) {
        JSONObject m = me(p), d = dynamic(p, "dynamicId");
        check(!s(p, "content").isEmpty(), "请输入评论内容");
        dyComments.add(obj("id", id(), "dynamicId", d.getString("id"), "memberId", m.getString("memberId"),
                "commentContent", s(p, "content"), "address", s(p, "address"), "createTime", now()));
        msg = "评论成功";
        return commentsOf(d).size();
    }

    private Object addPraise(JSONObject p) {
        JSONObject m = me(p), d = dynamic(p, "dynamicId");
        check(praises.add(d.getString("id") + "/" + m.getString("memberId")), "您已经赞过了");
        msg = "点赞成功";
        return countPraises(d);
    }

    // ------------------------------------------------------------------ gifts and wallet

    private Object sendGift(JSONObject p) {
        JSONObject from = members.get(s(p, "fromMemberId")), gift = null;
        if (from == null) throw new Fail(1, "请先登录");
        JSONObject to = member(s(p, "toMemberId"));
        check(from != to, "不能给自己送礼物");
        for (Object g : cat.getJSONArray("gifts")) if (((JSONObject) g).getString("giftId").equals(s(p, "giftId"))) gift = (JSONObject) g;
        check(gift != null, "该礼物不存在");
        spend(from, gift.getIntValue("giftValue"), "送给" + name(to) + "礼物“" + gift.getString("giftName") + "”");
        JSONObject log = pick(gift, "giftId", "giftName", "giftValue", "giftImg");
        log.putAll(obj("id", id(), "fromMemberId", from.getString("memberId"), "toMemberId", to.getString("memberId"),
                "createTime", now(), "withdrawn", false));
        giftLogs.put(log.getString("id"), log);
        msg = "赠送成功";
        return pick(log, "id", "giftId", "giftName", "giftImg", "giftValue");
    }

    private Object giftDetail(JSONObject p) {
        String id = me(p).getString("memberId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : rev(giftLogs.values())) {
            if (!g.getString("toMemberId").equals(id)) continue;
            JSONObject r = pick(g, "id", "giftName", "giftValue", "createTime");
            r.put("nickName", name(members.get(g.getString("fromMemberId"))));
            rows.add(r);
        }
        return page(rows, p);
    }

    private Object redPacket(JSONObject p) {
        JSONObject from = members.get(s(p, "fromMemberId"));
        if (from == null) throw new Fail(1, "请先登录");
        JSONObject to = member(s(p, "toMemberId"));
        check(from != to, "不能给自己发红包");
        int amount = n(p, "giftValue"), type = n(p, "payType");
        check(amount > 0, "请选择红包金额");
        if (type != 0) return payRequest(type, from, amount, "redPacket", to.getString("memberId"), "红包");
        spend(from, amount, "发红包给" + name(to));
        credit(to, amount, "收到" + name(from) + "的红包");
        msg = "红包已发送";
        return null;
    }

    private Object recharge(JSONObject p) {
        JSONObject m = me(p);
        check(n(p, "money") > 0, "请选择充值金额");
        return payRequest(n(p, "type"), m, n(p, "money"), "recharge", "", "账户充值");
    }

    private Object billList(JSONObject p) {
        String id = me(p).getString("memberId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : rev(bills)) if (b.getString("memberId").equals(id)) rows.add(pick(b, "createTime", "memo", "rechargeMoney"));
        return page(rows, p);
    }

    private Object openMember(JSONObject p) {
        JSONObject m = me(p), plan = plan(s(p, "rechargeTypeId"));
        int price = Integer.parseInt(plan.getString("rechargeTypePrice")), type = n(p, "payType");
        if (type != 0) return payRequest(type, m, price, "vip", plan.getString("rechargeTypeId"), plan.getString("rechargeTypeName"));
        spend(m, price, "开通" + plan.getString("rechargeTypeName"));
        openVip(m, plan);
        msg = "会员开通成功";
        return null;
    }

    private JSONObject plan(String id) {
        for (Object o : cat.getJSONArray("rechargeTypes")) {
            if (((JSONObject) o).getString("rechargeTypeId").equals(id)) return (JSONObject) o;
        }
        throw new Fail(2, "该会员套餐不存在");
    }

    private void openVip(JSONObject m, JSONObject plan) {
        m.put("vipEnd", Math.max(now(), m.getLongValue("vipEnd")) + plan.getIntValue("days") * DAY);
    }

    private void spend(JSONObject m, int amount, String memo) {
        check(m.getIntValue("balance") >= amount, "余额不足，请先充值");
        credit(m, -amount, memo);
    }

    private void credit(JSONObject m, int amount, String memo) {
        m.put("balance", m.getIntValue("balance") + amount);
        bills.add(obj("memberId", m.getString("memberId"), "createTime", now(), "memo", memo,
                "rechargeMoney", (amount > 0 ? "+" : "") + amount));
    }

    /**
     * The payment request the app hands to Alipay (type 1) or WeChat (type 2). The money moves when
     * the payment platform calls notify_url (pay/notify) with the out_trade_no; the signatures are
     * digests standing in for the merchant's keys.
     */
    private Object payRequest(int type, JSONObject m, int amount, String kind, String ref, String subject) {
        check(type == 1 || type == 2, "请选择支付方式");
        String no = "MZ" + id(), notify = base + "pay/notify";
        pays.put(no, obj("memberId", m.getString("memberId"), "amount", amount, "kind", kind, "ref", ref, "payType", type, "paid", false));
        msg = "请完成支付";
        if (type == 1) {
            String info = "app_id=2016000000000001&biz_content=" + obj("out_trade_no", no, "total_amount", amount + ".00",
                    "subject", subject, "product_code", "QUICK_MSECURITY_PAY").toJSONString()
                    + "&charset=utf-8&method=alipay.trade.app.pay&notify_url=" + notify + "&sign_type=RSA2&timestamp="
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now()) + "&version=1.0";
            // Here sign is the lower-case hex SHA-256 digest of info, although info names
            // sign_type=RSA2; a real Alipay RSA2 sign is the base64 SHA256withRSA signature made
            // with the merchant's private key, and Alipay's order string carries each value
            // URL-encoded, which info here does not.
            return obj("info", info, "sign", digest("SHA-256", info));
        }
        // The map returned is the unified-order request itself. With WeChat Pay, the server posts
        // this request to WeChat and gets a prepay_id back. It then signs a second set (appid,
        // partnerid, prepayid, package, noncestr, timestamp), and that set is what the app's pay
        // request carries. Here no prepay id exists, and money moves only when pay/notify is
        // called.
        TreeMap<String, Object> w = new TreeMap<>();
        w.put("appid", "wx0000000000000001");
        w.put("body", subject);
        w.put("mch_id", "1000000001");
        w.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        w.put("notify_url", notify);
        w.put("out_trade_no", no);
        w.put("spbill_create_ip", ip);
        w.put("total_fee", String.valueOf(amount * 100));
        w.put("trade_type", "APP");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : w.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        JSONObject r = new JSONObject(w);
        // The TreeMap gives the keys in ASCII order, so the signed string is the sorted key=value
        // pairs joined by & with key= last, MD5 in upper case, as WeChat Pay does; the key here is
        // a fixed word, where WeChat Pay uses the merchant's API key.
        r.put("sign", digest("MD5", sb + "key=standin").toUpperCase());
        return r;
    }

    /** Called by the payment platform once the user has paid (form or json field out_trade_no). */
    private Object payNotify(JSONObject p) {
        // A known out_trade_no is enough to mark the trade paid: no signature or amount is
        // checked, and the reply is the usual JSON envelope with msg success. Alipay posts signed
        // form fields and expects the bare body success. WeChat Pay posts signed XML and expects
        // an XML return_code of SUCCESS.
        JSONObject pay = pays.get(s(p, "out_trade_no"));
        check(pay != null, "交易不存在");
        msg = "success";
        if (pay.getBooleanValue("paid")) return null;
        pay.put("paid", true);
        JSONObject m = members.get(pay.getString("memberId"));
        int amount = pay.getIntValue("amount");
        String kind = pay.getString("kind"), by = pay.getIntValue("payType") == 1 ? "支付宝" : "微信";
        if (kind.equals("recharge")) {
            credit(m, amount, by + "充值");
        } else if (kind.equals("vip")) {
            openVip(m, plan(pay.getString("ref")));
        } else if (kind.equals("redPacket")) {
            credit(members.get(pay.getString("ref")), amount, "收到" + name(m) + "的红包");
        } else {
            JSONObject o = orders.get(pay.getString("ref"));
            if (o != null && o.getIntValue("flag") == 0) {
                o.put("payType", pay.getIntValue("payType"));
                step(o, 1, "payTime");
            } else {
                credit(m, amount, "订单已失效，" + by + "付款退回余额");
            }
        }
        return null;
    }

    private Object giftBalance(JSONObject p) {
        JSONObject m = me(p);
        int sum = 0;
        List<String> ids = new ArrayList<>();
        for (JSONObject g : unwithdrawn(m)) {
            sum += g.getIntValue("giftValue");
            ids.add(g.getString("id"));
        }
        return obj("headImg", m.getString("headImg"), "balance", sum, "giftLogIds", join(ids));
    }

    private List<JSONObject> unwithdrawn(JSONObject m) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : giftLogs.values()) {
            if (g.getString("toMemberId").equals(m.getString("memberId")) && !g.getBooleanValue("withdrawn")) rows.add(g);
        }
        return rows;
    }

    private Object doWithDraw(JSONObject p) {
        JSONObject m = me(p);
        List<JSONObject> open = unwithdrawn(m), take = new ArrayList<>();
        int sum = 0;
        for (String id : split(s(p, "giftLogIds"))) {
            JSONObject g = giftLogs.get(id);
            check(open.contains(g), "礼物记录已变化，请刷新后重试");
            take.add(g);
            sum += g.getIntValue("giftValue");
        }
        check(sum > 0, "当前余额不足，不能提现");
        check(sum == n(p, "balance"), "提现金额不正确");
        check(s(p, "type").equals("0") || s(p, "type").equals("1"), "请选择提现方式");
        check(!s(p, "realName").isEmpty() && !s(p, "account").isEmpty(), "请填写真实姓名和账号");
        for (JSONObject g : take) g.put("withdrawn", true);
        withdrawals.add(obj("id", id(), "memberId", m.getString("memberId"), "giftLogIds", s(p, "giftLogIds"), "balance", sum,
                "type", s(p, "type"), "realName", s(p, "realName"), "account", s(p, "account"), "status", 0, "createTime", now()));
        msg = "提现申请已提交，请等待到账";
        return null;
    }

    // ------------------------------------------------------------------ certification, misc

    private Object reqCertification(JSONObject p, List<Upload> ups) {
        JSONObject m = me(p);
        check(m.getIntValue("isAttestation") != 1, "您已通过实名认证");
        check(m.getIntValue("isAttestation") != 0, "认证审核中，请耐心等待");
        check(!s(p, "realName").isEmpty(), "请输入真实姓名");
        check(s(p, "idCard").length() == 18, "请输入18位身份证号码");
        check(ups.size() >= 2, "请上传身份证正反面照片");
        certs.put(m.getString("memberId"), obj("memberId", m.getString("memberId"), "realName", s(p, "realName"),
                "idCard", s(p, "idCard").toUpperCase(), "pics", Arrays.asList(store(ups.get(0)), store(ups.get(1))),
                "realStatus", 0, "realMemo", "", "createTime", now()));
        m.put("isAttestation", 0);
        msg = "提交成功，请等待审核";
        return null;
    }

    private Object getCertification(JSONObject p) {
        JSONObject c = certs.get(me(p).getString("memberId"));
        check(c != null, "您还没有提交实名认证");
        JSONObject r = pick(c, "realName", "idCard", "realStatus", "realMemo");
        r.put("realId", c.getString("idCard"));
        return r;
    }

    /** Mainland ID number check: 17 digits and the ISO 7064 MOD 11-2 check character. */
    static boolean idCardValid(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private Object getVersion(JSONObject p) {
        JSONObject v = cat.getJSONObject("version");
        check(s(p, "id").equals(v.getString("id")), "应用不存在");
        JSONObject r = pick(v, "version", "memo");
        r.put("downUrl", "download/app-" + v.getString("version") + ".apk");
        return r;
    }

    /**
     * Work the operator and the clock do: offers and certifications are reviewed reviewSeconds after
     * submission; orders nobody acts on are settled by the rules in orderRules.
     */
    private void tick() {
        long due = now() - cat.getLongValue("reviewSeconds") * 1000;
        for (JSONObject l : lets.values()) {
            if (l.getIntValue("flag") != 0 || l.getLongValue("createTime") > due) continue;
            String memo = l.getIntValue("letPrice") > 10000 ? "价格过高，请重新设置" : "";
            l.put("flag", memo.isEmpty() ? 1 : 2);
            l.put("memo", memo);
        }
        for (JSONObject c : certs.values()) {
            if (c.getIntValue("realStatus") != 0 || c.getLongValue("createTime") > due) continue;
            boolean ok = idCardValid(c.getString("idCard"));
            c.put("realStatus", ok ? 1 : 2);
            c.put("realMemo", ok ? "" : "身份证号码与姓名校验未通过，请核对后重新提交");
            members.get(c.getString("memberId")).put("isAttestation", ok ? 1 : 2);
        }
        JSONObject rules = cat.getJSONObject("orderRules");
        long now = now(), payWait = rules.getLongValue("payMinutes") * MIN, wait = rules.getLongValue("confirmHours") * HOUR;
        for (JSONObject o : orders.values()) {
            int f = o.getIntValue("flag");
            if (f == 0 && now > o.getLongValue("createTime") + payWait) {
                step(o, 5, "endTime");
            } else if (f == 1 && now > o.getLongValue("orderTime")) {
                step(o, 12, "endTime");
                refund(o);
            } else if (f == 2 && now > o.getLongValue("orderTime") + wait || f == 7 && now > o.getLongValue("toMemberFinishTime") + wait) {
                success(o, 11);
            } else if (f == 6 && now > o.getLongValue("memberFinishTime") + wait) {
                step(o, 12, "endTime");
                refund(o);
            }
        }
    }

    private String h5(String name, Map<String, String> q) {
        JSONObject pg = cat.getJSONObject("h5").getJSONObject(name);
        if (pg == null) return null;
        JSONObject m = members.get(q.containsKey("memberId") ? q.get("memberId") : "");
        if (name.equals("inviteFriends") || name.equals("usershare")) {
            if (m == null) return null;
            String head = "<p><img src=\"" + urls(m.getString("headImg"), "headImg") + "\" width=\"80\"></p>";
            StringBuilder ls = new StringBuilder();
            for (JSONObject l : lets.values()) {
                if (l.getString("memberId").equals(m.getString("memberId")) && l.getIntValue("flag") == 1) {
                    ls.append("<li>").append(esc(l.getString("letType"))).append(" ").append(l.getIntValue("letPrice"))
                            .append("元/").append(esc(l.getString("unit"))).append("</li>");
                }
            }
            return page(pg.getString("title"), head + "<p>" + esc(String.format(pg.getString("text"), name(m), m.getString("sign")))
                    + "</p>" + (ls.length() > 0 ? "<ul>" + ls + "</ul>" : ""));
        }
        return page(pg.getString("title"), "<p>" + esc(pg.getString("text")).replace("\n", "</p><p>") + "</p>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ helpers

    private JSONObject me(JSONObject p) {
        JSONObject m = members.get(s(p, "memberId"));
        if (m == null) throw new Fail(1, "请先登录");
        return m;
    }

    private JSONObject member(String id) {
        JSONObject m = members.get(id);
        check(m != null, "该会员不存在");
        return m;
    }

    private JSONObject byAccount(String account) {
        for (JSONObject m : members.values()) if (m.getString("accreditAccount").equals(account)) return m;
        return null;
    }

    private int vip(JSONObject m) {
        return m.getLongValue("vipEnd") > now() ? 1 : 0;
    }

    private String name(JSONObject m) {
        return m.getString("nickName").isEmpty() ? m.getString("accreditAccount") : m.getString("nickName");
    }

    private JSONObject profile(JSONObject m) {
        JSONObject o = pick(m, PROFILE);
        o.put("nickName", name(m));
        o.put("isMember", vip(m));
        o.put("icon", vip(m) == 1 ? cat.getString("vipIcon") : "");
        return o;
    }

    /** The member fields every list row shows. */
    private JSONObject card(JSONObject m) {
        JSONObject o = pick(m, "memberId", "headImg", "age", "sex", "sign", "residentialNeighborhood", "orders", "isAttestation");
        o.put("nickName", name(m));
        o.put("icon", vip(m) == 1 ? cat.getString("vipIcon") : "");
        return o;
    }

    private static boolean sexOk(JSONObject m, int sex) {
        return sex != 0 && sex != 1 || m.getIntValue("sex") == sex;
    }

    private String store(Upload u) {
        String ext = u.name.contains(".") ? u.name.substring(u.name.lastIndexOf('.')) : ".jpg";
        String path = "upload/" + id() + ext;
        uploads.put(path, u);
        return path;
    }

    /** Turns the server paths under URL_KEYS into full URLs on the request's host. */
    private Object urls(Object v, String key) {
        if (v instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) v).entrySet()) e.setValue(urls(e.getValue(), e.getKey()));
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.size(); i++) a.set(i, urls(a.get(i), key));
        } else if (v instanceof String && URL_KEYS.contains(key) && !((String) v).isEmpty() && !((String) v).startsWith("http")) {
            return base + v;
        }
        return v;
    }

    private static List<JSONObject> page(List<JSONObject> rows, JSONObject p) {
        int length = n(p, "length") > 0 ? n(p, "length") : 20, from = (Math.max(1, n(p, "start")) - 1) * length;
        return from >= rows.size() ? new ArrayList<JSONObject>() : rows.subList(from, Math.min(rows.size(), from + length));
    }

    private static <T> List<T> rev(Collection<T> c) {
        List<T> l = new ArrayList<>(c);
        Collections.reverse(l);
        return l;
    }

    private static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, src.get(k));
        return o;
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static void check(boolean ok, String msg) {
        if (!ok) throw new Fail(2, msg);
    }

    private static String s(JSONObject p, String k) {
        String v = p.getString(k);
        return v == null ? "" : v.trim();
    }

    private static int n(JSONObject p, String k) {
        try {
            return (int) Double.parseDouble(s(p, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<String> split(String s) {
        List<String> l = new ArrayList<>();
        for (String t : s.split(",")) if (!t.trim().isEmpty()) l.add(t.trim());
        return l;
    }

    private static String join(List<String> l) {
        StringBuilder sb = new StringBuilder();
        for (String t : l) sb.append(sb.length() > 0 ? "," : "").append(t);
        return sb.toString();
    }

    private String id() {
        return String.valueOf(++seq);
    }

    /** Wall-clock time (java.util.Date, so that Robolectric's paused clock does not apply in-process). */
    private static long now() {
        return new Date().getTime();
    }

    private static String digest(String alg, String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ wire format

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> form) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) form.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: parts with a filename are uploads (in order), the others text fields. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, List<Upload> ups) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\""),
                type = Pattern.compile("(?i)content-type:\\s*(\\S+)");
        // The body is split on "--" plus the boundary wherever it occurs, not only after a CRLF as
        // RFC 2046 delimits parts. The empty preamble and the closing "--" piece have no blank
        // line, so the check below skips them.
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            Matcher n = name.matcher(head), f = file.matcher(head), t = type.matcher(head);
            if (f.find()) {
                Upload u = new Upload();
                u.name = f.group(1);
                // A file part without its own Content-Type is taken as image/jpeg here, whereas
                // RFC 7578 gives a part with no Content-Type the default text/plain.
                u.type = t.find() ? t.group(1) : "image/jpeg";
                u.bytes = bytes;
                ups.add(u);
            } else if (n.find()) {
                form.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A 64x64 PNG in one colour picked from the name: the catalogue's pictures. */
    static byte[] png(String name) throws IOException {
        int size = 64, rgb = (name.hashCode() & 0x7f7f7f) + 0x404040;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * (1 + size * 3) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream d = new DeflaterOutputStream(z);
        d.write(raw);
        d.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        new DataOutputStream(ihdr).writeInt(size);
        new DataOutputStream(ihdr).writeInt(size);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        o.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }
}
