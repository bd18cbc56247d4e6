/*
 * Builds one gallery page for a single book and turns taps on it into lookups. The constructor
 * inflates the layout, wires every clickable view to onClick, and fills in the book's name,
 * publisher and cover. The cover listener also paints the cover's rounded bottom half onto a
 * sibling layout. Up to three recent history records for the book come from ActionHistoryDao.
 * Tapping a record replays it, either as a page lookup through ScanResultRequest or as a keyword
 * search through SearchPointRequest. Each request's callback hides the loading indicator and opens
 * the matching result screen; the page button opens a PagePanel keypad and the search button opens
 * SearchPointActivity.
 */
package com.obdera.chinaacc.assistant.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.Book;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.ui.MainAct;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.util.BitmapUtil;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.search.bean.ScanPointData;
import com.obdera.chinaacc.assistant.search.bean.ScanResult;
import com.obdera.chinaacc.assistant.search.bean.SearchRecord;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.chinaacc.assistant.search.history.ActionHistoryDao;
import com.obdera.chinaacc.assistant.search.history.PointSearchDao;
import com.obdera.chinaacc.assistant.search.point.ScanResultRequest;
import com.obdera.chinaacc.assistant.search.point.SearchPointRequest;
import com.obdera.chinaacc.assistant.search.ui.ScanResultActivity;
import com.obdera.chinaacc.assistant.search.ui.SearchPointActivity;
import com.obdera.chinaacc.assistant.search.ui.SearchPointResultActivity;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * <code>BookGalleryHolder</code>
 * <p/>
 * <br>
 * 功能描述: 画廊图片视域类
 */
public class BookGalleryHolder implements View.OnClickListener {

    /**
     * 画廊上下文
     */
    private Context context;
    /**
     * 画廊对应的辅导书
     */
    private Book book;
    /**
     * Inflated item_book_gallery layout returned by getView; it is also the anchor view the page
     * panel popup is shown over.
     */
    private View rootView;

    /**
     * 辅导书名称
     */
    private TextView bookNameText;
    /**
     * 辅导书来源
     */
    private TextView bookSourceText;
    /**
     * 画廊封面显示控件
     */
    private ImageView bookIcon;

    /**
     * 第一条学习记录布局
     */
    private ViewGroup firstRecordLayout;
    /**
     * 第一条学习记录学习时间
     */
    private TextView firstRecordTimeText;
    /**
     * 第一条学习记录内容
     */
    private TextView firstRecordContentText;
    /**
     * 第一条学习记录日期
     */
    private TextView firstRecordDateText;

    /**
     * 第二条学习记录布局
     */
    private ViewGroup secondRecordLayout;
    /**
     * 第二条学习记录学习时间
     */
    private TextView secondRecordTimeText;
    /**
     * 第二条学习记录内容
     */
    private TextView secondRecordContentText;
    /**
     * 第二条学习记录日期
     */
    private TextView secondRecordDateText;

    /**
     * 第三条学习记录布局
     */
    private ViewGroup thirdRecordLayout;
    /**
     * 第三条学习记录学习时间
     */
    private TextView thirdRecordTimeText;
    /**
     * 第三条学习记录内容
     */
    private TextView thirdRecordContentText;
    /**
     * 第三条学习记录日期
     */
    private TextView thirdRecordDateText;

    /**
     * 无学习记录时显示控件
     */
    private ViewGroup noRecordLayout;

    /**
     * 去看页码文本
     */
    private TextView searchPageText;
    /**
     * 搜索知识文本
     */
    private TextView searchPointText;

    /**
     * 页数面板
     */
    private PagePanel pagePanel;

    /**
     * 最近学习记录的一些结果
     */
    private List<SearchRecord> records = null;
    /**
     * 学习记录存储引擎
     */
    private ActionHistoryDao historyStore = new ActionHistoryDao();

