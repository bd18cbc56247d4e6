/*
 * Lets the user search either knowledge points or Q&A posts, depending on the "type" extra of the
 * launching intent: "0" runs a point-name search, "1" a Q&A search, and any other value runs
 * neither. The query text comes from the edit box, either typed or filled in by the speech
 * recognizer. A search starts from the search button, the keyboard's search action or a tapped
 * history record. Each search checks the network, shows a loading dialog, saves the keyword to the
 * history store and hands a callback to its request. The callback dismisses the dialog, then opens
 * the result screen, swaps in a no-result panel, or, for Q&A, returns the list to the caller and
 * finishes. The content container holds one panel at a time: either the history view or the
 * no-result view.
 */
package com.obdera.chinaacc.assistant.search.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.util.ScreenUtils;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.faqbbs.net.FaqSearchTask;
import com.obdera.chinaacc.assistant.search.bean.ScanPointData;
import com.obdera.chinaacc.assistant.search.bean.SearchRecord;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.chinaacc.assistant.search.history.ActionHistoryDao;
import com.obdera.chinaacc.assistant.search.history.PointSearchDao;
import com.obdera.chinaacc.assistant.search.parse.ResultParser;
import com.obdera.chinaacc.assistant.search.point.SearchPointRequest;
import com.obdera.chinaacc.assistant.search.view.ScanNoDataView;
import com.obdera.chinaacc.assistant.search.view.SearchPointRecordView;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.io.Serializable;
import java.util.List;

/**
 * 知识点搜索界面
 */

public class SearchPointActivity extends AppBaseActivity {

	/**
	 * Holds exactly one child at a time; showHistoryView and showNoResultView each clear it before
	 * adding their panel.
	 */
	private ViewGroup contentContainer;
	private Button searchButton;
	private ImageView titleLeftView;
	private EditText searchInput;
	private ImageButton voiceButton;
	private ImageButton clearButton;
	private SearchPointRecordView historyView;
	/**
	 * Must be set before the history view is first built, because it is passed to that view. The
	 * launching intent must supply it, because the click, editor and history handlers call equals
	 * on it.
	 */
	public String type;
	private PointSearchDao searchHistoryStore;
	Intent intent;
	private SearchPointRequest searchPointRequest;
	private String pointName;
	private String faqKeyword;
	/**
	 * Nothing here changes this value, so every point query asks for page 0 + 1 = 1.
	 */
	private int pageIndex = 0;

