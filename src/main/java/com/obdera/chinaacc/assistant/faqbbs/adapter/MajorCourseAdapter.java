/*
 * Feeds an ExpandableListView with one group row per Major and, under every group, the same shared
 * list of Course rows. Rows are inflated once and then reused through small holder objects kept in
 * each view's tag, so binding only updates text, icons and visibility. A group row marks the major
 * that UserPrefs stores as the current user's filtration major. Tapping its label opens MainAct
 * for that major and closes the hosting activity. updateData swaps both lists and asks the list to
 * redraw.
 */
package com.obdera.chinaacc.assistant.faqbbs.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.ui.MainAct;
import com.obdera.chinaacc.assistant.faqbbs.model.Course;
import com.obdera.chinaacc.assistant.faqbbs.model.Major;
import com.obdera.lib.util.StringUtils;

import java.util.List;

public class MajorCourseAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<Major> majors;
    private List<Course> courses;

    private LayoutInflater groupInflater;
    private LayoutInflater childInflater;

    public MajorCourseAdapter(Context context, List<Major> majors,
                              List<Course> courses) {
        this.context = context;
        this.majors = majors;
        this.courses = courses;
        this.groupInflater = LayoutInflater.from(context);
        this.childInflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        // A null list counts as empty, so the view can be built before any data arrives.
        return majors == null ? 0 : majors.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // groupPosition is ignored: every major reports the size of the whole courses list, so
        // each expanded group shows all courses.
        return (courses == null ? 0 : courses.size());
    }

    @Override
    public Object getGroup(int groupPosition) {
        return majors.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Uses the same indexing as getChildrenCount, so the child comes from the shared courses
        // list whatever the group.
        return courses.size() == 0 ? null : courses.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child id is 0, so ids carry no meaning here, and hasStableIds reports
        // false.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        MajorHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once and cached in a MajorHolder tag; recycled rows reuse that
        // holder.
        if (convertView == null) {
            convertView = groupInflater.inflate(R.layout.item_major_list, null);
            holder = new MajorHolder();
            holder.majorName = (TextView) convertView.findViewById(R.id.major_name);
            holder.okLabel = (TextView) convertView.findViewById(R.id.tv_ok);
            holder.openCloseIcon = (ImageView) convertView.findViewById(R.id.openCloseImg);
            holder.okIcon = (ImageView) convertView.findViewById(R.id.iv_ok);
            convertView.setTag(holder);
        } else {
            holder = (MajorHolder) convertView.getTag();
        }
        final Major major = majors.get(groupPosition);
        holder.majorName.setText(major.getMajorName());
        // The arrow must be set on every bind, because a recycled row may come from a group in the
        // other expansion state.
        if (isExpanded) {
            holder.openCloseIcon
                    .setImageResource(R.drawable.close_major_selector);
        } else {
            holder.openCloseIcon.setImageResource(R.drawable.open_major_selector);
        }
        // Shows the check icon instead of the label when the stored filtration major for the
        // current uid is non-empty and equals this major's id. For example, stored "12" with
        // majorId "12" shows the icon. INVISIBLE keeps each view's space, so the row does not
        // shift.
        if (!StringUtils.isEmpty(UserPrefs.getInstance().getFiltrationMajor(
                PageExtra.getUid()))
                && UserPrefs.getInstance()
                .getFiltrationMajor(PageExtra.getUid())
                .equals(major.getMajorId())) {

            holder.okIcon.setVisibility(View.VISIBLE);
            holder.okLabel.setVisibility(View.INVISIBLE);
        } else {
            holder.okIcon.setVisibility(View.INVISIBLE);
            holder.okLabel.setVisibility(View.VISIBLE);
        }

        // A new listener is attached on every bind, so a recycled label always launches the major
        // captured for this position, not the one it was first bound to.
        holder.okLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The context must be an Activity, because it is cast to set result code 100 and
                // to finish after MainAct is started with the chosen major and an empty subject
                // and chapter.
                Intent intent = new Intent(context, MainAct.class);
                intent.putExtra("majorID", major.getMajorId());
                intent.putExtra("subjectID", "");
                intent.putExtra("chapterNum", "");
                intent.putExtra("fromWhere", 10);
                intent.putExtra("select", "2");
                context.startActivity(intent);
                ((Activity) context).setResult(100);
                ((Activity) context).finish();
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        CourseHolder holder;
        if (convertView == null) {
            convertView = childInflater.inflate(R.layout.item_course, null);
            holder = new CourseHolder();
            holder.courseName = (TextView) convertView
                    .findViewById(R.id.tv_course_name);
            convertView.setTag(holder);
        } else {
            holder = (CourseHolder) convertView.getTag();
        }
        // childPosition indexes the shared courses list directly, since every group shows the same
        // courses.
        final Course course = courses.get(childPosition);
        holder.courseName.setText(course.getCourseName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Either list may be replaced with null, which the count methods treat as empty;
     * notifyDataSetChanged then rebinds the visible rows.
     */
    public void updateData(List<Major> majors, List<Course> courses) {
        this.majors = majors;
        this.courses = courses;
        notifyDataSetChanged();
    }

    /**
     * Row view caches kept in each item's tag, so binding avoids repeated findViewById lookups.
     */
    static class CourseHolder {
        TextView courseName;
    }

    static class MajorHolder {
        TextView majorName;
        TextView okLabel;
        ImageView openCloseIcon;
        ImageView okIcon;
    }
}
