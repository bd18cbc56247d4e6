/*
 * Lets the user choose a course: first a major from an expandable list, where opening a major
 * fetches its courses, then the choice goes on to ChapterListAct. Majors come from MajorListTask
 * and courses from CourseListRequest. Each callback stores its result and posts to the handler,
 * which refreshes one shared MajorCourseAdapter; an empty result shows a "暂无数据" toast instead.
 * Only one group stays expanded, so the single subjects list holds the courses of the open major.
 * Going back, by button or system key, returns to MainAct with a "select" extra taken from
 * location, else the second-to-last entry of selections, else "1".
 */
package com.obdera.chinaacc.assistant.faqbbs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.chinaacc.assistant.app.ui.MainAct;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.faqbbs.adapter.MajorCourseAdapter;
import com.obdera.chinaacc.assistant.faqbbs.model.Course;
import com.obdera.chinaacc.assistant.faqbbs.model.Major;
import com.obdera.chinaacc.assistant.faqbbs.net.CourseListRequest;
import com.obdera.chinaacc.assistant.faqbbs.net.MajorListTask;
import com.obdera.lib.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 答疑筛选页
 */
public class FiltrationAct extends AppBaseActivity {
	private String majorId = "";
	private String subjectId = "";
	/**
	 * The "select" list from the intent; back navigation reads its second-to-last entry, so when
	 * present it needs at least two items.
	 */
	private ArrayList<String> selections;
	/**
	 * When set, it takes precedence over selections as the "select" value sent back to MainAct.
	 */
	private String location;

	/**
	 * 专业列表视图
	 */
	private ExpandableListView subjectListView;
	private TextView titleView;
	/**
	 * 返回按钮
	 */
	private ImageView backButton;
    private MajorCourseAdapter filtrationAdapter;
    /**
	 * 专业
	 */
	private List<Major> majors;
	/**
	 * 课程
	 */
	private List<Course> subjects;
	/**
	 * Messages 1 and 2 both rebuild or update the adapter, while -1 only shows a toast and leaves
	 * the list as it was; every message dismisses the loading dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			switch (msg.what) {
			case -1:
				ToastUtil.show(context, "暂无数据");
				break;
			case 1:
				refreshList();
				break;
			case 2:
				refreshList();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadMajors uses titleView and backButton, so it relies on super.onCreate having run
		// initViews; the extras are read after it, which works because they are used only when
		// going back.
		loadMajors();
		selections = getIntent().getStringArrayListExtra("select");
		location = getIntent().getStringExtra("location");

	}

	/**
	 * 加载专业列表
	 */
	private void loadMajors() {
		titleView.setText("请选择辅导科目");
		// 返回事件
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		showLoadingMessage("正在加载...");
		MajorListTask majorTask = new MajorListTask(context,
                new MajorListTask.MajorsCallback() {
                    @Override
                    public void onMajorsLoaded(List<Major> majors) {
                        // An empty result leaves majors unchanged and only shows the toast.
                        if (majors.size() == 0) {
                            handler.sendEmptyMessage(-1);
                        } else {
                            FiltrationAct.this.majors = majors;
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
		majorTask.request();
	}

	@Override
	protected void initData() {
		super.initData();

	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.act_select_major);
	}

	@Override
	protected void initViews() {
		subjectListView = (ExpandableListView) findViewById(R.id.major_list);
		titleView = (TextView) findViewById(R.id.tv_head_title);
		backButton = (ImageView) findViewById(R.id.iv_head_left);
		backButton.setVisibility(View.VISIBLE);
		ViewUtils.expandTouchArea(backButton, 10, 10, 10, 10);
	}

	@Override
	protected void initListeners() {
		// 返回事件
		backButton.setOnClickListener(this);
		// 当二级列表即将展开时，触发该事件
		subjectListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {

						// Courses are fetched only when a collapsed group is opened; returning
						// false lets the list expand the group itself.
						if (!parent.isGroupExpanded(groupPosition)) {
							// 加载二级科目
							showLoadingMessage("正在加载...");
							loadSubjects(groupPosition);
						}
						return false;
					}

				});

		// 课程选择事件
		subjectListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// groupPosition is not consulted: subjects holds only the courses of the last
				// major requested, which is the expanded one because the other groups collapse.
				Course course = subjects.get(childPosition);
				subjectId = course.getCourseId();
				Intent intent = new Intent(FiltrationAct.this,
						ChapterListAct.class);
				intent.putExtra("majorID", majorId);
				intent.putExtra("subjectID", subjectId);
				intent.putExtra("fromWhere", 10);
				// ChapterListAct answers with result 100 once a chapter is chosen, and
				// onActivityResult turns that into closing this screen too.
				startActivityForResult(intent, 100);
				return false;
			}
		});

		// 只有一个二级列表展开开，其它二级列表都折叠
		subjectListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every other group; for example, expanding group 2 of 4 collapses
				// groups 0, 1 and 3.
				for (int i = 0; i < majors.size(); i++) {
					if (groupPosition != i) {
						subjectListView.collapseGroup(i);
					}
				}
			}
		});

	}

	/**
	 * 加载二级列表
	 */
	private void loadSubjects(int groupPosition) {
		Major major = majors.get(groupPosition);
		// majorId is updated here, so the course click sends the major whose courses were last
		// requested.
		majorId = major.getMajorId();
		// subjects must not be null here; refreshList creates it when the majors arrive, before
		// any group can be clicked. Clearing first means an empty response leaves no courses from
		// the previous major.
		subjects.clear();
        CourseListRequest courseListRequest = new CourseListRequest(context,
                new CourseListRequest.CourseListCallback() {
                    @Override
                    public void onCoursesLoaded(List<Course> courses) {
                        if (courses.size() == 0) {
                            handler.sendEmptyMessage(-1);
                        } else {
                            // Replaces the list reference; refreshList then passes it to
                            // updateData.
                            subjects = courses;
                            handler.sendEmptyMessage(2);
                        }
                    }
                }, majorId);
        courseListRequest.loadCourses();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_left:
			Intent myIntent = new Intent(FiltrationAct.this, MainAct.class);
			if(location!=null){
				myIntent.putExtra("select", location);
			}
			else if(selections!=null){
				// For selections ["1", "3", "2"], size 3 gives index 1, so "3" is sent.
				myIntent.putExtra("select", selections.get(selections.size()-2));
			}else{
				myIntent.putExtra("select", "1");
			}
			startActivity(myIntent);
			finish();
			break;
		default:
			break;
		}

	}

	public void refreshList() {
		// Creates empty lists on first use so the adapter never receives null.
		if (majors == null) {
			majors = new ArrayList<Major>();
		}
		if (subjects == null) {
			subjects = new ArrayList<Course>();
		}
		if (filtrationAdapter == null) {
			filtrationAdapter = new MajorCourseAdapter(context, majors, subjects);
			subjectListView.setAdapter(filtrationAdapter);
		} else {
			filtrationAdapter.updateData(majors, subjects);
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode: 100 from ChapterListAct is passed up to the
        // caller and this screen closes.
        switch (resultCode) {
            case 100: 
                setResult(100);
                finish();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onBackPressed() {
    	// Same target and the same "select" choice as the back button in onClick.
    	Intent myIntent = new Intent(FiltrationAct.this, MainAct.class);
		if(location!=null){
			myIntent.putExtra("select", location);
		}
		else if(selections!=null){
			myIntent.putExtra("select", selections.get(selections.size()-2));
		}else{
			myIntent.putExtra("select", "1");
		}
		startActivity(myIntent);
		finish();
    }
}
