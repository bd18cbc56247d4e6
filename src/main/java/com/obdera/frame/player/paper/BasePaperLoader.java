/*
 * Loads a course paper over HTTP with Volley, through a chain of fallbacks. requestPaper queues
 * the new-paper URL and, on a network error, calls fetchOldPaper with the old URL. When that
 * request also errors, or when there is no network, loadLocalPaper reads and decrypts paper.xml
 * from the directory and key given to setCache. requestPaperBundle builds the new-paper, old-paper
 * and time-point URLs from cwareId, courseId and pathUrl, then calls requestPaper. Subclasses
 * decide what a successful body means through handleNewPaper, handleOldPaper and handleTimePoints,
 * and share the loaded, idle and paperContent fields with these steps.
 */
package com.obdera.frame.player.paper;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyErrorHelper;
import com.obdera.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.cwarepackage.download.model.DownloadConfig;
import com.obdera.lib.crypto.CryptoUtil;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StreamUtils;
import com.obdera.lib.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import javax.crypto.BadPaddingException;

/**
 * Shared request flow for a course paper: try the new paper URL first, fall back to the old paper
 * API, then to a locally cached copy when the old request fails or there is no network.
 */
public abstract class BasePaperLoader {

    /**
     * Sent as the pathurl query parameter on every old-paper and time-point request; subclasses
     * set it in their constructors.
     */
    protected String pathUrl;
    /**
     * Passed through StringUtils.encode before it goes into any query, and concatenated after
     * cwareId to look up the stored key in loadLocalPaper.
     */
    protected String courseId;
    /**
     * Supplies the classapi and classxapi base URLs, the imageapi value read by subclasses, and
     * the PERSONAL_KEY1 value that signs old-paper and time-point requests.
     */
    protected Properties properties = AppConfig.getInstance()
            .getProperties();
    /**
     * 是否加载完成
     */
    protected boolean loaded = false;
    /**
     * 是否空闲
     */
    protected boolean idle = true;
    protected String oldPaperUrl;
    protected String newPaperUrl;
    protected String timePointUrl;
    protected Context context;
    protected String paperContent;
    protected String cwareId;
    protected String cacheDir;
    protected String cacheKey;
    /**
     * Called by loadLocalPaper with the decrypted paper text; subclasses call it with either the
     * text or a saved file path. A null listener means nobody is told.
     */
    public PathReadyListener paperPathListener;
    /**
     * Not called in this class; subclasses decide what string it receives.
     */
    public PathReadyListener timePointPathListener;
    /**
     * Receives the timelist entry of a parsed new paper; there is no setter, so callers assign the
     * field directly.
     */
    public TimeListReadyListener timeListListener;
    public PaperListener paperListener;

