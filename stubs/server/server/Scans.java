/* The stand-in server's book pages (see StubServer): what a scanned page holds, its questions,
 * points and chapters, counted per scan. */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

class Scans {

    static void register(final StubServer s) throws Exception {
        s.on("bookScanningOutcome.shtm", p -> {
            JSONArray books = s.where("books", "bookID", p.get("bookID"));
            JSONObject page = null;
            JSONArray pages = s.where("bookPages", "bookID", p.get("bookID"));
            for (int i = 0; i < pages.length(); i++) {
                if (pages.getJSONObject(i).getString("page").equals(p.get("pageid"))) {
                    page = pages.getJSONObject(i);
                }
            }
            if (books.length() == 0 || page == null) {
                return StubServer.reply("0");
            }
            page.put("scans", page.getInt("scans") + 1);
            JSONArray chapters = new JSONArray(), questions = new JSONArray(), points = new JSONArray();
            for (int i = 0; i < page.getJSONArray("chapters").length(); i++) {
                chapters.put(new JSONObject().put("paperViewName", page.getJSONArray("chapters").getString(i)));
            }
            for (String[] list : new String[][] { { "questions", "q" }, { "points", "p" } }) {
                JSONArray all = s.where(list[0], "bookID", p.get("bookID"));
                for (int i = 0; i < all.length(); i++) {
                    if (p.get("pageid").equals(all.getJSONObject(i).optString("page"))) {
                        (list[1].equals("q") ? questions : points).put(all.getJSONObject(i));
                    }
                }
            }
            return StubServer.reply("1", "page", page.getInt("page"), "pageCount", books.getJSONObject(0).getInt("pagecount"),
                    "scanningCount", page.getInt("scans"), "bookname", books.getJSONObject(0).getString("bookName"),
                    "paperList", chapters, "questionList", questions, "pointList", points);
        });
    
        // a question asked in the app: kept among the user's questions, unanswered
        s.on("saveQuestionFaqEbook.shtm", p -> {
            s.data.put("faqSeq", s.data.optInt("faqSeq", 6000) + 1);
            String faqId = String.valueOf(s.data.getInt("faqSeq"));
            String topicId = p.containsKey("topicID") ? p.get("topicID") : "T" + faqId;
            String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
            String[] flags = { "", "7", "8", "9", "10" };
            // the quoted question or point, and for a follow-up the topic's first question
            String quote = "", original = "";
            JSONArray quoted = p.containsKey("questionID") ? s.where("questions", "questionID", p.get("questionID"))
                    : s.where("points", "pointID", p.get("pointID"));
            if (quoted.length() > 0) {
                quote = quoted.getJSONObject(0).optString(p.containsKey("questionID") ? "content" : "pointName");
            }
            JSONArray topic = p.containsKey("topicID") ? s.where("faqs", "topicID", topicId) : new JSONArray();
            for (int i = 0; i < topic.length(); i++) {
                original = i == 0 ? topic.getJSONObject(0).getString("content") : original;
                quote = quote.isEmpty() ? topic.getJSONObject(i).optString("pointContext") : quote;
            }
            s.list("faqs").put(new JSONObject().put("faqID", faqId).put("uid", p.get("uid")).put("content", p.get("content"))
                    .put("title", String.valueOf(p.get("title")))
                    .put("createTime", now).put("isAnswer", "0").put("answer1", "").put("answerer", "").put("answerTime", "")
                    .put("isRead", "0").put("isTopic", p.containsKey("topicID") ? "0" : "1").put("boardID", p.get("boardID"))
                    .put("topicID", topicId).put("productID", String.valueOf(p.get("productID")))
                    .put("productName", String.valueOf(p.get("productName"))).put("pointContext", quote)
                    .put("faqFlag", flags[Integer.parseInt(p.get("qpFlag"))]).put("preContext", original));
            return StubServer.reply("1", "faqID", faqId, "topicID", topicId, "createTime", now);
        });
    
        // a question's analysis, with the points of its page
        s.on("questionAnalysis.shtm", p -> {
            JSONArray found = s.where("questions", "questionID", p.get("questionid"));
            if (found.length() == 0) {
                return StubServer.reply("0");
            }
            JSONObject q = found.getJSONObject(0);
            JSONArray related = new JSONArray(), points = s.where("points", "page", q.optString("page"));
            for (int i = 0; i < points.length(); i++) {
                JSONObject pt = points.getJSONObject(i);
                related.put(new JSONObject().put("pointname", pt.getString("pointName")).put("pointid", pt.getInt("pointID"))
                        .put("pointlevel", pt.getInt("pointLevel")).put("courseid", pt.getInt("courseID")).put("boardID", pt.getInt("boardID")));
            }
            return StubServer.reply("1", "Analysist", "<p>" + q.getString("analysis") + "</p>", "answer", q.getString("answer"),
                    "fallibilityOption", "B", "DoQuestionCount", 128, "Accuracy", "76%", "ralatePoint", related);
        });
        // a point's description and the questions of its page
        s.on("pointAnalysis.shtm", p -> {
            JSONArray found = s.where("points", "pointID", p.get("pointid"));
            if (found.length() == 0) {
                return StubServer.reply("0");
            }
            JSONObject pt = found.getJSONObject(0);
            return StubServer.reply("1", "pointDescribe", "<p>" + pt.getString("describe") + "</p>",
                    "questionList", s.where("questions", "page", pt.optString("page")));
        });
        // the courses that teach the given points, marked bought or free
        s.on("bookResultCwareInfo.shtm", p -> {
            JSONArray courses = new JSONArray();
            for (String id : String.valueOf(p.get("pointidStr")).split(",")) {
                JSONArray found = s.where("points", "pointID", id);
                if (found.length() > 0) {
                    JSONObject pt = found.getJSONObject(0);
                    courses.put(new JSONObject().put("VideoID", 7000 + pt.getInt("pointID") % 1000).put("VideoName", pt.getString("pointName") + "精讲")
                            .put("innerCwareID", 9000 + pt.getInt("courseID") % 1000)
                            .put("cwareHomeName", pt.getString("courseName")).put("TeacherList", pt.getString("teacherList"))
                            .put("VideoLen", pt.getInt("videoLen")).put("pointID", pt.getInt("pointID")).put("paystas", 0).put("IsMobileClass", 1)
                            .put("rownum", courses.length() + 1).put("CYearName", pt.getString("cYearName")).put("cwareImg", "").put("timeStart", "0"));
                }
            }
            JSONObject used = s.data.has("freeViews") ? s.data.getJSONObject("freeViews") : new JSONObject();
            // the free views this device has left
            return StubServer.reply("1", "videocount", Math.max(0, 10 - used.optInt(p.get("deviceID"))), "cwarecount", courses.length(),
                    "skipurl", "http://m.shop.example/selectcourse/index.shtm", "cwareList", courses);
        });
        // the community's essential answers kept for a question or a point
        for (final String[] by : new String[][] { { "getEssentialFaqByQuesID.shtm", "questions", "questionID" },
                { "getEssentialFaqByPointID.shtm", "points", "pointID" } }) {
            s.on(by[0], p -> {
                JSONArray of = s.where(by[1], by[2], p.get(by[2])), page = new JSONArray();
                JSONArray kept = of.length() == 0 ? new JSONArray() : of.getJSONObject(0).getJSONArray("essentialFaqs");
                int start = Integer.parseInt(p.get("startIndex")), end = Math.min(Integer.parseInt(p.get("endIndex")), kept.length());
                for (int i = start - 1; i < end; i++) {
                    JSONObject f = s.where("communityFaqs", "faqID", kept.getString(i)).getJSONObject(0);
                    page.put(new JSONObject(f.toString()).put("answererName", f.getString("answerName")));
                }
                return StubServer.reply(page.length() == 0 ? "0" : "1", "EssentialFaqList", page);
            });
        }
        // asking about a book needs it to be bought: the stand-in has nobody's purchases
        s.on("getIsPay.shtm", p -> StubServer.reply("0", "msg", "购买辅导课程后才能提问"));
    
        // a course video's address: ten free views a device, then the free quota is used up
        s.on("getVideoUrl.shtm", p -> {
            JSONObject used = s.data.has("freeViews") ? s.data.getJSONObject("freeViews") : new JSONObject();
            s.data.put("freeViews", used);
            int left = 10 - used.optInt(p.get("deviceID"));
            if (left <= 0) {
                return StubServer.reply("-1", "msg", "您的免费看课次数已用完");
            }
            used.put(p.get("deviceID"), used.optInt(p.get("deviceID")) + 1);
            // the video host's address, which the player moves to the host getServerIP names
            String file = "video/" + p.get("videoID") + ".mp4";
            s.on(file, q -> video(p.get("videoID")));
            return StubServer.reply("1", "freeCount", String.valueOf(left - 1), "videoInfo",
                    new JSONObject().put("videourl", "http://v.videohost.example:8080/" + file));
        });
        // the video hosts: the preferred one with its time token, and the list to try in turn;
        // here both are this server
        s.on("getServerIP.shtm", p -> StubServer.reply("1", "serverIp", "localhost:" + StubServer.port(),
                "timeParam", new JSONObject().put("msg", p.get("time")).toString()));
        s.on("getiplist.shtm", p -> StubServer.reply("1", "ip", "localhost:" + StubServer.port()));
        // a video's lecture notes: the new API's XML (nodes with their video times), else the old
        // API's HTML, which a video whose notes have no nodes answers alone
        s.on("GetKcjy.aspx", p -> {
            JSONArray found = papers(s, p.get("id"));
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><ReturnCode>");
            if (found.length() == 0 || !found.getJSONObject(0).has("nodes")) {
                return xml.append("0</ReturnCode></root>").toString();
            }
            xml.append("1</ReturnCode><ReturnHTML>");
            JSONArray nodes = found.getJSONObject(0).getJSONArray("nodes");
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject n = nodes.getJSONObject(i);
                xml.append("<node><nodeid>").append(n.getString("id")).append("</nodeid><videotime>").append(n.getInt("time"))
                        .append("</videotime><nodeText>").append(xmlText(nodeHtml(n))).append("</nodeText></node>");
            }
            return xml.append("</ReturnHTML></root>").toString();
        });
        s.on("getKcjy.ashx", p -> {
            JSONArray found = papers(s, p.get("id"));
            if (found.length() == 0) {
                return "";
            }
            JSONObject paper = found.getJSONObject(0);
            if (paper.has("html")) {
                return paper.getString("html");
            }
            StringBuilder html = new StringBuilder();
            for (int i = 0; i < paper.getJSONArray("nodes").length(); i++) {
                html.append(nodeHtml(paper.getJSONArray("nodes").getJSONObject(i)));
            }
            return html.toString();
        });
    }

    /** A video's notes; the video is named by its id, or by its address as its download names it. */
    private static JSONArray papers(StubServer s, String id) throws Exception {
        return s.where("papers", "videoID", java.net.URLDecoder.decode(id, "UTF-8").replaceAll(".*/video/(\\w+)\\.mp4$", "$1"));
    }

    /** A node of the notes as the notes' page shows it: its id, and its time for a tap. */
    private static String nodeHtml(JSONObject node) throws Exception {
        int t = node.getInt("time");
        return String.format("<div id=\"%s\" class=\"node\" data-time=\"%02d:%02d:%02d\">%s</div>",
                node.getString("id"), t / 3600, t / 60 % 60, t % 60, node.getString("text"));
    }

    private static String xmlText(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A video's bytes: 64 KB made from its id. */
    static byte[] video(String id) {
        byte[] bytes = new byte[65536];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + id.hashCode());
        }
        return bytes;
    }
}
