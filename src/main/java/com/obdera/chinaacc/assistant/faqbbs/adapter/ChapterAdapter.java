/*
 * Lists the chapters of one subject and book as rows with a name and a check mark. A row is
 * checked when its chapter id matches the chapter filter saved in UserPrefs for the current uid,
 * and the saved subject and book also match this adapter's subjectId and bookId. setChapters swaps
 * the list.
 */
package com.obdera.chinaacc.assistant.faqbbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.faqbbs.model.Chapter;

import java.util.List;

/**
 * 
 * <ul>
 * <strong>功能</strong>
 * <li>描述:章节信息</li>
 * </ul>
 *
 */
public class ChapterAdapter extends BaseAdapter {

    private Context        context;
    private List<Chapter>  chapters;
    private String subjectId;
    private String bookId;

    /**
     * 构造方法
     * @param context
     * @param chapters
     */
    public ChapterAdapter(Context context, List<Chapter> chapters,String subjectId,String bookId) {
        this.context = context;
        this.chapters = chapters;
        this.subjectId =subjectId;
        this.bookId=bookId;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is unused, so no row state carries
        // over between positions.
        View v = View.inflate(context, R.layout.item_chapter_list, null);
        TextView textView = (TextView) v.findViewById(R.id.sp_textView);
        ImageView imageView = (ImageView) v.findViewById(R.id.iv_selected);
        textView.setText(chapters.get(position).getChapterName());
        // 判断当前位置是否是已过滤的位置
        if (UserPrefs.getInstance().getFiltrationMajor(PageExtra.getUid()).equals(subjectId) && UserPrefs
                .getInstance().getFiltrationCourse(PageExtra.getUid()).equals(bookId) && UserPrefs.getInstance().getFiltrationChapter(PageExtra.getUid()).equals(chapters.get(position).getChapterId())) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        return v;
    }

    public void setChapters(List<Chapter> chapters) {
        // Does not notify the list; the caller must call notifyDataSetChanged to redraw.
        this.chapters = chapters;
    }
}
