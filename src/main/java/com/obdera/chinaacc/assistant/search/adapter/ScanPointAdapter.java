/*
 * Binds the knowledge points of a ScanPointData to list rows. Each row shows the point's name, its
 * importance as a rating, its counts of courses, FAQs and e-books, and up to three teacher intros.
 * Tapping a row opens ScanPointDetailActivity with that point. Every method reads the data field
 * at call time, so setData changes what later getCount and getView calls see. setData does not
 * notify the list, so the caller has to trigger the refresh. Row views are recycled through a
 * PointViewHolder kept in each row's tag.
 */
package com.obdera.chinaacc.assistant.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.search.bean.ScanPoint;
import com.obdera.chinaacc.assistant.search.bean.ScanPointData;
import com.obdera.chinaacc.assistant.search.bean.ScanPointData.TeacherInfo;
import com.obdera.chinaacc.assistant.search.ui.ScanPointDetailActivity;
import com.obdera.lib.util.StringUtils;

import java.util.ArrayList;

public class ScanPointAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Read by every method and by the click listeners. getCount dereferences it and its points
	 * list, so both must be non-null before the list asks for rows.
	 */
	private ScanPointData data;

	public ScanPointAdapter(Context context, ScanPointData data) {
		super();
		this.context = context;
		this.data = data;
	}

	public void setData(ScanPointData data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.getPoints().size();
	}

	@Override
	public Object getItem(int position) {
		return data.getPoints().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so the same id can name a different point after the
		// points list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PointViewHolder viewHolder = null;
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are cached in a holder stored as the tag. Otherwise the cached holder is reused
		// and the findViewById lookups are skipped.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_search_point_list, null);
			viewHolder = new PointViewHolder();
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.search_point_name);
			viewHolder.courseCountView = (TextView) convertView
					.findViewById(R.id.search_course_num);
			viewHolder.faqCountView = (TextView) convertView
					.findViewById(R.id.search_faq_num);
			viewHolder.bookCountView = (TextView) convertView
					.findViewById(R.id.search_book_num);
			viewHolder.teacherView = (TextView) convertView
					.findViewById(R.id.fbx_teacher_name);
			viewHolder.lineView = convertView
					.findViewById(R.id.search_point_line);
			viewHolder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.point_importance_bar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PointViewHolder) convertView.getTag();
		}

		ScanPoint point = data.getPoints().get(position);
		// Teachers come from the whole data set's shared list, not from the point itself, so each
		// row scans every teacher.
		ArrayList<TeacherInfo> teacherList = data.getTeachers();
		viewHolder.nameView.setText(point.getPointName());
		viewHolder.ratingBar.setRating(point.getImportance());
		viewHolder.courseCountView.setText(point.getCourseCount() + "个课程");
		viewHolder.faqCountView.setText(point.getFaqCount() + "个精华答疑");
		viewHolder.bookCountView.setText(point.getBookCount() + "本电子书");
		// 拼接本知识点的老师信息，最多三条
		StringBuffer teachers = new StringBuffer();
		int index = 0;
		// A teacher counts for this point only when its name equals the point's id and its intro
		// is non-empty. Each intro has all whitespace removed and gets two trailing spaces. Only
		// the first three matches are appended. Example: with five matching teachers, three intros
		// are joined and the loop still visits the other two without using them.
		for (TeacherInfo teacher : teacherList) {
			if ((point.getPointId().equals(teacher.getName()))
					&& !StringUtils.isEmpty(teacher.getIntro())) {
				if (index < 3) {
					teachers = teachers.append(teacher.getIntro().replaceAll(
							"\\s*", "")
							+ "  ");
					index++;
				}
			}
		}
		// The trailing spaces are trimmed only for this test. With no intro, both the teacher text
		// and the divider are hidden, which also clears what a recycled row last showed.
		if (StringUtils.isEmpty(teachers.toString().trim())) {
			viewHolder.teacherView.setVisibility(View.GONE);
			viewHolder.lineView.setVisibility(View.GONE);
		} else {
			viewHolder.teacherView.setVisibility(View.VISIBLE);
			viewHolder.lineView.setVisibility(View.VISIBLE);
			viewHolder.teacherView.setText("名师指导：" + teachers);
		}
		// A new listener is set on every bind, so a recycled row opens the point at its current
		// position. The listener reads the points list at click time and passes that point as a
		// Serializable extra under the key scanPoint.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("scanPoint",
						data.getPoints().get(position));
				Intent intent = new Intent(context,
						ScanPointDetailActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * There is one holder per inflated row, stored in the row's tag, so repeated binds skip the
	 * view lookups.
	 */
	class PointViewHolder {
		TextView nameView;
		RatingBar ratingBar;
		TextView courseCountView;
		TextView faqCountView;
		TextView bookCountView;
		TextView teacherView;
		View lineView;
	}

}
