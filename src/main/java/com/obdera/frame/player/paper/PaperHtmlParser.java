/*
 * Rewrites img src attributes in lecture html. parseOldPaper makes relative sources absolute.
 * parseNewPaper points each source at a numbered file under paperDir and returns the url-to-file
 * map needed to fetch the images. The four-argument parseOldPaper chains the two.
 */
package com.obdera.frame.player.paper;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 讲义 html 中的图片：相对地址补全为图片服务器地址，下载时改为本地文件
 */
public class PaperHtmlParser {

    /**
     * Group 1 is the tag up to the opening quote, group 2 is the url and group 3 is the closing
     * quote; matching ignores case.
     */
    private static final Pattern SRC = Pattern.compile("(<img[^>]*?src=[\"'])([^\"']+)([\"'])", Pattern.CASE_INSENSITIVE);

    private static String absolute(String src, String pathUrl, String imageApi) {
        if (src.startsWith("http")) {
            return src;
        }
        String base = imageApi != null ? imageApi : pathUrl.substring(0, pathUrl.lastIndexOf('/'));
        return base + (src.startsWith("/") ? "" : "/") + src;
    }

    public static String parseOldPaper(String html, String pathUrl, String imageApi) {
        if (html == null) {
            return null;
        }
        Matcher m = SRC.matcher(html);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement keeps a "$" or "\" in a url from being read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + absolute(m.group(2), pathUrl, imageApi) + m.group(3)));
        }
        return m.appendTail(sb).toString();
    }

    public static HashMap<String, Object> parseOldPaper(String html, String pathUrl, String paperDir, String imageApi) {
        return parseNewPaper(parseOldPaper(html, pathUrl, imageApi), paperDir);
    }

    /** {"html": 图片指向 paperDir 中文件的 html, "map": 图片地址 → 本地文件} */
    public static HashMap<String, Object> parseNewPaper(String html, String paperDir) {
        HashMap<String, String> images = new HashMap<String, String>();
        Matcher m = SRC.matcher(html == null ? "" : html);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String url = m.group(2);
            String local = images.containsKey(url) ? images.get(url) : paperDir + File.separator + "img" + images.size() + url.replaceAll(".*?(\\.\\w+)?$", "$1");
            images.put(url, local);
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + "file://" + local + m.group(3)));
        }
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("html", m.appendTail(sb).toString());
        result.put("map", images);
        return result;
    }
}
