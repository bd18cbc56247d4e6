/*
 * Loads a paper for immediate display, without saving it, by running the base request chain and
 * passing the parsed text to listeners on the thread that delivers the response. A new paper gives
 * its text to paperPathListener and its time list to timeListListener. An old paper is turned into
 * text by PaperHtmlParser and handed to timePointPathListener. Time-point responses are ignored.
 */
package com.obdera.frame.player.paper;

import android.app.Activity;

import com.obdera.R;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.StreamUtils;
import com.obdera.lib.util.StringUtils;

import java.io.InputStream;
import java.util.Map;

public class PaperLoader extends BasePaperLoader {

    public PaperLoader(Activity context, String cwareId, String pathUrl, String courseId) {
        this.courseId = courseId;
        this.cwareId = cwareId;
        this.pathUrl = pathUrl;
        this.context = context;
        // properties is read again from AppConfig after the field initializer.
        properties = AppConfig.getInstance().getProperties();
    }


    @Override
    protected void handleOldPaper(InputStream is) {
        if (null != is) {
            String imageAPI = properties.getProperty("imageapi");
            // This parseOldPaper overload takes no directory and returns the HTML string directly.
            paperContent = PaperHtmlParser.parseOldPaper(StreamUtils.readString(is), pathUrl, imageAPI);
            if (StringUtils.isNotEmpty(paperContent)) {
                loaded = true;
                Logger.info("Paper", "请求旧讲义成功并显示");
                idle = false;
                if (timePointPathListener != null) {
                    // Old-paper text goes to timePointPathListener, while new-paper text goes to
                    // paperPathListener.
                    timePointPathListener.onPathReady(paperContent);
                }
            } else {
                Logger.error("Paper", context.getString(R.string.player_error_old_paper));
            }
        } else {
            Logger.error("Paper", context.getString(R.string.player_error_old_paper));
        }
    }

    @Override
    protected void handleNewPaper(InputStream is) {
        if (null != is) {
            final Map<String, Object> map = PaperXmlUtil
                    .parsePaperXml(is);
            // parsePaperXml can return null, which is treated as a missing code.
            String code = null == map ? null : (String) map.get("code");
            // Anything but the exact text 1 sends the request on to the old paper.
            if (!"1".equals(code)) {
                Logger.error("Paper", context.getString(R.string.player_error_new_paper));
                if (StringUtils.isNotEmpty(oldPaperUrl)) {
                    fetchOldPaper(oldPaperUrl);
                } else {
                    requestOldPaper();
                }
            } else {
                loaded = true;
                idle = true;
                Logger.info("Paper", "请求新讲义成功并显示");
                // With empty text, loaded is already true, but no listener is called.
                paperContent = (String) map.get("paper");
                if (StringUtils.isNotEmpty(paperContent)) {
                    if (paperPathListener != null) {
                        paperPathListener.onPathReady(paperContent);
                    }
                    if (timeListListener != null) {
                        timeListListener.onTimeListReady(map.get("timelist"));
                    }
                } else {
                    Logger.error("Paper", context.getString(R.string.player_error_new_paper));
                }
            }
        }
    }

    @Override
    protected void handleTimePoints(InputStream is, String paperPath) {

    }
}