    /**
     * 画廊图片显示配置
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.defaultbackground_book)
            .showImageOnFail(R.drawable.defaultbackground_book)
            .showImageForEmptyUri(R.drawable.defaultbackground_book)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading().build();
    /**
     * 封面显示图片监听器
     */
    private ImageLoadingListener imageLoadingListener = new BookImageListener();

    /**
     * 扫描到的内容
     */
    private ScanResult scanResult;
    /**
     * 页扫描后返回的结果
     */
    private ResultCallback scanResultCallback = new ResultCallback() {
        @Override
        public void onResult(Message msg) {
            // Hides the indicator shown in onRecordClicked before branching. Codes -2 and -1 both
            // open the result screen with hasData false, which reuses whatever scanResult already
            // holds (null before any success). Code 0 stores the new result first so
            // openScanResult bundles it.
            if (context instanceof MainAct) ((MainAct) context).hideLoading(); else ((AppBaseActivity) context).dismissLoadingDialog();
            switch (msg.what) {
                case -2:
                    openScanResult(false);
                    break;
                case -1:
                    openScanResult(false);
                    break;
                case 0:
                    scanResult = (ScanResult) msg.obj;
                    openScanResult(true);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 使用关键字搜索的任务启动类
     */
    private SearchPointRequest keywordSearchTask;
    /**
     * 使用关键字搜索的监听
     */
    private ResultCallback searchPointCallback = new ResultCallback() {
        @Override
        public void onResult(Message msg) {
            // Code 0 opens the result list with the returned ScanPointData. Code -1 toasts the
            // message carried in msg.obj, or a "no related results" text when that is empty. Code
            // -2 toasts a network error; any other code only hides the loading indicator.
            if (context instanceof MainAct) ((MainAct) context).hideLoading(); else ((AppBaseActivity) context).dismissLoadingDialog();
            switch (msg.what) {
                case 0:
                    ScanPointData scanPointData = (ScanPointData) msg.obj;
                    Intent intent = new Intent(context, SearchPointResultActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("searchPointResult", scanPointData);
                    // searchPointName is assigned in onRecordClicked before requestPoints runs, so
                    // it names the keyword this result belongs to.
                    bundle.putString("searchPointName", searchPointName);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    break;
                case -1:
                    String info = (String) msg.obj;
                    if (StringUtils.isEmpty(info)) {
                        info = "无相关结果";
                    }
                    Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Toast.makeText(context, "请求网络异常！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * 搜索的关键字
     */
    private String searchPointName;

    /**
     * 使用页码进行搜索
     */
    private ScanResultRequest pageSearchTask;

    /**
     * Expects the main screen or the older home screen as its context: the callbacks and record
     * clicks show and hide that screen's loading dialog.
     */
    public BookGalleryHolder(Context context, Book book) {
        this.context = context;
        this.book = book;
        // Views must exist before listeners are attached and before bindBook writes into them, so
        // this order is required.
        initViews();
        bindClickListeners();
        bindBook();
    }

    public View getView() {
        return rootView;
    }

    private void initViews() {
        // Inflated with no parent, so the root is not attached here; the caller takes it through
        // getView.
        rootView = LayoutInflater.from(context).inflate(R.layout.item_book_gallery, null);
        bookNameText = (TextView) rootView.findViewById(R.id.book_name_txt);
        bookSourceText = (TextView) rootView.findViewById(R.id.book_source_txt);
        bookIcon = (ImageView) rootView.findViewById(R.id.book_icon);
        firstRecordLayout = (ViewGroup) rootView.findViewById(R.id.record_first_lay);
        firstRecordTimeText = (TextView) rootView.findViewById(R.id.f_record_time_txt);
        firstRecordContentText = (TextView) rootView.findViewById(R.id.f_record_content_txt);
        firstRecordDateText = (TextView) rootView.findViewById(R.id.f_record_date_txt);
        secondRecordLayout = (ViewGroup) rootView.findViewById(R.id.record_second_lay);
        secondRecordTimeText = (TextView) rootView.findViewById(R.id.s_record_time_txt);
        secondRecordContentText = (TextView) rootView.findViewById(R.id.s_record_content_txt);
        secondRecordDateText = (TextView) rootView.findViewById(R.id.s_record_date_txt);
        thirdRecordLayout = (ViewGroup) rootView.findViewById(R.id.record_third_lay);
        thirdRecordTimeText = (TextView) rootView.findViewById(R.id.t_record_time_txt);
        thirdRecordContentText = (TextView) rootView.findViewById(R.id.t_record_content_txt);
        thirdRecordDateText = (TextView) rootView.findViewById(R.id.t_record_date_txt);
        searchPageText = (TextView) rootView.findViewById(R.id.search_page_txt);
        searchPointText = (TextView) rootView.findViewById(R.id.search_point_txt);
        noRecordLayout = (ViewGroup) rootView.findViewById(R.id.no_record_lay);
    }

    /**
     * 绑定辅导书信息到视图
     */
    public void bindBook() {
        // With a null book the views keep their inflated defaults and no records are loaded.
        if (book != null) {
            String bookName = book.getBookName();
            String bookSource = book.getBookPublisher();
            // Treats the literal text "null" in any case and with surrounding spaces as missing: "
            // NULL " trims and lowercases to "null" and shows as "". An empty value also shows as
            // "".
            bookName = StringUtils.isEmpty(bookName)
                    || "null".equals(bookName.trim().toLowerCase()) ? "" : bookName;
            bookSource = StringUtils.isEmpty(bookSource)
                    || "null".equals(bookSource.trim().toLowerCase()) ? "" : bookSource;
            bookNameText.setText(bookName);
            bookSourceText.setText(bookSource);
            // The options show the default book drawable while loading, on failure and for an
            // empty URI, decode in RGB_565 and cache in memory and on disk. The listener then also
            // updates the background layout.
            ImageLoader.getInstance().displayImage(book.getBookPicUrl(), bookIcon,
                    displayOptions, imageLoadingListener);
            loadRecords();
        }
    }

    /**
     * 加载本地的学习记录
     */
    public void loadRecords() {
        // Public, so it can be called again to refresh the three rows after new history is saved.
        // A non-empty list hides the empty-state layout, sets row visibility from the count, then
        // fills each row by index.
        records = historyStore.loadActions(book.getBookId());
        if (records != null && records.size() != 0) {
            noRecordLayout.setVisibility(View.GONE);
            updateRecordLayouts();
            for (int i = 0; i < records.size(); i++) {
                bindRecord(i);
            }
        } else {
            // Null or empty history uses GONE for all three rows and shows only the no-record
            // layout.
            firstRecordLayout.setVisibility(View.GONE);
            secondRecordLayout.setVisibility(View.GONE);
            thirdRecordLayout.setVisibility(View.GONE);
            noRecordLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据加载出的学习记录更新显示
     */
    private void updateRecordLayouts() {
        // Unused rows become INVISIBLE, not GONE, so they keep their space. For example, 2 records
        // show the first and second rows and leave the third blank. A count outside 1 to 3 changes
        // no visibility.
        switch (records.size()) {
            case 1:
                firstRecordLayout.setVisibility(View.VISIBLE);
                secondRecordLayout.setVisibility(View.INVISIBLE);
                thirdRecordLayout.setVisibility(View.INVISIBLE);
                break;
            case 2:
                firstRecordLayout.setVisibility(View.VISIBLE);
                secondRecordLayout.setVisibility(View.VISIBLE);
                thirdRecordLayout.setVisibility(View.INVISIBLE);
                break;
            case 3:
                firstRecordLayout.setVisibility(View.VISIBLE);
                secondRecordLayout.setVisibility(View.VISIBLE);
                thirdRecordLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 绑定学习记录
     */
    private void bindRecord(int position) {
        // Positions map directly to rows 0, 1 and 2. A null entry leaves that row's texts as they
        // were.
        SearchRecord info = records.get(position);
        if (info != null) {
            // createTime holds epoch milliseconds as a string, which saveSearchRecord writes with
            // currentTimeMillis. It is parsed with Long.valueOf and formatted in the default time
            // zone, once as "yyyy.MM.dd" and once as "HH:mm".
            String date = new SimpleDateFormat("yyyy.MM.dd")
                    .format(new Date(Long
                            .valueOf(info.getCreateTime())));
            String time = new SimpleDateFormat("HH:mm").format(new Date(Long
                    .valueOf(info.getCreateTime())));
            String type = info.getActionType();
            String content = "";
            // Type "1" is a page record, shown as "studied textbook page N" with its page index.
            // Type "2" is a search record, shown as "search:" plus the point name. Any other type
            // gets empty content.
            if ("1".equals(type)) {
                content = "学习教材第" + info.getPageIndex() + "页";
            } else if ("2".equals(type)) {
                content = "搜索：" + info.getPointName();
            }
            switch (position) {
                case 0:
                    firstRecordTimeText.setText(time);
                    firstRecordContentText.setText(content);
                    firstRecordDateText.setText(date);
                    break;

                case 1:
                    secondRecordTimeText.setText(time);
                    secondRecordContentText.setText(content);
                    secondRecordDateText.setText(date);
                    break;
                case 2:
                    thirdRecordTimeText.setText(time);
                    thirdRecordContentText.setText(content);
                    thirdRecordDateText.setText(date);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 绑定视图点击监听
     */
    private void bindClickListeners() {
        // All five views share this object as listener; onClick tells them apart by view id.
        firstRecordLayout.setOnClickListener(this);
        secondRecordLayout.setOnClickListener(this);
        thirdRecordLayout.setOnClickListener(this);
        searchPageText.setOnClickListener(this);
        searchPointText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_first_lay:
                onRecordClicked(0);
                break;
            case R.id.record_second_lay:
                onRecordClicked(1);
                break;
            case R.id.record_third_lay:
                onRecordClicked(2);
                break;
            case R.id.search_page_txt:
                //加载页码搜索面板
                if (pagePanel == null || !pagePanel.isShowing()) {
                    if (pagePanel == null) {
                        pagePanel = new PagePanel(context);
                    }
                    pagePanel.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            case R.id.search_point_txt:
                //打开知识点搜索
                PageExtra.setToken("");
                openSearchPoint();
                break;
            default:
                break;
        }
    }

    /**
     * 转向扫描结果界面
     */
    private void openScanResult(boolean hasData) {
        // Starts the result activity with the hasData flag and the current scanResult field in its
        // extras.
        Intent intent = new Intent(context, ScanResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasData", hasData);
        bundle.putSerializable("scanResult", scanResult);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 触发记录点击事件
     */
    private void onRecordClicked(int position) {
        // Offline taps only show a warning toast; no request is made and no loading indicator
        // appears.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showIconToast(context, R.drawable.alert_icon_warn, R.string.please_online_fault);
        } else {
            // The position is the row index, which matches the record's index in records as bound
            // by loadRecords.
            SearchRecord info = records.get(position);
            String type = info.getActionType();
            if ("1".equals(type)) {
                //浏览内页记录
                if (pageSearchTask == null) {
                    // Created once and reused for later taps; its results always go to
                    // scanResultCallback.
                    pageSearchTask = new ScanResultRequest(scanResultCallback);
                }
                // The record's page index is handed over through PageExtra's token, set before the
                // request starts, and the book id is set just before requestScanResult.
                PageExtra.setToken(info.getPageIndex());
                if (context instanceof MainAct) ((MainAct) context).showLoading(R.string.data_loading); else ((AppBaseActivity) context).showLoadingDialog(R.string.data_loading);
                pageSearchTask.setBookId(book.getBookId());
                pageSearchTask.requestScanResult();
            } else if ("2".equals(type)) {
                //搜索记录
                if (context instanceof MainAct) ((MainAct) context).showLoading(R.string.data_loading); else ((AppBaseActivity) context).showLoadingDialog(R.string.data_loading);
                if (keywordSearchTask == null) {
                    keywordSearchTask = new SearchPointRequest(searchPointCallback);
                }
                // Queries the record's point name for this book, passing 1 as the middle argument.
                keywordSearchTask.setPointQuery(info.getPointName(), 1, book.getBookId());
                searchPointName = info.getPointName();
                // The search is recorded twice: in PointSearchDao with "0", and as a type "2"
                // action that appears in this page's rows the next time loadRecords runs.
                PointSearchDao pointSearchDao = new PointSearchDao(context);
                pointSearchDao.saveRecord(searchPointName, "0");  //知识搜索记录保存
                saveSearchRecord(searchPointName);   //保存本页的搜索记录
                keywordSearchTask.requestPoints();
            }
        }
    }

    /**
     * 保存搜索知识点的记录
     */
    private void saveSearchRecord(String searchPointName) {
        // Builds a type "2" action for the current uid and book, with createTime stored as a
        // millisecond string so bindRecord can parse it back.
        ActionHistoryDao recentDataBase = new ActionHistoryDao();
        SearchRecord record = new SearchRecord();
        record.setUid(PageExtra.getUid());
        record.setBookId(book.getBookId());
        record.setActionType("2");
        record.setPointName(searchPointName);
        record.setCreateTime(String.valueOf(System.currentTimeMillis()));
        recentDataBase.saveAction(record);
    }

    /**
     * 打开搜索知识界面
     */
    private void openSearchPoint() {
        Intent intent = new Intent(context, SearchPointActivity.class);
        // Opens the search screen with type "0" and an empty bookId in its extras.
        intent.putExtra("type", "0");
        Bundle bundle = new Bundle();
        bundle.putString("bookId", "");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 封面显示监听
     */
    private class BookImageListener extends SimpleImageLoadingListener {

        /**
         * URIs that have already faded in. The first successful load of a URI animates over 1000
         * ms, and later loads of the same URI appear without the fade; the list is wrapped as
         * synchronized.
         */
        final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 1000);
                    loadedUrls.add(imageUri);
                }
                // Expects the cover's parent to hold a RoundRelativeLayout as child 0. That
                // layout's background becomes the cover's bottom half with corners rounded by
                // BitmapUtil using 60.
                ViewGroup parent = ((ViewGroup) view.getParent());
                RoundRelativeLayout roundLay = (RoundRelativeLayout) parent.getChildAt(0);
                Bitmap fixBitmap = cropBottomHalf(loadedImage);
                Bitmap bm = BitmapUtil.roundCorners(context, fixBitmap, 60);
                roundLay.setBackgroundDrawable(new BitmapDrawable(bm));
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // On failure the default book drawable is decoded and given the same crop-and-round
            // treatment, so the background still matches the placeholder cover.
            super.onLoadingFailed(imageUri, view, failReason);
            //设置默认图片
            Bitmap loadedImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.defaultbackground_book);
            ViewGroup parent = ((ViewGroup) view.getParent());
            RoundRelativeLayout roundLay = (RoundRelativeLayout) parent.getChildAt(0);
            Bitmap fixBitmap = cropBottomHalf(loadedImage);
            Bitmap bm = BitmapUtil.roundCorners(context, fixBitmap, 60);
            roundLay.setBackgroundDrawable(new BitmapDrawable(bm));
        }
    }

    /**
     * 剪切下半图
     */
    public Bitmap cropBottomHalf(Bitmap src) {
        int x = src.getWidth();
        int y = src.getHeight();
        // Keeps rows from height/2 for height/2 rows at full width. A 300x400 image yields 300x200
        // taken from y=200. With an odd height of 401 the result starts at 200 and is 200 tall, so
        // the last row is dropped.
        return Bitmap.createBitmap(src, 0, y / 2, x, y / 2, null, false);
    }

}
