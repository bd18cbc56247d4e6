/* The stand-in server's member endpoints (see StubServer): accounts, login, profile, coins, study time. */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

class Accounts {

    /** Devices one account may be logged in on. */
    static final int MAX_DEVICES = 3;

    static JSONObject find(StubServer s, String key, String value) throws Exception {
        JSONArray all = s.list("accounts");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString(key).equals(value)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray found) throws Exception {
        return found.length() == 0 ? null : found.getJSONObject(0);
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static void register(final StubServer s) {
        s.on("login.shtm", p -> {
            String name = p.get("userName"), pwd = p.get("passWord");
            if (name == null || name.isEmpty()) {
                return StubServer.reply("-1");
            }
            JSONObject a = find(s, "userName", name);
            if (a == null) {
                return StubServer.reply("-5");
            }
            if (!a.getString("password").equals(pwd)) {
                return StubServer.reply("-4");
            }
            JSONArray devices = a.getJSONArray("devices");
            String device = String.valueOf(p.get("deviceid"));
            boolean known = false;
            for (int i = 0; i < devices.length(); i++) {
                known |= devices.getString(i).equals(device);
            }
            if (!known && devices.length() >= MAX_DEVICES) {
                return StubServer.reply("-12");
            }
            if (!known) {
                devices.put(device);
            }
            String sid = UUID.randomUUID().toString().replace("-", "");
            a.put("sid", sid);
            return StubServer.reply("0", "uid", a.getString("uid"), "username", name, "sid", sid,
                    "imgurl", a.optString("imgurl"));
        });
        s.on("getUserInfo.shtm", p -> {
            JSONObject a = find(s, "uid", p.get("uid"));
            if (a == null) {
                return StubServer.reply("0");
            }
            JSONObject info = new JSONObject();
            for (String k : new String[] { "sex", "age", "provinceID", "provinceName", "areaID", "areaName" }) {
                info.put(k, a.optString(k).isEmpty() ? JSONObject.NULL : a.optString(k));
            }
            return StubServer.reply("1", "userInfo", info);
        });
        // the profile the app edited: sex, age and area, with the area's names from the regions
        s.on("updateUserInfo.shtm", p -> {
            JSONObject a = find(s, "uid", p.get("uid"));
            if (a == null) {
                return StubServer.reply("0");
            }
            a.put("sex", p.get("sex")).put("age", p.get("age")).put("provinceID", p.get("provinceID")).put("areaID", p.get("areaID"));
            JSONObject province = find(s.where("provinces", "provinceID", p.get("provinceID"))), area = find(s.where("cities", "areaID", p.get("areaID")));
            a.put("provinceName", province == null ? "" : province.getString("provinceName"));
            a.put("areaName", area == null ? "" : area.getString("areaName"));
            return StubServer.reply("1");
        });
        // the new avatar's address
        s.on("updteUserInfo.shtm", p -> {
            JSONObject a = find(s, "uid", p.get("uid"));
            if (a == null) {
                return StubServer.reply("0");
            }
            a.put("imgurl", p.get("imgurl"));
            return StubServer.reply("1");
        });
        // an uploaded picture's address
        s.on("getPictureUrl.shtm", p -> StubServer.reply("1", "result", "http://localhost:" + StubServer.port() + "/upload/" + p.get("upload")));
        // the photo wall: the pictures' addresses kept with their ids, and deleted by id
        s.on("savePicUrl.shtm", p -> {
            JSONObject a = find(s, "uid", p.get("uid"));
            JSONArray sent = new JSONArray(p.get("userPicUrls")), saved = new JSONArray();
            for (int i = 0; a != null && i < sent.length(); i++) {
                s.data.put("picSeq", s.data.optInt("picSeq", 90000) + 1);
                JSONObject pic = sent.getJSONObject(i).put("picID", String.valueOf(s.data.getInt("picSeq")));
                a.getJSONArray("pics").put(pic);
                saved.put(pic);
            }
            return StubServer.reply(a == null ? "0" : "1", "userPicIDs", saved);
        });
        s.on("deletePicUrl.shtm", p -> {
            JSONObject a = find(s, "uid", p.get("uid"));
            java.util.List<String> ids = java.util.Arrays.asList(p.get("picIDs").split(","));
            JSONArray kept = new JSONArray();
            for (int i = 0; a != null && i < a.getJSONArray("pics").length(); i++) {
                if (!ids.contains(a.getJSONArray("pics").getJSONObject(i).getString("picID"))) {
                    kept.put(a.getJSONArray("pics").getJSONObject(i));
                }
            }
            if (a != null) {
                a.put("pics", kept);
            }
            return StubServer.reply(a == null ? "0" : "1");
        });
        s.on("getPicUrl.shtm", p -> {
            JSONObject a = find(s, "uid", p.get("uid"));
            return a == null ? StubServer.reply("0") : StubServer.reply("1", "picUrlList", a.getJSONArray("pics"));
        });
        s.on("setScore.php", p -> {
            JSONObject a = find(s, "uid", p.get("wwwuid"));
            return a == null ? StubServer.reply("-1", "msg", "0") : StubServer.reply("0", "msg", a.getString("coins"));
        });
        s.on("addBBSCoin.shtm", p -> {
            JSONObject a = find(s, "uid", p.get("uid"));
            if (a == null) {
                return StubServer.reply("0");
            }
            JSONObject claimed = a.getJSONObject("claimed");
            if (today().equals(claimed.optString(p.get("type")))) {
                return StubServer.reply("-1");
            }
            claimed.put(p.get("type"), today());
            a.put("coins", String.valueOf(Integer.parseInt(a.getString("coins")) + Integer.parseInt(p.get("goldNumber"))));
            return StubServer.reply("1");
        });
        s.on("imRegist.shtm", p -> {
            JSONObject a = find(s, "uid", p.get("userID"));
            if (a == null) {
                return StubServer.reply("0", "msg", "no such user");
            }
            a.put("im", true);
            return StubServer.reply("1");
        });
        // the times kept for a user only grow (today's starts again each day); the
        // consecutive days are as sent
        s.on("synStudyTime.shtm", p -> {
            JSONObject a = find(s, "uid", p.get("uid"));
            if (a == null) {
                return StubServer.reply("0");
            }
            JSONObject kept = a.getJSONObject("study");
            String day = p.get("time").substring(0, 10);
            if (!day.equals(kept.optString("day"))) {
                kept.put("day", day).put("todayStudyTime", 0);
            }
            kept.put("conStudyTime", Long.parseLong(p.get("conStudyTime")));
            for (String k : new String[] { "cumStudyTime", "longStudyTime", "todayStudyTime" }) {
                kept.put(k, Math.max(kept.optLong(k), Long.parseLong(p.get(k))));
            }
            return StubServer.reply("1");
        });
        // the study share: today's time as sent, with the user's name and picture
        s.on("getShareUrl.shtm", p -> {
            JSONObject a = find(s, "uid", p.get("uid"));
            if (a == null) {
                return StubServer.reply("0", "msg", "用户不存在");
            }
            long minutes = Long.parseLong(p.get("todayStudyTime")) / 60;
            return StubServer.reply("1", "hour", String.valueOf(minutes / 60), "minute", String.valueOf(minutes % 60),
                    "fullName", a.getString("userName"), "iconUrl", a.optString("imgurl"));
        });
        s.on("getCountStudyTime.shtm", p -> {
            JSONObject a = find(s, "uid", p.get("uid"));
            return a == null ? StubServer.reply("0") : StubServer.reply("1", "memberStudy", a.getJSONObject("study"));
        });
        // the minutes of each day, a day sent again replacing the kept one
        s.on("circle/synStudyTime.shtm", p -> {
            JSONObject a = find(s, "uid", p.get("uid"));
            if (a == null) {
                return StubServer.reply("0");
            }
            JSONArray sent = new JSONObject(p.get("studyTime")).getJSONArray("studyTime");
            JSONArray days = a.getJSONArray("studyDays");
            for (int i = 0; i < sent.length(); i++) {
                JSONObject day = sent.getJSONObject(i);
                for (int j = days.length() - 1; j >= 0; j--) {
                    if (days.getJSONObject(j).optString("phoneTime").equals(day.optString("phoneTime"))) {
                        days.remove(j);
                    }
                }
                days.put(day);
            }
            return StubServer.reply("1");
        });
        // the hours a user studied in, a mark a day and hour; counted by hour over the last seven days
        s.on("circle/synStudyCnt.shtm", p -> {
            JSONObject a = find(s, "uid", p.get("uid"));
            if (a == null) {
                return StubServer.reply("0");
            }
            if (!a.has("studyHours")) {
                a.put("studyHours", new JSONObject());
            }
            JSONArray sent = new JSONObject(p.get("studyTime")).getJSONArray("studyCnt");
            for (int i = 0; i < sent.length(); i++) {
                JSONObject mark = sent.getJSONObject(i);
                a.getJSONObject("studyHours").put(mark.getString("phoneTime") + " " + Integer.parseInt(mark.getString("time")), true);
            }
            return StubServer.reply("1");
        });
        s.on("getStudyCnt.shtm", p -> {
            JSONObject a = find(s, "uid", p.get("uid"));
            if (a == null) {
                return StubServer.reply("0");
            }
            int[] counts = new int[24];
            String weekAgo = java.time.LocalDate.now().minusDays(6).toString();
            JSONArray marks = a.has("studyHours") ? a.getJSONObject("studyHours").names() : new JSONArray();
            for (int i = 0; marks != null && i < marks.length(); i++) {
                String[] dayHour = marks.getString(i).split(" ");
                if (dayHour[0].compareTo(weekAgo) >= 0) {
                    counts[Integer.parseInt(dayHour[1])]++;
                }
            }
            JSONArray list = new JSONArray();
            for (int h = 0; h < 24; h++) {
                list.put(new JSONObject().put("time", String.valueOf(h)).put("count", String.valueOf(counts[h])));
            }
            return StubServer.reply("1", "studyCntList", list);
        });
        // a user's last study (in minutes) becomes that user's entry in the study circle
        s.on("circle/synStudyMessage.shtm", p -> {
            JSONObject a = find(s, "uid", p.get("uid"));
            if (a == null) {
                return StubServer.reply("0");
            }
            JSONArray news = s.list("studyNews");
            for (int i = news.length() - 1; i >= 0; i--) {
                if (news.getJSONObject(i).optString("uid").equals(a.getString("uid"))) {
                    news.remove(i);
                }
            }
            news.put(new JSONObject().put("userName", a.getString("userName")).put("fullName", a.getString("userName"))
                    .put("uid", a.getString("uid")).put("updateTime", p.get("time"))
                    .put("studyTime", String.valueOf(Long.parseLong(p.get("studyTime")) * 60))
                    .put("img", a.optString("imgurl")).put("sex", a.optString("sex")).put("city", a.optString("areaName")));
            return StubServer.reply("1");
        });
        s.on("getStudyTime.shtm", p -> {
            JSONObject a = find(s, "uid", p.get("uid"));
            return a == null ? StubServer.reply("0") : StubServer.reply("1", "studyTimeList", a.getJSONArray("studyDays"));
        });
        s.on("updatePassword.shtm", p -> {
            JSONObject a = find(s, "uid", p.get("uid"));
            if (a == null || !a.getString("password").equals(p.get("oldpassword"))) {
                return StubServer.reply("0", "msg", "原密码错误");
            }
            a.put("password", p.get("newpassword"));
            return StubServer.reply("1", "msg", "修改成功");
        });
        // find password: the code "sent" by SMS is kept on the account until it is used, and
        // checked here against the code the user typed
        s.on("sendNoteVerifyCode.shtm", p -> {
            JSONObject a = find(s, "userName", p.get("userName"));
            if (a == null) {
                return StubServer.reply("3");
            }
            if (!a.optString("mobile").equals(p.get("phone"))) {
                return StubServer.reply("4");
            }
            String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
            a.put("verifyCode", code);
            return StubServer.reply("1", "uid", a.getString("uid"));
        });
        s.on("modifyPassword.shtm", p -> {
            JSONObject a = find(s, "uid", p.get("uid"));
            if (a == null || !a.optString("verifyCode", "-").equals(p.get("verifyCode"))) {
                return StubServer.reply("-1", "msg", "验证码有误");
            }
            a.remove("verifyCode");
            a.put("password", p.get("passwd"));
            return StubServer.reply("1", "msg", "修改成功");
        });
        // registration: the phone gets a code, then the account is created
        s.on("checkBindUser.shtm", p -> {
            if (find(s, "mobile", p.get("phone")) != null) {
                return StubServer.reply("2", "msg", "该手机号已被注册");
            }
            String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
            s.data.put("code_" + p.get("phone"), code);
            return StubServer.reply("1", "codeVerify", code);
        });
        s.on("register.shtm", p -> {
            String name = p.get("userName");
            if (name == null || name.isEmpty() || find(s, "userName", name) != null) {
                return StubServer.reply("-2");
            }
            JSONObject a = new JSONObject().put("userName", name).put("password", p.get("passWord"))
                    .put("uid", String.valueOf(10001 + s.list("accounts").length())).put("mobile", p.get("mobile"))
                    .put("imgurl", "").put("sex", "").put("age", "").put("coins", "0")
                    .put("devices", new JSONArray()).put("pics", new JSONArray()).put("claimed", new JSONObject())
                    .put("study", new JSONObject().put("conStudyTime", "0").put("cumStudyTime", "0")
                            .put("longStudyTime", "0").put("todayStudyTime", "0"))
                    .put("studyDays", new JSONArray())
                    .put("sid", UUID.randomUUID().toString().replace("-", ""));
            s.list("accounts").put(a);
            return StubServer.reply("0", "uid", a.getString("uid"), "sid", a.getString("sid"));
        });
        // registration page: the form posts to webRegister, whose reply the page hands to the app's bridge
        s.on("userRegister.shtm", p -> "<html><body><form onsubmit=\"return send(this)\">"
                + "<input name=\"userName\"/><input name=\"passWord\" type=\"password\"/><input name=\"mobile\"/>"
                + "<button>注册</button></form><script>function send(f){var q=[],x=new XMLHttpRequest();"
                + "for(var i=0;i<f.elements.length;i++){if(f.elements[i].name){q.push(f.elements[i].name+'='+encodeURIComponent(f.elements[i].value));}}"
                + "x.open('POST','webRegister.shtm');x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                + "x.onload=function(){JavaScriptInterface.registerFinished(x.responseText);};x.send(q.join('&'));return false;}</script>"
                + "</body></html>");
        s.on("webRegister.shtm", p -> {
            JSONObject created = new JSONObject(s.handle("register.shtm", p).toString());
            if (!"0".equals(created.getString("code"))) {
                return created;
            }
            return StubServer.reply("0", "userName", p.get("userName"), "pwd", Des.encrypt(p.get("passWord")),
                    "mobile", Des.encrypt(p.get("mobile")), "ssouid", created.getString("uid"), "sid", created.getString("sid"));
        });
        s.on("loginDisposApi.shtm", p -> {
            JSONObject a = find(s, "sid", p.get("sid"));
            return a == null ? StubServer.reply("-1") : StubServer.reply("1", "uid", a.getString("uid"));
        });
        s.on("insertUser.shtm", p -> {
            s.list("registrations").put(new JSONObject().put("uid", p.get("uid")).put("memberid", p.get("memberid")));
            return StubServer.reply("1");
        });
        // answers the app has shown: marked read
        s.on("updateReadStaus.shtm", p -> {
            java.util.List<String> ids = java.util.Arrays.asList(p.get("faqIDs").split(","));
            JSONArray all = s.list("faqs");
            for (int i = 0; i < all.length(); i++) {
                if (ids.contains(all.getJSONObject(i).getString("faqID"))) {
                    all.getJSONObject(i).put("isRead", "1");
                }
            }
            return StubServer.reply("1");
        });
        // a user's answered questions not yet read, counted by book
        s.on("getFaqCnt.shtm", p -> {
            java.util.Map<String, Integer> perBook = new java.util.LinkedHashMap<String, Integer>();
            JSONArray mine = s.where("faqs", "uid", p.get("uid"));
            for (int i = 0; i < mine.length(); i++) {
                JSONObject f = mine.getJSONObject(i);
                if ("1".equals(f.optString("isAnswer")) && "0".equals(f.optString("isRead"))) {
                    perBook.merge(f.getString("productID"), 1, Integer::sum);
                }
            }
            JSONArray list = new JSONArray();
            for (java.util.Map.Entry<String, Integer> e : perBook.entrySet()) {
                list.put(new JSONObject().put("productID", e.getKey()).put("faqCnt", String.valueOf(e.getValue())));
            }
            return StubServer.reply("1", "faqCntList", list);
        });
    }
}
