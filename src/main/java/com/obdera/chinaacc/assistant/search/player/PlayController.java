/*
 * Runs a full-screen lecture video screen with an optional handout pane. onCreate builds a
 * PlayList from the incoming index and videos, marks the current item with its stored download
 * path and status, creates a SearchVideoPlayer and wires its error, seek-gesture, visibility, tick
 * and state callbacks back into this activity. Playback starts and pauses through resumePlayback
 * and pausePlayback, which also apply network policy and respect the exit popup. A Handler delays
 * hiding of the control bars and lock icon, each player tick moves the seek bar and scrolls the
 * handout, and a Timer plus battery and connectivity receivers keep the header current until
 * onDestroy tears them down.
 */
package com.obdera.chinaacc.assistant.search.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.search.player.download.DownloadDao;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.search.player.model.PlayItem;
import com.obdera.chinaacc.assistant.search.player.model.PlayList;
import com.obdera.chinaacc.assistant.search.player.popup.ExitPopupWindow;
import com.obdera.chinaacc.assistant.search.player.utils.PlayerPrefs;
import com.obdera.chinaacc.assistant.search.player.utils.ShakeListener;
import com.obdera.chinaacc.assistant.search.player.utils.SlideAnimator;
import com.obdera.frame.cwarepackage.download.DownloadTask;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.BasePlayer;
import com.obdera.frame.player.listener.PlayStateListener;
import com.obdera.frame.player.paper.PaperListener;
import com.obdera.frame.player.paper.PaperUI;
import com.obdera.frame.player.paper.PathReadyListener;
import com.obdera.frame.player.paper.TimeListReadyListener;
import com.obdera.frame.player.paper.TimePoint;
import com.obdera.frame.player.playback.BasePlayerView;
import com.obdera.frame.player.playback.SeekController;
import com.obdera.lib.util.DeviceUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.TimeFormat;
import com.obdera.lib.widget.ToastUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends BasePlayer, from which player, handler, context, isLocked, isPaused, showControls,
 * trackSeekBar and the network and headset hooks overridden below are inherited.
 */
public class PlayController extends BasePlayer {
	/** 讲义容器 */
	private LinearLayout paperView;
	/** 页面在前台 */
	private boolean isActive;
	/** 手势：-1 无，其他为正在进行的手势 */
	private int gestureState = -1;
	/** 倍速档位 */
	private int speedLevel;
	/**
	 * Current play list; its page, label, source, status and title feed loadVideo, the saved
	 * history key and the handout cache, so it must be built in initComponents before initPlayer
	 * reads it.
	 */
	private PlayList playModel;

	/**
	 * Slides the title, tools and control bars together; its views are bound in initPlayer, so
	 * slideIn and slideOut must not run before that.
	 */
	private SlideAnimator controlsAnimator;
	// header区域
	private RelativeLayout titleLayout;
	private TextView titleTextView;
	private TextView sysTimeText;
	private TextView batteryText;
	private ImageView batteryImage;
	private LinearLayout videoLayout;
	private ImageView fullScreenButton;
	private Button videoSettingButton;

	// footer区域
	private LinearLayout controlLayout;

	private RelativeLayout paperLayout;
	private FrameLayout noteLayout;

	private ImageView favoritesButton;
	private Button noteButton;
	private Button paperButton;

	private TextView videoListButton;
	private TextView downloadButton;
	private TextView faqButton;
	private TextView examButton;

	private LinearLayout videoListLayout;
	private Button translucentButton;
	private ListView videoListView;
	private LinearLayout toolsLayout;

	private Button payButton;
	private ImageView helpImageView;

	private View volumeBrightnessView;
	private ImageView operationBg;
	private TextView fastTextView;
	private ImageView lockButton;

	/**
	 * How long the control bars stay up, in milliseconds, before MSG_HIDE_CONTROLS tries to hide
	 * them.
	 */
	static final int CONTROL_DISPLAY_TIMEOUT = 10 * 1000;
	/**
	 * Delay in milliseconds before MSG_HIDE_LOCK hides the lock icon after the screen is locked.
	 */
	static final int LOCK_DISPLAY_TIMEOUT = 3 * 1000;

	/**
	 * Download records: gives the stored path and download status for a courseware id and URL;
	 * also shared with the downloader.
	 */
	private DownloadDao playRecord;
	/** 退出对话框 */
	private ExitPopupWindow closeDialog;

	private String logTag = "PlayController";

	private String courseName;

	private int retryCount = 0;

	private boolean playStateFlag = false;

	/**
	 * When true, onResume resizes the player to landscape dimensions; initPlayer sets it to false,
	 * so the resize is skipped unless something else sets it.
	 */
	private boolean needsResize;

	/**
	 * Position in milliseconds handed in by onActivityResult; the next speedListener callback uses
	 * it instead of the saved history and clears it, so 0 means there is none.
	 */
	private int pendingPosition;

	private DownloadTask downloader;
	private BatteryReceiver batteryReceiver;
	ShakeListener orientationHelper;
	protected boolean enabled = true;

	private int playStateCount = 0;
	/**
	 * Player position when the current seek gesture began; -1 means no gesture is active and makes
	 * seekByGesture capture a new base.
	 */
	private int seekBase = -1;
	/**
	 * Target position in milliseconds computed by seekByGesture and applied by applySeek.
	 */
	private int seekTarget;

	/**
	 * Handler message codes; only their being distinct matters to handleMessage.
	 */
	private static final int MSG_HIDE_LOCK = 999;
	private static final int MSG_HIDE_CONTROLS = 131072;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// initComponents must run before initPlayer, since initPlayer reads playModel and
		// controlsAnimator, which are created there.
		super.onCreate(savedInstanceState);

		Logger.info(logTag, "onCreate");

