/*
 * Downloads a course paper for offline use through the base loader's request chain, saving results
 * under paperDir. A new-paper response is rendered by PaperHtmlParser and written to paper.xml
 * with decryptKey, and its time list is written to timepoint.xml. An old-paper response is saved
 * the same way, and then time points are requested and stored as received. Parsing and file writes
 * run on new threads, so the listeners are called from those threads. Each key/value pair the
 * parser returns under map is put into StorageUtils before paper.xml is written.
 */
package com.obdera.frame.player.paper;

import android.content.Context;

import com.obdera.R;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.FileUtils;
import com.obdera.lib.util.StorageUtils;
import com.obdera.lib.util.StreamUtils;
import com.obdera.lib.util.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载讲义页面
 * （1）Kcjy
 * （2）时间点
 * （3）讲义文件
 * （4）图片
 */
public class PaperDownloader extends BasePaperLoader {

    /**
     * The directory that receives paper.xml and timepoint.xml; it is also passed to
     * PaperHtmlParser.
     */
    protected String paperDir;
    /**
     * Passed to FileUtils.writeFile for paper.xml; time points are written with an empty key
     * instead.
     */
    protected String decryptKey;

    /**
     * properties is not set here; the base class field initializer supplies it.
     */
    public PaperDownloader(Context context, String cwareId, String pathUrl, String courseId, String paperDir, String decryptKey) {
        this.context = context;
        this.courseId = courseId;
        this.cwareId = cwareId;
        this.pathUrl = pathUrl;
        this.paperDir = paperDir;
        this.decryptKey = decryptKey;
    }

    @Override
    public void handleOldPaper(final InputStream stream) {
        if (null != stream) {
            // Reading the stream, parsing and writing run off the thread that delivered the
            // response.
            new Thread() {
                @Override
                public void run() {
                    String imageAPI = properties.getProperty("imageapi");
                    // This parseOldPaper overload takes paperDir and returns the HTML under html
                    // and string pairs under map; a null result ends the chain without a log.
                    HashMap<String, Object> map = PaperHtmlParser.parseOldPaper(StreamUtils.readString(stream), pathUrl, paperDir, imageAPI);
                    if (map != null) {
                        String html = (String) map.get("html");
                        HashMap<String, String> elements = (HashMap<String, String>) map.get("map");
                        for (Map.Entry<String, String> entry : elements.entrySet()) {
                            StorageUtils.put(entry.getKey(), entry.getValue());
                        }
                        String file = paperDir + File.separator + "paper.xml";
                        // Time points are requested only if this write succeeds.
                        boolean ret = FileUtils.writeFile(file, html, decryptKey);
                        if (ret) {
                            Logger.info("Paper", "成功下载并保存讲义成功，目录=" + file);
                            // Reuses the time-point URL given to requestPaper when there is one;
                            // otherwise fetchTimePoints builds it from courseId and pathUrl.
                            if (StringUtils.isNotEmpty(timePointUrl)){
                                requestTimePoints(timePointUrl, file);
                            }else {
                                fetchTimePoints(file);
                            }
                        }
                    }
                }
            }.start();
        } else {
            Logger.error("Paper", context.getString(R.string.player_error_old_paper));
        }
    }

    @Override
    protected void handleNewPaper(final InputStream stream) {
        if (null != stream) {
            // A null map, or one whose code is not 1, falls back to the old paper.
            final Map<String, Object> map = PaperXmlUtil.parsePaperXml(stream);
            if (map == null) {
                Logger.error("Paper", context.getString(R.string.player_error_new_paper));
                // Prefers the old-paper URL given to requestPaper; without one, requestOldPaper
                // rebuilds it, and that path does nothing offline.
                if (StringUtils.isNotEmpty(oldPaperUrl)) {
                    fetchOldPaper(oldPaperUrl);
                } else {
                    requestOldPaper();
                }
            } else {
                String code = (String) map.get("code");
                if (code == null || !code.equals("1")) {
                    Logger.error("Paper", context.getString(R.string.player_error_new_paper));
                    if (StringUtils.isNotEmpty(oldPaperUrl)) {
                        fetchOldPaper(oldPaperUrl);
                    } else {
                        requestOldPaper();
                    }
                } else {
                    // loaded is set before the file is saved, so isLoaded can read true while the
                    // write is still running or after it fails.
                    loaded = true;
                    idle = true;
                    Logger.info("Paper", "请求新讲义成功并显示");
                    paperContent = (String) map.get("paper");
                    if (StringUtils.isNotEmpty(paperContent)) {
                        new Thread() {
                            @Override
                            public void run() {
                                HashMap<String, Object> parseMap = PaperHtmlParser.parseNewPaper(paperContent, paperDir);
                                // The map key holds the string pairs the parser produced for this
                                // paper.
                                HashMap<String, String> elements = (HashMap<String, String>) parseMap.get("map");
                                for (Map.Entry<String, String> entry : elements.entrySet()) {
                                    StorageUtils.put(entry.getKey(), entry.getValue());
                                }
                                String file = paperDir + File.separator + "paper.xml";
                                // paperPathListener gets the file path, not the content, and only
                                // when the write returned true.
                                boolean ret = FileUtils.writeFile(file, (String) parseMap.get("html"), decryptKey);
                                if (ret) {
                                    Logger.info("Paper", "成功下载并保存讲义成功，目录=" + file);
                                    if (paperPathListener != null) {
                                        paperPathListener.onPathReady(file);
                                    }
                                }
                                // 将时间点写入文件
                                List<TimePoint> timeList = (List<TimePoint>) map.get("timelist");
                                String timeFile = paperDir + File.separator + "timepoint.xml";
                                // Time points are written whether or not paper.xml was saved.
                                PaperXmlUtil.writeTimePoints(timeList, new File(timeFile));
                                if (timeListListener != null) {
                                    // The listener gets the raw timelist object from the parsed
                                    // response.
                                    timeListListener.onTimeListReady(map.get("timelist"));
                                }
                            }
                        }.start();
                    } else {
                        // With empty content, loaded is already true, but nothing is saved and no
                        // listener fires.
                        Logger.error("Paper", context.getString(R.string.player_error_new_paper));
                    }
                }
            }
        }
    }

    @Override
    protected void handleTimePoints(final InputStream stream, final String paperPath) {
        if (null != stream) {
            new Thread() {
                @Override
                public void run() {
                    // The time-point body is stored exactly as received, without parsing.
                    String paperCache = StreamUtils.readString(stream);
                    // 将时间点写入文件
                    String file = paperDir + File.separator + "timepoint.xml";
                    boolean ret = FileUtils.writeFile(file, paperCache, "");
                    if (ret) {
                        Logger.info("Paper", "成功下载并保存讲义时间点成功，目录=" + file);
                        if (timePointPathListener != null) {
                            // The listener gets paperPath, the saved paper.xml path passed on from
                            // handleOldPaper, not the time-point file.
                            timePointPathListener.onPathReady(paperPath);
                        }
                    }
                }
            }.start();

        } else {
            Logger.error("Paper", context.getString(R.string.player_error_old_paper));
        }
    }
}
