/*
 * Feeds a fixed list of page views to a ViewPager, mapping each pager position onto a page by
 * taking it modulo the page count, so positions past the end wrap around; with three pages,
 * position 7 shows page 1.
 */
package com.obdera.chinaacc.assistant.app.adapter;

import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.obdera.frame.log.Logger;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

	public BannerPagerAdapter(List<View> pages) {
		super();
		this.pages = pages;
		// The count is fixed at construction, so later changes to the list do not change getCount;
		// a null list gives 0.
		this.pageCount = pages == null ? 0 : pages.size();
	}

	private int pageCount;
	private List<View> pages;

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(pages.get(position % pageCount));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public Object instantiateItem(View view, int position) {
		try {
			((ViewPager) view).addView(pages.get(position % pageCount), 0);
		} catch (Exception e) {
			// A failed add is only logged, and the same page view is still returned as the item's
			// key object.
			Logger.log("pager", "exception：" + e.getMessage());
		}
		return pages.get(position % pageCount);
	}
}
