/*
 * Abstract video player front end: subclasses supply the player through the abstract hooks, and
 * this base chooses the source and runs the flow around it. Each play call runs prepare(), starts
 * a one-second progress timer and initPlayer(), then plays the local videofile.dat through
 * playWithName or, for streams, fetches a preferred server IP, rebuilds the URL with
 * PlayUrlBuilder and passes it to playUrl, with a server IP list as fallback. Timer, network and
 * download code reach the UI through a main-looper Handler. Touch drags become seeks or volume
 * changes. Set the error callback before playing, since several paths call it without a null
 * check.
 */
package com.obdera.frame.player.playback;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyErrorHelper;
import com.obdera.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.cwarepackage.download.FileDownloader;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.listener.PlayStateListener;
import com.obdera.frame.player.request.ServerIpListRequest;
import com.obdera.frame.player.request.ServerIpRequest;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.DeviceUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.DialogUtil;

import java.io.File;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * BasePlayerView.java   播放器基类
 * <p/>
 * 封装了多种播放方式, 以及常用操作封装
 */
public abstract class BasePlayerView {

    protected Activity activity;
    protected ReadyCallback readyCallback;
    protected ErrorCallback errorCallback;
    protected StateCallback stateCallback;
    protected SeekController seekController;
    /**
     * Gets onStateChanged(true) on a tap and onStateChanged(false) on WHAT_DRAG_PROGRESS while
     * playing and touching.
     */
    protected PlayStateListener playerListener;
    protected BasePlayerView.TickCallback tickListener;

    protected SurfaceView surfaceView;
    protected SurfaceHolder surfaceHolder;

    protected String sourcePath;
    protected boolean remote = false;
    protected boolean prepared = false;
    protected boolean playing = false;
    /**
     * touching is set on ACTION_DOWN and cleared when the gesture ends; volumeGesture and
     * seekGesture lock each other out within one drag and are cleared on ACTION_UP.
     */
    protected boolean touching = false;
    protected boolean volumeGesture = false;
    protected boolean seekGesture = false;

    /**
     * Every play entry point checks this right after prepare() and stops there when it is true.
     */
    protected boolean released = false;
    /** 播放到了结尾 */
    protected boolean completed = false;
    /** 正在缓冲 */
    protected boolean buffering = false;
    protected boolean initialized = false;
    /**
     * "1" or "2" selects a different loading message in showLoading; any other value uses the
     * player_load_rtsp string.
     */
    protected String playMode = "0";
    protected int position = 0;
    protected int loadingCount = 0;
    protected int errorCount = 0;
    protected int timeoutCount = 0;
    /**
     * -1 means not read yet: the first volume move of a gesture reads the current stream volume,
     * and ACTION_UP resets it so each gesture starts from the volume at its start.
     */
    protected int savedVolume = -1;//音量指针
    protected TimerTask progressTask;
    protected Timer progressTimer;
    protected AudioManager audioManager;
    protected int maxVolume;
    protected View rootView;
    /* 网络播放相关 */
    protected String remoteUrl = "";
    /**
     * Index of the next entry tryNextIp takes from the server IP list; this class only increments
     * it.
     */
    protected int ipIndex = 0;
    /**
     * One-shot host from the preferred-IP response, cleared as soon as a URL has been played with
     * it.
     */
    private String preferredIp;
    protected float touchStartX = 0;
    protected float touchStartY = 0;
    protected Properties config = AppConfig.getInstance().getProperties();

    protected Dialog loadingDialog;
    protected boolean fullScreen = false;
    protected boolean muted = false;

    // ---------------------------------------------------------------

