package com.obdera.chinaacc.assistant.app.entity;

import com.obdera.chinaacc.assistant.app.uploadimg.ImgUploadBean;

import java.io.Serializable;
import java.util.List;

/**
 * 相册：imagePath 为相册名，position 为图片数
 */
public class UploadBatch implements Serializable {

	public List<ImgUploadBean> images;
	public String imagePath;
	public int position;
	public boolean selected;
}
