/*
 * Lists image buckets from ImageBucketLoader. When one is tapped, it becomes the only selected
 * bucket and GridImageChooseActivity opens with that bucket's images, its imagePath as the title,
 * and the capacity read from this activity's intent (default 8). Back starts MainAct with select
 * "4" and finishes.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.adapter.BucketListAdapter;
import com.obdera.chinaacc.assistant.app.util.ImageBucketLoader;
import com.obdera.chinaacc.assistant.app.entity.UploadBatch;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 整理界面
 */
public class GridImageArrangeActivity extends AppBaseActivity {
	private ListView listView;
	private BucketListAdapter bucketAdapter;
	private ImageView backButton;
	private int canAddImageSize;
	private ImageBucketLoader imageManager;
	/**
	 * Replaced wholesale in loadBuckets. The adapter is built around whatever list this field
	 * holds in initGridViews, so loadBuckets must run first.
	 */
	private List<UploadBatch> buckets = new ArrayList<UploadBatch>();
	private GridImageArrangeActivity activity;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arrange_image);
		activity = this;
		imageManager = ImageBucketLoader.getInstance(getApplicationContext());
		loadBuckets();
		initGridViews();
	}

	private void loadBuckets(){
		buckets = imageManager.getBuckets(false);
		// The capacity is only passed through to the chooser, which applies the same default of 8.
		canAddImageSize = getIntent().getIntExtra("can_add_image_size", 8);
	}

	private void initGridViews(){
		backButton = (ImageView) findViewById(R.id.iv_head_left);
		backButton.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.tv_head_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("相册");
		listView = (ListView) findViewById(R.id.listview);
		bucketAdapter = new BucketListAdapter(activity, buckets);
		listView.setAdapter(bucketAdapter);
		backButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(activity, MainAct.class);
				intent.putExtra("select", "4");
				startActivity(intent);
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
									long id){
				// The selection is marked before the chooser starts, so the list shows the tapped
				// bucket as chosen when the user comes back.
				selectBucket(position);
				Intent intent = new Intent(activity,
						GridImageChooseActivity.class);
				intent.putExtra("image_list",
						(Serializable) buckets.get(position).images);
				intent.putExtra("buck_name",
						buckets.get(position).imagePath);
				intent.putExtra("can_add_image_size", canAddImageSize);
				startActivity(intent);
			}
		});
	}

	/**
	 * Leaves exactly one bucket with selected=true, the one at position, then refreshes the list
	 * so it redraws. With an empty list the loop does nothing.
	 */
	private void selectBucket(int position){
		int size = buckets.size();
		for (int i = 0; i != size; i++){
			if (i == position)
				buckets.get(i).selected = true;
			else
				buckets.get(i).selected = false;
		}
		bucketAdapter.notifyDataSetChanged();
	}
}