    protected Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so the timer thread, Volley callbacks and downloadCheckTask can
        // post here to touch the dialog and listeners on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NetContants.PLAYBACK_SHOW_LOADING:
                    showLoading();
                    break;
                case NetContants.PLAYBACK_HIDE_LOADING:
                    hideLoading();
                    break;
                case NetContants.PLAYBACK_PLAY_FILE: {
                    Object obj = msg.obj;
                    // msg.obj becomes the video name; downloadCheckTask sends the device ID here.
                    playWithName(sourcePath, String.valueOf(obj));
                }
                break;
                case NetContants.WHAT_DRAG_PROGRESS:
                    if (isPlaying() && isTouching()) {
                        if (playerListener != null) {
                            playerListener.onStateChanged(false);
                        }
                    }
                    break;
                case NetContants.WHAT_REFRESH_PLAY_PROGRESS:
                    // Posted by ProgressTask; onTick runs here on the main thread, not on the
                    // Timer thread.
                    if (tickListener != null) {
                        tickListener.onTick();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean isMuted) {
        this.muted = isMuted;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public abstract void initPlayer();

    /**
     * Each play entry point calls this first and abandons the call if released is true afterwards.
     */
    public abstract void prepare();

    public abstract int getDuration();

    public abstract int getCurrentPosition();

    public abstract void onSeekProgress(float progress);

    /**
     * Receives the final stream URL, with the host already replaced when an IP was chosen.
     */
    public abstract void playUrl(String url);

    public abstract void onVideoSizeChanged2(int width, int height);

    public abstract void onBufferUpdate(int percent);

    public abstract void resume();

    public abstract void pause();

    public abstract void stopPlayer();

    public abstract void onPlayerError(int error);

    /**
     * 判断本地视频文件是否存在
     */
    public boolean isLocalVideoReady(String path) {
        // Returns true only when path is an existing directory holding a regular file
        // videofile.dat; every failure also reports a code, ERROR_SOURCE_PATH for an empty path
        // and ERROR_PLAY_FILE otherwise.
        if (StringUtils.isNotEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                String videoFilePath = path + File.separator + "videofile.dat";
                File videoFile = new File(videoFilePath);
                if (videoFile.exists() && videoFile.isFile()) {
                    // 本地文件完整,直接播放
                    return true;
                } else {
                    // The directory exists but videofile.dat is absent or is not a regular file.
                    errorCallback.onError(NetContants.ERROR_PLAY_FILE);
                    return false;
                }
            } else {
                // A path that is missing, or is a plain file, ends here.
                errorCallback.onError(NetContants.ERROR_PLAY_FILE);
                return false;
            }
        } else {
            errorCallback.onError(NetContants.ERROR_SOURCE_PATH);
            return false;
        }

    }

