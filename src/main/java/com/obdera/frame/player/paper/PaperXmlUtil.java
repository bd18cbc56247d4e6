/*
 * Reads and writes the XML that holds course papers, with Android's pull parser and serializer.
 * parsePaperXml walks a response in which ReturnCode gives a status and ReturnHTML holds node
 * entries. It joins each node's nodeText into one paper string and builds TimePoint objects, each
 * ending where the next one starts. writeTimePoints writes such a list back out as ret/timeNode
 * elements with formatted start and end times and the id. Both methods print any exception and
 * carry on without rethrowing.
 */
package com.obdera.frame.player.paper;

import android.util.Xml;

import com.obdera.lib.util.TimeFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 用于解析讲义的Xml,或者写入讲义信息的Xml
 */
public class PaperXmlUtil {

    /**
     * 根据输入流解析Xml
     *
     * @param inputStream 输入流
     * @return Map
     */
    @SuppressWarnings("ConstantConditions")
    public static Map<String, Object> parsePaperXml(InputStream inputStream) {
        // Stays null until START_DOCUMENT is seen, so an error before that returns null; after
        // that, an error returns whatever has been collected so far.
        Map<String, Object> map = null;
        // The node being filled; a new one is created at each node start tag.
        TimePoint curNode = null;
        // 解析失败时沿用上一个时间点
        int vt = 0;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inputStream, "UTF-8");
            // 触发事件类型
            int eventType = parser.getEventType();
            // 设置一个时间段的集合
            List<TimePoint> timeList = new ArrayList<TimePoint>();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name;
                switch (eventType) {
                    // 判断当前的事件是否为文档开始事件
                    case XmlPullParser.START_DOCUMENT:
                        map = new HashMap<String, Object>(); // 初始化map对象
                        break;
                    // 判断当前事件是否为标签元素开始事件
                    case XmlPullParser.START_TAG:
                        name = parser.getName(); // 获取解析器解析的是, 哪个标签的开始事件
                        // Tag names are compared ignoring case, and the ReturnCode text is stored
                        // under code as a string.
                        if (name.equalsIgnoreCase("ReturnCode")) { // 如果当前标签是<ReturnCode>
                            map.put("code", parser.nextText());
                        } else if (name.equalsIgnoreCase("ReturnHTML")) { // 如果当前标签是<ReturnHTML>
                            // Collects the nodeText of every node in document order.
                            StringBuffer paper = new StringBuffer();
                            eventType = parser.next();
                            // Loops until the next start or end tag named ReturnHTML; the TEXT
                            // check comes first because getName returns null for text events.
                            while (eventType == XmlPullParser.TEXT
                                    || !parser.getName().equalsIgnoreCase("ReturnHTML")) {
                                switch (eventType) {
                                    case XmlPullParser.START_TAG: // 标签开始事件
                                        if (parser.getName().equalsIgnoreCase(
                                                "node")) { // 如果解析的标签是node
                                            curNode = new TimePoint();
                                        } else if (parser.getName()
                                                .equalsIgnoreCase("nodeid")) { // 当前解析节点的ID
                                            curNode.setId(parser.nextText());
                                        } else if (parser.getName()
                                                .equalsIgnoreCase("timestart")) { // 跳过开始时间文本
                                            // The timestart text is read and thrown away; start
                                            // times come only from videotime.
                                            parser.nextText();
                                        } else if (parser.getName()
                                                .equalsIgnoreCase("videotime")) { // 当前解析节点的时间点
                                            try {
                                                // A videotime that is not an integer reuses vt from
                                                // the node before; for example, values 10, x and 30
                                                // give starts of 10, 10 and 30.
                                                vt = Integer.valueOf(parser.nextText());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            curNode.setStart(vt);
                                            // 如果有上一个时间节点，设置结束时间为这个节点的开始时间
                                            int size = timeList.size();
                                            if (size > 0) {
                                                // Closes the previous node at this start: with
                                                // videotime 10 and then 25, the first node gets end
                                                // 25. The last node gets no end from this loop.
                                                timeList.get(size - 1).setEnd(vt);
                                            }
                                        } else if (parser.getName()
                                                .equalsIgnoreCase("nodeText")) { // 如果当前节点是讲义内容，添加html节点到字符串
                                            paper.append(parser.nextText());
                                        }
                                        break;
                                    case XmlPullParser.END_TAG: // 标签结束事件
                                        if (parser.getName().equalsIgnoreCase(
                                                "node")) { // 如果是NODE的结束标签,添加到timeList
                                            // The node is added only at its end tag, so the end
                                            // assignment above always targets the node before the
                                            // current one.
                                            timeList.add(curNode);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                eventType = parser.next();
                            }
                            // Both keys are set only when a ReturnHTML element is present;
                            // otherwise the map holds at most code.
                            map.put("paper", paper.toString());
                            map.put("timelist", timeList);
                        }
                        break;
                    // 判断当前事件是否为标签元素结束事件
                    case XmlPullParser.END_TAG:
                        break;
                }
                // 进入下一个元素并触发相应事件
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * A null list writes nothing and leaves any existing file as it is.
     */
    public static void writeTimePoints(List<TimePoint> timeList, File file) {
        try {
            if (null != timeList) {
                if (!file.exists()) {
                    file.createNewFile();
                }
                XmlSerializer xmlSerializer = Xml.newSerializer();
                // FileOutputStream truncates the file, so earlier contents are replaced.
                FileOutputStream out = new FileOutputStream(file);
                xmlSerializer.setOutput(out, "UTF-8");
                // Declares UTF-8 encoding and standalone=true.
                xmlSerializer.startDocument("UTF-8", true);
                xmlSerializer.startTag("", "ret");
                int len = timeList.size();
                for (int i = 0; i < len; i++) {
                    xmlSerializer.startTag("", "timeNode");

                    xmlSerializer.startTag("", "timestart");
                    // Start and end are integer times formatted by TimeFormat, and each end is the
                    // following node's videotime.
                    xmlSerializer.text(TimeFormat
                            .format(timeList.get(i).getStart()));
                    xmlSerializer.endTag("", "timestart");
                    xmlSerializer.startTag("", "timeEnd");
                    xmlSerializer.text(TimeFormat
                            .format(timeList.get(i).getEnd()));
                    xmlSerializer.endTag("", "timeEnd");
                    xmlSerializer.startTag("", "id");
                    xmlSerializer.text(timeList.get(i).getId());
                    xmlSerializer.endTag("", "id");

                    xmlSerializer.endTag("", "timeNode");
                }
                xmlSerializer.endTag("", "ret");
                xmlSerializer.endDocument();
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
