/* The stand-in server's Q&A community (see StubServer): majors, courses, chapters, the questions
 * with their answers, a topic's history, the keyword search and the voice answers' files. */
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Community {

    static void register(final StubServer s) throws Exception {
        s.on("getMajorList.shtm", p -> StubServer.reply("1", "majorList", s.list("faqMajors")));
        s.on("getCourseList.shtm", p -> StubServer.reply("1", "courseList",
                s.where("faqCourses", "majorID", p.get("majorID"))));
        s.on("getChapterList.shtm", p -> StubServer.reply("1", "chapterList",
                s.where("faqChapters", "courseID", p.get("courseID"))));
        // a major's questions, narrowed to a course and chapter when given, newest first:
        // cnt of them below the faqID the app has reached
        s.on("getFaqCommunityList.shtm", p -> {
            JSONArray page = new JSONArray();
            for (JSONObject faq : newestFirst(s.where("communityFaqs", "majorID", p.get("majorID")))) {
                if (matches(faq, "subjectID", p.get("subjectID")) && matches(faq, "chapterNum", p.get("chapterNum"))
                        && (empty(p.get("faqID")) || faq.getInt("faqID") < Integer.parseInt(p.get("faqID")))
                        && page.length() < Integer.parseInt(p.get("cnt"))) {
                    page.put(faq);
                }
            }
            return StubServer.reply(page.length() == 0 ? "0" : "1", "faqCommunityList", page);
        });
        s.on("getFaqTopicList.shtm", p -> StubServer.reply("1", "faqTopicList",
                new JSONArray(newestFirst(s.where("communityFaqs", "topicID", p.get("tipicID"))))));
        // questions whose text holds the keyword, five a page
        s.on("getFaqSearchList.shtm", p -> {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject faq : newestFirst(s.list("communityFaqs"))) {
                if (faq.getString("content").contains(p.get("context"))) {
                    found.add(new JSONObject(faq.toString()).put("author", faq.getString("userName")));
                }
            }
            int start = Math.min((Integer.parseInt(p.get("page")) - 1) * 5, found.size());
            JSONArray page = new JSONArray(found.subList(start, Math.min(start + 5, found.size())));
            return StubServer.reply(page.length() == 0 ? "0" : "1", "resList", page);
        });
        // the recordings the voice answers link to
        for (int i = 0; i < s.list("communityFaqs").length(); i++) {
            java.util.regex.Matcher voice = java.util.regex.Pattern.compile("voice/\\d+\\.mp3")
                    .matcher(s.list("communityFaqs").getJSONObject(i).getString("answer"));
            if (voice.find()) {
                s.on(voice.group(), p -> new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0 });
            }
        }
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static boolean matches(JSONObject faq, String key, String value) {
        return empty(value) || value.equals(faq.optString(key));
    }

    private static List<JSONObject> newestFirst(JSONArray faqs) throws Exception {
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (int i = 0; i < faqs.length(); i++) {
            all.add(faqs.getJSONObject(i));
        }
        all.sort((a, b) -> b.optInt("faqID") - a.optInt("faqID"));
        return all;
    }
}
