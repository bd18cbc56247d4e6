/*
 * Shows a four-page swipeable guide built from the splash drawables, with a row of dots marking
 * the current page, and then hands over to SelectMajorAct. initContentView wraps each image in a
 * plain View, gives the list to BannerPagerAdapter and clears the first-start flag in UserPrefs. A
 * page-change listener keeps currentPage in step, shows the start button only on the last page and
 * redraws the dots. Tapping either the last page or the start button opens SelectMajorAct and
 * finishes this activity. Every resume also clears the FaqDao store.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.adapter.BannerPagerAdapter;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseSplashActivity;
import com.obdera.chinaacc.assistant.faq.data.FaqDao;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppBaseSplashActivity {
	private ImageButton startButton;
	ViewPager viewPager;
	private LinearLayout pointLayout; // 指示点容器
	final int[] splashImages = { R.drawable.splash1, R.drawable.splash2,
			R.drawable.splash3, R.drawable.splash4 };
	private int currentPage = 0;

	@Override
	protected void onResume() {
		super.onResume();
		try {
			FaqDao dao = new FaqDao(context);
			// Any failure while clearing is printed and ignored, so resuming continues.
			dao.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		setContentView(R.layout.activity_guide);
		startButton = (ImageButton) findViewById(R.id.guide_btn);
		pointLayout = (LinearLayout) findViewById(R.id.guide_point_lay); // 获取指示器
		viewPager = (ViewPager) findViewById(R.id.guide_viewPager);
		// This first draw uses currentPage 0, so the first dot starts selected; pointLayout must
		// already be found above.
		updatePointIndicator();

		List<View> list = new ArrayList<View>();
		for (int i = 0; i < splashImages.length; i++) {
			View view = new View(this);
			view.setBackgroundResource(splashImages[i]);
			list.add(view);
		}
		// The last page is made clickable, so tapping the final image leaves the guide just as the
		// start button does.
		list.get(list.size() - 1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GuideActivity.this, SelectMajorAct.class);
				startActivity(intent);
				finish();
			}
		});
		BannerPagerAdapter adapter = new BannerPagerAdapter(list); // 适配器
		viewPager.setAdapter(adapter); // 绑定适配器
		viewPager.clearAnimation();
		// The first-start flag is cleared as soon as the guide is built, not when the user reaches
		// the end.
		UserPrefs.getInstance().setAppFirstStart(false);
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						currentPage = arg0;
						// With four images, only page index 3 shows the start button.
						if (currentPage == (splashImages.length - 1)) {
							startButton.setVisibility(View.VISIBLE);
						} else {
							startButton.setVisibility(View.INVISIBLE);
						}
						updatePointIndicator();
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

	}

	private void updatePointIndicator() {
		// All dots are rebuilt on each call rather than toggled, so currentPage must lie in
		// 0..splashImages.length-1, or getChildAt below returns null.
		pointLayout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = dpToPx(3);
		for (int i = 0; i < splashImages.length; i++) {
			ImageView imgView = new ImageView(this);
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.guide_point_unselect));
			imgView.setTag(i);
			pointLayout.addView(imgView, params);
		}
		((ImageView) pointLayout.getChildAt(currentPage))
				.setImageDrawable(getResources().getDrawable(
						R.drawable.guide_point_select));
	}

	@Override
	protected void setListeners() {
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GuideActivity.this, SelectMajorAct.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public int dpToPx(float dp) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5
		// px.
		return (int) (dp * scale + 0.5f);
	}
}
