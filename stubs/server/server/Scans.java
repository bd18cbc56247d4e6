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
            s.list("faqs").put(new JSONObject().put("faqID", faqId).put("uid", p.get("uid")).put("content", p.get("content"))
                    .put("createTime", now).put("isAnswer", "0").put("answer1", "").put("answerer", "").put("answerTime", "")
                    .put("isRead", "0").put("isTopic", "4".equals(p.get("qpFlag")) ? "0" : "1").put("boardID", p.get("boardID"))
                    .put("topicID", topicId).put("productID", String.valueOf(p.get("productID")))
                    .put("productName", String.valueOf(p.get("productName"))).put("pointContext", "")
                    .put("faqFlag", flags[Integer.parseInt(p.get("qpFlag"))]).put("preContext", ""));
            return StubServer.reply("1", "faqID", faqId, "topicID", topicId, "createTime", now);
        });
    }
}