    public String getPaperContent() {
        return paperContent;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setPaperPathListener(PathReadyListener paperPathListener) {
        this.paperPathListener = paperPathListener;
    }

    public void setTimePointPathListener(PathReadyListener timePointPathListener) {
        this.timePointPathListener = timePointPathListener;
    }

    /**
     * 直接请求新讲义失败后请求旧讲义
     */
    protected void requestOldPaper() {
        // Offline, nothing is requested and no callback fires, unlike fetchOldPaper, which falls
        // back to the local cache.
        if (NetworkUtils.isNetworkAvailable(context)) {
            idle = false;
            Map<String, String> param = new HashMap<String, String>();
            // Pkey is EncryptUtil.encrypt of PERSONAL_KEY1 followed by this time string, and Ptime
            // sends the same string, so both must come from this one date value.
            String date = DateUtils.format(new Date());
            String key = EncryptUtil.encrypt(properties
                    .getProperty("PERSONAL_KEY1") + date);
            param.put("Pkey", key);
            param.put("Ptime", date);
            param.put("id", StringUtils.encode(courseId));
            param.put("pathurl", pathUrl);
            // A fresh random long makes each request URL differ from the last one built with the
            // same inputs.
            param.put("random", String.valueOf(new Random().nextLong()));
            String url = StringUtils.appendParams(
                    properties.getProperty("classapi")
                            + "/wangxiao/api/getKcjy.ashx", param);
            // fetchOldPaper repeats the network check, so the cache fallback still applies if
            // connectivity drops in between.
            fetchOldPaper(url);
        }
    }

    /**
     * 获取旧讲义
     *
     * @param url
     */
    protected void fetchOldPaper(String url) {
        // The network check picks between a remote request and reading the cached paper.xml at
        // once.
        if (NetworkUtils.isNetworkAvailable(context)) {
            idle = false;
            // Method 0 is Volley's GET; the response body reaches the listener as an InputStream.
            com.android.volley.toolbox.InputStreamRequest bis = new com.android.volley.toolbox.InputStreamRequest(
                    0, url,
                    new Response.Listener<InputStream>() {
                        @Override
                        public void onResponse(InputStream is) {
                            // The subclass parses the body and decides whether loaded and the
                            // listeners change.
                            handleOldPaper(is);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure loaded is set before trying the cache; loadLocalPaper resets it
                    // to false when the file is missing or no key decrypts the cached paper.
                    loaded = true;
                    // cacheDir and cacheKey are those the player set with setCache.
                    loadLocalPaper(cacheDir, cacheKey);
                    Logger.error("Paper", VolleyErrorHelper.getMessage(error, context) + error.toString());
                }
            });
            Logger.info("Paper", "请求旧讲义url=" + url);
            // Queued on the application's shared Volley queue under the tag Paper.
            BaseApplication.getInstance().addToRequestQueue(bis, "Paper");
        } else {
            // 没有网络时读取本地的讲义
            loadLocalPaper(cacheDir, cacheKey);
        }
    }

    /**
     * 本地讲义（下载时存的 paper.xml）所在的目录与秘钥
     */
    public void setCache(String dir, String key) {
        // Only stores the values. Call it before a request so a failed or offline fetch has a
        // cache to read; an empty dir or key makes loadLocalPaper do nothing.
        cacheDir = dir;
        cacheKey = key;
    }

    /**
     * 生成时间点地址并请求时间点
     */
    protected void fetchTimePoints(final String paperPath) {
        // Same signing as requestOldPaper but for getTime.ashx; paperPath is only carried through
        // to handleTimePoints.
        Map<String, String> param = new HashMap<String, String>();
        String date = DateUtils.format(new Date());
        String key = EncryptUtil.encrypt(properties
                .getProperty("PERSONAL_KEY1") + date);
        param.put("Pkey", key);
        param.put("Ptime", date);
        param.put("id", StringUtils.encode(courseId));
        param.put("pathurl", pathUrl);
        param.put("random", String.valueOf(new Random().nextLong()));
        String url = StringUtils.appendParams(
                properties.getProperty("classapi")
                        + "/wangxiao/api/getTime.ashx", param);
        requestTimePoints(url, paperPath);
    }

    /**
     * 请求时间点
     *
     * @param url
     */
    protected void requestTimePoints(final String url, final String paperPath) {
        // Offline, time points are skipped silently; there is no local fallback for them.
        if (NetworkUtils.isNetworkAvailable(context)) {
            idle = false;
            com.android.volley.toolbox.InputStreamRequest bis = new com.android.volley.toolbox.InputStreamRequest(
                    0, url,
                    new Response.Listener<InputStream>() {
                        @Override
                        public void onResponse(InputStream is) {
                            handleTimePoints(is,paperPath);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure is only logged; no listener is called.
                    Logger.error("Paper", VolleyErrorHelper.getMessage(error, context) + error.toString());
                }
            });
            Logger.info("Paper", "请求旧讲义url=" + url);
            BaseApplication.getInstance().addToRequestQueue(bis, "Paper");
        }
    }


    /**
     * 直接请求新讲义
     *
     * @param newPaperUrl
     * @param oldPaperUrl
     * @param timePointUrl
     */
    public void requestPaper(String newPaperUrl, final String oldPaperUrl,
                             final String timePointUrl) {
        // Stored so subclasses can retry with oldPaperUrl when a new-paper body is unusable, and
        // reuse timePointUrl after an old paper is saved.
        this.newPaperUrl = newPaperUrl;
        this.oldPaperUrl = oldPaperUrl;
        this.timePointUrl = timePointUrl;
        // There is no network check here; offline, Volley reports an error and the error listener
        // moves on to fetchOldPaper, which then reads the local cache.
        com.android.volley.toolbox.InputStreamRequest bis = new com.android.volley.toolbox.InputStreamRequest(
                0, newPaperUrl,
                new Response.Listener<InputStream>() {
                    @Override
                    public void onResponse(InputStream is) {
                        handleNewPaper(is);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("Paper",
                        "请求新讲义错误，继续请求旧讲义" + error.toString());
                // fetchOldPaper falls back to the local cache in turn if this request also fails.
                fetchOldPaper(oldPaperUrl);
            }
        });
        Logger.info("Paper", "请求新讲义url=" + newPaperUrl);
        BaseApplication.getInstance().addToRequestQueue(bis, "Paper");
    }

    /**
     * 根据cwareid和courseid获取url
     */
    public void requestPaperBundle() {
        // Encoded once, so the same string goes into both the key input and the id parameter.
        String ecodeCourseId = StringUtils.encode(courseId);
        String ktime = DateUtils.format(new Date());
        // key is EncryptUtil.encrypt of cwareId, the encoded courseId, keytime and a fixed suffix,
        // concatenated in that order.
        String md5base = cwareId + ecodeCourseId + ktime + "YOUR_KCJY_KEY";
        String md5 = EncryptUtil.encrypt(md5base);
        Map<String, String> paramsnew = new HashMap<String, String>();
        paramsnew.put("cwareID", cwareId);
        paramsnew.put("id", ecodeCourseId);
        paramsnew.put("keytime", ktime);
        paramsnew.put("key", md5);
        paramsnew.put("random", String.valueOf(new Random().nextLong()));
        // The new-paper URL uses the classxapi base; the old-paper and time-point URLs below use
        // classapi.
        String urlnew = StringUtils.appendParams(properties
                .getProperty("classxapi") + "/Netwangxiao/api/GetKcjy.aspx", paramsnew);

        // Same parameters as requestOldPaper, with its own timestamp and key.
        Map<String, String> paramsold = new HashMap<String, String>();
        String dateold = DateUtils.format(new Date());
        String key = EncryptUtil.encrypt(properties
                .getProperty("PERSONAL_KEY1") + dateold);
        paramsold.put("Pkey", key);
        paramsold.put("Ptime", dateold);
        paramsold.put("id", StringUtils.encode(courseId));
        paramsold.put("pathurl", pathUrl);
        paramsold.put("random", String.valueOf(new Random().nextLong()));
        String urlold = StringUtils.appendParams(
                properties.getProperty("classapi")
                        + "/wangxiao/api/getKcjy.ashx", paramsold);

        // Same parameters as fetchTimePoints, so requestPaper can store a ready-made time-point
        // URL.
        Map<String, String> paramst = new HashMap<String, String>();
        String datetime = DateUtils.format(new Date());
        String keyt = EncryptUtil.encrypt(properties
                .getProperty("PERSONAL_KEY1") + datetime);
        paramst.put("Pkey", keyt);
        paramst.put("Ptime", datetime);
        paramst.put("id", StringUtils.encode(courseId));
        paramst.put("pathurl", pathUrl);
        paramst.put("random", String.valueOf(new Random().nextLong()));
        String urlt = StringUtils.appendParams(
                properties.getProperty("classapi")
                        + "/wangxiao/api/getTime.ashx", paramst);
        requestPaper(urlnew, urlold, urlt);
    }

    /**
     * 读取本地的讲义（如果存在）
     *
     * @param path 路径
     * @param key  秘钥
     */
    private void loadLocalPaper(String path, String key) {
        // Written back to the cache fields; callers here pass those same fields.
        cacheDir = path;
        cacheKey = key;
        // With an empty directory or key, nothing is read and no listener fires.
        if (StringUtils.isNotEmpty(path) && StringUtils.isNotEmpty(key)) {
            String filename = "paper.xml";
            // Reads dir/paper.xml, the file name PaperDownloader writes.
            File file = new File(path + File.separator, filename);
            InputStream is;
            try {
                is = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                loaded = false;
                Logger.error("Paper", e.toString());
                Logger.error("Paper", context.getString(R.string.player_error_not_found_paper));
                return;
            }

            // The whole file is read as one string, and CryptoUtil.decrypt takes the key and this
            // string.
            String content = StreamUtils.readString(is);
            try {
                // 先使用传入的秘钥解密
                paperContent = CryptoUtil.decrypt(key, content);
                loaded = true;
            } catch (BadPaddingException e) {
                loaded = false;
                Logger.error("FD002", context.getString(R.string.player_error_decrypt_paper));
                try {
                    // 如果老秘钥不行，再尝试新秘钥
                    String paperKey = DownloadConfig.getInstance().getKey(cwareId + courseId);
                    // An empty stored key leaves loaded false.
                    if (StringUtils.isNotEmpty(paperKey)) {
                        paperContent = CryptoUtil.decrypt(paperKey, content);
                        loaded = true;
                    }
                } catch (Exception e1) {
                    // A failure with the second key is only printed, and loaded stays false.
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("Paper", e.toString());
                loaded = false;
            }
            // On success, the listener gets the decrypted text itself, not a file path.
            if (loaded) {
                if (paperPathListener != null) {
                    paperPathListener.onPathReady(paperContent);
                }
                Logger.info("Paper", "读取本地讲义成功并显示");
            }
            // Reached whichever way decryption went, so the stream is closed after it.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理旧讲义
     *
     * @param is
     */
    protected abstract void handleOldPaper(InputStream is);

    /**
     * 处理时间点
     *
     * @param is
     * @param paperPath
     */
    protected abstract void handleTimePoints(InputStream is, String paperPath);

    /**
     * 处理新讲义
     *
     * @param is
     */
    protected abstract void handleNewPaper(InputStream is);

}