		// 初始化对象
		initComponents();
		// 初始化视频播放模块
		initPlayer();
		// 初始化屏幕旋转辅助类
		orientationHelper = ShakeListener.getInstance(context);
		// Shake events go to orientationListener, which forces landscape; the helper is stopped in
		// onDestroy.
		orientationHelper.setCallback(orientationListener);
		orientationHelper.start();
		// 系统时间、电量和网络监听
		startClock();
		// Each receiver registered here is unregistered in onDestroy, where the clock timer is
		// also cancelled.
		registerBatteryReceiver();
		registerConnectivityReceiver();

	}

	/**
	 * 
	 * @description 初始化播放数据
	 */
	private void initComponents() {
		playRecord = new DownloadDao(context);
		controlsAnimator = new SlideAnimator();
		// 播放源列表
		playModel = new PlayList(videoIndex, videos);
		// 下载工具
		downloader = new DownloadTask(context, PageExtra.getUid(), courseId, coursewareId, coursewareUrl,
				PageExtra.getDownloadPath(), playRecord);
		// 已下载的视频从它的下载目录播放
		PlayItem page = playModel.getCurrentPage();
		// The current item's label becomes its stored download path and its status the stored
		// download type, so resumePlayback and onRetry can tell whether a local copy exists.
		page.setLabel(playRecord.getPath(coursewareId, coursewareUrl));
		page.setStatus(playRecord.getDownloadType(coursewareId, coursewareUrl));

		courseName = getIntent().getStringExtra("cName");
	}

	/**
	 * 
	 * @description 播放器初始化
	 */
	private void initPlayer() {
		// The help overlay appears when the stored player choice is 0; tapping it records the
		// default player and hides it.
		showHelpIfFirstRun();
		titleTextView.setText(playModel.getCurrentPage().getTitle());

		// Starts the play list with status -1 at position 0; a current id of 0 selects the
		// handout-side layout, any other id the video layout.
		playModel.startPlayback(-1, 0);
		if (0 == playModel.getCurrentId())
			showCourseLayout();
		else
			showVideoLayout();

		controlsAnimator.setViews(titleLayout, toolsLayout, controlLayout);

		if (PlayerPrefs.getInstance().isUseSysMediaPlayer()) {
			needsResize = false;
			player = new SearchVideoPlayer(this, playModel, coursewareId);
		} else {
			needsResize = false;
			player = new SearchVideoPlayer(this, playModel, coursewareId);
		}

		//设置错误监听
		player.setErrorCallback(playerErrorListener);
		// 设置手势
		player.setSeekController(seekGestureListener);
		// 设置锁屏状态
		player.setPlayerListener(lockStateListener);
		// 进度回调
		player.setTickListener(completionListener);
		// 提示界面
		helpImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				PlayerPrefs.getInstance().setDefaultPlayer();
				helpImageView.setVisibility(View.GONE);
			}
		});
		// State changes apply the speed setting and the start position through speedListener.
		player.setStateCallback(speedListener);
		payButton.setVisibility(View.GONE);
		// 讲义：点击章节同步视频，时间点随播放滚动讲义
		if (usePaperUI) {
			// Chapter taps come back through paperChapterListener, the time list through
			// paperDataListener and plain content through oldPaperListener; requestPaperBundle is
			// called only after every listener and the cache are set.
			paperUI = new PaperUI(this, courseId, coursewareId, coursewareId, oldPaperListener);
			paperUI.setOnSyncPlayerListener(paperChapterListener);
			paperUI.controller.timeListListener = paperDataListener;
			// The handout cache is keyed by the current item's label and the device id.
			paperUI.controller.setCache(playModel.getCurrentLabel(), DeviceUtils.getDeviceId(context));
			paperView.addView(paperUI, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			paperUI.controller.requestPaperBundle();
		}
	}

	/**
	 * @description 界面设置
	 */
	@Override
	protected void initLayout() {
		// The layout must contain every id looked up in initViews.
		setContentView(R.layout.player_layout);
	}

	@Override
	protected void onStart() {
		Logger.info(logTag, "onStart");
		// Resumes and schedules hiding of the controls only when the player reports isReleased();
		// otherwise nothing starts here.
		playAndHideControls();
		super.onStart();
	}

	@Override
	protected void onResume() {
		Logger.info(logTag, "onResume");

		// 显示操作区
		if (!isLocked) {
			// Controls stay hidden while the screen is locked.
			showControls();
		}
		// 需要时按横屏尺寸调整播放器大小
		if (needsResize) {
			// The larger dimension is always passed as width, so a 1080x1920 or 1920x1080 display
			// both give (1920, 1080).
			int width = getWindowManager().getDefaultDisplay().getWidth();
			int height = getWindowManager().getDefaultDisplay().getHeight();
			if(width > height){
				player.onVideoSizeChanged2(width, height);
			}else{
				player.onVideoSizeChanged2(height, width);
			}
		}
		super.onResume();
	}

	/**
	 * 界面销毁时
	 */
	@Override
	protected void onDestroy() {
		Logger.info(logTag, "onDestroy");
		// The player is released before the base onDestroy; afterwards both receivers are
		// unregistered and the clock timer is cancelled, so no tick posts into a destroyed view.
		player.release();
		orientationHelper.stop();
		super.onDestroy();
		// 取消注册battery广播
		unregisterBatteryReceiver();
		unregisterReceiver(connectivityReceiver);
		clockTimer.cancel();

	}

	/**
	 * 暂停时
	 */
	@Override
	protected void onPause() {
		Logger.info(logTag, "onPause");
		// Pauses and stores the position only when isReleased() is true; savePlayPosition reads
		// the position after the pause.
		if (player.isReleased()) {
			pausePlayback();
			savePlayPosition();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		Logger.info(logTag, "onStop");
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 with result 1 carries a position extra in milliseconds (0 when absent); it
		// seeks there, moves the bar, resumes, and also keeps the value in pendingPosition for the
		// next state callback.
		if (requestCode == 0) {
			if (resultCode == 1) {
				Logger.debug(logTag, "position=" + data.getIntExtra("position", 0));
				pendingPosition = data.getIntExtra("position", 0);
				player.onSeekProgress(data.getIntExtra("position", 0));
				updateProgressBar(data.getIntExtra("position", 0));
				resumePlayback();
				showControls();
			}
		}
	}

	@Override
	protected void initHandler() {
		// Handles the two delayed messages; MSG_HIDE_CONTROLS goes through hideControlsDelayed,
		// which may queue itself again while playback is paused or buffering.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_HIDE_LOCK:
					lockButton.setVisibility(View.GONE);
					break;
				case MSG_HIDE_CONTROLS:
					hideControlsDelayed();
					if(lockButton.getVisibility()==View.VISIBLE){
						lockButton.setVisibility(View.GONE);
					}
					break;
				}
				super.handleMessage(msg);
			}

		};
	}

	/**
	 * @description 初始化播放器各组件
	 */
	@Override
	protected void initViews() {
		// Base views are found first; the inherited speedButton and showToolButton fields are
		// assigned here too.
		super.initViews();

		favoritesButton = (ImageView) findViewById(R.id.favoritesButton);
		noteButton = (Button) findViewById(R.id.note_btn);
		paperButton = (Button) findViewById(R.id.paper_btn);
		paperLayout = (RelativeLayout) findViewById(R.id.paperLayout);
		noteLayout = (FrameLayout) findViewById(R.id.noteRelative);
		paperView = (LinearLayout) findViewById(R.id.paperView);

		videoListButton = (TextView) findViewById(R.id.videolist_btn);
		downloadButton = (TextView) findViewById(R.id.download_btn);
		faqButton = (TextView) findViewById(R.id.faq_btn);
		examButton = (TextView) findViewById(R.id.exam_btn);

		videoListLayout = (LinearLayout) findViewById(R.id.videoListLayout);
		translucentButton = (Button) findViewById(R.id.translucentButton);
		videoListView = (ListView) findViewById(R.id.videoListView);

		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		controlLayout = (LinearLayout) findViewById(R.id.controlLayout);
		toolsLayout = (LinearLayout) findViewById(R.id.tools_layout);
		helpImageView = (ImageView) findViewById(R.id.helpImageView);

		volumeBrightnessView = (View) findViewById(R.id.operation_volume_brightness);
		operationBg = (ImageView) findViewById(R.id.operation_bg);
		fastTextView = (TextView) findViewById(R.id.fast_textview);

		payButton = (Button) findViewById(R.id.payButton);
		
		// speedListener casts this view to Button, so the speed_btn element must be a Button.
		speedButton = (View) findViewById(R.id.speed_btn);
		showToolButton = (View) findViewById(R.id.player_show_tool);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		// 系统时间和剩余电量
		sysTimeText = (TextView) findViewById(R.id.sysTimeText);
		batteryText = (TextView) findViewById(R.id.sysBatteryText);
		batteryImage = (ImageView) findViewById(R.id.sysBatteryImageView);

		videoLayout = (LinearLayout) findViewById(R.id.video_layout);
		fullScreenButton = (ImageView) findViewById(R.id.video_full);
		videoSettingButton = (Button) findViewById(R.id.video_setting);
		lockButton = (ImageView) findViewById(R.id.imageLock);
	}

	private void showHelpIfFirstRun() {
		if (0 == PlayerPrefs.getInstance().getPlayer()) {
			helpImageView.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * @description 初始化播放器事件
	 */
	@Override
	protected void initListeners() {
		// All click, item and seek-bar listeners are attached here; backButton, playButton and
		// trackSeekBar are inherited fields.
		backButton.setOnClickListener(closeRequestListener);
		playButton.setOnClickListener(playPauseListener);
		videoListView.setOnItemClickListener(videoItemClickListener);
		translucentButton.setOnClickListener(hideVideoListListener);
		showToolButton.setOnClickListener(showControlsListener);
		trackSeekBar.setOnSeekBarChangeListener(progressListener);
		
		lockButton.setOnClickListener(lockClickListener);
		paperButton.setOnClickListener(paperSwitchListener);
		downloadButton.setOnClickListener(downloadListener);
	}

	/** 下载当前视频，已在下载队列中的不再加入 */
	private OnClickListener downloadListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Starts a download only while the downloader's task list is empty, so repeated taps
			// do not queue duplicates.
			if (downloader.getTaskList().isEmpty()) {
				downloader.download();
			}
		}
	};

	private android.view.View.OnClickListener lockClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Returns early unless isReleased() or isCompleted() is true.
			if(!player.isReleased()&&!player.isCompleted()){//非播放 暂停状态不处理
				return ;
			}
			// Both branches toggle isLocked and the icon the same way; while playing the bars hide
			// through hideControlsDelayed, otherwise through hideControlsNow, which hides even
			// when paused. Locking also queues MSG_HIDE_LOCK so the lock icon vanishes after 3 s.
			if (player.isPlaying()) {
				if (isLocked) {
					// 如果已经被锁全屏，则解锁
					Toast.makeText(context, "已解锁", Toast.LENGTH_SHORT).show();
					lockButton.setImageResource(R.drawable.player_lock_selector);
					isLocked = false;
					showControls();
				} else {
					// 如果没被锁全屏，点击锁屏
					Toast.makeText(context, "已锁屏", Toast.LENGTH_SHORT).show();
					lockButton.setImageResource(R.drawable.player_unlock_selector);
					isLocked = true;
					hideControlsDelayed();
					handler.sendEmptyMessageDelayed(MSG_HIDE_LOCK, LOCK_DISPLAY_TIMEOUT);
				}
			} else {
				if (isLocked) {
					// 如果已经被锁全屏，则解锁
					Toast.makeText(context, "已解锁", Toast.LENGTH_SHORT).show();
					lockButton.setImageResource(R.drawable.player_lock_selector);
					isLocked = false;
					showControls();
				} else {
					// 如果没被锁全屏，点击锁屏
					Toast.makeText(context, "已锁屏", Toast.LENGTH_SHORT).show();
					lockButton.setImageResource(R.drawable.player_unlock_selector);
					isLocked = true;
					hideControlsNow();
					handler.sendEmptyMessageDelayed(MSG_HIDE_LOCK, LOCK_DISPLAY_TIMEOUT);
				}
			}
			
		}
	};

	// / <summary>
	// / 切换视频点击事件
	// / </summary>
	@SuppressWarnings("unchecked")
	private OnItemClickListener videoItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows whose item is a String are ignored.
			if (parent.getItemAtPosition(position) instanceof String) {
				// do nothing！
			} else {
				// The previous index is kept so that, when loadVideo refuses (no network, or
				// Wi-Fi-only on mobile), the selection is rolled back; the list hides only on
				// success.
				int index = playModel.getIndex();
				if (playModel.selectIndex(position)) {
					if (!loadVideo(0)) {
						playModel.selectIndex(index);
					} else {
						// 播放成功后隐藏列表
						videoListLayout.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	// / <summary>
	// / 倍速播放
	// / </summary>
	private BasePlayerView.StateCallback speedListener = new BasePlayerView.StateCallback() {

		@Override
		public void onStateChanged() {
			// speedLevel 1 to 4 maps to 1.0x, 1.2x, 1.5x and 1.8x; any other value leaves the
			// button text and speed as they are.
			Button speedBtn = (Button)speedButton;
			switch (speedLevel) {
			case 1:
				speedBtn.setText("1.0X");
				player.setSpeed(1.0f);
				break;
			case 2:
				speedBtn.setText("1.2X");
				player.setSpeed(1.2f);
				break;
			case 3:
				speedBtn.setText("1.5X");
				player.setSpeed(1.5f);
				break;
			case 4:
				speedBtn.setText("1.8X");
				player.setSpeed(1.8f);
				break;
			}

			// A pending position from onActivityResult wins once and is cleared, otherwise the
			// saved history for the current title is used; e.g. pendingPosition 90000 starts at 90
			// s and the next callback falls back to history.
			int position = 0;
			if (pendingPosition != 0) { // 如果有记忆的播放位置，使用记忆的位置
				position = pendingPosition;
				pendingPosition = 0;
			} else {
				// 否则使用本地保存的播放历史记录
				position = UserPrefs.getInstance().getVideoPlayHistory(
						playModel.getCurrentTitle());
			}
			player.onBufferUpdate(position);
			playButton.setBackgroundResource(R.drawable.pause_button);
			player.getSurfaceView().invalidate();
			// Any open exit popup is closed once the player reports a state change.
			dismissCloseDialog();
		}
	};

	// / <summary>
	// / 关闭视频列表事件
	// / </summary>
	private OnClickListener hideVideoListListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			videoListLayout.setVisibility(View.GONE);
			translucentButton.setVisibility(View.GONE);
		}
	};

	// / <summary>
	// / 显示操作区
	// / </summary>
	private OnClickListener showControlsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showControls();
		}
	};

	// / <summary>
	// / 开始、暂停按钮
	// / </summary>
	private OnClickListener playPauseListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// When isReleased() is false the button only shows a connection-error toast; otherwise
			// it toggles playback, and resuming schedules a hide of the controls after 10 s.
			if (!player.isReleased()) {
				ToastUtil.show(PlayController.this,R.string.player_error_connection);
			} else {
				if (player.isPlaying()) {
					pausePlayback();
				} else {
					resumePlayback();
					// 延时隐藏控制器
					handler.sendEmptyMessageDelayed(
							MSG_HIDE_CONTROLS, CONTROL_DISPLAY_TIMEOUT);
				}
			}

		}
	};

	// / <summary>
	// / 播放进度更新事件监听
	// / </summary>
	private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar trackSeekBar) {
			// The seek is applied when the thumb is released, not while dragging, and only while
			// isReleased() is true.
			if (player.isReleased()) {
				player.onSeekProgress(trackSeekBar.getProgress());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar trackSeekBar) {
			isSeeking = true;
		}

		@Override
		public void onProgressChanged(SeekBar trackSeekBar, int progress,
				boolean fromUser) {
			// Shows current/total in seconds; progress and duration are milliseconds, e.g. 65000
			// of 600000 formats 65 and 600 through TimeFormat.
			progressTextView.setText(TimeFormat.format(progress / 1000) + "/"
					+ TimeFormat.format(player.getDuration() / 1000));
			progressTextView.invalidate();

		}
	};

	// / <summary>
	// / Player触屏事件
	// / </summary>
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Toggles the control bars on finger-up and always consumes the event.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (showControls == true) {
					hideControlsDelayed();
				} else {
					showControls();

				}
			}

			return true;
		}
	};

	// / <summary>
	// / 播放视频
	// / </summary>
	private boolean loadVideo(int position) {
		// Returns false when there is no current page or network rules forbid online play; the
		// caller then restores the previous selection.
		boolean result = true;

		PlayItem page = playModel.getCurrentPage();
		if (page != null) {

			// Download status -1 is treated as online, so the connectivity and Wi-Fi-only checks
			// apply; any status of 0 or more skips them.
			int downloadStatus = new DownloadDao(context).getDownloadType(coursewareId,
					playModel.getCurrentSource());

			if (downloadStatus == -1) {
				// 如果当前播放不是离线视频，检查网络环境
				if (!NetworkUtils.isConnected(context)) {
					ToastUtil.show(getApplicationContext(),
							R.string.global_no_internet);
					return false;
				}
				if (PlayerPrefs.getInstance().isPlayCheck()
						&& !NetworkUtils.isWifi(context)) {// 仅wifi
					ToastUtil.show(getApplicationContext(),
							R.string.global_open_only_wifi);
					return false;
				}
			}

			titleTextView.setText(page.getTitle());
			playModel.startPlayback(downloadStatus, position);
			if (page.getType() == 0)
				showCourseLayout();
			else
				showVideoLayout();

			// The current stream is paused before the new source is opened.
			player.pause();

			String cacheDir = DeviceUtils.getCachePath(context);

			// Status 1 with a ready local file plays the label (the stored path) with the name;
			// other non-negative statuses play the label from the cache directory; status -1 plays
			// the name from the download path.
			if (downloadStatus >= 0) {
				if ((1 == downloadStatus) && player.isLocalVideoReady(playModel.getCurrentLabel())) {
					player.playWithName(playModel.getCurrentLabel(), playModel.getCurrentName());
				} else {
					player.playWithName(cacheDir, playModel.getCurrentLabel());
				}
			} else {
				player.playWithName(PageExtra.getDownloadPath(), playModel.getCurrentName());

			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Sets isActive, hides paperLayout and the show-tools button, makes the video area invisible
	 * while keeping its space, shows the lock icon and labels the switch with the handout text;
	 * showVideoLayout is the mirror image.
	 */
	private void showCourseLayout() {
		isActive = true;
		paperLayout.setVisibility(View.GONE);
		paperButton.setVisibility(View.VISIBLE);
		paperButton.setText("讲义");
		showToolButton.setVisibility(View.GONE);
		// 视频只显示封面
		videoLayout.setVisibility(View.INVISIBLE);
		lockButton.setVisibility(View.VISIBLE);
	}

	private void showVideoLayout() {
		isActive = false;
		paperLayout.setVisibility(View.VISIBLE);
		paperButton.setVisibility(View.VISIBLE);
		paperButton.setText("视频");
		showToolButton.setVisibility(View.VISIBLE);
		videoLayout.setVisibility(View.VISIBLE);
		lockButton.setVisibility(View.GONE);
	}

	/**
	 * Hides only when the bars are shown and the player is playing without buffering; otherwise it
	 * reschedules itself after CONTROL_DISPLAY_TIMEOUT, so the bars stay up while paused. isActive
	 * decides whether the small show-tools button appears after the slide-out.
	 */
	private void hideControlsDelayed() {
		if (showControls == true) {
			if (player.isPlaying() && !player.isBuffering()) {
				// 正在播放且没有缓冲时隐藏操作区
				if (isActive) {
					showToolButton.setVisibility(View.GONE);
				} else {
					showToolButton.setVisibility(View.VISIBLE);
				}

				showControls = false;
				controlsAnimator.slideOut();
				videoListLayout.setVisibility(View.GONE);

			} else {
				// Removing first keeps at most one hide message pending.
				handler.removeMessages(MSG_HIDE_CONTROLS);
				handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS,
						CONTROL_DISPLAY_TIMEOUT);
			}
		}
	}

	/**
	 * Unlike hideControlsDelayed this hides at once even when paused or buffering, and in that
	 * case also queues a later hide message.
	 */
	private void hideControlsNow() {
		if (showControls == true) {
			if (player.isPlaying() == false || player.isBuffering()) {
				// 如果视频没有在播放或者正在缓冲，则稍后再次尝试隐藏
				handler.removeMessages(MSG_HIDE_CONTROLS);
				handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS,
						CONTROL_DISPLAY_TIMEOUT);
			}
			if (isActive) {
				showToolButton.setVisibility(View.GONE);
			} else {
				showToolButton.setVisibility(View.VISIBLE);
			}

			showControls = false;
			controlsAnimator.slideOut();
			videoListLayout.setVisibility(View.GONE);
		}
	}

	// / <summary>
	// / 显示操作区
	// / </summary>
	private void showControls() {
		// When hidden, slides the bars in and restarts the 10 s hide timer; when already shown, a
		// second call acts as a hide request.
		if (showControls == false) {
			showControls = true;
			showToolButton.setVisibility(View.GONE);
			controlsAnimator.slideIn();
			handler.removeMessages(MSG_HIDE_CONTROLS);
			handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS,
					CONTROL_DISPLAY_TIMEOUT);
		} else {
			handler.removeMessages(MSG_HIDE_CONTROLS);
			hideControlsDelayed();
		}
	}

	private void updateProgressBar(int time) {
		int duration = player.getDuration();// Duration
		// A zero duration falls back to a 3-minute bar of 180000 ms.
		if (duration == 0) {
			duration = (int) (180 * 1000);
		}
		trackSeekBar.setMax(duration);
		
		// Out-of-range times leave the thumb where it is, e.g. 200000 against a 180000 max.
		if(time>=0&&time<trackSeekBar.getMax()){
			trackSeekBar.setProgress(time);
		}
	}

	// / <summary>
	// / 恢复播放
	// / </summary>
	private void resumePlayback() {

		// 检查网络环境
		if (!(playModel.getCurrentStatus() == 1 && player.isLocalVideoReady(playModel.getCurrentLabel()))
				&& !isNetworkAllowed()) {
			// Stays paused unless the item is status 1 with a ready local file or isNetworkAllowed
			// passes; isNetworkAllowed shows its own toast when it fails.
			return;
		}

		// No resume while the exit popup is showing, so cancel must dismiss it first, as
		// closeDialogListener does.
		if (closeDialog != null && closeDialog.isShowing()) {
			return;
		}
		isPaused = false;

		player.resume();
		playButton.setBackgroundResource(R.drawable.pause_button);
	}

	// / <summary>
	// / 暂停播放
	// / </summary>
	private void pausePlayback() {
		player.pause();
		playButton.setBackgroundResource(R.drawable.play_button);
	}

	/**
	 * 手势滑动时调整播放进度
	 */
	private void seekByGesture(float distance) {
		// 记录滑动开始时的播放位置
		if (seekBase == -1) {
			// The first update of a gesture captures the starting position, clamped to 0, and
			// shows the seek overlay.
			seekBase = player.getCurrentPosition();
			if(seekBase<0){
				seekBase = 0;
			}
			volumeBrightnessView.setVisibility(View.VISIBLE);
		}
		// The sign of duration times distance decides the icon: a positive product shows
		// fast-forward, any other shows rewind, including distance 0.
		if (player.getDuration() * distance > 0) {
			operationBg.setImageResource(R.drawable.fast_foward); // 快进
		} else {
			operationBg.setImageResource(R.drawable.fast_rewind); // 退
		}
		// Distance is scaled so 25 units span the whole duration: with duration 600000 ms,
		// distance 2.5 and base 120000 the target is 60000 + 120000 = 180000 ms. Targets at or
		// past the end are pulled back to 5 s before it; negative ones become 0.
		seekTarget = (int) ((distance / 25) * player.getDuration()) + seekBase;
		if (seekTarget >= player.getDuration()) {
			seekTarget = player.getDuration() - 5 * 1000;
		} else if (seekTarget < 0) {
			seekTarget = 0;
		}
		updateProgressBar(seekTarget);
		progressTextView.setText(TimeFormat.format(seekTarget / 1000) + "/"
				+ TimeFormat.format(player.getDuration() / 1000));
		progressTextView.invalidate();
		// The overlay shows the target in a highlight colour followed by the total.
		fastTextView.setText(Html.fromHtml("<font color='#0E85C5'>"
				+ TimeFormat.format(seekTarget / 1000) + "</font>/"
				+ TimeFormat.format(player.getDuration() / 1000)));
		fastTextView.invalidate();
	}

	/**
	 * 手势滑动时实施快进
	 */
	private void applySeek() {
		// Seeks to the last target computed by seekByGesture; called from beginSeek.
		player.onSeekProgress(seekTarget);
	}

	private void resetGesture() {
		gestureState = -1;
		seekBase = -1;
		volumeBrightnessView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 更新时间显示
	 */
	private void updateTimeDisplay() {
		// Works only while playing: moves the bar, shows the time, syncs the handout, and finishes
		// the activity when the formatted current time equals the formatted duration, that is
		// within the same whole second.
		if (player.isPlaying()) {
			updateProgressBar(player.getCurrentPosition());
			String startTime = TimeFormat.format(player.getCurrentPosition() / 1000);
			String videoDuration = TimeFormat.format(player.getDuration() / 1000);
			progressTextView.setText(startTime + "/" + videoDuration);
			syncPaperTo(player.getCurrentPosition() / 1000);
			if (startTime.equals(videoDuration)) {
				finish();
				return;
			}
		}
	}

	/** 讲义滚动到正在播放的节点 */
	private void syncPaperTo(int second) {
		// Does nothing until paperDataListener has delivered the time list.
		if (timePoints == null) {
			return;
		}
		for (TimePoint point : timePoints) {
			// A point matches when second lies in [start, end) or its end is 0; e.g. start 60, end
			// 120 matches second 90. The handout only scrolls when the match differs from the
			// current div, so later ticks in the same point do not scroll again.
			if (second >= point.getStart() && (second < point.getEnd() || point.getEnd() == 0)
					&& !point.getId().equals(paperUI.getDivID())) {
				paperUI.syncPaper(point.getId());
			}
		}
	}

	/**
	 * 滑动手势识别回调接口
	 */
	private SeekController seekGestureListener = new SeekController() {
		// All three callbacks are ignored while locked; updateSeek previews the target, beginSeek
		// applies it and endSeek clears the gesture state.
		@Override
		public void beginSeek() {
			if (!isLocked) {
				applySeek();
			}
		}

		@Override
		public void updateSeek(float distance) {
			// 屏幕锁时不识别手势
			if (!isLocked) {
				seekByGesture(distance);
			}
		}

		@Override
		public void endSeek() {
			// 屏幕锁时不识别手势
			if (!isLocked) {
				resetGesture();
			}
		}
	};

	private TimeListReadyListener paperDataListener = new TimeListReadyListener() {

		@Override
		public void onTimeListReady(Object object) {
			// Keeps the list for syncPaperTo and hands the same object to the handout view; the
			// object must be a List of TimePoint.
			timePoints = (List<TimePoint>) object;
			paperUI.setTimeList((List) object);
		}
	};

	/** 讲义各节点对应的视频时间段 */
	private List<TimePoint> timePoints;

	/** 旧讲义的内容 */
	private PathReadyListener oldPaperListener = new PathReadyListener() {
		@Override
		public void onPathReady(String paperContent) {
			paperUI.loadContent(paperContent);
		}
	};

	/** 讲义与视频切换 */
	private OnClickListener paperSwitchListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Switches layouts according to whether paperLayout is visible.
			if (paperLayout.getVisibility() == View.VISIBLE) {
				showCourseLayout();
			} else {
				showVideoLayout();
			}
		}
	};

	private BasePlayerView.TickCallback completionListener = new BasePlayerView.TickCallback() {
		@Override
		public boolean onTick() {
			// Updates the display and returns false.
			updateTimeDisplay();
			return false;
		}
	};

	private BasePlayerView.ErrorCallback playerErrorListener = new BasePlayerView.ErrorCallback() {
		@Override
		public boolean onError(int what) {
			// Codes -4 to -6 show file, SD card and missing-file toasts; other codes show nothing.
			// The result is false for every code.
			switch (what) {
			case -1:
				break;
			case -2:
				if (player != null) {
					if(player.isReleased()){
					}
				}
				break;
			case -3:
				if (player != null) {
					if(player.isReleased()){
					}
				}
				break;
			case -4:
				ToastUtil.show(context, R.string.player_error_file);
				break;
			case -5:
				ToastUtil.show(context, R.string.player_sdcard_notexists);
				break;
			case -6:
				ToastUtil.show(context, R.string.player_file_notexists);
				break;
			}

			return false;
		}

		@Override
		public boolean onRetry() {
			// A status-1 item whose local file is not ready reports a file error; any other case
			// reports a connection error.
			if(playModel.getCurrentStatus()==1&&!player.isLocalVideoReady(playModel.getCurrentLabel())){
				ToastUtil.show(PlayController.this, R.string.player_error_file);
				
			}else{
				ToastUtil.show(PlayController.this, R.string.player_error_connection);
			}
			
			return false;
		}

	};

	/**
	 * 监听播放界面锁屏状态
	 */
	private PlayStateListener lockStateListener = new PlayStateListener() {
		@Override
		public void onStateChanged(boolean visible) {
			// 屏幕锁时不切换操作区
			if (!isLocked) {
				// A locked screen keeps its control bars hidden.
				if (visible) {
					showControls();
				} else {
					hideControlsDelayed();
				}
			}

			// The lock icon flips visibility on every callback, locked or not.
			if (lockButton.getVisibility() == View.VISIBLE) {
				lockButton.setVisibility(View.GONE);
			} else {
				lockButton.setVisibility(View.VISIBLE);
			}

		}

	};

	private PaperUI.SyncPlayerListener paperChapterListener = new PaperUI.SyncPlayerListener() {

		@Override
		public void onSyncPlayer(String clazzBeginTime) {
			// 同步播放器
			int time = TimeFormat.toSeconds(clazzBeginTime) * 1000;
			// The chapter's begin time is converted to seconds and then to milliseconds before
			// seeking, e.g. 330 s becomes 330000.
			player.onSeekProgress(time);
			updateProgressBar(time);
		}

	};

	private PaperListener paperListener = new PaperListener() {

	};

	private OnClickListener closeRequestListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Pauses before showing the exit popup; cancel resumes through closeDialogListener.
			pausePlayback();
			showCloseDialog();
		}
	};

	/**
	 * 全局退出对话框监听
	 */
	private OnClickListener closeDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is dismissed and dropped in either case; exit finishes the activity,
			// cancel resumes.
			dismissCloseDialog();
			int viewId = v.getId();
			if (viewId == R.id.bt_exit) {
				// 退出
				exitPlayer();
			} else if (viewId == R.id.bt_cancel) {
				// 取消
				resumePlayback();
			}
		}
	};

	// / <summary>
	// / 监听返回键，提示退出
	// / </summary>
	// / <param name="keyCode">按键代碼</param>
	// / <param name="event">传入进来的事件</param>
	// / <returns>是否拦截下来销毁事件</returns>
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		Logger.info(logTag, "onKeyDown");
		// Menu shows the controls unless locked, then falls through to the base handler. A first
		// Back press is consumed unless locked: with isReleased() true it pauses and shows the
		// popup, and a Back while the popup shows exits; otherwise it exits at once.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (isLocked) {
				return false;
			}

			showControls();
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) { // 检测是否重复
			if (!isLocked) {
				if (player.isReleased()) {
					isPaused = true;
					pausePlayback();
					// 如果关闭对话框已经显示，则说明按了多次Back键
					if (closeDialog != null && closeDialog.isShowing()) {
						exitPlayer();
					} else {
						// 第一次Back键，弹出关闭对话框
						showCloseDialog();
					}
				} else {
					exitPlayer();
				}
				result = true;
			}
			return result;
		}

		result = super.onKeyDown(keyCode, event);
		return result;
	}

	// / <summary>
	// / 退出播放器
	// / </summary>
	private void exitPlayer() {

		finish();

	}

	// / <summary>
	// / 显示关闭对话框
	// / </summary>
	public void showCloseDialog() {
		Logger.info("", "打开关闭对话");

		// The popup is created lazily; dismissCloseDialog nulls it, so each show after a dismiss
		// builds a new one.
		if (closeDialog == null) {
			closeDialog = new ExitPopupWindow(context, closeDialogListener);
		}

		if (!closeDialog.isShowing()) {
			// 显示PopupWindow
			View rootview = findViewById(R.id.fl_player_layout);
			closeDialog
					.setAnimationStyle(R.style.popwindow_anim_style);
			// Shown at the bottom centre of the player root with the popup animation style.
			closeDialog.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	// / <summary>
	// / 关闭退出对话框
	// / </summary>
	private void dismissCloseDialog() {
		if (closeDialog != null && closeDialog.isShowing()) {
			closeDialog.dismiss();
			closeDialog = null;
		}
	}

	protected void playAndHideControls() {
		if (player.isReleased()) {
			resumePlayback();
			hideControlsDelayed();
		}
	}

	@Override
	protected void onNetworkDisconnected() {
		// On loss of network, playback is paused and the bars are brought up, only when
		// isReleased() is true.
		if (player.isReleased()) {
			pausePlayback();
			showControls();
		}
	}

	@Override
	protected void onNetworkConnected() {
		player.startWithPreferredIp();
	}

	@Override
	protected void onHeadsetPlugIn() {
		// Headset events resume or pause only once the player is prepared.
		if (player != null && player.isPrepared()) {
			resumePlayback();
		}

	}

	@Override
	protected void onHeadsetPlugOut() {
		if (player != null && player.isPrepared()) {
			pausePlayback();
		}
	}

	/**
	 * @description 摇动回调，切换为横屏
	 */
	ShakeListener.ShakeCallback orientationListener = new ShakeListener.ShakeCallback() {

		@Override
		public void onShakePositive() {
			// Only landscape is forced here; onShakeNegative does nothing.
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		@Override
		public void onShakeNegative() {

		}
	};

	// 获取系统时间和电池信息
	Timer clockTimer = new Timer();

	/**
	 * Ticks every 1000 ms on the Timer thread, starting at once, and posts the text update to the
	 * UI thread. Minutes are padded to two digits but hours are not, e.g. 9:05 or 14:30.
	 */
	private void startClock() {
		final Calendar calendar = Calendar.getInstance();
		clockTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				long currentTime = System.currentTimeMillis();
				calendar.setTimeInMillis(currentTime);
				// get system time every 1 s
				sysTimeText.post(new Runnable() {
					@Override
					public void run() {
						if (calendar.get(Calendar.MINUTE) < 10) {
							sysTimeText.setText(calendar.get(Calendar.HOUR_OF_DAY)
									+ ":" + 0 + calendar.get(Calendar.MINUTE));
						} else {
							sysTimeText.setText(calendar.get(Calendar.HOUR_OF_DAY)
									+ ":" + calendar.get(Calendar.MINUTE));
						}
					}
				});

			}
		}, 0, 1000);
	}

	/**
	 * Updates the header battery icon and percentage from each battery-changed broadcast; it runs
	 * on the main thread, so it may touch views directly.
	 */
	class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Percent is level * 100 / scale with integer division, e.g. level 45 of scale 100
			// gives 45 and picks the 50 icon; missing extras leave it at -1.
			int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			int status = intent
					.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			int percent = -1;
			if (current >= 0 && total > 0) {
				percent = current * 100 / total;
			}

			// Icons are set only for the four listed statuses; the percentage text is updated for
			// any status.
			switch (status) {
			case BatteryManager.BATTERY_STATUS_CHARGING:
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			case BatteryManager.BATTERY_STATUS_FULL:
				if (percent > 0 && percent <= 10) {
					batteryImage
							.setBackgroundResource(R.drawable.icon_electricity10);
				} else if (10 < percent && percent <= 20) {
					batteryImage
							.setBackgroundResource(R.drawable.icon_electricity20);
				} else if (20 < percent && percent <= 30) {
					batteryImage
							.setBackgroundResource(R.drawable.icon_electricity30);
				} else if (30 < percent && percent <= 40) {
					batteryImage
							.setBackgroundResource(R.drawable.icon_electricity40);
				} else if (40 < percent && percent <= 50) {
					batteryImage
							.setBackgroundResource(R.drawable.icon_electricity50);
				} else if (50 < percent && percent <= 60) {
					batteryImage
							.setBackgroundResource(R.drawable.icon_electricity60);
				} else if (60 < percent && percent <= 75) {
					batteryImage
							.setBackgroundResource(R.drawable.icon_electricity70);
				} else if (75 < percent && percent <= 85) {
					batteryImage
							.setBackgroundResource(R.drawable.icon_electricity80);
				} else if (85 < percent && percent <= 99) {
					batteryImage
							.setBackgroundResource(R.drawable.icon_electricity90);
				} else if (percent == 100) {
					batteryImage
							.setBackgroundResource(R.drawable.icon_electricity100);
				}
				break;
			}
			batteryText.setText(percent + "%");
		}
	}

	private void registerBatteryReceiver() {
		batteryReceiver = new BatteryReceiver();
		// Battery-changed is a sticky broadcast, so onReceive runs right after registration with
		// the current level.
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, filter);
	}

	private void unregisterBatteryReceiver() {
		unregisterReceiver(batteryReceiver);
	}

	NetworkReceiver connectivityReceiver;

	private void registerConnectivityReceiver() {
		connectivityReceiver = new NetworkReceiver();
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);
	}

	/*
	 * 监听网络变化
	 */
	class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Pauses when Wi-Fi is not connected, mobile is, and the user limits playback to
				// Wi-Fi; any exception, including a missing NetworkInfo, is printed and ignored.
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
						.getAction())) {
					/* 网络状态变化 */
					ConnectivityManager cwjManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					// 检查网络连接
					State wifi = cwjManager.getNetworkInfo(
							ConnectivityManager.TYPE_WIFI).getState();
					State mobile = cwjManager.getNetworkInfo(
							ConnectivityManager.TYPE_MOBILE).getState();
					if (wifi != null
							&& mobile != null
							&& State.CONNECTED != wifi
							&& State.CONNECTED == mobile
							&& UserPrefs.getInstance().isLimitWifi()) {
						player.pause();// 移动网络环境下直接暂停
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @description 检查网络状态处理
	 * @return 是否允许在线播放
	 */
	private boolean isNetworkAllowed() {
		// Returns true only when a network is connected and the Wi-Fi-only rule does not block
		// mobile data; each failing case shows its own toast.
		boolean result = false;

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		State wifiState = connectivity.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		State mobileState = connectivity.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE).getState();
		boolean wifi = true;
		if (wifiState != null
				&& mobileState != null
				&& State.CONNECTED != wifiState
				&& State.CONNECTED == mobileState
				&& UserPrefs.getInstance().isLimitWifi()) {
			// 移动网络，且设置了仅wifi播放
			wifi = false;
			Toast.makeText(context, "您已经设置只在wifi环境下在线播放 请打开WIFI",
					Toast.LENGTH_SHORT).show();
		}

		if (!NetworkUtils.isConnected(context)) {
			// 没有连接网络
			ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
		} else {
			result = wifi;
		}

		return result;
	}

	/**
	 * 保存视频播放位置
	 */
	private void savePlayPosition() {
		try {
			if (playModel.getCurrentPage() == null)
				return;

			// Runs when isReleased() or isCompleted() is true. A completed video stores 0, so it
			// restarts from the beginning; otherwise a positive position is stored and 0 or less
			// leaves the history untouched. Keyed by the current title, which speedListener reads
			// back.
			if (player.isReleased() || player.isCompleted()) {
				int oldPosition = 0;
				if (!player.isCompleted()) {
					int curPosition = 0;
					curPosition = player.getCurrentPosition();
					if (curPosition <= 0)
						return;

					oldPosition = curPosition;
				}
				UserPrefs.getInstance().setVideoPlayHistory(
						playModel.getCurrentTitle(), oldPosition);
			}
		} catch (Exception e) {
			// Failures are logged and the stored history is left as it was.
			Logger.info(logTag, String.valueOf(e.getMessage()));
		}
	}
}