	// 使用正则表达式去除标点符号
	private String punctuationRegex = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]";
	// 语音识别相应的变量
	private SpeechRecognizer speechRecognizer;
	/**
	 * Success only logs; any other code shows a toast that includes the code.
	 */
	private InitListener initListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.d(tag, "SpeechRecognizer init() code = " + code);
			if (code != ErrorCode.SUCCESS) {
				Toast.makeText(SearchPointActivity.this, "初始化失败,错误码：" + code,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Fills the box with the chosen record and runs the same search the search button would.
	 * setText fires the text watcher first, which already shows the records or the history panel.
	 */
	private SearchPointRecordView.OnRecordClickListener historyClickListener = new SearchPointRecordView.OnRecordClickListener() {

		@Override
		public void onRecordClick(String keyString) {
			searchInput.setText(keyString);
			// The cursor is moved to the end only for a non-empty record.
			if (!StringUtils.isEmpty(keyString))
				searchInput.setSelection(keyString.length());
			historyView.showRecords();
			showHistoryView();
			if (type.equals("0")) {
				searchByName();
			} else if (type.equals("1")) {
				searchFaq();
			}
		}
	};
	/** 知识点搜索的回调事件 */
	private ResultCallback pointSearchCallback = new ResultCallback() {

		// Result codes: -2 is a network failure and shows a toast, -1 shows the no-result panel,
		// and 0 opens the result screen while this screen stays open. Any other code only
		// dismisses the dialog.
		@Override
		public void onResult(Message obj) {
			dismissLoadingDialog();
			Intent intent = null;
			switch (obj.what) {
			case -2:
				Toast.makeText(SearchPointActivity.this, "请求网络异常！", Toast.LENGTH_SHORT)
						.show();
				break;
			case -1:
				String resultmsg=(String) obj.obj;
				if (StringUtils.isEmpty(resultmsg)) {
				}
				showNoResultView();
				break;
			case 0:
				ScanPointData searchResultResultdatas = (ScanPointData) obj.obj;
				intent = new Intent(SearchPointActivity.this,
						SearchPointResultActivity.class);
				Bundle data = new Bundle();
				data.putSerializable("searchPointResult", searchResultResultdatas);
				// pointName is the trimmed text captured when the search started; a later search
				// overwrites it.
				data.putString("searchPointName", pointName);
				intent.putExtras(data);
				startActivity(intent);
				break;
			}
		}
	};
	/** 问答搜索的回调事件 */
	private ResultCallback faqSearchCallback = new ResultCallback() {

		// Handles -2 and -1 as the point search does, but on success returns the list and keyword
		// to the activity that started this one, with result code 0, and then closes this screen.
		@Override
		public void onResult(Message obj) {
			dismissLoadingDialog();
			switch (obj.what) {
			case -2:
				Toast.makeText(SearchPointActivity.this, "请求网络异常！", Toast.LENGTH_SHORT)
						.show();
				break;
			case -1:
				String resultmsg=(String) obj.obj;
				if (StringUtils.isEmpty(resultmsg)) {
				}
				showNoResultView();
				break;
			// 网络请求成功
			case 0:
				// The cast below requires the list built by FaqSearchTask to implement
				// Serializable; otherwise a ClassCastException is thrown here.
				List searchResultResultdatas = (List) obj.obj;
				Intent intent = new Intent(SearchPointActivity.this,
						SearchPointResultActivity.class);
				intent.putExtra("searchResult",
						(Serializable) searchResultResultdatas);
				intent.putExtra("searchContent", faqKeyword);
				setResult(0, intent);
				finish();
				break;
			}
		}
	};

	/**
	 * Views inside the voice dialog. They stay null until showVoiceDialog first builds the dialog,
	 * which is why onError checks voiceDialog before touching them.
	 */
	private ImageView voiceErrorView;
	private TextView voiceTitleView;
	private TextView voiceNoticeView;
	private FrameLayout voiceImageView;
	/** 语音识别的提示框 */
	private Dialog voiceDialog;
	private TextView voiceCancelView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per activity and released in onDestroy. configureRecognizer must run after
		// this line, because it sets its parameters on this instance.
		speechRecognizer = SpeechRecognizer
				.createRecognizer(SearchPointActivity.this, initListener);
		configureRecognizer();
	}

	@Override
	protected void onResume() {
		super.onResume();
	};

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_search_point);
	}

	@Override
	protected void initData() {
		super.initData();
		searchHistoryStore = new PointSearchDao(this);
		intent = getIntent();
		// Read here so that showHistoryView can pass it to the history view it builds.
		type = intent.getStringExtra("type");
	}

	@Override
	protected void initViews() {
		searchInput = (EditText) findViewById(R.id.search_point_name);
		voiceButton = (ImageButton) findViewById(R.id.search_point_voice);
		clearButton = (ImageButton) findViewById(R.id.search_content_clear);
		searchButton = (Button) findViewById(R.id.search_point_btn);
		titleLeftView = (ImageView) findViewById(R.id.search_title_left);
		ViewUtils.expandTouchArea(titleLeftView, 10, 10, 10, 10);
		contentContainer = (ViewGroup) findViewById(R.id.search_Lay);
		// Needs contentContainer, found above, and type from initData.
		showHistoryView();
		bindTitleLeftClick();

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void setupExtra() {

	}

	/** 无查询结果时显示的界面 */
	ScanNoDataView noResultView;

	/** 显示无查询结果的界面 */
	private void showNoResultView() {
		// Built once and reused for later empty results.
		if (noResultView == null) {
			noResultView = new ScanNoDataView(SearchPointActivity.this);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Clearing the container first keeps the one-panel rule, and it detaches any panel shown
		// before so that the panel can be added again.
		contentContainer.removeAllViews();
		contentContainer.addView(noResultView.getView(), params);
	}

	/** 显示搜索记录界面 */
	private void showHistoryView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Built once; the type captured at construction is kept for the life of this view.
		if (historyView == null) {
			historyView = new SearchPointRecordView(this, historyClickListener,
					type);
		}
		contentContainer.removeAllViews();
		contentContainer.addView(historyView.getRootView(), params);
	}

	@Override
	protected void bindListeners() {
		voiceButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchInput.addTextChangedListener(searchTextWatcher);
		// Returns true only for the search action; any other action is left to the default
		// handling.
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (type.equals("0")) {
						searchByName();
					} else if (type.equals("1")) {
						searchFaq();
					}
					handled = true;
				}
				return handled;
			}
		});
		// Tapping an empty box reloads the history; otherwise only the records are shown.
		searchInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchInput.getText().length() == 0) {
					historyView.refresh();
				} else {
					historyView.showRecords();
				}
			}
		});
		// 首次布局完成后即移除监听
		voiceButton.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						voiceButton.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}

	@SuppressLint("NewApi")
	private void bindTitleLeftClick() {
		titleLeftView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Back icon.
		case (R.id.search_title_left):
			finish();
			break;
		case (R.id.search_point_voice):
			startVoiceInput();
			break;

		case (R.id.search_content_clear):
			// Clearing fires the text watcher, which restores the voice button and the history
			// panel.
			searchInput.setText("");
			break;
		case (R.id.search_point_btn):
			// Replaces a no-result panel left by an earlier search before the new one starts.
			showHistoryView();
			if (type.equals("0")) {
				searchByName();
			} else if (type.equals("1")) {
				searchFaq();
			}
			break;
		}
	}

	/** 按名称搜索知识点 */
	private void searchByName() {
		// Rules for the point search: the trimmed name must be 2 to 20 characters long. For
		// example, " ab " trims to "ab" (length 2) and is searched, "a" is rejected as too short,
		// and a 21-character name is rejected as too long.
		if (!NetworkUtils.isNetworkConnected(context)) {
			ToastUtil.showIconToast(context,
					R.drawable.alert_icon_warn,
					R.string.please_online_fault);
		} else {
			pointName = searchInput.getText().toString().trim();
			if (pointName.length() > 20) {
				Toast.makeText(this, "您搜索的知识点名称过长", Toast.LENGTH_SHORT).show();
			} else {
				if (pointName.length() < 2) {
					Toast.makeText(this, "您搜索的知识点名称过短", Toast.LENGTH_SHORT)
							.show();
				} else {
					showLoadingMessage("搜索中...");
					// The request object is created lazily and reused for later searches, with a
					// new query set each time.
					if (searchPointRequest == null) {
						searchPointRequest = new SearchPointRequest(pointSearchCallback);
					}
					// The query is limited to the current book, so modelApp book info must be
					// set before a search.
					String bookId = modelApp.getStudyProfile().getBookId();
					searchPointRequest.setPointQuery(pointName, pageIndex + 1, bookId);
					// The keyword is saved and reported before the request is sent, so it is
					// recorded even if the request later fails.
					searchHistoryStore.saveRecord(pointName, "0");
					// 上报搜索
					reportSearchPoint();
					searchPointRequest.requestPoints();
				}
			}
		}
		
	}

	/** 问答搜索 */
	private void searchFaq() {
		// No length bounds are checked here; the trimmed text is sent and saved as it is.
		if (!NetworkUtils.isNetworkConnected(context)) {
			ToastUtil.showIconToast(context,
					R.drawable.alert_icon_warn,
					R.string.please_online_fault);
		} else {
			faqKeyword = searchInput.getText().toString().trim();
			showLoadingMessage("搜索中...");
			// A new task is created for each Q&A search.
			new FaqSearchTask(faqSearchCallback, faqKeyword, "1")
					.request();
			searchHistoryStore.saveRecord(faqKeyword, "1");
		}
	}

	/**
	 * Non-empty text shows the clear and search buttons and hides voice input; empty text does the
	 * reverse. It also reloads the history and puts the history panel back, replacing a no-result
	 * panel.
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (searchInput.getText().length() > 0) {
				voiceButton.setVisibility(View.GONE);
				clearButton.setVisibility(View.VISIBLE);
				searchButton.setVisibility(View.VISIBLE);
			} else {
				voiceButton.setVisibility(View.VISIBLE);
				clearButton.setVisibility(View.GONE);
				searchButton.setVisibility(View.GONE);
			}
			if (searchInput.getText().length() == 0) {
				// historyView must exist before this watcher fires; it is built in initViews.
				historyView.refresh();
				showHistoryView();
			} else {
				historyView.showRecords();
			}
		}
	};

	/** 点击了语音搜索的图标，开启语音搜索的功能 */
	private void startVoiceInput() {
		// The dialog opens only when startListening returns SUCCESS; otherwise a toast shows the
		// code.
		if (NetworkUtils.isNetworkConnected(context)) {
			// The box is cleared first because onResult appends each partial result to it.
			searchInput.setText(null);// 清空显示内容
			recognizeResultCode = speechRecognizer
					.startListening(recognizerListener);
			if (recognizeResultCode != ErrorCode.SUCCESS) {
				Toast.makeText(SearchPointActivity.this,
						"听写失败,错误码：" + recognizeResultCode, Toast.LENGTH_SHORT)
						.show();
			} else {
				showVoiceDialog();
			}
		} else {
			Toast.makeText(this, "网络未连接，请检查网络.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The code returned by the latest startListening call.
	 */
	int recognizeResultCode = 0;

	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onVolumeChanged(int volume, byte[] data) {

		}

		@Override
		public void onResult(RecognizerResult recognizerResult,
				boolean isLast) {
			// Each partial result is parsed from its JSON string, stripped of punctuation, and
			// appended to the box, with the cursor kept at the end. The final piece (isLast)
			// closes the dialog.
			String parserSpeechJson = ResultParser
					.parseSpeechText(recognizerResult.getResultString());
			searchInput.append(parserSpeechJson.replaceAll(punctuationRegex,
					""));
			searchInput.setSelection(searchInput.length());
			Logger.d("RecognizerListener", parserSpeechJson);
			if (isLast) {
				if (voiceDialog != null) {
					voiceDialog.dismiss();
				}
			}
		}

		@Override
		public void onError(SpeechError error) {
			// Switches the open dialog to its retry state; tapping the error image calls
			// startVoiceInput again.
			if (voiceDialog != null) {
				voiceTitleView.setText("没有听清哦");
				voiceNoticeView.setText("点击话筒重试");
				voiceImageView.setVisibility(View.GONE);
				voiceErrorView.setVisibility(View.VISIBLE);
			}
			Logger.e("RecognizerListener", error.getPlainDescription(true));
		}

		@Override
		public void onEndOfSpeech() {
			Logger.d("RecognizerListener", "结束说话");
		}

		@Override
		public void onBeginOfSpeech() {
			Logger.d("RecognizerListener", "开始说话");
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
		}
	};

	/** 显示语音识别界面 */
	private void showVoiceDialog() {
		// The dialog is built once; later calls only reset its texts and images and show it again.
		if (voiceDialog == null) {
			voiceDialog = new Dialog(this, R.style.dialog);
			View dialogLayout = getLayoutInflater().inflate(
					R.layout.view_dialog_voice_layout, null);
			voiceDialog.setContentView(dialogLayout);
			voiceTitleView = (TextView) dialogLayout
					.findViewById(R.id.voice_search_title);
			voiceNoticeView = (TextView) dialogLayout
					.findViewById(R.id.voice_search_notices);
			voiceImageView = (FrameLayout) dialogLayout
					.findViewById(R.id.voice_search_img);
			voiceErrorView = (ImageView) dialogLayout
					.findViewById(R.id.voice_search_img_error);
			voiceErrorView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startVoiceInput();

				}
			});
			voiceCancelView = (TextView) dialogLayout
					.findViewById(R.id.voice_cancel);
			voiceCancelView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stops recording, then cancels the session, so no further results are
					// appended after the dialog closes.
					speechRecognizer.stopListening();
					speechRecognizer.cancel();
					voiceDialog.dismiss();
				}
			});
			// Stretches the dialog to the full screen width and anchors it to the bottom.
			android.view.WindowManager.LayoutParams lp = voiceDialog
					.getWindow().getAttributes();
			int[] size = ScreenUtils.getScreenSize(context);
			lp.width = size[0];
			voiceDialog.getWindow().setGravity(Gravity.BOTTOM);
			voiceDialog.getWindow().setAttributes(lp);
		}
		// Resets the prompt state on every show, because onError may have switched the dialog to
		// its error view.
		voiceTitleView.setText("请说话");
		voiceNoticeView.setText("试试念出\"会计的概念与目标\"");
		voiceImageView.setVisibility(View.VISIBLE);
		voiceErrorView.setVisibility(View.GONE);
		voiceDialog.show();
	}

	/** 语音识别设置 */
	public void configureRecognizer() {
		// 清空参数
		speechRecognizer.setParameter(SpeechConstant.PARAMS, null);
		// 设置语言
		speechRecognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		// 设置语言区域
		speechRecognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		speechRecognizer.setParameter(SpeechConstant.VAD_BOS, "4000");
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		speechRecognizer.setParameter(SpeechConstant.VAD_EOS, "1000");
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		speechRecognizer.setParameter(SpeechConstant.ASR_PTT, "1");
		// 语音输入音频保存路径
		speechRecognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH,
				Environment.getExternalStorageDirectory()
						+ "/iflytek/wavaudio.pcm");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any session in progress, then releases the recognizer.
		speechRecognizer.cancel();
		speechRecognizer.destroy();
	}

	/** 上报搜索 */
	private void reportSearchPoint() {
		// Logs a search action of type "2" with the current book and a timestamp in epoch
		// milliseconds. It must run after pointName is set for this search.
		ActionHistoryDao dao = new ActionHistoryDao();
		SearchRecord record = new SearchRecord();
		record.setUid(PageExtra.getUid());
		record.setBookId(modelApp.getStudyProfile().getBookId());
		record.setActionType("2");
		record.setPointName(pointName);
		record.setCreateTime(String.valueOf(System.currentTimeMillis()));
		dao.saveAction(record);
	}
}
