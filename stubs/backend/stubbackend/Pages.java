/*
 * Part of the stand-in for the app's backend (see Backend): the small HTML pages of the web hosts
 * the app opens in its WebView (api.md §8): the two self-tests, the health polls with their
 * result pages (the ids the share code reads), monitor record details, news and the rest.
 */
package stubbackend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Pages {
    private static final String[] CERVICAL = {"低头看手机超过2小时", "颈肩部酸痛", "手臂发麻", "转头时有响声"};
    private static final String[] TOXIN = {"经常便秘", "皮肤长痘或暗沉", "容易疲劳", "口气较重"};

    private Pages() {
    }

    static String page(Backend b, Req r) {
        String p = r.path;
        Matcher m;
        if (p.startsWith("/GameTest/")) {
            boolean cervical = !p.endsWith("cds");
            String[] qs = cervical ? CERVICAL : TOXIN;
            if (r.params.isEmpty()) {
                StringBuilder form = new StringBuilder("<form method='get'>");
                for (int i = 0; i < qs.length; i++) {
                    form.append("<p>").append(qs[i]).append("<select name='q").append(i).append("'><option value='0'>从不</option>")
                            .append("<option value='1'>偶尔</option><option value='2'>经常</option></select></p>");
                }
                return html(cervical ? "测试你的颈椎情况" : "测试你身上有多少毒素", form + "<button>提交</button></form>");
            }
            int sum = 0;
            for (int i = 0; i < qs.length; i++) {
                sum += Math.max(0, Math.min(2, Integer.parseInt(r.get("q" + i).isEmpty() ? "0" : r.get("q" + i))));
            }
            int score = cervical ? 100 - sum * 100 / (2 * qs.length) : sum * 100 / (2 * qs.length);
            String text = score >= 60 == cervical ? "状况良好，请继续保持。" : "需要注意，建议调整作息并适当运动。";
            return html("测试结果", "<h2 id='res_show_h'>" + score + "分</h2><div id='res_show_div'>" + (cervical ? "颈椎" : "毒素指数") + text + "</div>");
        }
        JSONArray polls = b.seed.getJSONArray("polls");
        if (p.startsWith("/Poll/p_lst")) {
            StringBuilder list = new StringBuilder("<ul>");
            for (Object o : polls) {
                list.append("<li><a href='/Poll/p_cont/poll_id/").append(((JSONObject) o).getString("id")).append("'>")
                        .append(((JSONObject) o).getString("title")).append("</a></li>");
            }
            return html("健康评估", list + "</ul><a href='http://home.survey.example/'>返回</a>");
        }
        if ((m = Pattern.compile("/Poll/p_(cont/poll_id|result)/(\\w+)").matcher(p)).matches() && Backend.find(polls, "id", m.group(2)) != null) {
            JSONObject poll = Backend.find(polls, "id", m.group(2));
            JSONArray qs = poll.getJSONArray("questions");
            if (m.group(1).equals("result")) {
                int yes = 0;
                for (int i = 0; i < qs.size(); i++) {
                    yes += r.get("a" + i).equals("1") ? 1 : 0;
                }
                String text = poll.getString("title") + "：" + (yes == 0 ? "良好" : yes == 1 ? "一般" : "需要改善") + "（" + yes + "/" + qs.size() + "项需注意）";
                return html(poll.getString("title"), "<img id='test_result_img' src='" + poll.getString("img") + "'/><p id='test_result_p' title='"
                        + text + "'>" + text + "</p><a href='http://home.survey.example/'>完成</a>");
            }
            StringBuilder form = new StringBuilder("<form method='get' action='/Poll/p_result/" + poll.getString("id") + "'>");
            for (int i = 0; i < qs.size(); i++) {
                form.append("<p>").append(qs.getString(i)).append("<label><input type='radio' name='a").append(i)
                        .append("' value='1'/>是</label><label><input type='radio' name='a").append(i).append("' value='0' checked/>否</label></p>");
            }
            return html(poll.getString("title"), form + "<button>查看结果</button></form>");
        }
        if ((m = Pattern.compile("/Record/detail/id/(\\d+)").matcher(p)).matches() && b.record(m.group(1)) != null) {
            JSONObject rec = b.record(m.group(1));
            return html("记录详情", "<p>" + Backend.time(rec.getString("test_time"), "yyyy-MM-dd HH:mm") + "</p><p>" + rec.getString("res")
                    + "</p><p>" + rec.getString("describe") + "</p><p>" + rec.getString("suggest") + "</p>");
        }
        if (r.host.startsWith("m.news.")) {
            StringBuilder list = new StringBuilder();
            for (Object o : b.seed.getJSONArray("news")) {
                JSONObject n = (JSONObject) o;
                if (n.getString("url").endsWith(p)) {
                    return html(n.getString("title"), "<img src='" + n.getString("img_m") + "'/><p>" + n.getString("intro") + "</p>");
                }
                list.append("<li><a href='").append(n.getString("url")).append("'>").append(n.getString("title")).append("</a></li>");
            }
            return html("健康资讯", "<ul>" + list + "</ul>");
        }
        String title = r.host.startsWith("m.checkup") ? "体检预约" : r.host.startsWith("sugar.") ? "血糖管理" : r.host.startsWith("home.") ? "首页" : r.host;
        return html(title, "<p>" + title + "</p><a href='http://home.survey.example/'>返回首页</a>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }
}
