/*
 * Shows books grouped by major in an expandable list: each group row is a Major from the groups
 * list, and its child rows are the Books that childrenMap holds under that major's id. Child rows
 * load cover images through the shared ImageLoader, mark books found in subscribedCourses, and
 * draw separator lines according to where the child sits in its group. updateData swaps the groups
 * and children and asks the list to redraw, while subscribedCourses stays the list given to the
 * constructor and is read on each bind.
 */
package com.obdera.chinaacc.assistant.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.Book;
import com.obdera.chinaacc.assistant.app.entity.Major;
import com.obdera.lib.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 按专业分组显示教材的Adapter
 * 
 */
public class MajorExpandableAdapter extends BaseExpandableListAdapter {

	public MajorExpandableAdapter(Context context, List<Major> groups, HashMap<String, List<Book>> childrenMap, List<Book> subscribedCourses) {
		this.context = context;
		this.groups = groups;
		this.childrenMap = childrenMap;
		this.subscribedCourses = subscribedCourses;
		groupInflater = LayoutInflater.from(context);
		childInflater = LayoutInflater.from(context);
		// Covers show the book placeholder while loading, on failure and for an empty URI; they
		// are decoded as RGB_565 and cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.defaultbackground_book).showImageOnFail(R.drawable.defaultbackground_book)
				.showImageForEmptyUri(R.drawable.defaultbackground_book).bitmapConfig(Config.RGB_565).cacheInMemory().cacheOnDisc().build();
		// One listener instance is shared by every child row of this adapter.
		imageListener = new FadeInDisplayListener();
	}

