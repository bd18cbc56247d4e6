/*
 * Lets the user pick a chapter of a subject, then opens MainAct with the chosen major, subject and
 * chapter and closes itself. The major and subject IDs come from the launching intent.
 * ChapterListRequest fetches the chapters, an extra "全部章节" entry with an empty ID is put in front
 * of them, and handler message 1 delivers the result to the list. onCreate relies on
 * super.onCreate having run initViews, since titleView is assigned only there.
 */
package com.obdera.chinaacc.assistant.faqbbs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.ui.MainAct;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.faqbbs.adapter.ChapterAdapter;
import com.obdera.chinaacc.assistant.faqbbs.model.Chapter;
import com.obdera.chinaacc.assistant.faqbbs.net.ChapterListRequest;

import java.util.List;

/**
 * 选择章节页
 */
public class ChapterListAct extends AppBaseActivity {
	private TextView titleView;
	/** 返回按钮 */
	private ImageView backButton;
	private String majorId = "";
	private String subjectId = "";
	/**
	 * Set from the tapped row just before it is passed to MainAct.
	 */
	private String chapterNum = "";

	/**
	 * 章节列表视图
	 */
	private ListView chapterListView;
	private ChapterAdapter chapterAdapter;

	private List<Chapter> chapters;
	/**
	 * Created on the activity's thread, so the adapter is only touched on that thread whichever
	 * thread the request callback uses.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed for every message, including codes other than 1.
			dismissLoadingDialog();
			switch (msg.what) {
			case 1:
				// The first load creates the adapter; later loads swap in the new list and refresh
				// it.
				if (chapterAdapter == null) {
					chapterAdapter = new ChapterAdapter(context, chapters,
							majorId, subjectId);
					chapterListView.setAdapter(chapterAdapter);
				} else {
					chapterAdapter.setChapters(chapters);
					chapterAdapter.notifyDataSetChanged();
				}
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("选择章节");
	}

	@Override
	protected void initData() {
		super.initData();
		// Either extra is null if the caller didn't supply it; the value is passed on unchanged to
		// the adapter, the request and MainAct.
		majorId = getIntent().getStringExtra("majorID");
		subjectId = getIntent().getStringExtra("subjectID");
		// 将全部章节放在第一个
		Chapter chapter = new Chapter();
		// The empty ID belongs to the all-chapters row, so MainAct gets an empty chapterNum when
		// the first row is tapped.
		chapter.setChapterId("");
		chapter.setChapterName("全部章节");
		loadChapters(chapter);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.act_select_chapter);
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tv_head_title);
		backButton = (ImageView) findViewById(R.id.iv_head_left);
		chapterListView = (ListView) findViewById(R.id.lv_chapter);
	}

	@Override
	protected void initListeners() {
		// 返回事件
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		// 章节选择事件
		chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions match the chapters list, so position 0 is the all-chapters entry.
				chapterNum = chapters.get(position).getChapterId();
				Intent intent = new Intent(ChapterListAct.this,
						MainAct.class);
				intent.putExtra("majorID", majorId);
				intent.putExtra("subjectID", subjectId);
				intent.putExtra("chapterNum", chapterNum);
				intent.putExtra("select", "2");
				// Result 100 tells FiltrationAct that a chapter was chosen; it reacts to this code
				// by finishing too.
				setResult(100);
				startActivityForResult(intent, 100);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 加载章节列表
	 */
	private void loadChapters(final Chapter chapter) {
		showLoadingMessage("正在加载...");
		ChapterListRequest chapterListRequest = new ChapterListRequest(context,
				new ChapterListRequest.ChapterListCallback() {

					@Override
					public void onChaptersLoaded(List<Chapter> chapters) {
						// Keeps the returned list itself and inserts the all-chapters entry at
						// index 0, so that list must be modifiable; the handler then passes it to
						// the adapter.
						ChapterListAct.this.chapters = chapters;
						ChapterListAct.this.chapters.add(0, chapter);
						handler.sendEmptyMessage(1);
					}

				}, subjectId);
		chapterListRequest.loadChapters();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 100 closes this screen as well.
        switch (requestCode) {
            case 100:
                finish();
                break;
            default:
                break;
        }
    }
    
}
