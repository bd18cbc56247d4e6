/* The stand-in server's endpoints (see StubServer): each answers from and changes the server's state. */
package server;

import org.json.JSONArray;

class Endpoints {

    static void register(final StubServer s) throws Exception {
        // start: the regions and the coin-task list
        s.on("getAreaInfo.shtm", p -> StubServer.reply("1",
                "provinceList", s.list("provinces"), "areaList", s.list("cities")));
        s.on("getTypeList.shtm", p -> StubServer.reply("1", "typeList", s.list("typeList")));
        // settings: feedback kept as sent; the newest version and its APK
        s.on("uploadFeedback.shtm", p -> {
            s.list("feedback").put(new org.json.JSONObject(p));
            return StubServer.reply("1");
        });
        s.on("getVersion.shtm", p -> s.data.getJSONObject("version"));
        // the newer version's package that the update names
        String apk = s.data.getJSONObject("version").getString("downloadUrl");
        s.on(apk.substring(apk.lastIndexOf('/', apk.lastIndexOf('/') - 1) + 1), p -> new byte[8192]);
        // the seed's pictures under upload/ (avatars, photos, covers, app and task icons, a
        // question's picture): a plain placeholder
        final byte[] placeholder = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/server/placeholder.png"));
        java.util.regex.Matcher seedPicture = java.util.regex.Pattern.compile("upload/[\\w/-]+\\.png").matcher(s.data.toString().replace("\\/", "/"));
        while (seedPicture.find()) {
            s.on(seedPicture.group().substring("upload/".length()), p -> placeholder);
        }
        // the pages the app opens in its web screen
        String[][] pages = { { "insertshop/", "精品推荐" }, { "share/app", "课本伴读" }, { "share/credits", "学币兑换" },
                { "selectcourse/index.shtm", "选课中心" } };
        for (final String[] page : pages) {
            s.on(page[0], p -> "<html><body><h3>" + page[1] + "</h3></body></html>");
        }
        // the player's decoder add-on, a library file of 4 KB
        s.on("libarm.so", p -> new byte[4096]);
        // the app's reports, kept as sent
        s.on("uploadToken.shtm", p -> {
            s.list("tokens").put(new org.json.JSONObject(p));
            return StubServer.reply("1");
        });
        s.on("updateAppMemberLevel.shtm", p -> {
            s.list("memberLevels").put(new org.json.JSONObject(p));
            return StubServer.reply("1");
        });
        // the signature check: the stand-in knows no official signature, so it always refuses,
        // naming where the official client is
        s.on("checkSign.shtm", p -> {
            s.list("signChecks").put(new org.json.JSONObject(p));
            return StubServer.reply("0", "downloadpath", s.data.getJSONObject("version").getString("downloadUrl"));
        });
        // recommended apps, with the time of this list
        s.on("getReccommendList.shtm", p -> StubServer.reply("1", "preTime", p.get("time"),
                "reccommendList", s.list("apps")));
        // the study circle: the learners' latest study, newest first, rows rowNumStart to rowNumEnd
        s.on("circle/getFriendStudy.shtm", p -> {
            java.util.List<org.json.JSONObject> all = new java.util.ArrayList<org.json.JSONObject>();
            for (int i = 0; i < s.list("studyNews").length(); i++) {
                all.add(s.list("studyNews").getJSONObject(i));
            }
            all.sort((a, b) -> b.optString("updateTime").compareTo(a.optString("updateTime")));
            int start = Integer.parseInt(p.get("rowNumStart")), end = Integer.parseInt(p.get("rowNumEnd"));
            return StubServer.reply("1", "friendStudyList",
                    new JSONArray(all.subList(Math.min(start - 1, all.size()), Math.min(end, all.size()))));
        });
        // knowledge points of a book whose name holds the searched text, rows rowNumStart to rowNumEnd
        s.on("getPointList.shtm", p -> {
            JSONArray found = new JSONArray(), page = new JSONArray(), teachers = new JSONArray();
            JSONArray all = s.where("points", "bookID", p.get("bookID"));
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("pointName").contains(p.get("pointName"))) {
                    found.put(all.getJSONObject(i));
                }
            }
            int end = Math.min(Integer.parseInt(p.get("rowNumEnd")), found.length());
            for (int i = Integer.parseInt(p.get("rowNumStart")) - 1; i < end; i++) {
                page.put(found.getJSONObject(i));
                teachers.put(new org.json.JSONObject().put("pointID", found.getJSONObject(i).getInt("pointID"))
                        .put("teacherList", found.getJSONObject(i).getString("teacherList")));
            }
            return StubServer.reply("1", "pointList", page, "pointTeachList", teachers);
        });
        // a user's questions with their answers, newest first, rows startIndex to endIndex
        s.on("getQueListByUid.shtm", p -> {
            java.util.List<org.json.JSONObject> mine = new java.util.ArrayList<org.json.JSONObject>();
            JSONArray all = s.where("faqs", "uid", p.get("uid"));
            for (int i = 0; i < all.length(); i++) {
                mine.add(all.getJSONObject(i));
            }
            mine.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
            int start = Integer.parseInt(p.get("startIndex")), end = Integer.parseInt(p.get("endIndex"));
            return StubServer.reply("1", "faqList",
                    new JSONArray(mine.subList(Math.min(start - 1, mine.size()), Math.min(end, mine.size()))));
        });
        // textbooks: the majors, and one major's books
        s.on("getBookMajor.shtm", p -> StubServer.reply("1", "bookMajorList", s.list("majors")));
        s.on("getBookInfoByMajorID.shtm", p -> StubServer.reply("1", "bookMajorList",
                s.where("books", "majorID", p.get("majorID"))));
    }
}