	private Context context;
	private List<Major> groups;
	private HashMap<String, List<Book>> childrenMap;
	/**
	 * Kept by reference, so changes the caller makes to this list show up on the next redraw.
	 */
	private List<Book> subscribedCourses;
	private LayoutInflater groupInflater;
	private LayoutInflater childInflater;
	private DisplayImageOptions imageOptions;
	private ImageLoadingListener imageListener;

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// An empty map means no children for any group, so the lookup is skipped.
		if (childrenMap.size() == 0) {
			return 0;
		}
		// Children are found by the group's major id; a missing or empty list counts as zero
		// children.
		List<Book> list = childrenMap.get(groups.get(groupPosition).getMajorId());
		return list == null || list.size() == 0 ? 0 : list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups == null ? null : groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null only when the whole map is empty; otherwise the major's list is indexed
		// directly.
		return childrenMap.size() == 0 ? null : childrenMap.get(groups.get(groupPosition).getMajorId()).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, so a child id is unique only within its group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		// View-holder pattern: a new row is inflated and its subviews cached in the tag, while a
		// recycled row reuses that tag.
		if (convertView == null) {
			convertView = groupInflater.inflate(R.layout.item_select_major_group, null);
			holder = new GroupViewHolder();
			holder.groupName = (TextView) convertView.findViewById(R.id.group_major_name);
			holder.openCloseIcon = (ImageView) convertView.findViewById(R.id.group_major_open_close);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		Major major = groups.get(groupPosition);
		holder.groupName.setText(major.getMajorName());
		// The arrow icon is set on every bind because a recycled row may come from a group in the
		// other state.
		if (isExpanded) {
			holder.openCloseIcon.setImageResource(R.drawable.expand_up_selector);
		} else {
			holder.openCloseIcon.setImageResource(R.drawable.expand_down_selector);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = childInflater.inflate(R.layout.item_select_major_child, null);
			holder = new ChildViewHolder();
			holder.picture = (ImageView) convertView.findViewById(R.id.child_book_pic);
			holder.year = (TextView) convertView.findViewById(R.id.child_book_year);
			holder.name = (TextView) convertView.findViewById(R.id.child_book_name);
			holder.publisher = (TextView) convertView.findViewById(R.id.child_book_publisher);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.child_select);
			holder.topLine = convertView.findViewById(R.id.top_line);
			holder.bottomLine = convertView.findViewById(R.id.bottom_line);
			holder.childLine = convertView.findViewById(R.id.child_line);
			convertView.setTag(holder);
		} else {
			// A recycled row is reset to the middle-child state (no top or bottom line, inner line
			// shown) before the position rules below apply; a newly inflated row keeps its
			// layout's defaults.
			holder = (ChildViewHolder) convertView.getTag();
			holder.topLine.setVisibility(View.GONE);
			holder.bottomLine.setVisibility(View.GONE);
			holder.childLine.setVisibility(View.VISIBLE);
		}
		Book book = childrenMap.get(groups.get(groupPosition).getMajorId()).get(childPosition);
		// The listener fades the cover in only the first time its URI finishes loading.
		ImageLoader.getInstance().displayImage(book.getBookPicUrl(), holder.picture, imageOptions, imageListener);
		// A blank year or the literal text "null" hides the year view.
		if (!StringUtils.isEmpty(book.getBookYear()) && !"null".equals(book.getBookYear())) {
			holder.year.setText(book.getBookYear());
			holder.year.setVisibility(View.VISIBLE);
		} else {
			holder.year.setVisibility(View.GONE);
		}
		holder.name.setText(book.getBookName());
		// The publisher follows the same blank-or-"null" rule as the year.
		if (!StringUtils.isEmpty(book.getBookPublisher()) && !"null".equals(book.getBookPublisher())) {
			holder.publisher.setText(book.getBookPublisher());
			holder.publisher.setVisibility(View.VISIBLE);
		} else {
			holder.publisher.setVisibility(View.GONE);
		}
		// Membership uses List.contains, so it depends on how Book defines equals.
		if (subscribedCourses.contains(book)) {
			holder.selectIcon.setImageResource(R.drawable.has_subscribe);
		} else {
			holder.selectIcon.setImageResource(R.drawable.add_subscribe);
		}
		// A single child shows both top and bottom lines and hides the inner line. In a larger
		// group the first child shows only the top line, the last child (count - 1, reached by the
		// pre-decrement) shows the bottom line and hides the inner one, and middle children keep
		// the reset state. With 3 children, position 0 gets the top line, 1 is a middle row and 2
		// gets the bottom line.
		int count = childrenMap.get(groups.get(groupPosition).getMajorId()).size();
		if (count == 1) {
			holder.topLine.setVisibility(View.VISIBLE);
			holder.bottomLine.setVisibility(View.VISIBLE);
			holder.childLine.setVisibility(View.GONE);
		} else if (count > 1) {
			if (childPosition == 0) {
				holder.topLine.setVisibility(View.VISIBLE);
				holder.bottomLine.setVisibility(View.GONE);
			} else if (childPosition == --count) {
				holder.topLine.setVisibility(View.GONE);
				holder.bottomLine.setVisibility(View.VISIBLE);
				holder.childLine.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Replaces the groups and children but keeps subscribedCourses, then triggers a redraw.
	 */
	public void updateData(List<Major> groups, HashMap<String, List<Book>> childrenMap) {
		this.groups = groups;
		this.childrenMap = childrenMap;
		notifyDataSetChanged();
	}

	/**
	 * Cached subviews of a group row, stored as that row's tag.
	 */
	static class GroupViewHolder {
		TextView groupName;
		ImageView openCloseIcon;
	}

	/**
	 * Cached subviews of a child row; the three line views are the separators toggled by
	 * getChildView.
	 */
	static class ChildViewHolder {
		ImageView picture;
		TextView year;
		TextView name;
		TextView publisher;
		ImageView selectIcon;
		View topLine;
		View bottomLine;
		View childLine;
	}

	/**
	 * Fades an image in only the first time a URI completes loading; the URI list is static, so it
	 * is shared by every instance of this class and lasts as long as the class is loaded.
	 */
	private static class FadeInDisplayListener extends SimpleImageLoadingListener {

		static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is ignored and its URI is not recorded, so a later successful load of
			// it still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUris.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					loadedUris.add(imageUri);
				}
			}
		}
	}

}
