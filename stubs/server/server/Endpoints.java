/* The stand-in server's endpoints (see StubServer): each answers from and changes the server's state. */
package server;

import org.json.JSONArray;

class Endpoints {

    static void register(final StubServer s) {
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
        // recommended apps, with the time of this list
        s.on("getReccommendList.shtm", p -> StubServer.reply("1", "preTime", p.get("time"),
                "reccommendList", s.list("apps")));
        // textbooks: the majors, and one major's books
        s.on("getBookMajor.shtm", p -> StubServer.reply("1", "bookMajorList", s.list("majors")));
        s.on("getBookInfoByMajorID.shtm", p -> StubServer.reply("1", "bookMajorList",
                s.where("books", "majorID", p.get("majorID"))));
    }
}
