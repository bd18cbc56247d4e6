/*
 * Merges a list of questions into the user_faq table inside a single transaction, then sends
 * message 1 to the given Handler. For each non-null question it looks up the stored row by faq_id.
 * It updates the row if one exists and inserts a new one otherwise. As a Runnable it can run off
 * the caller's thread, with the Handler carrying the completion signal back.
 */
package com.obdera.chinaacc.assistant.faq.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.obdera.chinaacc.assistant.faq.model.Faq;
import com.obdera.frame.db.DatabaseManager;

import java.util.List;

/**
 * FAQ保存到本地数据库
 * 
 */
public class FaqSaveTask implements Runnable {
    private SQLiteDatabase database;
    private Context context;
    private Handler handler;
    private List<Faq> faqs;
    private FaqDao dao;

    public FaqSaveTask(Context context, Handler handler, List<Faq> faqs) {
        this.context = context;
        this.handler = handler;
        this.faqs = faqs;
        this.database = DatabaseManager.getInstance().getDatabase();
        this.dao = new FaqDao(this.context);
    }

    @Override
    public void run() {
        // A null or empty list opens no transaction and sends no message.
        if (faqs != null && faqs.size() > 0) {
            database.beginTransaction();
            try {
            for (int i = 0; i < faqs.size(); i++) {
                Faq faq = faqs.get(i);
                if (faq != null) {
                    Faq existFaq = dao.findByFaqId(faq.getFaqId());
                    // Any isAnswer other than "1" counts as unanswered, and such a question takes
                    // its submitDate as its answerDate.
                    if (!"1".equals(faq.getIsAnswer())) {
                        faq.setAnswerDate(faq.getSubmitDate());
                    }

                    if (existFaq != null) {
                        String readStatus = existFaq.getIsRead();
                        // A locally unread "2" overrides the incoming flag. The row therefore
                        // stays in findUnread until FaqReadStatusUploader has reported it.
                        if("2".equals(readStatus)){
                            faq.setIsRead("2");
                        }
                        dao.update(faq);
                    } else {
                        dao.insert(faq);
                    }

                }
            }
            database.setTransactionSuccessful();
            } finally {
            // endTransaction runs in every case, so an exception in the loop rolls back and
            // closes the transaction.
            database.endTransaction();
            }
            // Sent only after the transaction ends normally; an exception escaping the loop skips
            // the message. FaqDao methods catch their own errors, though, so the transaction
            // usually commits.
            handler.sendEmptyMessage(1);
        }
    }

}