    public boolean isRemote() {
        return remote;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public abstract void setSpeed(float speed);

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isTouching() {
        return touching;
    }

    public void setTouching(boolean touching) {
        this.touching = touching;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getPosition() {
        return position;
    }

    public boolean isReleased() {
        return released;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public interface ReadyCallback {
        void onReady();
    }

    public interface ErrorCallback {
        /**
         * 播放错误回调
         */
        boolean onError(int errorCode);

        /**
         * 重连回调
         */
        boolean onRetry();
    }

    public interface StateCallback {
        void onStateChanged();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public interface TickCallback {
        /**
         * 播放心跳回调
         */
        boolean onTick();
    }

    public void setStateCallback(StateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * 设置播放拖拽时, 需要执行的任务
     */
    public void setSeekController(SeekController controller) {
        seekController = controller;
    }

    public void setPlayerListener(PlayStateListener listener) {
        playerListener = listener;
    }

    /**
     * 设置心跳回调
     */
    public void setTickListener(TickCallback listener) {
        tickListener = listener;
    }

    /**
     * Plays the downloaded, encrypted videofile.dat under sourcePath when it exists, otherwise
     * streams from url; an empty sourcePath always goes remote.
     */
    public void playVideo(String sourcePath, String videoName, String url, String sid) {
        // Both are stored before prepare() runs; remoteUrl is later overwritten with the built URL
        // once the IP request answers.
        this.sourcePath = sourcePath;
        this.remoteUrl = url;
        // 预备播放前
        prepare();
        if (released) {
            return;
        }
        // 准备完毕后, 需要执行的操作
        prepared = false;
        // prepared is cleared for each new source; startProgressTimer does nothing if a task is
        // already scheduled.
        startProgressTimer();
        initPlayer();
        // Example: sourcePath "/d/c1" with /d/c1/videofile.dat present plays locally; without that
        // file a non-empty url streams; with neither, ERROR_PLAY_FILE is reported.
        if (StringUtils.isNotEmpty(sourcePath)) {// 本地
            // 判断本地下载的加密文件
            File f = new File(sourcePath, "videofile.dat");
            if (f.exists()) {
                Logger.i(NetContants.TAG, "从本地加载音视频");
                remote = false;// 本地文件
                playWithName(sourcePath, videoName);
            } else if (StringUtils.isNotEmpty(remoteUrl)) {
                remote = true;// 网络播放
                requestPreferredIp(remoteUrl, sid);
            } else {// 本地文件不存在且网络地址为空
                errorCallback.onError(NetContants.ERROR_PLAY_FILE);
            }
        } else { // 从网络播放
            remote = true;// 网络播放
            requestPreferredIp(remoteUrl, sid);
        }
    }

    /**
     * 播放本地下载视频
     */
    public void playLocal(String sourcePath, String videoName) {
        this.sourcePath = sourcePath;
        // 预备播放前
        prepare();
        if (released) {
            return;
        }
        // 准备完毕后, 需要执行的操作
        prepared = false;
        startProgressTimer();
        initPlayer();
        // Unlike playVideo, this checks that sourcePath itself exists, not videofile.dat inside
        // it; an empty sourcePath reports nothing.
        if (StringUtils.isNotEmpty(this.sourcePath)) {
            // 判断本地文件
            File f = new File(this.sourcePath);
            if (f.exists()) {
                Logger.i(NetContants.TAG, "从本地加载音视频");
                remote = false;// 本地文件
                playWithName(this.sourcePath, videoName);
            } else {
                errorCallback.onError(NetContants.ERROR_PLAY_FILE);
            }
        }
    }

    /**
     * 从网络播放
     *
     */
    public void playRemote(String remoteUrl, String sid) {
        this.remoteUrl = remoteUrl;
        // 预备播放前
        prepare();
        if (released) {
            return;
        }
        // 准备完毕后, 需要执行的操作
        prepared = false;
        startProgressTimer();
        initPlayer();
        // No local check is made; the stream path always runs.
        remote = true;// 网络播放
        requestPreferredIp(this.remoteUrl, sid);
    }

    public abstract void playWithName(String path, String videoName);

    /**
     * 停止播放
     */
    public void stopPlayback() {
        // Stopping the subclass goes through stopPlayer(); the progress timer and loading dialog
        // are then cleared.
        stopPlayer();
        stopProgressTimer();
        postHideLoading();
    }

    /**
     * 滑动改变声音大小
     */
    private void adjustVolume(float percent) {
        // When muted the stream volume is left unchanged.
        if(isMuted()){

        }else {
            // Anchoring to the volume at gesture start makes each move set an absolute level
            // rather than adding up across move events.
            if (savedVolume == -1) {
                savedVolume = audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                if (savedVolume < 0) {
                    savedVolume = 0;
                }
            }
            // percent is dy/h, positive for upward drags. Example: savedVolume 5, maxVolume 15,
            // percent 0.4 gives 5 + 6 = 11; percent 0.9 gives 18, clamped to 15; percent -0.5
            // gives 5 + (-7) = -2, clamped to 0.
            int index = savedVolume + (int) (maxVolume * percent);
            if (index > maxVolume) {
                index = maxVolume;
            } else if (index < 0) {
                index = 0;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index,
                    AudioManager.FLAG_SHOW_UI);
        }

    }

    /**
     * Posting lets Volley and timer code show the dialog from the main thread.
     */
    protected void postShowLoading() {
        handler.sendEmptyMessage(NetContants.PLAYBACK_SHOW_LOADING);
    }

    protected void showLoading() {
        try {
            if (loadingDialog == null) {
                // The dialog is built once and reused, so playMode only matters at first creation.
                if ("1".equals(playMode) || "2".equals(playMode)) {
                    loadingDialog = DialogUtil.createLoadingDialog(activity,
                            "课程正在加载中，听课过程中，会自动弹出知识点测试哟~");
                } else {
                    loadingDialog = DialogUtil.createLoadingDialog(activity, activity
                            .getString(R.string.player_load_rtsp));
                }

                // Touch cannot dismiss it; BACK finishes the activity, and returning false leaves
                // the key unconsumed.
                loadingDialog.setCancelable(false);
                loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                            activity.finish();
                        }
                        return false;
                    }
                });
            }
            // 防止activity销毁后显示对话框
            if (activity != null && !activity.isFinishing() && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory while building the dialog is printed and playback goes on
            // without it.
            e.printStackTrace();
        }
    }

    protected void postHideLoading() {
        // release() clears the handler before hiding the dialog
        if (handler != null) {
            handler.sendEmptyMessage(NetContants.PLAYBACK_HIDE_LOADING);
        }
    }

    protected void hideLoading() {
        try {
            // Skipped once the activity is gone or finishing; an IllegalArgumentException thrown
            // by cancel is printed and ignored.
            if (activity != null && !activity.isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    protected void startProgressTimer() {
        // The progressTask guard keeps repeated play calls from stacking tasks; the first tick
        // comes after 1000 ms, then every 1000 ms on the Timer's own thread.
        if (progressTask == null) {
            progressTask = new ProgressTask();
            if (progressTimer == null) {
                progressTimer = new Timer();
            }
            progressTimer.schedule(progressTask, 1000, 1000);
        }
    }

    protected void stopProgressTimer() {
        // A cancelled java.util.Timer cannot schedule again, so both fields are nulled and the
        // next start creates a new Timer.
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (progressTimer != null) {
            progressTimer.purge();
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    // 播放定时器
    private class ProgressTask extends TimerTask {
        /**
         * Runs on the Timer thread and only posts a message, so onTick itself runs on the main
         * thread.
         */
        public void run() {
            if (released && playing &&!touching ) {
                handler.sendEmptyMessage(NetContants.WHAT_REFRESH_PLAY_PROGRESS);
            }
        }
    }

    /**
     * 获取服务器优先的IP地址
     *
     */
    protected void requestPreferredIp(final String remoteUrl, final String sid) {
        // When offline, playback stops and the caller is asked to retry instead of a request being
        // queued.
        if (!NetworkUtils.isConnected(activity)) {
            stopPlayback();
            if (errorCallback != null) {
                errorCallback.onRetry();
            }
            return;
        }
        postShowLoading();
        // Taken once so the success and failure URLs carry the same time value.
        final String time = DateUtils.formatTime(new Date());

        ServerIpRequest request = new ServerIpRequest(
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            // Response "A#B": A becomes preferredIp, the host for this play, and B
                            // the fromIp sent as msg. Without '#' fromIp stays empty; an empty
                            // response splits to one empty entry, so the built URL plays on its
                            // own host.
                            String[] ipArray = result.split("#");
                            if (ipArray.length > 0) {
                                preferredIp = ipArray[0];
                                String fromIp = "";
                                if (ipArray.length > 1) {
                                    fromIp = ipArray[1];
                                }
                                // Stored back so later host swaps in startWithPreferredIp and
                                // tryNextIp start from the built URL.
                                BasePlayerView.this.remoteUrl = PlayUrlBuilder.buildPlayUrl(remoteUrl, sid, fromIp,
                                        time);

                                if (StringUtils.isNotEmpty(preferredIp)) {
                                    final String newUrl = StringUtils.replaceHost(
                                            BasePlayerView.this.remoteUrl, preferredIp);
                                    Logger.i(BasePlayerView.NetContants.TAG,
                                            "优先请求指定ip，地址=" + newUrl);
                                    playUrl(newUrl);
                                    // Cleared after use, so a later startWithPreferredIp falls
                                    // through to the IP list.
                                    preferredIp = "";
                                } else {
                                    playUrl(BasePlayerView.this.remoteUrl);
                                }
                            }

                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(NetContants.TAG,
                        VolleyErrorHelper.getMessage(error, activity) + "获取单个IP失败");
                // On failure the URL is still built, with an empty fromIp, and played on its own
                // host.
                BasePlayerView.this.remoteUrl = PlayUrlBuilder.buildPlayUrl(remoteUrl, sid, "",
                        time);
                playUrl(BasePlayerView.this.remoteUrl);
            }
        });
        // Tagged with NetContants.TAG so release() can cancel it.
        BaseApplication.getInstance().addToRequestQueue(request, NetContants.TAG);
    }

    /**
     * 播放指定IP
     */
    public void startWithPreferredIp() {
        // A leftover preferred IP is used once; otherwise the IP list is fetched and tryNextIp
        // plays its next entry.
        if (StringUtils.isNotEmpty(preferredIp)) {
            final String newUrl = StringUtils.replaceHost(remoteUrl, preferredIp);
            Logger.i(NetContants.TAG, "ip地址=" + newUrl);
            playUrl(newUrl);
            preferredIp = "";
        } else {
            requestIpList();
        }
    }

    /**
     * 获取可用服务器IP地址集合
     */
    private void requestIpList() {
        if (!NetworkUtils.isConnected(activity)) {
            stopPlayback();
            if (errorCallback != null) {
                errorCallback.onRetry();
            }
            return;
        }

        // The device ID is sent with the list request.
        String UUID = DeviceUtils.getDeviceId(activity);
        ServerIpListRequest request = new ServerIpListRequest(UUID,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        tryNextIp(result);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(NetContants.TAG,
                        VolleyErrorHelper.getMessage(error, activity) + "获取IP列表失败");
                stopPlayback();
                if (errorCallback != null) {
                    errorCallback.onRetry();
                }
            }
        });
        BaseApplication.getInstance().addToRequestQueue(request, NetContants.TAG);
    }

    /**
     * 尝试下个IP地址
     *
     */
    protected void tryNextIp(String result) {

        // Example: result "A#B#C" with ipIndex 0 plays remoteUrl on host A and sets ipIndex to 1;
        // once ipIndex reaches 3 it is not below 3, so playback stops and onRetry is called. An
        // empty result stops and retries at once.
        if (StringUtils.isNotEmpty(result)) {
            Logger.i(BasePlayerView.NetContants.TAG, result);
            final String[] ipArray = result.split("#");
            if (ipIndex < ipArray.length) {
                final String ip = ipArray[ipIndex];
                final String newUrl = StringUtils.replaceHost(remoteUrl, ip);
                ipIndex++;
                Logger.i(BasePlayerView.NetContants.TAG, "第" + ipIndex
                        + "次ip，地址=" + newUrl);
                try {
                    // An IllegalArgumentException from playUrl is printed and ignored, and no
                    // further entry is tried.
                    playUrl(newUrl);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                stopPlayback();
                if (errorCallback != null) {
                    errorCallback.onRetry();
                }
            }
        } else {
            stopPlayback();
            if (errorCallback != null) {
                errorCallback.onRetry();
            }
        }
    }

    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Display size scales gestures: the seek fraction is dx/w and the volume fraction
            // dy/h.
            Display disp = activity.getWindowManager().getDefaultDisplay();
            int w = disp.getWidth();
            int h = disp.getHeight();
            switch (event.getAction()) {
                //按下
                case MotionEvent.ACTION_DOWN:
                    // 手动触发表示为开始
                    touching = true;
                    // Every MOVE measures from this start point, not from the previous event.
                    touchStartX = event.getX();
                    touchStartY = event.getY();
                    break;
                //抬起
                case MotionEvent.ACTION_UP:
                    float o_x = touchStartX - event.getX();
                    float o_y = touchStartY - event.getY();
                    // A tap is movement under 5 px on both axes: it ends the touch and, when a
                    // listener is set, reports onStateChanged(true) and clears seekGesture, so the
                    // seek commit below is skipped.
                    if (Math.abs(o_x) < 5 && Math.abs(o_y) < 5) {
                        // 手势结束
                        touching = false;
                        // 定位激活状态
                        if (playerListener != null) {
                            playerListener.onStateChanged(true);
                            // 激活后恢复定位标识
                            seekGesture = false;
                        }
                    }
                    // A finished horizontal drag commits with beginSeek; endSeek runs after every
                    // release, so seekController must be set before this listener receives events.
                    if (seekGesture) {
                        seekController.beginSeek();
                    } else {// 手势结束
                        touching = false;
                    }
                    seekController.endSeek();
                    seekGesture = false;
                    volumeGesture = false;
                    // Reset so the next volume gesture reads the current volume again.
                    savedVolume = -1;
                    break;
                // 不断移动
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - touchStartX;
                    // dy is inverted so an upward drag is positive and raises the volume.
                    float dy = touchStartY - event.getY();
                    float absX = Math.abs(dx);
                    float absY = Math.abs(dy);
                    // 判断拖动轴向
                    if (absX > absY) { // x 轴
                        // 定位拖拽区间限制(上2/3)
                        if (Math.abs(touchStartY) < h * 2.0 / 3.0) {
                            // 音量手势判定时锁定, 以免同时触发
                            if (!volumeGesture) {
                                // 拖动超过某一值时开始
                                if (absX > 20.0f) {
                                    // Seeking needs more than 20 px horizontal travel, a start
                                    // point in the upper two thirds of the display, and no volume
                                    // lock. Example: w 1080 and dx 270 give updateSeek(0.25); dx
                                    // counts from the start point, so the value grows through the
                                    // drag.
                                    seekGesture = true;
                                    seekController.updateSeek(dx / w);
                                }
                            }
                        }
                    } else if (absX < absY) { // y 轴
                        // 快进手势判定时锁定, 以免同时触发
                        if (!seekGesture) {
                            // Vertical travel past 20 px changes volume unless a seek already
                            // began; equal horizontal and vertical travel does nothing.
                            if (absY > 20) {
                                volumeGesture = true;
                                adjustVolume(dy / h);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Consuming every event keeps the later MOVE and UP events of the gesture coming here.
            return true;
        }
    };

    /**
     * 释放播放器, 避免其他异常
     */
    public void release() {
        // 取消该标签下的网络请求
        BaseApplication.getInstance().cancelPendingRequests(NetContants.TAG);
        hideLoading();
        activity = null;
        // With handler nulled, postHideLoading below sends nothing, so the dialog is hidden
        // directly above while activity is still set.
        handler = null;
        readyCallback = null;
        errorCallback = null;
        stateCallback = null;
        touchListener = null;
        postHideLoading();
        // Stops the progress task, which posts to handler.
        stopProgressTimer();
    }

    /**
     * Downloads remoteUrl into sourcePath with FileDownloader, using the device ID as its tag. On
     * success it posts PLAYBACK_PLAY_FILE after 500 ms with that ID as obj, which the handler
     * passes to playWithName as the video name; a false result or any exception reports
     * ERROR_PLAY_FILE_NOT_FOUND.
     */
    protected Runnable downloadCheckTask = new Runnable() {
        public void run() {
            String TAG = DeviceUtils.getDeviceId(activity);
            FileDownloader downloader = new FileDownloader(remoteUrl,
                    sourcePath, TAG);
            try {
                if (downloader.writeStreamToFile()) {
                    Message msg = new Message();
                    msg.what = NetContants.PLAYBACK_PLAY_FILE;
                    msg.obj = TAG;
                    handler.sendMessageDelayed(msg, 500);
                } else {
                    if (errorCallback != null) {
                        errorCallback
                                .onError(NetContants.ERROR_PLAY_FILE_NOT_FOUND);
                    }
                }
            } catch (Exception e) {
                // getMessage() can return null, so logging has its own catch and the error
                // callback below still runs.
                try {
                    Logger.i(BasePlayerView.NetContants.TAG, e.getMessage().toString());
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (errorCallback != null) {
                    errorCallback.onError(NetContants.ERROR_PLAY_FILE_NOT_FOUND);
                }
            }
        }
    };

    /**
     * 播放共有常量
     *
     */
    protected interface NetContants {
        /**
         * Also the Volley request tag that release() cancels.
         */
        String TAG = "BaseAVPlayUI";
        /**
         * Handler what codes; the negative values below are error codes passed to
         * ErrorCallback.onError.
         */
        int PLAYBACK_SHOW_LOADING = 0x100001;
        int PLAYBACK_HIDE_LOADING = 0x100002;
        /*播发器常量*/
        int WHAT_DRAG_PROGRESS = 0x20000;
        int WHAT_REFRESH_PLAY_PROGRESS = 0x1000;
        /* 对应播放器返回的错误类型 */
        int ERROR_PLAY_FILE = -6;
        int ERROR_SOURCE_PATH = -1;
        /* 播放文件处理 */
        int PLAYBACK_PLAY_FILE = 0x1001;
        int ERROR_PLAY_FILE_NOT_FOUND = -4;
    }


}
