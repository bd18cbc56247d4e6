/*
 * Shows the user's subscribed books as swipeable pages, with dot indicators, previous and next
 * arrows, and a subscribe button that opens major selection. The constructor restores the saved
 * page index, inflates the layout and wires the listeners. loadBooks must run before any page
 * change, because the page listener, switchBook, updatePoints and updateArrows all read bookList.
 * A swipe (onPageSelected) or an arrow tap (switchBook) updates the shared currentIndex, sets the
 * app's study profile to that book, and redraws the dots and arrows. While the first-start flag is
 * set, a gray overlay is laid over the screen after the first layout, highlighting the subscribe
 * button.
 */
package com.obdera.chinaacc.assistant.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.dao.SubscribeDao;
import com.obdera.chinaacc.assistant.app.entity.Book;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.ui.ModelApplication;
import com.obdera.chinaacc.assistant.app.ui.SelectMajorAct;
import com.obdera.chinaacc.assistant.widget.GrayRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class BookGallery implements View.OnClickListener {

	private ViewPager viewPager;
	
	
	/**
	 * Shared by the pager, the dots, the arrows and the study profile. It is restored from prefs
	 * in the constructor and clamped to the list bounds in loadBooks.
	 */
	private int currentIndex = 0;// 当前item位置
	
	private LinearLayout pointsLayout;//小圆点控件容器
	
	private BookPagerAdapter adapter;
	
	private ImageView subscribeButton;
	private ViewGroup noSubscribeLayout;//无订科目的时候显示这个
	private ImageView preButton,nextButton;//选择上一个下一个科目
	
	private ViewGroup contentLayout;//选择科目后显示该内容
	
	/**
	 * Holds one holder per book and is rebuilt by loadBooks. The adapter keeps a reference to this
	 * same list instance.
	 */
	private List<BookGalleryHolder> items =new ArrayList<BookGalleryHolder>();
	private SubscribeDao bookLoader;
	private List<Book> bookList;
	private ModelApplication app;
	
	private View rootView;
	
	private Context context;
	
	public BookGallery(Context context) {
		super();
		this.context = context;
		app = (ModelApplication) ((Activity) context).getApplication();
		
		// The stored value is parsed as an integer, and any failure, such as a missing or
		// non-numeric value, falls back to the first book. An out-of-range number is clamped
		// later, in loadBooks.
		try {
			currentIndex = Integer.valueOf(UserPrefs.getInstance().getUidWithSuffix(PageExtra.getUid()));
		} catch (Exception e) {
			currentIndex = 0;
		}
		initViews();
		bindListeners();
	}

	/** 画廊没有可返回的详情页 */
	public boolean backFromDetail() {
		return false;
	}

	/** 画廊总是展开显示 */
	public boolean isExpanded() {
		return true;
	}

	/**
	 * 获取 root view
	 */
	public View getRootView(){
		return rootView;

	}
	
	/**
	 * 初始化views
	 */
	private void initViews() {
		rootView=LayoutInflater.from(context).inflate(R.layout.view_book_gallery, null);
		subscribeButton=(ImageView)rootView.findViewById(R.id.subscribe_btn);
		noSubscribeLayout=(ViewGroup)rootView.findViewById(R.id.no_subscribe_lay);
		preButton = (ImageView) rootView.findViewById(R.id.pre_book_btn);
		nextButton = (ImageView) rootView.findViewById(R.id.next_book_btn);
		viewPager = (ViewPager) rootView.findViewById(R.id.gallery_pager);
		pointsLayout=(LinearLayout)rootView.findViewById(R.id.points_lay);
		contentLayout=(ViewGroup)rootView.findViewById(R.id.book_gallery_content_lay);
		this.scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
	}

	/**
	 * 绑定事件监听器
	 */
	private void bindListeners() {
		preButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		subscribeButton.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Reads bookList, so a swipe before loadBooks has filled it would fail.
				currentIndex = viewPager.getCurrentItem();
				// 设置当前图书
				app.setStudyProfile(bookList.get(currentIndex));
				updatePoints();
				updateArrows();
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		subscribeButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call, so the first-start check runs
				// once per gallery.
				subscribeButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				if(UserPrefs.getInstance().isHomeFirstStart()){
					// Posting defers the scroll until this layout pass has finished, so the
					// ScrollView has measured sizes.
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							scrollView.fullScroll(View.FOCUS_DOWN);
							// This is the maximum scroll offset. For example, content 1800px tall
							// in a 1200px viewport gives 600. showGuide subtracts it from the
							// button's on-screen y.
							int scrollY = scrollView.getChildAt(0).getHeight()-scrollView.getHeight();
							showGuide(scrollY);
						}
					});
				}
			}
		});

	}
	/**
	 * Non-null only while the guide overlay is attached.
	 */
	private GrayRelativeLayout guideLayout;
	/**
	 * 加载已订阅的图书
	 */
	public void loadBooks(){
		if(bookLoader == null)
			bookLoader = new SubscribeDao();
		bookList = bookLoader.getSubscribedBooks(PageExtra.getUid());
		
		// With a null or empty list, the study profile is cleared, the empty-state layout is
		// shown, and the method returns before the dots, arrows or adapter are touched.
		if (bookList == null || bookList.size() < 1) {
			app.setStudyProfile((Book) null);
			noSubscribeLayout.setVisibility(View.VISIBLE);
			pointsLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			return;
		}
		noSubscribeLayout.setVisibility(View.GONE);
		pointsLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.VISIBLE);
		// For example, a saved index of 3 with only 2 subscribed books resets to 0.
		if(currentIndex<0||currentIndex>=bookList.size()){
			currentIndex=0;
		}
		
		updatePoints();
		updateArrows();
		Book book = bookList.get(currentIndex);
		app.setStudyProfile(book);
		
		// Every holder is created eagerly, one per book, on each load.
		items.clear();
		for (int i = 0; i < bookList.size(); i++) {
			items.add(new BookGalleryHolder(context,bookList.get(i)));
		}
		
		// The adapter is created only once. Later loads reuse it, and because getItemPosition
		// returns POSITION_NONE, the pager then rebuilds every page.
		if (adapter == null) {
			adapter = new BookPagerAdapter(items);
			viewPager.setAdapter(adapter);
		} else {
			adapter.setItems(items);
		}
		viewPager.setCurrentItem(currentIndex);
		
	}
	public void refreshCurrentItem() {
		// The bounds check covers an empty items list, which is the case before loadBooks or when
		// there are no subscriptions.
		if (items != null && viewPager.getCurrentItem() < items.size())
			items.get(viewPager.getCurrentItem()).loadRecords();
	}

	/**
	 * 更新小圆点状态
	 */
	private void updatePoints() {
		// All dots are rebuilt on each call, and then only the dot at currentIndex is given the
		// selected drawable. currentIndex must be below bookList.size(), or getChildAt returns
		// null.
		pointsLayout.removeAllViews();
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin=dpToPx(3);//设置控件左边空隙
		for(int i=0;i<bookList.size();i++)
		{
           ImageView imageView=new ImageView(context);
           imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.book_point_nomal));
           imageView.setTag(i);
           pointsLayout.addView(imageView,lp);
		}
		ImageView imageView=(ImageView)pointsLayout.getChildAt(currentIndex);  
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.book_point_selected));
	}
	/***
	 * 更新左右箭头
	 */
	private void updateArrows(){
		// The first book hides the previous arrow and the last book hides the next arrow. With a
		// single book the first branch applies, and switchBook's bounds check turns a next tap
		// into a no-op.
		if(currentIndex==0){
			preButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.VISIBLE);
		}else if(currentIndex==bookList.size()-1)
		{
			preButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
		}else{
			preButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
		}
	}
	private ScrollView scrollView;
	/**
	 * 设置引导
	 * @param scrollY
	 */
	private void showGuide(int scrollY){
		Rect rect = new Rect();  
		((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);  
		// The top of the visible frame is subtracted from centerY, which moves the highlight from
		// screen coordinates into the overlay's coordinates.
		int statusBarTop = rect.top;
		int screenHeight = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
		
		int[] location = new int[2];
		subscribeButton.getLocationOnScreen(location);
		// Shifts the button's y up by the scroll that was performed, so the highlight lands where
		// the button sits after fullScroll.
		location[1] -=scrollY;
		
		
		int centerX = location[0]+subscribeButton.getWidth()/2;
		int centerY = location[1]+subscribeButton.getHeight()/2 - statusBarTop;
		// The highlight circle extends 3dp beyond the button. For example, a 48px-wide button at
		// density 2 gives 24 + 6 = 30px.
		int radius = subscribeButton.getWidth()/2+dpToPx(3);
		
		guideLayout = new GrayRelativeLayout(context);
		guideLayout.setHighlight(centerX, centerY, radius);
		guideLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				((ViewGroup) ((Activity) context).findViewById(R.id.rootView).getParent()).removeView(guideLayout);
				guideLayout = null;
				UserPrefs.getInstance().setHomeFirstStart(false);
			}
			
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ImageView tempImage = new ImageView(context);
		tempImage.setBackgroundResource(R.drawable.guide_change_book_icon);
		RelativeLayout.LayoutParams tempLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tempLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tempLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// densityDpi/160 is integer division. 480 dpi gives 3, so the image sits 360px above the
		// button; 240 dpi gives 1, not 1.5.
		tempLp.topMargin = (int) (location[1]-(dm.densityDpi/160)*120);
		guideLayout.addView(tempImage,tempLp);
		
		ImageView tempImage1 = new ImageView(context);
		tempImage1.setBackgroundResource(R.drawable.guide_change_book_bottom_icon);
		RelativeLayout.LayoutParams tempLp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tempLp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tempLp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// This image's top is placed half the screen height above the button.
		tempLp1.topMargin = (int) (location[1]-screenHeight/2);
		guideLayout.addView(tempImage1,tempLp1);
		
		ImageView tempImage11 = new ImageView(context);
		tempImage11.setBackgroundResource(R.drawable.guide_change_book_icon_arrow);
		RelativeLayout.LayoutParams tempLp11 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		tempLp11.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tempLp11.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The arrow sits 85 density units above the button, using the same integer scale as the
		// image above.
		tempLp11.topMargin = (int) (location[1]-(dm.densityDpi/160)*85);
		guideLayout.addView(tempImage11,tempLp11);
		((ViewGroup) ((Activity) context).findViewById(R.id.rootView).getParent()).addView(guideLayout,params);
	}

	/**
	 * 图册 adapter
	 */
	public class BookPagerAdapter extends PagerAdapter {
		List<BookGalleryHolder> items;

		public BookPagerAdapter(List<BookGalleryHolder> items) {
			super();
			this.items = items;
		}

		public void setItems(List<BookGalleryHolder> items) {
			this.items = items;
			this.notifyDataSetChanged();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The holder's view is returned as the page key, so isViewFromObject matches by
			// identity.
			container.addView(items.get(position).getView(), 0);
			return items.get(position).getView();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged destroy and re-create every page
			// instead of keeping stale views.
			return POSITION_NONE;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pre_book_btn:
			switchBook(-1);
			break;
		case R.id.next_book_btn:
			switchBook(1);
			break;
		case R.id.subscribe_btn:
			openMajorSelect();
			break;
		}
	}
	/**
	 * 切换图书
	 * @param offset 偏移量
	 */
	private void switchBook(int offset){
		// An offset of -1 or +1 is applied only if the result stays within 0 to items.size()-1;
		// otherwise the tap does nothing.
		if(currentIndex+offset>=0&&currentIndex+offset<items.size()){
			currentIndex+=offset;
			// A smooth move also fires onPageSelected, which repeats the profile, dot and arrow
			// update for the same index.
			viewPager.setCurrentItem(currentIndex, true);
			// 设置当前图书
			app.setStudyProfile(bookList.get(currentIndex));
			updatePoints();
			updateArrows();
		}
	}
	/**
	 * 切换专业
	 */
	private void openMajorSelect(){
		Intent intent = new Intent(context, SelectMajorAct.class);
		// The flag is read before it is written, so the activity receives the earlier value. When
		// that value is false, it is stored as true after launch.
		boolean from=UserPrefs.getInstance().isUserFirstChangeMajor(PageExtra.getUid());
		intent.putExtra("from",from);
		context.startActivity(intent);
		
		if(!from)
			UserPrefs.getInstance().setUserFirstChangeMajor(PageExtra.getUid(), true);
	}
	/**
	 * 将dip或dp值转换为px值，保证尺寸大小不变
	 * 
	 * @param dpValue
	 * @return
	 */
	public int dpToPx( float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. For example, 3dp at density 1.5 gives 4.5 + 0.5,
        // which truncates to 5.
        return (int) (dpValue * scale + 0.5f);
   }
}
