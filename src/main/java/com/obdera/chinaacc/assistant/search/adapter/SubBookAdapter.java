/*
 * Lists books in rows that show a cover, year, name and publisher, and marks with a green check
 * the book whose id equals selectedId. Covers are loaded through Universal Image Loader with one
 * option set per adapter: a single placeholder drawable, RGB_565 bitmaps, and memory and disk
 * caching. An ImageFadeListener fades a cover in the first time its URI finishes loading. That
 * record is static, so it is shared across all adapters. Rows are recycled through a
 * BookViewHolder held in the view tag, and every optional field is hidden when absent so recycled
 * rows do not show stale values.
 */
package com.obdera.chinaacc.assistant.search.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.Book;
import com.obdera.chinaacc.assistant.search.view.SubBookPopupWindow;
import com.obdera.lib.util.StringUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SubBookAdapter extends BaseAdapter {

	private Context context;
	private List<Book> books;
	/**
	 * Compared against each book's id in getView by calling equals on it, so it must be non-null.
	 */
	private String selectedId;
	private LayoutInflater inflater;
	private DisplayImageOptions imageOptions;
	private ImageLoadingListener imageListener;
	private SubBookPopupWindow.SubBookSelectListener selected;

	public SubBookAdapter(Context context, List<Book> books, String selectedId,
			SubBookPopupWindow.SubBookSelectListener selected) {
		this.context = context;
		this.selectedId = selectedId;
		this.selected = selected;
		this.books = books;

		inflater = LayoutInflater.from(context);
		// Built once and reused for every row. The same drawable stands in while loading, on
		// failure and for an empty URI. RGB_565 stores two bytes per pixel instead of four.
		imageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaultbackground_book)
				.showImageOnFail(R.drawable.defaultbackground_book)
				.showImageForEmptyUri(R.drawable.defaultbackground_book)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisc().build();
		imageListener = new ImageFadeListener();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list then never asks getItem or getView for a
		// position.
		return books == null ? 0 : books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BookViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_select_sub_book, null);
			viewHolder = new BookViewHolder();
			viewHolder.coverView = (ImageView) convertView
					.findViewById(R.id.selectsubbook_book_pic);
			viewHolder.yearView = (TextView) convertView
					.findViewById(R.id.selectsubbook_book_year);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.selectsubbook_book_name);
			viewHolder.publisherView = (TextView) convertView
					.findViewById(R.id.selectsubbook_book_publisher);
			viewHolder.selectedIcon = (ImageView) convertView
					.findViewById(R.id.selectsubbook_is_select);
			viewHolder.lineView = convertView
					.findViewById(R.id.selectsubbook_top_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BookViewHolder) convertView.getTag();
		}

		Book book = books.get(position);
		// Called on every bind, recycled rows included, so the image view is pointed at the
		// current book's cover. The placeholder shows until that cover arrives.
		ImageLoader.getInstance().displayImage(book.getBookPicUrl(), viewHolder.coverView,
				imageOptions, imageListener);
		// The literal "null" is treated like an empty year. Otherwise the view is hidden, so a
		// recycled row does not show the previous book's year.
		if (!StringUtils.isEmpty(book.getBookYear())
				&& !"null".equals(book.getBookYear())) {
			viewHolder.yearView.setText(book.getBookYear() + "年");
			viewHolder.yearView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.yearView.setVisibility(View.GONE);
		}

		viewHolder.nameView.setText(book.getBookName());

		// Same rule as the year: empty or "null" hides the publisher, so a recycled row does not
		// keep the old text.
		if (!StringUtils.isEmpty(book.getBookPublisher())
				&& !"null".equals(book.getBookPublisher())) {
			viewHolder.publisherView.setText(book.getBookPublisher());
			viewHolder.publisherView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.publisherView.setVisibility(View.GONE);
		}
		// The else branch hides the check so a recycled row does not keep an earlier selection
		// mark.
		if (selectedId.equals(book.getBookId())) {
			viewHolder.selectedIcon.setVisibility(View.VISIBLE);
			viewHolder.selectedIcon.setImageResource(R.drawable.green_ok);
		} else {
			viewHolder.selectedIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class BookViewHolder {
		ImageView coverView;
		TextView yearView;
		TextView nameView;
		TextView publisherView;
		ImageView selectedIcon;
		View lineView;
	}

	// 图片第一次显示时做淡入动画
	private static class ImageFadeListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every adapter instance. It is wrapped in a synchronized list
		 * because completions may arrive while it is being read. The shown code only ever adds to
		 * it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedBitmap) {
			// Only a bitmap that actually loaded is considered. The first completion for a URI
			// fades the image in over 1000 ms and records that URI, so later displays of the same
			// cover, from cache included, appear without animation. Example: scrolling back to a
			// row whose cover already loaded shows it at once.
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}

	}

}
