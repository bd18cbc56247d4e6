/*
 * Shows majors as groups of an expandable list with each major's books as children, lets the user
 * toggle up to nine books, and saves the choices as subscriptions before opening the main screen.
 * Majors and books are first read from the local DAOs and shown, and a server request is then
 * sent. That request updates the list only when it was the one showing a loading dialog, which
 * happens only when nothing was stored locally. Majors, the per-major book cache and the selected
 * books are shared fields, and each refresh passes them to one adapter. Leaving by back, the
 * header arrow or "下一步" always finishes this screen and opens MainAct.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.dialog.UpdateDialog;
import com.obdera.chinaacc.assistant.app.adapter.MajorExpandableAdapter;
import com.obdera.chinaacc.assistant.app.dao.BookDao;
import com.obdera.chinaacc.assistant.app.dao.MajorDao;
import com.obdera.chinaacc.assistant.app.dao.SubscribeDao;
import com.obdera.chinaacc.assistant.app.request.BookMajorLoader;
import com.obdera.chinaacc.assistant.app.request.MajorBookLoader;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.entity.Book;
import com.obdera.chinaacc.assistant.app.entity.Major;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.chinaacc.assistant.settings.UploadTimeStore;
import com.obdera.lib.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SelectMajorAct extends AppBaseActivity {
	ExpandableListView sp_major;
	private TextView tv_title;// 头部标题栏
	private TextView tv_head_right;// 头部标题栏右边按钮
	private ImageView iv_left;// 头部向左的返回键
	MajorExpandableAdapter majorAdapter;
	private List<Major> majors;// 专业列表
	/**
	 * Book lists keyed by major id; null until refreshMajorList first runs, and loadBooks does
	 * nothing while it is null.
	 */
	private HashMap<String, List<Book>> majorBooks;
	private boolean fromOtherActivity = false;// 判断是否从其他activity跳转过来的，是则不显示“下一步”按钮
	/**
	 * Per major id, set to false once any server answer for that major has arrived; background
	 * reloads are skipped for those majors.
	 */
	private HashMap<String, Boolean> loadingBader=new HashMap<String,Boolean>();
	private List<Book> subscribedBooks;
	/**
	 * Day-only format, so two times on the same calendar day give equal strings.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private MajorDao majorManager;
	private BookDao bookManager;

	@Override
	protected void initContentView() {
		super.initContentView();
		setContentView(R.layout.act_select_major);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initData() {
		super.initData();
		majorManager = new MajorDao();
		bookManager = new BookDao();
		Intent intent = getIntent();
		if (intent != null) {
			fromOtherActivity = intent.getBooleanExtra("from", false);
		}
		// Any message sent to this handler only closes the loading dialog.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dismissLoadingDialog();
			}
		};
		checkUpdate();// 检查是否需要提示下载
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.iv_head_left:
			backToPrevious();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViews() {
		super.findViews();
		sp_major = (ExpandableListView) findViewById(R.id.major_list);
		tv_title = (TextView) findViewById(R.id.tv_head_title);
		tv_head_right = (TextView) findViewById(R.id.tv_head_right);
		iv_left = (ImageView) findViewById(R.id.iv_head_left);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setOnClickListener(this);
		ViewUtils.expandTouchArea(iv_left, 10, 10, 10, 10);
	}

	@Override
	protected void addListeners() {
		super.addListeners();
		sp_major.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Loads the tapped major's books lazily; returning false leaves normal expand and
				// collapse to the list.
				loadBooks(majors.get(groupPosition).getMajorId());
				return false;
			}
		});
		sp_major.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				ImageView isSelect = (ImageView) v.findViewById(R.id.child_select);
				// Child rows exist only for majors whose books are in majorBooks, so the same map
				// and index give the tapped book.
				Book book = majorBooks.get(majors.get(groupPosition).getMajorId()).get(childPosition);
				// Membership depends on Book equality. The remove check comes first, so with nine
				// selected a selected book can still be removed, but tapping an unselected one
				// only shows the limit toast.
				if (subscribedBooks.contains(book)) {
					subscribedBooks.remove(book);
					isSelect.setImageResource(R.drawable.add_subscribe);
					com.obdera.lib.widget.ToastUtil.showToast(context, "已取消选择");
				} else if (subscribedBooks.size()==9) {
					com.obdera.lib.widget.ToastUtil.showToast(context, "您好！最多可以同时订阅9本书籍哦");
				} else {
					subscribedBooks.add(book);
					isSelect.setImageResource(R.drawable.has_subscribe);
					com.obdera.lib.widget.ToastUtil.showToast(context, "添加成功");
				}
				return false;
			}
		});
	}

	@Override
	protected void showViews() {
		super.showViews();
		tv_title.setText("添加辅导教材");
		// The "下一步" button appears only when the screen was not opened with the "from" extra set.
		if (!fromOtherActivity) {
			tv_head_right.setText("下一步");
			tv_head_right.setTextColor(getResources().getColor(
					R.color.text_blue_press_color));
			tv_head_right.setVisibility(View.VISIBLE);
			tv_head_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Null if refreshMajorList has not run yet, in which case nothing is saved.
					if (subscribedBooks!=null) {
						SubscribeDao subscribeDao = new SubscribeDao();
						subscribeDao.saveSubscriptions(subscribedBooks, true);
					}
					startActivity(new Intent(SelectMajorAct.this,
							MainAct.class));
					finish();
				}
			});
		} else {
			tv_head_right.setVisibility(View.GONE);
		}
		loadMajors();
	}

	/**
	 * Same steps as the "下一步" button; backToPrevious uses it when the screen came from another
	 * activity.
	 */
	public void saveAndGoToMain() {
		if (subscribedBooks!=null) {
			SubscribeDao subscribeDao = new SubscribeDao();
			subscribeDao.saveSubscriptions(subscribedBooks, true);
		}
		startActivity(new Intent(SelectMajorAct.this,
				MainAct.class));
		finish();
	}
	
	/**
	 * 获取专业、科目数据
	 */
	public void loadMajors(){
		// Locally stored majors are shown at once, and the server request then runs without a
		// loading dialog.
		majors = majorManager.getMajors();// 专业数据
		if (majors != null) {// 如果数据库有数据就直接显示出来
			refreshMajorList();
			loadMajorsFromServer(false);
		} else {
			// With no stored majors, the loading dialog is shown and the server result fills the
			// list.
			loadMajorsFromServer(true);
		}
	}
	
	/**
	 * 获取某专业下的书籍数据
	 */
	public void loadBooks(final String majorId){
		// Skips majors already cached, so each major is read from the database at most once per
		// screen.
		if (majorBooks!=null&&!majorBooks.containsKey(majorId)) {
			List<Book> dbBooks = bookManager.getBooksByMajor(majorId);
			if (dbBooks!=null) {// 如果数据库有数据就直接显示出来
				majorBooks.put(majorId, dbBooks);
				refreshMajorList();
				loadBooksFromServer(majorId,false);
			} else {
				loadBooksFromServer(majorId,true);
			}
		}
	}
	
	/**
	 * 刷新专业、科目列表
	 */

	public void refreshMajorList() {
		// Selected books are read for the current uid only once; later refreshes keep the
		// in-memory selections.
		if (subscribedBooks==null) {
			SubscribeDao subscribeDao = new SubscribeDao();
			subscribedBooks = subscribeDao.getSubscribedBooks(PageExtra.getUid());
		}
		// Empty list and map stand in for missing data so the adapter is never given null.
		if (majors == null) {
			majors = new ArrayList<Major>();
		}
		if (majorBooks==null) {
			majorBooks = new HashMap<String, List<Book>>();
		}
		// The first call creates and attaches the adapter; later calls hand it the current lists.
		if (majorAdapter == null) {
			majorAdapter = new MajorExpandableAdapter(context, majors, majorBooks,subscribedBooks);
			sp_major.setAdapter(majorAdapter);
		} else {
			majorAdapter.updateData(majors, majorBooks);
		}
	}

	public void loadMajorsFromServer(final boolean showLoading){
		// Offline with nothing to show: warn and leave, since the list would stay empty.
		if (NetworkUtils.isNetworkAvailable(context)) {
			if(showLoading){
				showLoadingMessage("获取辅导中...");
			}
			BookMajorLoader majorLoader = new BookMajorLoader(context, new ResultCallback() {

				@Override
				public void onResult(Message msg) {
					// With showLoading false, the dialog is not closed and the result is neither
					// applied nor reported.
					if (showLoading) {
						dismissLoadingDialog();
						// 0 carries the major list in msg.obj; -2 and 1 both show the failure
						// toast.
						switch (msg.what) {
						case -2:
							ToastUtil.showIconToast(context,
									R.drawable.alert_icon_warn, "获取辅导失败 请重试");
							break;
						case 0:
							majors = (List<Major>) msg.obj;
							refreshMajorList();
							break;
						case 1:
							ToastUtil.showIconToast(context,
									R.drawable.alert_icon_warn, "获取辅导失败 请重试");
							break;
						default:
							break;
						}
					}
				}
			});
			majorLoader.load();
		} else {
			if (showLoading) {
				ToastUtil.showIconToast(context, R.drawable.alert_icon_warn,
						"网络异常，请检查您的网络连接");
				backToPrevious();
			}
		}
	}
	
	public void loadBooksFromServer(final String majorId,final boolean showLoading){
		if (NetworkUtils.isNetworkAvailable(context)) {
			if (showLoading) {
				showLoadingMessage("书籍获取中...");
			}else{
				// Only background reloads are skipped; a request with showLoading true always goes
				// out.
				if (loadingBader.containsKey(majorId)) {
					if (!loadingBader.get(majorId)) {
						return;
					}
				}
			}
			MajorBookLoader bookLoader = new MajorBookLoader(context, majorId, new ResultCallback() {
				
				@Override
				public void onResult(Message msg) {
					// Set before the branch, so success and failure both mark the major as
					// answered.
					loadingBader.put(majorId, false);
					if (showLoading) {
						dismissLoadingDialog();
						switch (msg.what) {
						case -2:
							ToastUtil.showIconToast(context,
									R.drawable.alert_icon_warn, "网络异常，请检查您的网络连接");
							break;
						case 0:
							List<Book> books = (List<Book>) msg.obj;
							// Replaces any cached list for this major; for example, a major with
							// no local books gets its server list here.
							majorBooks.put(majorId, books);
							refreshMajorList();
							break;
						case 1:
							ToastUtil.showIconToast(context,
									R.drawable.alert_icon_warn, "该辅导无书籍");
							break;
						default:
							break;
						}
					}
				}
			});
			bookLoader.load();
		} else {
			// Background reloads fail silently when offline.
			if (showLoading) {
				ToastUtil.showIconToast(context, R.drawable.alert_icon_warn,
						"网络异常，请检查您的网络连接");
			}
		}
	}

	/**
	 * 返回键处理
	 */
	@Override
	public void onBackPressed() {
		backToPrevious();
	}

	/**
	 * 从其他activity进入的，保存订阅后回到主页；否则直接打开主页
	 */
	private void backToPrevious() {
		// Both branches open MainAct and finish; only the "from" case saves the selections first.
		if (fromOtherActivity) {
			saveAndGoToMain();
		} else {
			startActivity(new Intent(SelectMajorAct.this,
					MainAct.class));
			finish();
			return;
		}
	}

	/**
	 * Prompts only when a date is stored, that date is not today, and the named package is not
	 * installed. A null stored date never prompts.
	 */
	private void checkUpdate() {
		String lastUploadTime = UploadTimeStore.getLastUploadTime();
		// 检查上次提示是否不是今天
		Boolean hasUploaded = lastUploadTime != null
				&& !lastUploadTime.equals(getToday());
		boolean checkInstall = hasUploaded
				&& !isPackageInstalled(this, "com.obdera.accmobile");
		if (checkInstall) {
			showUpdateDialog(this);
		}
	}

	/**
	 * Today's date in yyyy-MM-dd, as stored by the negative button.
	 */
	private String getToday() {
		return sdf.format(Calendar.getInstance().getTime());
	}

	/**
	 * Collects every installed package name and checks the given name against that list.
	 */
	private boolean isPackageInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();// 获得PackageManager对象
		// 获取系统中安装的所有软件信息
		List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();
		// A null list leaves the name list empty, so the result is false.
		if (installedPackages != null)
			for (int i = 0; i < installedPackages.size(); i++) {
				PackageInfo packageInfo = installedPackages.get(i);
				packageNames.add(packageInfo.packageName);
			}
		return packageNames.contains(packageName);
	}

	/**
	 * The dialog cannot be cancelled, so the user must press one of its two buttons.
	 */
	private void showUpdateDialog(Context context) {
		final UpdateDialog dialog = UpdateDialog.create(context);
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the download link in whatever app handles it and closes the dialog without
				// storing a date, so a stored date from an earlier day still triggers the prompt
				// on the next visit.
				Uri uri = Uri.parse("https://downloads.example/android/app.apk");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				dialog.dismiss();
			}
		}).setNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Storing today hides the prompt for the rest of the day, because checkUpdate
				// compares against today's string.
				UploadTimeStore.setLastUploadTime(getToday());
			}
		}).withCancelable(false).show();
	}
}
