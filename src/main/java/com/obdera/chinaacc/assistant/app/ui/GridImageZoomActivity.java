/*
 * Pages through images full screen in one of two modes set by the isShow extra. Show-only mode
 * uses the list in the intent; editable mode uses the current user's images from LocalDataDao. In
 * editable mode, each onResume first sends any pending local images through PicUrlSaveRequest, and
 * the pager loads only after syncCallback reports "1". An image without an imgId is deleted
 * locally at once. An image with an imgId is deleted on the server through PicDeleter and removed
 * locally only when deleteCallback gets "1".
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.adapter.ImagePagerAdapter;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.request.PicDeleter;
import com.obdera.chinaacc.assistant.app.request.PicUrlSaveRequest;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.uploadimg.ImgUploadBean;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图显示界面
 */
public class GridImageZoomActivity extends AppBaseActivity{
	private GridImageZoomActivity activity;
	private RelativeLayout toolbar;
	/**
	 * Replaced by loadImages on every load, and the delete paths remove from whichever list is
	 * current.
	 */
	private List<ImgUploadBean> images = new ArrayList<ImgUploadBean>();
	private LocalDataDao imageStore;
	private ViewPager pager;
	private ImagePagerAdapter pagerAdapter;
	private ImgUploadBean currentImage;
	/**
	 * Starts from current_img_position and then follows onPageSelected, so delete targets the page
	 * on screen.
	 */
	private int position;
	private Button backButton;
	private Button deleteButton;
	private boolean showOnly;
	private PicDeleter deleter;
	private PicUrlSaveRequest syncer;
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){
		public void onPageSelected(int index){
			position = index;
			// Changing page hides the toolbar, and showToolbar must be called again to bring it
			// back.
			toolbar.setVisibility(View.GONE);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2){

		}

		public void onPageScrollStateChanged(int arg0){

		}
	};

	@Override
	protected void setContentLayout(){
		setContentView(R.layout.activity_image_zoom);
	}

	private void loadImages(){
		if (showOnly){
			images = (List<ImgUploadBean>) getIntent()
					.getSerializableExtra("image_list");
			pagerAdapter = new ImagePagerAdapter(activity, images, true);
		} else{
			// Editable mode takes the uid from PageExtra, not from the intent.
			images = imageStore.getShowImages(PageExtra.getUid());
			pagerAdapter = new ImagePagerAdapter(activity, images, false);
		}
		pager.setAdapter(pagerAdapter);
		// Every load path ends here, so a reloaded list reopens at the last tracked page.
		pager.setCurrentItem(position);
	}

	@Override
	protected void initData(){
		activity = this;
		position = getIntent().getIntExtra("current_img_position", 0);
		showOnly = getIntent().getBooleanExtra("isShow", false);
		imageStore = new LocalDataDao();
		deleter = new PicDeleter(activity, deleteCallback);
		syncer = new PicUrlSaveRequest(activity, PageExtra
				.getUid(), syncCallback);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Pending images are saved before loading, so the pager shows the store's images only
		// after a successful save. On failure syncCallback shows a toast and no new adapter is
		// set.
		if (!showOnly){
			List<ImgUploadBean> unSavedImages = imageStore.getPendingShowImages(PageExtra.getUid());
			if (unSavedImages != null && !unSavedImages.isEmpty()){
				syncer.savePicUrls(unSavedImages);
			} else{
				loadImages();
			}
		} else{
			loadImages();
		}
	}

	@Override
	protected void findViews(){
		toolbar = (RelativeLayout) findViewById(R.id.photo_relativeLayout);
		toolbar.setBackgroundColor(0x70000000);
		toolbar.setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.photo_bt_back);
		deleteButton = (Button) findViewById(R.id.photo_bt_del);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(pageChangeListener);
	}

	@Override
	protected void setListeners(){
		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v){
		switch (v.getId()){
			case R.id.photo_bt_back:
				finish();
				break;

			case R.id.photo_bt_del:
				if (images.size() != 0)
					deleteImage(position);
				break;
		}
		// super.onClick runs after the switch for every view, including back and delete.
		super.onClick(v);
	}

	private void deleteImage(int position){

		// Returns when position is equal to or beyond the size; for example, position 3 with 3
		// images does nothing.
		if (position + 1 > images.size()){
			return;
		}

		currentImage = images.get(position);

		ImgUploadBean.UploadState state = currentImage.getState();
		// Images waiting for confirmation, starting upload or uploading cannot be deleted. A null
		// state counts as deletable.
		if (state != null
				&& (state.equals(ImgUploadBean.UploadState.WAIT_CONFIRM)
				|| state.equals(ImgUploadBean.UploadState.START_UPLOADING) || state
				.equals(ImgUploadBean.UploadState.UPLOADING))){
			ToastUtil.showToast(activity, "上传中，无法删除，请稍后...");
		} else{

			// 有图片ID，说以图片已经上传
			if (currentImage != null && !StringUtils.isEmpty(currentImage.getImgId())){
				showLoadingMessage("正在删除，请稍候...");

				deleteUploadedImage(images.get(position).getImgId());
			} else{
				// A local-only image is removed from the list, from LocalDataDao by fileName, and
				// from the pager at once, without a network call. The pager's views are cleared
				// and the adapter drops the page before notifyDataSetChanged redraws.
				this.images.remove(this.position);
				imageStore.deleteShowImageByImageId(currentImage
						.getFileName());
				pager.removeAllViews();
				pagerAdapter.removeView(this.position);
				pagerAdapter.notifyDataSetChanged();
				ToastUtil.showToast(activity, "删除成功");
				// When the last image is removed the screen closes, since no page is left to show.
				if (images.size() == 0)
					finish();
			}
		}

	}

	/**
	 * 删除已经上传的大图
	 *
	 * @param imageId 图片id
	 */
	private void deleteUploadedImage(String imageId){

		// The caller already checked that imgId is non-empty, so this null branch only shows a
		// toast.
		if (imageId != null){
			deleter.deletePics(imageId);
		} else
			ToastUtil.showToast(activity, "删除异常");
	}

	/**
	 * Only shows the bar. In show-only mode the delete button is made invisible, so nothing can be
	 * removed.
	 */
	public void showToolbar(){
		Logger.log("imageZoom", "imageItem");
		toolbar.setVisibility(View.VISIBLE);
		if (showOnly){
			deleteButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 删除服务器图片回调
	 */
	public PicDeleter.DeleteCallback deleteCallback = new PicDeleter.DeleteCallback(){
		public void onResult(String response){
			dismissLoadingDialog();
			// The server reports success with "1". Any other response, including null, leaves the
			// list and store untouched, and the loading dialog is dismissed in both cases.
			if (response != null && "1".equals(response)){
				images.remove(position);
				// The store row is removed by currentImage's imgId, the image that deleteImage
				// chose before the request.
				imageStore.deleteShowImageByImgId(currentImage.getImgId());
				pager.removeAllViews();
				pagerAdapter.removeView(position);
				pagerAdapter.notifyDataSetChanged();
				ToastUtil.showToast(activity, "删除成功");
				if (images.size() == 0)
					finish();
			} else{
				ToastUtil.showToast(activity, "删除失败");
			}
		}
	};
	/**
	 * 保存未同步图片后的回调，成功后加载大图
	 */
	public PicUrlSaveRequest.PicUrlSaveCallback syncCallback = new PicUrlSaveRequest.PicUrlSaveCallback(){
		public void onSaveResult(String response){
			// Only a "1" result loads the pager. Anything else shows a toast and leaves the pager
			// as it was.
			if ("1".equals(response)){
				loadImages();
			} else{
				ToastUtil.showToast(context, "获取失败");
			}
		}
	};
}
