/*
 * Adds per-node study tracking to PaperUI. studyTime is a counter that is reset whenever the view
 * syncs to a node, and recordStudyAction folds it into a StudyRecord kept in records under the
 * current divId. A node's record is created once and then updated on later calls, and studyTime is
 * cleared after each call that records something.
 */
package com.obdera.frame.player.paper;

import android.app.Activity;

import com.obdera.frame.log.Logger;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.StringUtils;

import java.util.Date;
import java.util.Hashtable;

public class PaperUIForClass extends PaperUI {
    /** 学习时长 */
    public int studyTime = 0;

    public Hashtable<String, StudyRecord> records = new Hashtable<String, StudyRecord>();

    public PaperUIForClass(Activity activity, String courseId, String cwareId,
            String paperId, PathReadyListener timepointPathListener) {
        super(activity, courseId, cwareId, paperId, timepointPathListener);
    }

    @Override
    public void syncPaper(String divId) {
        super.syncPaper(divId);
        // Resets only under the same conditions as the parent's sync, so a sync that was ignored
        // keeps the counter.
        if (this.controller.loaded && StringUtils.isNotEmpty(divId))
            this.studyTime = 0;// 重置学习时间;
    }

    /**
     * 知识点行为记录
     */
    public void recordStudyAction(int studyType, String id) {
        // Nothing is recorded while no node is current or id is empty, and the counter is then not
        // cleared.
        if (StringUtils.isNotEmpty(divId) && StringUtils.isNotEmpty(id)) {
            StudyRecord record = records.get(divId);
            if (record != null) {
                int totalTime = studyTime;
                try {
                    // Adds to the stored total, so a stored "30" plus studyTime 15 gives "45"; a
                    // stored value that is not a number falls back to studyTime alone.
                    totalTime = Integer.parseInt(record.studyTime) + studyTime;
                } catch (Exception e) {
                    Logger.error("PaperUIForClass", e.toString());
                }
                record.studyTime = totalTime + "";
                record.updateTime = DateUtils.format(new Date());
                record.studyType = studyType + "";
            } else {
                // A node's first record also keeps the given id and the loader's course and cware
                // ids, and later calls do not change these.
                record = new StudyRecord();
                record.cwareId = controller.cwareId;
                record.studyTime = studyTime + "";
                record.divId = divId;
                record.updateTime = DateUtils.format(new Date());
                record.id = id;
                record.courseId = controller.courseId;
                record.studyType = studyType + "";
                records.put(divId, record);
            }
            this.studyTime = 0;
        }
    }

}
