/*
 * Plays video for a PlayList item through an Android MediaPlayer on the activity's surfaceView. A
 * local download is first decrypted into videofile.mp4 inside its folder and played from there;
 * otherwise a remote URL is streamed. Creating the surface is what starts playback: it calls
 * playRemote or playVideo when online and playLocal when offline. The MediaPlayer listener
 * callbacks update flags held in BasePlayerView (released, playing, touching, buffering,
 * completed, position) and notify errorCallback, stateCallback and readyCallback. release stops
 * and frees the player, deletes the decrypted copy for status-1 items and drops all callbacks.
 */
package com.obdera.chinaacc.assistant.search.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.util.LoadingDialog;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.search.player.model.PlayList;
import com.obdera.frame.cwarepackage.download.UrlBuilder;
import com.obdera.frame.cwarepackage.download.model.DownloadConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.playback.BasePlayerView;
import com.obdera.frame.player.playback.VideoFileDecryptor;
import com.obdera.lib.util.DeviceUtils;
import com.obdera.lib.util.FileUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.DialogUtil;
import com.obdera.lib.widget.ToastUtil;

import java.io.File;
import java.io.IOException;

import javax.crypto.BadPaddingException;

public class SearchVideoPlayer extends BasePlayerView implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback {
    /**
     * Created by initPlayer and set back to null by release and by onError for codes other than 1,
     * which is why most methods check it for null first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Supplies the current item's id, page, name, status, position and label; the label also
     * serves as the local folder holding videofile.mp4.
     */
    private PlayList model;
    private LoadingDialog fullScreenLoadingDialog;
    private ProgressBar progressBar;
    /**
     * Prepended to the encoded current source to look up an older decryption key stored in
     * DownloadConfig.
     */
    protected String cacheKeyPrefix;
    /**
     * While true, onBufferUpdate resumes playback after seeking. A false value makes one call skip
     * resuming and sets the flag back to true.
     */
    protected boolean suppressSeek = true;

    /**
     * Binds to surfaceView, progressBar and playButton in the activity layout and registers itself
     * as the surface callback. Playback does not start here but in surfaceCreated.
     */
    public SearchVideoPlayer(Activity activity, PlayList videoId_source, String cacheKeyPrefix) {
        this.activity = activity;
        this.model = videoId_source;
        this.cacheKeyPrefix = cacheKeyPrefix;
        this.audioManager = (AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE);
        this.maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.surfaceView = (SurfaceView) activity.findViewById(R.id.surfaceView);
        surfaceView.setVisibility(View.VISIBLE);
        surfaceView.setOnTouchListener(touchListener);
        this.surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);

