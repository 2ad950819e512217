/*
 * Stand-in for the app's backend, which cannot be had here: a small working replacement on the
 * JDK's HTTP server (http on 127.0.0.1:80, https on 127.0.0.1:443) that answers every host name
 * of stubs/hosts by path. It keeps accounts, tokens, SMS codes, family members, reports with
 * their images, consultations, messages, monitor records, services and orders in memory for one
 * run; seed.json holds doctors, hospitals, services, news, the current app version and the
 * sample report. The doctor's side (reading a report, answering a question, sending a message)
 * and a few accessors are public methods for tests. Orders stay unpaid unless a test pays them.
 */
package stubbackend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend implements HttpHandler {
    /** errcode values outside the app's ErrorMap: R.string.token_overdue, bad input, no such record. */
    static final String TOKEN_OVERDUE = "40001", BAD_APP = "40002", BAD_PARAM = "40003", NOT_FOUND = "40004";
    private static final String[] SUGAR_TIMES = {"随机", "空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前", "夜间"};
    private static final Map<String, String> TEST_NAMES = new HashMap<>();

    static {
        String[] names = {"1", "血压", "2", "血糖", "3", "体重", "6", "体脂", "7", "血脂"};
        for (int i = 0; i < names.length; i += 2) {
            TEST_NAMES.put(names[i], names[i + 1]);
        }
    }

    private final int httpPort, httpsPort;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private int lastId = 10000;

    final JSONObject seed;
    private JSONObject version;
    private final Map<String, Long> tokens = new HashMap<>();          // token|timestamp -> issue time
    private final Map<String, String[]> codes = new HashMap<>();       // mobile -> {code, sent at}
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final Map<String, JSONObject> members = new LinkedHashMap<>();
    private final Map<String, JSONObject> reports = new LinkedHashMap<>();
    private final Map<String, JSONObject> readings = new HashMap<>();  // report id -> interpretation
    private final Map<String, JSONObject> questions = new LinkedHashMap<>();
    private final Map<String, JSONArray> answers = new HashMap<>();    // question id -> thread
    private final Map<String, JSONObject> messages = new LinkedHashMap<>();
    private final Map<String, JSONObject> records = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, Long> subscriptions = new HashMap<>();   // mid/s_id -> end (unix s)
    private final List<JSONObject> feedback = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();        // /Uploads/... -> JPEG
    private final Set<String> clear = new TreeSet<>();                 // paths called over plain http

    /** The address it listens on: this machine; stubs/hosts points every host name the app uses here. */
    static final String ADDRESS = System.getProperty("stub.address", "127.0.0.1");

    public Backend() {
        this(80, 443);
    }

    public Backend(int httpPort, int httpsPort) {
        this.httpPort = httpPort;
        this.httpsPort = httpsPort;
        try (InputStream in = Backend.class.getResourceAsStream("/stubbackend/seed.json")) {
            String text = new String(Req.readAll(in), StandardCharsets.UTF_8);
            seed = JSON.parseObject(text, Feature.OrderedField);
            Matcher m = Pattern.compile("/Uploads/[\\w/.-]+\\.jpg").matcher(text);
            while (m.find()) {
                images.put(m.group(), placeholder(m.group()));
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed.json", e);
        }
        version = seed.getJSONObject("version");
        for (Object o : seed.getJSONArray("orders")) {
            orders.put(((JSONObject) o).getString("orderno"), (JSONObject) o);
        }
        JSONObject sample = seed.getJSONObject("sample_report");
        JSONObject rep = sample.clone();
        JSONObject reading = (JSONObject) rep.remove("reading");
        rep.put("tj_date", date(rep.getString("tj_date"), true));
        rep.put("upload_date", date(rep.getString("upload_date"), true));
        rep.put("if_readed", "2");
        reports.put(rep.getString("id"), rep);
        readings.put(rep.getString("id"), reading(reading.getString("score"), reading.getString("conclusion"), reading.getIntValue("abnormal")));
    }

    public void start() throws Exception {
        pool = Executors.newCachedThreadPool();
        http = HttpServer.create(new InetSocketAddress(ADDRESS, httpPort), 0);
        http.createContext("/", this);
        http.setExecutor(pool);
        http.start();
        String store = System.getProperty("stub.keystore");
        if (store != null && httpsPort > 0) {
            char[] pw = System.getProperty("stub.keystore.password", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(ADDRESS, httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this);
            https.setExecutor(pool);
            https.start();
        } else {
            System.out.println("[backend] no stub.keystore: https is off");
        }
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    /** Starts the backend and keeps it running; arguments: [httpPort httpsPort]. */
    public static void main(String[] args) throws Exception {
        Backend b = args.length >= 2 ? new Backend(Integer.parseInt(args[0]), Integer.parseInt(args[1])) : new Backend();
        b.start();
        System.out.println("[backend] running on " + ADDRESS + ":" + b.httpPort + " and :" + b.httpsPort);
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            if (!(ex instanceof HttpsExchange)) {
                synchronized (this) {
                    clear.add(r.path);
                }
            }
            if (r.path.startsWith("/Uploads/")) {
                byte[] img;
                synchronized (this) {
                    img = images.get(r.path);
                }
                send(ex, img == null ? 404 : 200, "image/jpeg", img == null ? new byte[0] : img);
            } else if (r.path.startsWith("/app/")) {
                send(ex, 200, "application/vnd.android.package-archive",
                        ("stand-in package of version " + version.getString("version_info")).getBytes(StandardCharsets.UTF_8));
            } else if (r.path.matches("/(Index|Member|Report|Doctor|Consult|Message|DailyMonitor|NewsZt|Pay)/.*")) {
                JSONObject reply;
                synchronized (this) {
                    try {
                        reply = api(r);
                    } catch (Fail f) {
                        reply = new JSONObject();
                        reply.put("errcode", f.getMessage());
                    }
                }
                String log = reply == null ? "404" : reply.containsKey("state") ? "state " + reply.getString("state") : "errcode " + reply.getString("errcode");
                System.out.println("[backend] " + ex.getRequestMethod() + " " + r.host + r.path + " -> " + log);
                byte[] body = JSON.toJSONString(reply == null ? o("errcode", NOT_FOUND) : reply).getBytes(StandardCharsets.UTF_8);
                send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8", body);
            } else if (r.host.startsWith("api.")) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                String html;
                synchronized (this) {
                    html = Pages.page(this, r);
                }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private static class Fail extends RuntimeException {
        Fail(String code) {
            super(code, null, false, false);
        }
    }

    // ------------------------------------------------------------------ API

    private JSONObject api(Req r) {
        long now = now();
        String ts = String.valueOf(now);
        if (r.path.equals("/Index/getToken")) {
            JSONObject app = seed.getJSONObject("app");
            failIf(!app.getJSONArray("appids").contains(r.get("appid")) || !app.getString("secret").equals(r.get("secret")), BAD_APP);
            String token = randomHex(16);
            tokens.put(token + "|" + ts, now);
            return ok(o("token", token, "timestamp", ts));
        }
        Long issued = tokens.get(r.get("token") + "|" + r.get("timestamp"));
        failIf(issued == null || now - issued > seed.getJSONObject("app").getLongValue("token_seconds"), TOKEN_OVERDUE);
        String mid = r.get("mid");
        switch (r.path) {
            case "/Index/getVersion":
                return ok(version.clone());

            // ---- accounts
            case "/Member/dbg_get_verify_code": {
                String m = phone(r.get("mobile"));
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(m, new String[]{code, ts});
                System.out.println("[backend] SMS to " + m + ": verification code " + code);
                return ok(o("send_code", code, "msg", "验证码已发送至" + m));
            }
            case "/Member/member_register": {
                String m = phone(r.get("username"));
                failIf(byMobile(m) != null, "50027");
                failIf(r.get("password").isEmpty(), "50028");
                codeSent(m, r.get("code"));
                return ok(o("mid", newAccount(m, r.get("password")).getString("id")));
            }
            case "/Member/dbg_login": {
                JSONObject a = byMobile(r.get("mobile"));
                failIf(a == null || !a.getString("password").equals(r.get("password")), "50010");
                return ok(profile(a));
            }
            case "/Member/dbg_sms_login": {
                JSONObject a = need(byMobile(r.get("mobile")), "50009");
                codeSent(a.getString("mobile"), r.get("code"));
                return ok(profile(a));
            }
            case "/Member/verify_member": {
                JSONObject a = need(byMobile(r.get("username")), "50029");
                codeSent(a.getString("mobile"), r.get("code"));
                return ok(o("mid", a.getString("id")));
            }
            case "/Member/reset_password": {
                JSONObject a = need(byMobile(r.get("username")), "50030");
                failIf(r.get("password").isEmpty(), "50030");
                codeSent(a.getString("mobile"), r.get("code"));
                a.put("password", r.get("password"));
                return ok(o("mid", a.getString("id")));
            }
            case "/Member/edit_memebr": {
                JSONObject a = need(accounts.get(mid), "50026");
                failIf(r.get("username").isEmpty(), "50026");
                String birthday = birthday(r.get("birthday"));
                a.put("username", r.get("username"));
                a.put("sex", sex(r.get("sex")));
                a.put("birthday", birthday);
                return ok(profile(a));
            }
            case "/Member/modify_member_photo": {
                JSONObject a = need(accounts.get(mid), "50026");
                failIf(r.images().isEmpty(), "50014");
                a.put("s_img", store("member", mid + "_" + nextId(), r.images().get(0)));
                return ok(o("s_img", a.getString("s_img")));
            }
            case "/Member/bind_member_mob": {
                String m = phone(r.get("mobile"));
                JSONObject a = need(accounts.get(mid), "50029");
                JSONObject other = byMobile(m);
                failIf(other != null && other != a, "50027");
                codeSent(m, r.get("code"));
                if (a.getString("username").equals(a.getString("mobile"))) {
                    a.put("username", m);
                }
                a.put("mobile", m);
                return ok(profile(a));
            }

            // ---- family members (mid = the account, except in del_family_member)
            case "/Member/get_family_member": {
                need(accounts.get(mid), "50029");
                return ok(where(members.values(), "owner", mid));
            }
            case "/Member/add_family_member": {
                need(accounts.get(mid), "50021");
                JSONObject m = o("id", nextId(), "owner", mid);
                memberFields(m, r, "50021");
                members.put(m.getString("id"), m);
                return ok(o("m_id", m.getString("id")));
            }
            case "/Member/edit_family_member": {
                JSONObject m = need(members.get(r.get("id")), "50026");
                memberFields(m, r, "50026");
                return ok(o("m_id", m.getString("id")));
            }
            case "/Member/del_family_member": {
                need(members.remove(mid), NOT_FOUND);
                for (Object rep : where(reports.values(), "member_id", mid)) {
                    dropReport((JSONObject) rep);
                }
                return ok(o("m_id", mid));
            }

            // ---- reports
            case "/Report/get_my_reports": {
                need(accounts.get(mid), "50029");
                return ok(where(reports.values(), "owner", mid, "if_readed", r.get("if_readed").isEmpty() ? null : r.get("if_readed")));
            }
            case "/Report/get_my_report_details":
                return ok(need(reports.get(r.get("rep_id")), NOT_FOUND));
            case "/Report/del_my_report": {
                JSONObject rep = need(reports.get(r.get("rep_id")), NOT_FOUND);
                String state = rep.getString("if_readed");
                failIf(state.equals("1") || state.equals("2"), state.equals("1") ? "50016" : "50017");
                dropReport(rep);
                return ok(o("rep_id", rep.getString("id")));
            }
            case "/Report/do_upload_report": {
                JSONObject who = need(person(mid), "50015");
                List<byte[]> files = r.images();
                failIf(files.isEmpty(), "50014");
                failIf(r.get("tj_hospital").isEmpty(), "50015");
                String tj = date(r.get("tj_date"), true);
                JSONArray att = new JSONArray();
                for (byte[] f : files) {
                    String aid = nextId();
                    att.add(o("id", aid, "file_path", store("report", aid, f)));
                }
                JSONObject rep = newReport(who, r.get("tj_hospital"), tj, att, "0");
                rep.put("upload_from", r.get("upload_from"));
                return ok(o("rid", rep.getString("id")));
            }
            case "/Report/do_submit_my_report": {
                JSONObject rep = need(reports.get(r.get("rep_id")), NOT_FOUND);
                String state = rep.getString("if_readed");
                failIf(!state.equals("0"), state.equals("2") ? "50018" : "50019");
                rep.put("if_readed", "1");
                rep.put("submit_date", ts);
                return ok(o("rep_id", rep.getString("id"), "if_readed", "1"));
            }
            case "/Report/get_my_already_read_report_details": {
                need(reports.get(r.get("rep_id")), NOT_FOUND);
                return ok(need(readings.get(r.get("rep_id")), "50019"));
            }
            case "/Report/do_upload_relation_report": {
                JSONObject who = need(person(mid), "50015");
                boolean chain = "1".equals(r.get("if_chain"));
                JSONObject unit = need(find(seed.getJSONArray(chain ? "chain_units" : "hospitals"), "id", r.get("tj_hospital_id")), "50015");
                failIf(r.get("gl_zh").isEmpty() || r.get("gl_pwd").isEmpty(), "50015");
                JSONObject rep = newReport(who, unit.getString("title"), date(r.get("tj_date"), true), new JSONArray(), "-1");
                rep.put("if_gl", "1");
                rep.put("if_chain", chain ? "1" : "0");
                rep.put("gl_zh", r.get("gl_zh"));
                rep.put("tj_province", r.get("tj_province"));
                rep.put("tj_city", r.get("tj_city"));
                return ok(o("rid", rep.getString("id")));
            }

            // ---- doctors and hospitals
            case "/Doctor/get_doctor_list": {
                JSONArray list = new JSONArray();
                for (Object d : seed.getJSONArray("doctors")) {
                    list.add(pick((JSONObject) d, "doc_id", "name", "doc_job", "doc_depa", "doc_head_img", "hospital_name"));
                }
                return ok(list);
            }
            case "/Doctor/get_doctor_info": {
                JSONObject d = need(find(seed.getJSONArray("doctors"), "doc_id", r.get("doc_id")), NOT_FOUND);
                int answered = 0;
                for (JSONObject q : questions.values()) {
                    answered += q.getString("doctor_id").equals(d.getString("doc_id")) && !q.getString("answer_count").equals("0") ? 1 : 0;
                }
                return ok(o("id", d.getString("doc_id"), "name", d.getString("name"), "gender", d.getString("gender"),
                        "appellation", d.getString("appellation"), "h_img", d.getString("doc_head_img"), "good_at", d.getString("good_at"),
                        "zx_num", String.valueOf(d.getIntValue("zx_num") + answered), "summary", d.getString("summary")));
            }
            case "/Doctor/get_total_report_unscramble_num": {
                int read = seed.getIntValue("read_total_base");
                for (JSONObject rep : reports.values()) {
                    read += rep.getString("if_readed").equals("2") ? 1 : 0;
                }
                return ok(o("total_num", String.valueOf(read)));
            }
            case "/Doctor/get_not_chain_units": {
                JSONObject provinces = new JSONObject(true);
                for (Object o : seed.getJSONArray("hospitals")) {
                    JSONObject h = (JSONObject) o;
                    if (!provinces.containsKey(h.getString("province"))) {
                        provinces.put(h.getString("province"), new JSONObject(true));
                    }
                    JSONObject cities = provinces.getJSONObject(h.getString("province"));
                    if (!cities.containsKey(h.getString("city"))) {
                        cities.put(h.getString("city"), new JSONArray());
                    }
                    cities.getJSONArray(h.getString("city")).add(h);
                }
                return ok(provinces);
            }
            case "/Doctor/get_chain_units":
                return ok(seed.getJSONArray("chain_units"));

            // ---- consultations
            case "/Consult/feedback": {
                need(accounts.get(mid), "50024");
                failIf(r.get("content").isEmpty(), "50024");
                JSONObject f = o("id", nextId(), "mid", mid, "content", r.get("content"), "create_date", ts);
                feedback.add(f);
                return ok(o("id", f.getString("id")));
            }
            case "/Consult/do_submit_question": {
                JSONObject a = need(accounts.get(mid), "50022");
                String fid = r.get("fid");
                if (r.get("content").isEmpty() || !fid.isEmpty() && !fid.equals(mid)
                        && (members.get(fid) == null || !members.get(fid).getString("owner").equals(mid))) {
                    throw new Fail("50022");
                }
                String qid = nextId();
                StringBuilder imgs = new StringBuilder();
                List<byte[]> files = r.images();
                for (int i = 0; i < files.size(); i++) {
                    imgs.append(i == 0 ? "" : "|").append(store("consult", qid + "_" + i, files.get(i)));
                }
                questions.put(qid, o("id", qid, "member_id", a.getString("id"), "fid", fid, "doctor_id", "3", "question_cont", r.get("content"),
                        "imgs", imgs.toString(), "answer_status", "1", "que_date", ts, "answer_count", "0",
                        "del_flag", "0", "comment_id", "0", "is_que_end", "0"));
                answers.put(qid, new JSONArray());
                return ok(o("qid", qid));
            }
            case "/Consult/get_questions_list": {
                need(accounts.get(mid), "50029");
                return list(where(questions.values(), "member_id", mid));
            }
            case "/Consult/get_que_answer_details": {
                JSONObject q = question(r.get("qid"), mid);
                if (q.getString("answer_status").equals("0") || q.getString("answer_status").equals("4")) {
                    q.put("answer_status", "2");
                }
                return ok(o("question", q, "answer", answers.get(q.getString("id")), "is_que_end", q.getString("is_que_end")));
            }
            case "/Consult/member_reask": {
                JSONObject q = question(r.get("qid"), mid);
                failIf(r.get("content").isEmpty() || q.getString("is_que_end").equals("1"), "50022");
                q.put("answer_status", "1");
                return ok(o("aid", addAnswer(q, r.get("content"), "2")));
            }
            case "/Consult/consult_comment": {
                JSONObject q = question(r.get("qid"), mid);
                failIf(q.getString("answer_count").equals("0") || !r.get("level").matches("[012]"), BAD_PARAM);
                if (q.getString("comment_id").equals("0")) {
                    q.put("comment_id", nextId());
                    q.put("comment_level", r.get("level"));
                    q.put("comment_doctor", r.get("did"));
                    q.put("is_que_end", "1");
                }
                return ok(o("comment_id", q.getString("comment_id")));
            }

            // ---- messages
            case "/Message/get_messages": {
                need(accounts.get(mid), "50029");
                JSONArray unread = new JSONArray(), read = new JSONArray();
                for (JSONObject m : messages.values()) {
                    if (m.getString("mid").equals(mid)) {
                        (m.getString("read").equals("1") ? read : unread).add(0, m);
                    }
                }
                return ok(o("noview_message", unread, "viewed_message", read));
            }
            case "/Message/del_messges": {
                JSONArray ids;
                try {
                    ids = JSON.parseArray(r.get("mes_ids"));
                } catch (RuntimeException e) {
                    throw new Fail("50025");
                }
                int n = 0;
                for (Object id : ids == null ? new JSONArray() : ids) {
                    JSONObject m = messages.get(String.valueOf(id));
                    if (m != null && m.getString("mid").equals(mid)) {
                        messages.remove(m.getString("id"));
                        n++;
                    }
                }
                return ok(o("deleted", String.valueOf(n)));
            }
            case "/Message/get_message_details": {
                JSONObject m = messages.get(r.get("mes_id"));
                failIf(m == null || !m.getString("mid").equals(mid), NOT_FOUND);
                m.put("read", "1");
                return ok(m);
            }

            // ---- daily monitoring and health services
            case "/DailyMonitor/do_idp_records":
                return ok(measure(need(accounts.get(mid), "50029"), r, now));
            case "/DailyMonitor/get_recordes_by_type":
                return list(where(records.values(), "member_id", mid, "test_type", r.get("test_type")));
            case "/DailyMonitor/get_last_recordes": {
                JSONObject last = new JSONObject(true);
                for (Object rec : where(records.values(), "member_id", mid)) {
                    if (!last.containsKey(((JSONObject) rec).getString("test_type"))) {
                        last.put(((JSONObject) rec).getString("test_type"), rec);
                    }
                }
                return ok(last);
            }
            case "/DailyMonitor/get_idp_servers": {
                JSONArray list = new JSONArray();
                for (Object s : where(seed.getJSONArray("services"), "s_type", r.get("s_type"))) {
                    list.add(0, pick((JSONObject) s, "s_id", "servername", "describe", "fee", "fw_flag", "frequencies"));
                }
                return list(list);
            }
            case "/DailyMonitor/servers_details": {
                JSONObject s = need(find(seed.getJSONArray("services"), "s_id", r.get("s_id")), NOT_FOUND);
                Long end = subscriptions.get(mid + "/" + s.getString("s_id"));
                return ok(o("s_id", s.getString("s_id"), "status", end != null && end > now ? "1" : "0", "end_time", String.valueOf(end == null ? 0 : end)));
            }
            case "/DailyMonitor/activation_idp_servers": {
                need(accounts.get(mid), "50029");
                JSONObject s = need(find(seed.getJSONArray("services"), "s_id", r.get("s_id")), NOT_FOUND);
                failIf(!s.getString("fee").equals("0") || !sameAmount(r.get("fee"), "0"), "60004");
                return ok(o("s_id", s.getString("s_id"), "end_time", String.valueOf(activate(mid, s))));
            }
            case "/DailyMonitor/get_servers_history": {
                need(find(seed.getJSONArray("services"), "s_id", r.get("s_id")), NOT_FOUND);
                JSONArray list = new JSONArray();
                for (Object o : where(records.values(), "member_id", mid, "idp_fwjh_no", r.get("s_id"))) {
                    JSONObject rec = (JSONObject) o;
                    list.add(o("id", rec.getString("id"),
                            "subject", enc(TEST_NAMES.get(rec.getString("test_type")) + "记录 " + time(rec.getString("test_time"), "yyyy-MM-dd HH:mm")),
                            "introduction", enc(rec.getString("message")), "url", "http://portal.example/Record/detail/id/" + rec.getString("id")));
                }
                return list(list);
            }
            case "/NewsZt/getNews": {
                JSONArray news = seed.getJSONArray("news");
                return list(new JSONArray(news.subList(0, Math.min(2, news.size()))));
            }

            // ---- payments (nothing here pays: an order is paid only through markOrderPaid)
            case "/Pay/built_idp_order": {
                need(accounts.get(mid), "50029");
                JSONObject s = need(find(seed.getJSONArray("services"), "s_id", r.get("s_id")), "60002");
                String no = "JD" + time(ts, "yyMMddHHmmss") + nextId();
                orders.put(no, o("orderno", no, "total", s.getString("fee"), "trade_name", s.getString("servername"), "mid", mid,
                        "s_id", s.getString("s_id"), "if_pay", "0", "create_time", ts));
                return ok(pick(orders.get(no), "orderno", "total", "trade_name", "s_id"));
            }
            case "/Pay/query_order_if_pay":
                return ok(pick(need(orders.get(r.get("orderno")), "60002"), "orderno", "if_pay"));
            case "/Pay/get_winxin_pay_data": {
                JSONObject order = payable(r.get("orderno"), r.get("total"));
                JSONObject req = o("appid", "YOUR_WEIXIN_APP_ID", "noncestr", randomHex(8), "package", "Sign=WXPay", "partnerid", "STAND_IN_PARTNER",
                        "prepayid", "wx" + order.getString("orderno"), "timestamp", ts);
                StringBuilder toSign = new StringBuilder();
                for (Map.Entry<String, Object> e : req.entrySet()) {
                    toSign.append(e.getKey()).append('=').append(e.getValue()).append('&');
                }
                req.put("sign", sign(toSign.toString()).toUpperCase());
                return ok(req);
            }
            case "/Pay/create_alipay_sign": {
                JSONObject order = payable(r.get("out_trade_no"), r.get("total_fee"));
                String info = "partner=\"STAND_IN_PARTNER\"&seller_id=\"STAND_IN_SELLER\"&out_trade_no=\"" + order.getString("orderno")
                        + "\"&subject=\"" + r.get("subject") + "\"&body=\"" + r.get("body") + "\"&total_fee=\"" + order.getString("total")
                        + "\"&notify_url=\"http://api.report-service.example/Pay/pay_message/channel/alipay/msgtype/notify\""
                        + "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
                return ok(o("orderinfo", info + "&sign=\"" + sign(info) + "\"&sign_type=\"MD5\""));
            }
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ helpers of the API

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject ok(Object data) {
        return o("state", "0", "data", data);
    }

    /** Lists where the app reads a non-zero state as "no records" (api.md §11.4). */
    private static JSONObject list(JSONArray data) {
        return o("state", data.isEmpty() ? "1" : "0", "data", data);
    }

    private static void failIf(boolean condition, String code) {
        if (condition) {
            throw new Fail(code);
        }
    }

    private static <T> T need(T value, String code) {
        failIf(value == null, code);
        return value;
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) {
            o.put(k, from.getString(k));
        }
        return o;
    }

    static JSONObject find(Iterable<?> list, String key, String value) {
        for (Object o : list) {
            if (((JSONObject) o).getString(key).equals(value)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static String phone(String m) {
        failIf(!m.matches("1[3-9]\\d{9}"), "50020");
        return m;
    }

    private static String sex(String s) {
        return s.equals("1") || s.equals("2") ? s : "0";
    }

    /** The code the user typed must be the one last sent to this mobile, and not expired. */
    private void codeSent(String mobile, String code) {
        String[] c = codes.get(mobile);
        long age = c == null ? Long.MAX_VALUE : now() - Long.parseLong(c[1]);
        failIf(age > seed.getJSONObject("app").getLongValue("code_seconds"), "50008");
        failIf(!c[0].equals(code), "50007");
    }

    private JSONObject byMobile(String mobile) {
        return find(accounts.values(), "mobile", mobile);
    }

    private JSONObject newAccount(String mobile, String password) {
        JSONObject a = o("id", nextId(), "username", mobile, "mobile", mobile, "password", password, "sex", "0",
                "birthday", "", "relationship", "本人", "s_img", null);
        accounts.put(a.getString("id"), a);
        return a;
    }

    /** The login payload (UserInfo.data). */
    private static JSONObject profile(JSONObject a) {
        return pick(a, "id", "username", "sex", "birthday", "mobile", "relationship", "s_img");
    }

    /** An account or a family member (whose "owner" is its account). */
    private JSONObject person(String id) {
        return accounts.containsKey(id) ? accounts.get(id) : members.get(id);
    }

    private void memberFields(JSONObject m, Req r, String code) {
        failIf(r.get("name").isEmpty() || r.get("relationship").isEmpty(), code);
        String birthday = birthday(r.get("birthday"));
        String mobile = r.get("mobile").isEmpty() ? "" : phone(r.get("mobile"));
        m.put("name", r.get("name"));
        m.put("relationship", r.get("relationship"));
        m.put("sex", sex(r.get("sex")));
        m.put("birthday", birthday);
        m.put("mobile", mobile);
        m.put("id_card", r.get("id_card"));
    }

    private JSONObject newReport(JSONObject who, String hospital, String tjDate, JSONArray attachment, String state) {
        boolean member = who.containsKey("owner");
        String owner = member ? who.getString("owner") : who.getString("id");
        JSONObject rep = o("id", nextId(), "member_id", who.getString("id"), "parent_id", owner, "owner", owner,
                "name", who.getString(member ? "name" : "username"), "relationship", who.getString("relationship"), "sex", who.getString("sex"),
                "tj_hospital", hospital, "tj_date", tjDate, "upload_date", String.valueOf(now()),
                "if_readed", state, "if_gl", "0", "attachment", attachment);
        reports.put(rep.getString("id"), rep);
        return rep;
    }

    private void dropReport(JSONObject rep) {
        reports.remove(rep.getString("id"));
        readings.remove(rep.getString("id"));
        for (Object a : rep.getJSONArray("attachment")) {
            images.remove(((JSONObject) a).getString("file_path").substring(1));
        }
    }

    private JSONObject question(String qid, String mid) {
        JSONObject q = questions.get(qid);
        failIf(q == null || !q.getString("member_id").equals(mid), NOT_FOUND);
        return q;
    }

    private String addAnswer(JSONObject q, String text, String type) {
        String id = nextId();
        answers.get(q.getString("id")).add(o("id", id, "question_id", q.getString("id"), "answer_cont", text, "answer_type", type,
                "answer_date", String.valueOf(now())));
        return id;
    }

    /** Stores an uploaded JPEG and returns the path the app gets back ("./Uploads/..."). */
    private String store(String dir, String name, byte[] jpeg) {
        String path = "/Uploads/" + dir + "/" + name + ".jpg";
        images.put(path, jpeg);
        return "." + path;
    }

    /** Unix seconds of a date the app sends ("yyyy-M-d" from its pickers); "" stays "" unless required. */
    static String date(String text, boolean required) {
        if (text.isEmpty() && !required) {
            return "";
        }
        if (text.matches("\\d{9,10}")) {
            return text;
        }
        for (String pattern : new String[]{"yyyy-M-d", "yyyy/M/d", "yyyy.M.d", "yyyy年M月d日"}) {
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(text, pos);
            if (d != null && pos.getIndex() == text.length()) {
                failIf(d.getTime() > System.currentTimeMillis(), "50002");
                return String.valueOf(d.getTime() / 1000);
            }
        }
        throw new Fail("50001");
    }

    /** Birthdays go back as "yyyy-MM-dd" text, which the app keeps as is (and which works before 1970). */
    private static String birthday(String text) {
        String s = date(text, false);
        return s.isEmpty() ? "" : time(s, "yyyy-MM-dd");
    }

    static String time(String seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds) * 1000));
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    /** The stand-in merchant signature of a payment request (MD5 with the server's key). */
    private static String sign(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest((text + "STAND_IN_KEY").getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean sameAmount(String a, String b) {
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b)) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private JSONObject payable(String orderNo, String total) {
        JSONObject order = need(orders.get(orderNo), "60002");
        failIf(order.getString("if_pay").equals("1"), "60003");
        failIf(!sameAmount(total, order.getString("total")), "60004");
        return order;
    }

    private long activate(String mid, JSONObject service) {
        String key = mid + "/" + service.getString("s_id");
        long now = now();
        Long current = subscriptions.get(key);
        long end = Math.max(now, current == null ? 0 : current) + service.getLongValue("days") * 86400;
        subscriptions.put(key, end);
        return end;
    }

    /** The objects whose keys hold the given values (a null value matches anything), newest first. */
    static JSONArray where(Iterable<?> all, String... keyValues) {
        JSONArray list = new JSONArray();
        outer:
        for (Object o : all) {
            for (int i = 0; i < keyValues.length; i += 2) {
                if (keyValues[i + 1] != null && !keyValues[i + 1].equals(((JSONObject) o).getString(keyValues[i]))) {
                    continue outer;
                }
            }
            list.add(0, o);
        }
        return list;
    }

    JSONObject record(String id) {
        return records.get(id);
    }

    private static double num(Req r, String key, double min, double max) {
        try {
            double v = Double.parseDouble(r.get(key));
            if (v >= min && v <= max) {
                return v;
            }
        } catch (NumberFormatException e) {
            // falls through to the error
        }
        throw new Fail(BAD_PARAM);
    }

    private static String n(double v) {
        return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    private static String level(double v, double low, double high) {
        return v < low ? "偏低" : v > high ? "偏高" : "正常";
    }

    /** Stores one measurement with the res/describe formats the monitor screens parse (api.md §3.37). */
    private JSONObject measure(JSONObject account, Req r, long now) {
        String type = r.get("test_type"), res, describe, state;
        switch (type) {
            case "1": {
                double low = num(r, "low_press", 0, 200), high = num(r, "high_press", 50, 300), pulse = num(r, "pulse", 0, 200);
                String h = level(high, 90, 139);
                state = h.equals("正常") ? level(low, 60, 89) : h;
                res = n(high) + "mmHg-" + n(low) + "mmHg-" + n(pulse) + "次/分";
                describe = state + "，血压" + n(high) + "/" + n(low) + "mmHg，脉率" + n(pulse) + "次/分";
                break;
            }
            case "2": {
                double v = num(r, "sugar_value", 0.1, 50);
                boolean before = !"2".equals(r.get("type_code"));
                int when = Math.max(0, Math.min(8, (int) num(r, "type_detail_code", 0, 8)));
                state = level(v, 3.9, before ? 6.1 : 7.8);
                res = (before ? "餐前" : "餐后") + "-" + SUGAR_TIMES[when] + "-" + n(v) + "mmol/L";
                describe = state + "，" + SUGAR_TIMES[when] + "血糖" + n(v) + "mmol/L";
                break;
            }
            case "3": {
                double h = num(r, "hight_value", 50, 250), w = num(r, "weight_value", 10, 300);
                double bmi = Math.round(w / (h / 100) / (h / 100) * 10) / 10.0;
                state = bmi < 18.5 ? "偏瘦" : bmi < 24 ? "正常" : bmi < 28 ? "超重" : "肥胖";
                res = n(h) + "cm-" + n(w) + "kg-" + n(bmi);
                describe = state + "，体质指数" + n(bmi);
                break;
            }
            case "6": {
                double f = num(r, "body_fat_value", 1, 70);
                boolean man = account.getString("sex").equals("1");
                state = level(f, man ? 10 : 20, man ? 20 : 30);
                res = n(f) + "%";
                describe = state + "，体脂率" + n(f) + "%";
                break;
            }
            case "7": {
                double tc = num(r, "chol_value", 0.1, 30), tg = num(r, "trig_value", 0.1, 30), hdl = num(r, "hdl_value", 0.1, 10), ldl = num(r, "ldl_value", 0.1, 20);
                String hdlState = hdl < 1.0 ? "偏低" : "正常";
                describe = level(tc, 0, 5.2) + "-" + level(tg, 0, 1.7) + "-" + hdlState + "-" + level(ldl, 0, 3.4);
                state = describe.equals("正常-正常-正常-正常") ? "正常" : "异常";
                res = n(tc) + "mmol-" + n(tg) + "mmol-" + n(hdl) + "mmol-" + n(ldl) + "mmol";
                break;
            }
            default:
                throw new Fail(BAD_PARAM);
        }
        String suggest = state.equals("正常") ? "结果正常，请继续保持良好的生活习惯。" : "结果" + state + "，建议调整饮食与作息，持续异常请及时就医。";
        String service = "";
        for (Object o : seed.getJSONArray("services")) {
            JSONObject s = (JSONObject) o;
            Long end = subscriptions.get(account.getString("id") + "/" + s.getString("s_id"));
            if (s.getString("s_type").equals(type) && end != null && end > now) {
                service = s.getString("s_id");
            }
        }
        JSONObject rec = o("id", nextId(), "member_id", account.getString("id"), "idp_fwjh_no", service, "test_type", type, "res", res,
                "message", "{NAME}{GENDER}，您本次" + TEST_NAMES.get(type) + "测量结果：" + describe + "。" + suggest,
                "describe", describe, "test_time", String.valueOf(now), "suggest", suggest, "collect_type", "1", "device_typel", "手动录入");
        records.put(rec.getString("id"), rec);
        return rec;
    }

    /** A report interpretation in the shape of get_my_already_read_report_details (api.md §3.21). */
    private JSONObject reading(String score, String conclusion, int abnormalSystem) {
        JSONObject jbfl = new JSONObject(true), yczb = new JSONObject(true);
        JSONArray categories = seed.getJSONArray("exam_categories"), systems = seed.getJSONArray("body_systems");
        for (int i = 0; i < categories.size(); i++) {
            JSONObject c = categories.getJSONObject(i);
            String id = String.valueOf(i + 1);
            JSONArray items = new JSONArray();
            for (Object item : c.getJSONArray("items")) {
                items.add(item(((JSONObject) item), "1", "", id));
            }
            jbfl.put(id, o("id", id, "name", c.getString("name"), "jbfl_id", id, "zjmb_id", id, "tj_score", score,
                    "zjmb_str", c.getString("name"), "xm_zj_str", c.getString("summary"), "jbfl_items", items));
        }
        for (int i = 0; i < systems.size(); i++) {
            JSONObject s = systems.getJSONObject(i);
            String id = String.valueOf(i + 1);
            boolean bad = i + 1 == abnormalSystem;
            JSONArray items = new JSONArray();
            if (bad) {
                items.add(item(s.getJSONObject("item"), "0", id, ""));
            }
            yczb.put(id, o("id", id, "esys_id", id, "system_name", s.getString("name"),
                    "summary", bad ? s.getString("summary") : "未见明显异常",
                    "all_advise_str", bad ? s.getString("advice") : "继续保持良好的生活习惯，定期体检。",
                    "status", bad ? "0" : "1", "yczb_items", items));
        }
        return o("jk_total", score, "jl", conclusion, "doctor_id", "3", "jbfl", jbfl, "yczb", yczb);
    }

    private static JSONObject item(JSONObject from, String status, String esys, String jbfl) {
        return o("status", status, "status_ms", from.containsKey("status_ms") ? from.getString("status_ms") : "", "item_name", from.getString("item_name"),
                "esys_id", esys, "res", from.getString("res"), "ckfwsm", from.getString("ckfwsm"), "util", from.getString("util"), "jbfl_id", jbfl);
    }

    private static byte[] placeholder(String path) {
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, 240, 240);
        g.setColor(Color.WHITE);
        g.fillRect(60, 60, 120, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private String message(String mid, String title, String content) {
        String id = nextId(), now = String.valueOf(now());
        messages.put(id, o("id", id, "mid", mid, "message_title", title, "message", content, "create_date", now, "update_date", now, "read", "0"));
        System.out.println("[backend] push to " + mid + " (key3=" + id + "): " + title);
        return id;
    }

    @SuppressWarnings("unchecked")
    private static <T> T copy(T o) {
        return (T) JSON.parse(JSON.toJSONString(o), Feature.OrderedField);
    }

    // ------------------------------------------------------------------ doctor's side

    /**
     * The doctor interprets a report: stores the score, conclusion, the exam categories of the
     * seed and the 8 body systems with system number abnormalSystem (1-8, 0 = none) abnormal,
     * marks the report read (if_readed "2", as the app's screens read it) and sends its owner a
     * message. Returns the message id.
     */
    public synchronized String readReport(String repId, String score, String conclusion, int abnormalSystem) {
        JSONObject rep = reports.get(repId);
        if (rep == null || rep.getString("if_readed").equals("2")) {
            throw new IllegalArgumentException("no report to read: " + repId);
        }
        readings.put(repId, reading(score, conclusion, abnormalSystem));
        rep.put("if_readed", "2");
        return message(rep.getString("owner"), "报告解读完成", "您在" + rep.getString("tj_hospital") + "的体检报告（" + rep.getString("name")
                + "）已由" + find(seed.getJSONArray("doctors"), "doc_id", "3").getString("name") + "医生解读完成，健康评分" + score + "分，请查看解读结果。");
    }

    /** Doctor 3 answers a question (or a follow-up); returns the answer id. */
    public synchronized String answerQuestion(String qid, String text) {
        JSONObject q = questions.get(qid);
        if (q == null) {
            throw new IllegalArgumentException("no question " + qid);
        }
        String id = addAnswer(q, text, "1");
        q.put("answer_status", q.getString("answer_count").equals("0") ? "0" : "4");
        q.put("answer_count", String.valueOf(q.getIntValue("answer_count") + 1));
        message(q.getString("member_id"), "医生回复了您的咨询", text);
        return id;
    }

    /** Sends account mid a message; returns its id. */
    public synchronized String sendMessage(String mid, String title, String content) {
        return message(mid, title, content);
    }

    // ------------------------------------------------------------------ test helpers

    /** Creates an account as member_register would; returns its id. */
    public synchronized String addAccount(String mobile, String password) {
        return newAccount(phone(mobile), password).getString("id");
    }

    /** Gives the account a stored photo, as modify_member_photo would; returns its path. */
    public synchronized String setPhoto(String mobile) {
        JSONObject a = byMobile(mobile);
        a.put("s_img", store("member", a.getString("id") + "_" + nextId(), placeholder(mobile)));
        return a.getString("s_img");
    }

    /** A copy of the account with this mobile (password included), or null. */
    public synchronized JSONObject account(String mobile) {
        JSONObject a = byMobile(mobile);
        return a == null ? null : copy(a);
    }

    /** Uploads a not yet read report of a person (account or family member) as do_upload_report would; returns its id. */
    public synchronized String addReport(String personId, String hospital, int photos) {
        JSONArray att = new JSONArray();
        for (int i = 0; i < photos; i++) {
            String aid = nextId();
            att.add(o("id", aid, "file_path", store("report", aid, placeholder(aid))));
        }
        return newReport(person(personId), hospital, String.valueOf(now() - 86400), att, "0").getString("id");
    }

    public synchronized String lastCode(String mobile) {
        return codes.containsKey(mobile) ? codes.get(mobile)[0] : null;
    }

    public synchronized JSONArray members(String mid) {
        return copy(where(members.values(), "owner", mid));
    }

    /** Adds a family member to account mid, as add_family_member would; returns its id. */
    public synchronized String addMember(String mid, String name, String relationship, String birthday) {
        JSONObject m = o("id", nextId(), "owner", mid, "name", name, "relationship", relationship, "sex", "1",
                "birthday", birthday(birthday), "mobile", "", "id_card", "");
        members.put(m.getString("id"), m);
        return m.getString("id");
    }

    /** A question of account mid to doctor 3 without photos, as do_submit_question would store; returns its id. */
    public synchronized String addQuestion(String mid, String content) {
        String qid = nextId();
        questions.put(qid, o("id", qid, "member_id", mid, "fid", mid, "doctor_id", "3", "question_cont", content, "imgs", "",
                "answer_status", "1", "que_date", String.valueOf(now()), "answer_count", "0", "del_flag", "0", "comment_id", "0", "is_que_end", "0"));
        answers.put(qid, new JSONArray());
        return qid;
    }

    /** Moves a report's upload date days back (the health records group reports by upload date). */
    public synchronized void backdate(String repId, int days) {
        JSONObject rep = reports.get(repId);
        rep.put("upload_date", String.valueOf(rep.getLongValue("upload_date") - days * 86400L));
    }

    /** Reports of an account and its family members, each with its attachments. */
    public synchronized JSONArray reports(String mid) {
        return copy(where(reports.values(), "owner", mid));
    }

    /** A copy of one report with its interpretation under "reading" when read, or null. */
    public synchronized JSONObject report(String repId) {
        if (!reports.containsKey(repId)) {
            return null;
        }
        JSONObject rep = copy(reports.get(repId));
        rep.put("reading", readings.get(repId) == null ? null : copy(readings.get(repId)));
        return rep;
    }

    /** Questions of an account, each with its thread under "answer". */
    public synchronized JSONArray questions(String mid) {
        JSONArray list = copy(where(questions.values(), "member_id", mid));
        for (Object q : list) {
            ((JSONObject) q).put("answer", copy(answers.get(((JSONObject) q).getString("id"))));
        }
        return list;
    }

    public synchronized JSONArray feedback(String mid) {
        return copy(where(feedback, "mid", mid));
    }

    /** Messages of an account, newest first, with "read" "0"/"1". */
    public synchronized JSONArray messages(String mid) {
        return copy(where(messages.values(), "mid", mid));
    }

    /** Monitor records of an account, newest first; testType null for all. */
    public synchronized JSONArray monitorRecords(String mid, String testType) {
        return copy(where(records.values(), "member_id", mid, "test_type", testType));
    }

    public synchronized JSONArray orders(String mid) {
        return copy(where(orders.values(), "mid", mid));
    }

    /** What a payment notification would do: marks the order paid and starts its service. */
    public synchronized void markOrderPaid(String orderNo) {
        JSONObject order = orders.get(orderNo);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderNo);
        }
        order.put("if_pay", "1");
        JSONObject s = find(seed.getJSONArray("services"), "s_id", order.getString("s_id"));
        if (s != null) {
            activate(order.getString("mid"), s);
        }
    }

    public synchronized void setVersion(String versionCode, String versionInfo, String updateContent) {
        version = o("version", versionCode, "version_info", versionInfo, "update_content", updateContent);
    }

    /** Makes every issued token stale, so the app's next call gets token_overdue. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    /** Whether the app called this path over plain http (not https) in this run. */
    public synchronized boolean inClear(String path) {
        return clear.contains(path);
    }

    /** The stored JPEG for a path the app was given ("./Uploads/..." or "/Uploads/..."), or null. */
    public synchronized byte[] image(String path) {
        return images.get(path.startsWith(".") ? path.substring(1) : path);
    }
}
