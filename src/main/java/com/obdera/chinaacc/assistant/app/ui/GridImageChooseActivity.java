/*
 * Lets the user pick up to maxCount images from one bucket's list, which arrives as an intent
 * extra. Picks are tracked in a map keyed by fileName, and each picked image is marked by setting
 * its cancelled field to true. The header counter shows picked/max after every change. Confirm
 * sends the picked images to MainAct with select "4", and back reopens GridImageArrangeActivity.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.adapter.ImageChooseAdapter;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.uploadimg.ImgUploadBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择图片界面
 */
public class GridImageChooseActivity extends AppBaseActivity {
	private GridImageChooseActivity activity;
	private String bucketName;
	private int maxCount;
	private ImageView backButton;
	private TextView titleView;
	private TextView confirmView;
	private GridView imageGrid;
	private ImageChooseAdapter adapter;
	private List<ImgUploadBean> images = new ArrayList<ImgUploadBean>();
	/**
	 * Keyed by fileName, so two images with the same fileName share one entry, and the count can
	 * then be lower than the number of flagged images.
	 */
	private HashMap<String, ImgUploadBean> selectedImages = new HashMap<String, ImgUploadBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_choose);
		activity = this;
		images = (List<ImgUploadBean>) getIntent().getSerializableExtra(
				"image_list");
		// A missing list becomes an empty one, so the grid shows nothing and taps cannot index
		// past it.
		if (images == null)
			images = new ArrayList<ImgUploadBean>();
		bucketName = getIntent().getStringExtra("buck_name");
		if (TextUtils.isEmpty(bucketName))
			bucketName = "请选择";
		maxCount = getIntent().getIntExtra("can_add_image_size", 8);
		initGridViews();
		bindGridListeners();
	}

	private void initGridViews(){
		backButton = (ImageView) findViewById(R.id.iv_head_left);
		backButton.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.tv_head_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("请选择图片");
		confirmView = (TextView) findViewById(R.id.tv_head_right);
		confirmView.setVisibility(View.VISIBLE);
		// Starts as "完成(0/max)" because nothing is picked when the screen is created.
		confirmView.setText("完成(" + selectedImages.size() + "/" + maxCount
				+ ")");
		imageGrid = (GridView) findViewById(R.id.gridview);
		imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageChooseAdapter(activity, images);
		imageGrid.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void bindGridListeners(){
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id){
				ImgUploadBean image = images.get(position);
				// Here cancelled=true marks a picked image. Tapping a picked image unpicks it with
				// no limit check, while picking requires fewer than maxCount images already held.
				// Example with maxCount 8: after 8 picks, a tap on an unpicked image only shows a
				// toast and returns, so the counter stays at 8/8.
				if (image.cancelled){
					image.cancelled = false;
					selectedImages.remove(image.fileName);
				} else{
					if (selectedImages.size() >= maxCount){
						Toast.makeText(activity,
								"最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT)
								.show();
						return;
					} else{
						image.cancelled = true;
						selectedImages.put(image.fileName, image);
					}
				}
				confirmView.setText("完成(" + selectedImages.size() + "/"
						+ maxCount + ")");
				adapter.notifyDataSetChanged();
			}

		});
		backButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Starts a new arrange screen rather than returning to the earlier one, so the
				// buckets are loaded again.
				Intent intent = new Intent(activity,
                        GridImageArrangeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		confirmView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(activity, MainAct.class);
				// HashMap values come in no set order, so the list sent to MainAct need not follow
				// tap order. The list is empty if nothing was picked.
				intent.putExtra("image_list", new ArrayList(selectedImages
						.values()));
				intent.putExtra("select", "4");
				startActivity(intent);
				finish();
			}
		});
	}
}