        this.progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);

        // rootView is the play button image. pause and resume switch its background between the
        // play and pause drawables.
        this.rootView = (ImageView) activity.findViewById(R.id.playButton);
    }

    @Override
    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * 播放本地video
     */
    @Override
    public void playWithName(String path, String vid) {
        if (!isLocalVideoReady(path)) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (StringUtils.isEmpty(path) || StringUtils.isEmpty(vid)) {
            ToastUtil.show(activity.getApplicationContext(),
                    "读取下载课件失败！");
            return;
        }

        try {
            // Only after a successful decryption is the player pointed at videofile.mp4 inside
            // path and prepared synchronously. release and prepare later delete that file for
            // status-1 items.
            boolean isSuccess = VideoFileDecryptor.decryptVideoFile(activity, path, vid);
            if (isSuccess) {
                postShowLoading();
                if (null == mediaPlayer) {
                    initPlayer();
                }
                mediaPlayer.setDataSource(path + File.separator
                        + "videofile.mp4");
                mediaPlayer.setWakeMode(activity.getApplicationContext(),
                        PowerManager.PARTIAL_WAKE_LOCK);
                activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.prepare();
            }
        } catch (BadPaddingException e1) {
            e1.printStackTrace();
            Logger.error("AVPlayUI",
                    "读取下载课件失败！" + e1.toString());
            // A failure with the current key retries once with the key the download stored under the
            // prefix plus the video's address; the equals check stops it from retrying with the same key forever.
            String storeOldKey = DownloadConfig.getInstance().getKey(cacheKeyPrefix + StringUtils.encode(model.getCurrentSource()));
            if (StringUtils.isNotEmpty(storeOldKey) && !storeOldKey.equals(vid)) {
                //存储了旧的解密key，就用旧的重试下
                playWithName(path, storeOldKey);
            } else {
                // With no usable older key, a connected device rebuilds the remote URL from the
                // current page, id and sid and runs downloadCheckTask on a new thread. Offline, it
                // only shows the missing-decrypt-file message.
                if (NetworkUtils.isConnected(activity)) {
                    postShowLoading();
                    remoteUrl = UrlBuilder.buildUrlByType(model.getCurrentPage(), model.getCurrentId(), PageExtra.getSid());
                    Logger.info("AVPlayUI", remoteUrl);
                    new Thread(downloadCheckTask).start();
                } else {
                    ToastUtil.show(activity, R.string.player_error_not_found_decrypt_file);
                }
            }
        } catch (IOException e) {
            // An IOException from setDataSource or prepare, for example when the decrypted file is
            // absent, is shown as file not found.
            Logger.error("AVPlayUI", e.toString());
            ToastUtil.show(activity, R.string.player_error_not_found_file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放网络video
     *
     * @param remoteUrl
     */
    @Override
    public void playUrl(String remoteUrl) {
        // remoteUrl is stored before any check, so it keeps the latest value even when playback is
        // abandoned.
        this.remoteUrl = remoteUrl;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (StringUtils.isEmpty(remoteUrl)) {
            // An empty URL is reported to errorCallback as code -1, and the loading view is
            // hidden.
            errorCallback.onError(-1);
            postHideLoading();
            Logger.error("AVPlayUI", "播放地址是空的" + remoteUrl);
            return;
        }
        try {
            if (mediaPlayer == null) {
                initPlayer();
            } else {
                // A player that already exists is reset to the idle state, which setDataSource
                // requires.
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(this.remoteUrl);
        } catch (Exception e) {
            Logger.error("AVPlayUI", e.toString());
            e.printStackTrace();
            // The loading view is shown only after setDataSource succeeds, so returning here
            // leaves it untouched.
            return;
        }
        postShowLoading();
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            if (model.getCurrentId() == 0) {
                // The surface is attached only when the current id is 0, the same case in which
                // surfaceDestroyed stops the player.
                mediaPlayer.setDisplay(surfaceHolder);
            }
            // prepareAsync returns at once. onPrepared or onError follows later through the
            // listeners registered in initPlayer.
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void showLoading() {
        // The dialogs are built only on the first call. Later calls just show the existing
        // full-screen dialog.
        if (loadingDialog == null) {
            // The fullScreenLoadingDialog used below is created in every play mode; in modes "1"
            // and "2" loadingDialog is set as well.
            if (!"1".equals(playMode) && !"2".equals(playMode)) {
                createFullScreenLoadingDialog();
            } else {
                loadingDialog = DialogUtil
                        .createLoadingDialog(
                                activity,
                                "课程正在加载中，听课过程中，会自动弹出知识点测试哟~");
                createFullScreenLoadingDialog();
            }

            // The full-screen dialog is not cancelable, so this listener is what makes Back do
            // something while it shows: it hides the dialog and finishes the activity. Returning
            // false lets the key event continue.
            fullScreenLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        hideLoading();
                        activity.finish();
                        return false;
                    }
                    return false;
                }
            });
        }
        // The dialogs are created before this check, so a finishing activity still gets them built
        // but never shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!fullScreenLoadingDialog.isShowing()) {
            fullScreenLoadingDialog.show();
        }
    }

    @Override
    protected void hideLoading() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (fullScreenLoadingDialog != null && fullScreenLoadingDialog.isShowing()) {
            dismissDialog();
        }
    }

    private void createFullScreenLoadingDialog() {
        if (fullScreenLoadingDialog == null) {
            fullScreenLoadingDialog = new LoadingDialog(
                    activity,
                    activity.getString(R.string.player_load_rtsp),
                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            // Non-cancelable, so Back and outside touches do not dismiss it on their own.
            fullScreenLoadingDialog.setCancelable(false);
        }
    }


    private void dismissDialog() {
        if (fullScreenLoadingDialog != null && fullScreenLoadingDialog.isShowing()) {
            fullScreenLoadingDialog.dismiss();
        }
    }

    /**
     * Here released means prepared. The method resumes playback (unless full screen) and shows the
     * pause icon.
     */
    @Override
    public void resume() {
        if (released && null != mediaPlayer) {
            if (!fullScreen) {
                playing = true;
                mediaPlayer.start();
                rootView.setBackgroundResource(R.drawable.pause_button);
            }
        }
    }

    /**
     * Pauses the player and shows the play icon.
     */
    @Override
    public void pause() {
        postHideLoading();
        if (released && null != mediaPlayer) {
            playing = false;
            mediaPlayer.pause();
            rootView.setBackgroundResource(R.drawable.play_button);
        }
    }

    /**
     * Stops without resetting. A stopped MediaPlayer must be prepared again before start can
     * succeed.
     */
    @Override
    public void stopPlayer() {
        postHideLoading();
        if (mediaPlayer != null) {
            playing = false;
            mediaPlayer.stop();
        }
    }

    /**
     * Stops the progress timer first and then stops and frees the player. It then deletes the
     * decrypted copy for status-1 items and clears the callbacks, so events arriving later reach
     * none of them.
     */
    @Override
    public void release() {
        stopProgressTimer();
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (model.getCurrentStatus() == 1) {
            FileUtils.deleteFile(model.getCurrentLabel()
                    + File.separator + "videofile.mp4");
        }
        readyCallback = null;
        errorCallback = null;
        stateCallback = null;
    }

    /**
     * Seeks back to currentPos after an error, but only once the player is prepared and only for a
     * non-negative position. touching stays true until onSeekComplete clears it.
     */
    @Override
    public void onPlayerError(int currentPos) {
        if (!released || mediaPlayer == null) {
            return;
        }
        if (currentPos < 0) {
            return;
        }
        touching = true;
        mediaPlayer.seekTo(currentPos);
    }

    /**
     * Clears playing, released and touching, and deletes the decrypted videofile.mp4 for status-1
     * items. onCompletion calls it right after stopping the player.
     */
    @Override
    public void prepare() {
        playing = false;
        released = false;
        touching = false;
        if (model.getCurrentStatus() == 1) {
            FileUtils.deleteFile(model.getCurrentLabel()
                    + File.separator + "videofile.mp4");
        }
        postHideLoading();
    }

    /**
     * Returns the duration that onPrepared cached in position, not a fresh query to the player.
     */
    @Override
    public int getDuration() {
        return position;
    }

    @Override
    public int getCurrentPosition() {
        if (null != mediaPlayer) {
            // The current position is also stored in timeoutCount.
            timeoutCount = mediaPlayer.getCurrentPosition();
            return timeoutCount;
        }
        return 0;
    }


    /**
     * The first call creates the player and registers this object for all seven listeners. Later
     * calls stop and reset the existing player to idle so that a new data source can be set.
     */
    @Override
    public void initPlayer() {
        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
        } else {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    // ---------------------------interface---------------------------------
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Logger.info("AVPlayUI", "surfaceChanged..........");
    }

    /**
     * Each new surface restarts playback after reporting -3 to errorCallback. Online with mode 1
     * and initialized set, it calls playRemote with the current name. Any other online case calls
     * playVideo with the label, device code and name. Offline, it calls playLocal with the label
     * folder.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        int mode = model.getPosition();
        Logger.info("AVPlayUI", "surfaceCreated............");
        if (null != errorCallback) {
            errorCallback.onError(-3);
        }
        String deviceCode = DeviceUtils.getDeviceCode(activity);
        if (NetworkUtils.isConnected(activity)) {
            if (mode == 1 && initialized) {
                playRemote(model.getCurrentName(),
                        PageExtra.getSid());
            } else {
                playVideo(model.getCurrentLabel(), deviceCode,
                        model.getCurrentName(), PageExtra.getSid());
            }
        } else {
            playLocal(model.getCurrentLabel(), deviceCode);
        }
    }

    /**
     * Reports -2 and stops the player only when the current id is 0.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.info("AVPlayUI", "surfaceDestroyed..........");
        if (null != errorCallback) {
            errorCallback.onError(-2);
        }
        if (model.getCurrentId() == 0) {
            stopPlayer();
        }

    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.i("AVPlayUI", "onInfo" + what);
        // Shows progressBar between buffering start and end, and shows a network-check toast for
        // MEDIA_INFO_UNKNOWN. Returning false marks the info as not handled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                buffering = true;
                progressBar.setVisibility(View.VISIBLE);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                buffering = false;
                progressBar.setVisibility(View.GONE);
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                ToastUtil.show(activity, activity.getString(R.string.player_load_net_check));
                break;
        }
        return false;
    }

    /**
     * Clears the touching flag set by onPlayerError and resumes if paused. It then hides loading
     * and posts message 131072 to the handler after 10 seconds.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        touching = false;
        if (!playing) {
            resume();

        }
        postHideLoading();
        handler.sendEmptyMessageDelayed(131072, 10000L);

    }

    // 宽高比例
    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // Requiring width > 0 keeps scaleWidth / width finite in the scaling that follows.
        if (width > 0) {
            onVideoSizeChanged2(width, height);
        }
    }

    /**
     * Scales the video by the screen-to-video factor of whichever axis keeps it inside the screen.
     * Example: a 1920x1080 screen (ratio 1.78) with a 640x480 video (ratio 1.33) gives screenRatio
     * > videoRatio, so hr = 2.25 is used and the surface becomes 1440x1080. A 1080x1920 screen
     * with a 1280x720 video uses wr = 0.84375, giving 1080x607 after int truncation.
     */
    @Override
    public void onVideoSizeChanged2(int width, int height) {
        // 获取屏幕宽度
        float scaleWidth = activity.getWindowManager().getDefaultDisplay()
                .getWidth();
        // 横向缩放的比率
        float wr = scaleWidth / width;
        // 获取屏幕高度
        float scaleHeight = activity.getWindowManager().getDefaultDisplay()
                .getHeight();
        // 纵向缩放的比率
        float hr = scaleHeight / height;
        float newWidth, newHeight;

        float screenRatio = scaleWidth / scaleHeight;
        float videoRatio = (float) width / (float) height;
        if (screenRatio > videoRatio) {
            // 纵向一定要填满屏幕
            newWidth = (float) hr * width;
            newHeight = (float) hr * height;
        } else {
            newWidth = (float) wr * width;
            newHeight = (float) wr * height;
        }
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = (int) newWidth;
        lp.height = (int) newHeight;
        surfaceView.setLayoutParams(lp);
        Logger.info("AVPlayUI", "onVideoSizeChanged..........");
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Logger.info("AVPlayUI", "onBufferingUpdate" + percent);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error("AVPlayUI", "onError.........." + what);
        // Precedence makes the test (status 1 && !initialized) || released. Either case hides
        // loading and hands off to errorCallback.onRetry; otherwise startWithPreferredIp tries
        // again. Codes other than 1 free the player and set it to null. Returning true marks the
        // error as handled, so onCompletion is not called.
        if (what == 1) {
            stopPlayer();
            if (model.getCurrentStatus() == 1 && !initialized
                    || released) {
                postHideLoading();
                if (null != errorCallback) {
                    errorCallback.onRetry();
                }
            } else {
                startWithPreferredIp();
            }
        } else {
            stopProgressTimer();
            if (null != mediaPlayer) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        return true;
    }

    /**
     * Marks the player as prepared through released, caches the duration for getDuration and
     * notifies stateCallback. It does not start playback itself.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        Logger.info("AVPlayUI", "onPrepared..........");
        released = true;
        position = mediaPlayer.getDuration();
        stateCallback.onStateChanged();
    }

    /**
     * Seeks only when time is strictly between 1 and the duration, so 0, 1 or an out-of-range
     * value keeps the current position. It then either resumes and hides loading, or uses up a
     * single suppressSeek=false. In both cases it posts message 131072 after 10 seconds.
     */
    @Override
    public void onBufferUpdate(int time) {
        if (null == mediaPlayer) {
            return;
        }
        if (time > 1 && time < mediaPlayer.getDuration()) {
            mediaPlayer.seekTo(time);
        }
        if (suppressSeek) {
            resume();
            postHideLoading();
        } else {
            suppressSeek = true;
        }
        handler.sendEmptyMessageDelayed(131072, 10000L);
    }

    @Override
    public void onSeekProgress(float time) {
        if (mediaPlayer != null && released) {
            mediaPlayer.seekTo((int) time);
            // The seek happens only once the player is prepared, and it also clears completed.
            completed = false;
        }
    }

    @Override
    public void setSpeed(float speed) {
        // setPlaybackParams exists from API 23 on. Earlier devices keep normal speed with no
        // error.
        if (mediaPlayer != null && android.os.Build.VERSION.SDK_INT >= 23) {
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
        }
    }

    /**
     * At the end of the media, sets completed and prepared, stops the player, and clears flags
     * through prepare, which also deletes a status-1 decrypted file. Only then does it notify
     * readyCallback.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Logger.info("AVPlayUI", "onCompletion..........");
        completed = true;
        prepared = true;
        stopPlayer();
        prepare();
        if (null != readyCallback) {
            readyCallback.onReady();
        }
    }


}
