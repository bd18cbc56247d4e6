/*
 * Reads and writes three tables of the app's local SQLite database: user profiles in user, picture
 * records in user_show_image, and reward task rules in add_gold_type. Each save method first runs
 * the matching has... query and then inserts or updates, as two separate statements with no
 * transaction around them. Most methods catch exceptions and print them, so callers get null,
 * false, an empty string or an empty list instead; updateHeadPicUrl lets them through. Picture
 * rows carry two keys, img_id holding the bean's file name and imgID its image id; rows without an
 * imgID are what getPendingShowImages returns until updateShowImageIds fills them in by matching
 * imageUrl.
 */
package com.obdera.chinaacc.assistant.app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.assistant.app.entity.Credits;
import com.obdera.chinaacc.assistant.app.entity.User;
import com.obdera.chinaacc.assistant.app.settings.AppConstants;
import com.obdera.chinaacc.assistant.app.uploadimg.ImgUploadBean;
import com.obdera.frame.db.DatabaseManager;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.CryptoUtil;
import com.obdera.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Note:本地库操作
 * 
 */
public class LocalDataDao {
	/**
	 * One connection taken once from the DatabaseManager singleton in the constructor and used by
	 * every method; close() sets it to null, so this object should not be used afterwards.
	 */
	private SQLiteDatabase db;

	public LocalDataDao() {
		super();
		db = DatabaseManager.getInstance().getDatabase();
	}

	/**
	 * 不再使用本对象：放开它持有的连接，连接本身由 DatabaseManager 保持打开
	 */
	public void close() {
		db = null;
	}

	/**
	 * 根据qq号查询本地用户
	 * 
	 * @param qq
	 * @return
	 */
	public User getUser(String qq) {
		// Stays null when qq is empty, when no row matches, or when the query or the decrypt
		// throws.
		User user = null;
		Cursor cursor = null;
		try {
			if (StringUtils.isNotEmpty(qq)) {
				// Reads every column that saveUser writes, plus credit_point, which saveUser never
				// writes and which is changed only through the credit point methods.
				cursor = db.rawQuery("select "
						+ "user_name,user_psw, head_pic_url, sex, credit_point, address, age from user where _id = ?", new String[] { qq });

				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						user = new User();
						int index = 0;
						// The column-to-setter pairing here is the exact reverse of saveUser's
						// pairing (_id from getAvatarUrl, user_name from getQq, and so on), so a
						// saved User reads back with the same field values; both methods must
						// change together.
						user.setAvatarUrl(qq);// qq
						index = cursor.getColumnIndex("user_name");
						user.setQq(cursor.getString(index));
						index = cursor.getColumnIndex("user_psw");
						// user_psw is stored through CryptoUtil.encrypt with the same
						// AppConstants.defaultValue key in saveUser, so this call turns it back
						// into the value that went into setRealName.
						user.setRealName(CryptoUtil.decrypt(AppConstants.defaultValue, cursor.getString(index)));
						index = cursor.getColumnIndex("head_pic_url");
						user.setMajor(cursor.getString(index));
						index = cursor.getColumnIndex("sex");
						user.setGrade(cursor.getString(index));
						index = cursor.getColumnIndex("credit_point");
						// credit_point is read as text; addCreditPoint is the code that parses it
						// as an int.
						user.setGender(cursor.getString(index));
						index = cursor.getColumnIndex("address");
						user.setBirthday(cursor.getString(index));
						index = cursor.getColumnIndex("age");
						user.setSignature(cursor.getString(index));
					}
				}
				return user;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return user;
	}

	/**
	 * 根据qq判断是否有此用户
	 * 
	 * @param qq
	 * @return
	 */
	public boolean hasUser(String qq) {
		boolean hasUser = false;
		// Replaces a null qq with "" so the bind array never holds null; an empty key then just
		// finds no row and the method returns false.
		if (qq == null) {
			qq = "";
		}
		String[] args = { qq };
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select _id from user where _id = ?", args);
			// Only the row count matters, since _id is the only column selected and nothing is
			// read from the cursor.
			hasUser = (cursor != null && cursor.getCount() > 0) ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return hasUser;
	}

	/**
	 * 新增或更新用户
	 * 
	 * @param user
	 */
	public void saveUser(User user) {
		try {
			String sql;
			Object[] objs;
			// Keyed on getAvatarUrl, which is the value stored in _id, so the insert and the
			// update branch address the same row.
			if (!hasUser(user.getAvatarUrl())) {// 添加
				sql = "insert into user(_id,user_name,user_psw, head_pic_url, sex, address, age )  values (?,?,?,?,?,?,?)";
				// The insert leaves credit_point out, so a new user starts with whatever the table
				// gives that column by default.
				objs = new Object[] { user.getAvatarUrl(), user.getQq(), CryptoUtil.encrypt(AppConstants.defaultValue, user.getRealName()),
						user.getMajor(), user.getGrade(), user.getBirthday(), user.getSignature() };
			} else {// 修改
				sql = "update user set user_name=?, user_psw=?, head_pic_url=?, sex=?, address=?, age=? where _id=?";

				// Bind values follow the SET order and end with getAvatarUrl for the WHERE _id;
				// reordering the SQL columns means reordering this array too.
				objs = new Object[] { user.getQq(), CryptoUtil.encrypt(AppConstants.defaultValue, user.getRealName()), user.getMajor(),
						user.getGrade(), user.getBirthday(), user.getSignature(), user.getAvatarUrl() };
			}
			db.execSQL(sql, objs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新年龄
	 */
	public void updateAge(String qq, String age) {
		// Catches only SQLException, so any other runtime exception from execSQL reaches the
		// caller; updateSex does the same.
		try {
			String sql = "update user set age=? where _id =?";
			String[] s1 = new String[] { age, qq };
			// An UPDATE whose _id matches no row changes nothing and raises no error, so a missing
			// user is silent here.
			db.execSQL(sql, s1);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新性别
	 */
	public void updateSex(String qq, String sex) {
		try {
			String sql = "update user set sex=? where _id =?";
			String[] s1 = new String[] { sex, qq };
			db.execSQL(sql, s1);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新积分
	 * 
	 * @param qq
	 * @param creditPoint
	 */
	public void updateCreditPoint(String qq, String creditPoint) {
		try {
			String sql = "update user set credit_point =? where _id = ?";
			String[] value = new String[] { creditPoint, qq };
			db.execSQL(sql, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 累加积分
	 * 
	 * @param qq
	 * @param creditPoint
	 */
	public void addCreditPoint(String qq, String creditPoint) {
		try {
			// Reads the stored total first, then writes the sum back with a second statement.
			// Example: stored "15" and creditPoint "5" give 20, written as "20".
			String originalCreditPoint = getCreditPoint(qq);
			// An empty result, from a missing row or a failed query, is treated as a stored total
			// of 0.
			originalCreditPoint = StringUtils.isEmpty(originalCreditPoint) ? "0" : originalCreditPoint;
			// A value that Integer.parseInt cannot read, on either side, throws
			// NumberFormatException; it is caught below and nothing is written.
			int result = Integer.parseInt(originalCreditPoint) + Integer.parseInt(creditPoint);
			updateCreditPoint(qq, String.valueOf(result));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新出生地
	 * 
	 * @param qq
	 * @param address
	 */
	public void updateAddress(String qq, String address) {
		try {
			String sql = "update user set address =? where _id = ?";
			String[] s1 = new String[] { address, qq };
			db.execSQL(sql, s1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新头像地址
	 * 
	 * @param qq
	 * @param headPicUrl
	 */
	public void updateHeadPicUrl(String qq, String headPicUrl) {
		// Uses update() rather than execSQL so the number of changed rows can be checked and
		// logged.
		ContentValues cv = new ContentValues();
		String[] args = { qq };
		cv.put("head_pic_url", headPicUrl);

		// Not wrapped in try, so database exceptions from this call reach the caller, unlike in
		// the other update methods.
		int n = db.update("user", cv, "_id=?", args);
		// A count of 0 means no user row has this _id; the failure is only logged and the caller
		// is not told.
		if (n <= 0) {
			Logger.info("db", "插入头像地址失败");
		}
	}

	/**
	 * 根据qq获得积分
	 * @param qq
	 * @return
	 */
	public String getCreditPoint(String qq) {
		// Stays "" when no row matches or the query throws, which addCreditPoint reads as 0.
		String creditPoint = "";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select credit_point from user where _id=?", new String[] { qq });
			if (cursor.moveToFirst()) {
				creditPoint = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return creditPoint;
	}

	/**
	 * 更新密码
	 * 
	 * @param qq
	 * @param passWord
	 */
	public void updatePassword(String qq, String passWord) {
		try {
			// Writes passWord into user_psw as given, without going through CryptoUtil; getUser
			// decrypts this column with CryptoUtil.decrypt when it reads it.
			String sql = "update user set user_psw =? where _id = ?";
			String[] values = new String[] { passWord, qq };
			db.execSQL(sql, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存晒图
	 * 
	 * @param qq
	 * @param imgUplodBean
	 */
	public void saveUserShowImage(String qq, ImgUploadBean imgUplodBean) {
		try {
			String sql;
			Object[] objs;
			// Checks by uid plus img_id, the file name, so the same file saved twice for one user
			// updates the existing row instead of adding a second one.
			if (!hasShowImage(qq, imgUplodBean.getFileName())) {// 添加
				sql = "insert into user_show_image(img_id,uid,imgID,localUrl,localThumbnailUrl,thumbnailUrl, imageUrl, uploadState)  values (?,?,?,?,?,?,?,?)";
				objs = new Object[] { imgUplodBean.getFileName(), qq, imgUplodBean.getImgId(), imgUplodBean.getLocalUrl(),
						imgUplodBean.getLocalThumbnailUrl(), imgUplodBean.getThumbnailUrl(), imgUplodBean.getImageUrl(),
						imgUplodBean.getState() };
			} else {// 修改
				// The update changes only the server-side fields (thumbnailUrl, imageUrl, imgID,
				// uploadState); the local paths written at insert time stay as they were.
				sql = "update user_show_image set thumbnailUrl=?, imageUrl=?,imgID=? ,uploadState = ? where uid = ? and img_id = ?";

				objs = new Object[] { imgUplodBean.getThumbnailUrl(), imgUplodBean.getImageUrl(), imgUplodBean.getImgId(),
						imgUplodBean.getState(), qq, imgUplodBean.getFileName() };
			}
			db.execSQL(sql, objs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存或更新晒图
	 * 
	 * @param qq
	 * @param imgUplodBean
	 */
	public void saveUserShowImageByImgId(String qq, ImgUploadBean imgUplodBean) {
		try {
			String sql;
			Object[] objs;
			// Keyed on the image id instead of the file name, so rows added here have img_id and
			// the local path columns left unset.
			if (!hasShowImageByImgId(qq, imgUplodBean.getImgId())) {// 添加
				sql = "insert into user_show_image(uid,imgID,thumbnailUrl, imageUrl)  values (?,?,?,?)";
				objs = new Object[] { qq, imgUplodBean.getImgId(), imgUplodBean.getThumbnailUrl(), imgUplodBean.getImageUrl() };
			} else {// 修改
				sql = "update user_show_image set thumbnailUrl=?, imageUrl=? where uid = ? and imgID = ?";
				objs = new Object[] { imgUplodBean.getThumbnailUrl(), imgUplodBean.getImageUrl(), qq, imgUplodBean.getImgId() };
			}
			db.execSQL(sql, objs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 批量更新晒图ids
	 * 
	 * @param qq
	 * @param imgUplodBeanList
	 */
	public void updateShowImageIds(String qq, List<ImgUploadBean> imgUplodBeanList) {
		if (imgUplodBeanList == null || imgUplodBeanList.isEmpty()) {
			return;
		}
		for (ImgUploadBean imgUplodBean : imgUplodBeanList) {
			// Beans with an empty imageUrl are skipped, because imageUrl is the only column used
			// to find the row to update.
			if (!StringUtils.isEmpty(imgUplodBean.getImageUrl())) {
				// Each bean gets its own try, so one failed update does not stop the rest of the
				// list.
				try {
					String sql = "update user_show_image set imgID=? where uid = ? and imageUrl = ?";
					Object[] objs = new Object[] { imgUplodBean.getImgId(), qq, imgUplodBean.getImageUrl() };
					db.execSQL(sql, objs);
					Logger.info("dmh", "insertUserShowImageList");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 晒图列表
	 * 
	 * @param qq
	 */
	public List<ImgUploadBean> getShowImages(String qq) {
		List<ImgUploadBean> list = new ArrayList<ImgUploadBean>();
		ImgUploadBean imgUplodBean = null;
		if (StringUtils.isNotEmpty(qq)) {
			Cursor cursor = null;
			try {
				// LIMIT 8 with no ORDER BY returns at most eight rows, and which eight is left to
				// SQLite.
				cursor = db.rawQuery(
						"select imgID,img_id,localUrl,localThumbnailUrl,thumbnailUrl,imageUrl,uploadState from user_show_image where uid = ?  limit 8",
						new String[] { qq });
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							imgUplodBean = new ImgUploadBean();
							int index = 0;
							index = cursor.getColumnIndex("imgID");
							imgUplodBean.setImgId(cursor.getString(index));
							index = cursor.getColumnIndex("img_id");
							imgUplodBean.setFileName(cursor.getString(index));
							index = cursor.getColumnIndex("localUrl");
							imgUplodBean.setLocalUrl(cursor.getString(index));
							index = cursor.getColumnIndex("localThumbnailUrl");
							imgUplodBean.setLocalThumbnailUrl(cursor.getString(index));
							index = cursor.getColumnIndex("imageUrl");
							imgUplodBean.setImageUrl(cursor.getString(index));
							index = cursor.getColumnIndex("thumbnailUrl");
							imgUplodBean.setThumbnailUrl(cursor.getString(index));
							index = cursor.getColumnIndex("uploadState");
							// The stored state is text; each branch compares it with an
							// UploadState constant's toString(), and a value that matches no
							// branch leaves the bean's state unset.
							String status = cursor.getString(index);
							if (ImgUploadBean.UploadState.FAIL.toString().equals(status)) {
								// 上传失败的图片不设置状态
							} else if (ImgUploadBean.UploadState.FAIL.toString().equals(status)) {
								imgUplodBean.setState(ImgUploadBean.UploadState.FAIL);
							} else if (ImgUploadBean.UploadState.NOT_UPLOAD.toString().equals(status)) {
								imgUplodBean.setState(ImgUploadBean.UploadState.NOT_UPLOAD);
							} else if (ImgUploadBean.UploadState.START_UPLOADING.toString().equals(status)) {
								imgUplodBean.setState(ImgUploadBean.UploadState.START_UPLOADING);
							} else if (ImgUploadBean.UploadState.SUCCESS.toString().equals(status)) {
								imgUplodBean.setState(ImgUploadBean.UploadState.SUCCESS);
							} else if (ImgUploadBean.UploadState.UPLOADING.toString().equals(status)) {
								imgUplodBean.setState(ImgUploadBean.UploadState.UPLOADING);
							} else if (ImgUploadBean.UploadState.WAIT_CONFIRM.toString().equals(status)) {
								imgUplodBean.setState(ImgUploadBean.UploadState.WAIT_CONFIRM);
							}
							list.add(imgUplodBean);
						} while (cursor.moveToNext());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return list;
	}

	/**
	 * 获得待上传的图片
	 * 
	 * @param qq
	 * @return
	 */
	public List<ImgUploadBean> getPendingShowImages(String qq) {
		List<ImgUploadBean> list = new ArrayList<ImgUploadBean>();
		ImgUploadBean imgUplodBean = null;
		if (StringUtils.isNotEmpty(qq)) {
			Cursor cursor = null;
			try {
				// Selects rows whose imgID is empty or NULL, which covers both what an insert with
				// an empty id and an insert without one leave behind.
				cursor = db.rawQuery(
						"select img_id,thumbnailUrl,imageUrl from user_show_image where uid = ? and ( imgID='' or imgID is null) ",
						new String[] { qq });
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							imgUplodBean = new ImgUploadBean();
							int index = 0;
							index = cursor.getColumnIndex("img_id");
							imgUplodBean.setFileName(cursor.getString(index));
							index = cursor.getColumnIndex("imageUrl");
							imgUplodBean.setImageUrl(cursor.getString(index));
							index = cursor.getColumnIndex("thumbnailUrl");
							imgUplodBean.setThumbnailUrl(cursor.getString(index));
							list.add(imgUplodBean);
						} while (cursor.moveToNext());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return list;
	}

	/**
	 * 删除
	 * 
	 * @param imgID
	 */
	public void deleteShowImageByImgId(String imgID) {
		try {
			// Matches the imgID column, the image id, while deleteShowImageByImageId matches
			// img_id, the file name; the two names look alike but refer to different columns.
			String sql = "delete from user_show_image  where imgID = ?";
			db.execSQL(sql, new String[] { imgID });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除
	 * 
	 * @param imgID
	 */
	public void deleteShowImageByImageId(String imgID) {
		try {
			String sql = "delete from user_show_image  where img_id = ?";
			db.execSQL(sql, new String[] { imgID });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除该用户所有晒图信息
	 * 
	 * @param qq
	 */
	public void deleteShowImagesByUid(String qq) {
		try {
			String sql = "delete from user_show_image  where uid = ?";
			db.execSQL(sql, new String[] { qq });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 晒图是否存在
	 * 
	 * @param qq
	 * @param imgId
	 * @return
	 */
	public boolean hasShowImage(String qq, String imgId) {
		boolean hasUser = false;
		// A null imgId becomes "" so the bind array holds no null for it; qq gets no such
		// replacement.
		String[] args = { qq, imgId == null ? "" : imgId };
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select img_id from user_show_image where uid =? and img_id =?", args);
			hasUser = (cursor != null && cursor.getCount() > 0) ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return hasUser;
	}

	/**
	 * 根据imgId晒图是否存在
	 * 
	 * @param qq
	 * @param imgId
	 * @return
	 */
	public boolean hasShowImageByImgId(String qq, String imgId) {
		boolean hasUser = false;
		// Neither argument is replaced when null, unlike in hasShowImage.
		String[] args = { qq, imgId };
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select imgID from user_show_image where uid =? and imgID =?", args);
			hasUser = (cursor != null && cursor.getCount() > 0) ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return hasUser;
	}

	/**
	 * 插入或者更新
	 * 
	 * @param credits
	 */
	public void saveGoldTask(Credits credits) {
		try {
			String sql;
			Object[] objs;
			if (!hasGoldTask(credits.getTaskId())) {// 添加
				Logger.debug("dmh", "添加");
				sql = "insert into add_gold_type(taskId,taskName, plusCreditsType, plusGoldNumber, taskDesc, taskImageUrl, taskType ,level,time)  values (?,?,?,?,?,?,?,?,?)";
				// The task's getTaskTime value goes into the level column and getTaskStatus into
				// time; getGoldTask and getAllGoldTasks read them back with the same pairing.
				objs = new Object[] { credits.getTaskId(), credits.getTaskName(), credits.getPlusCreditsType(), credits.getPlusGoldNumber(),
						credits.getTaskDesc(), credits.getTaskImageUrl(), credits.getTaskType(), credits.getTaskTime(), credits.getTaskStatus() };
			} else {// 修改
				Logger.debug("dmh", "更新");
				// The update branch leaves level and time unchanged; those two columns change only
				// through updateGoldTaskLevelTime.
				sql = "update add_gold_type set taskName = ?, plusCreditsType = ?, plusGoldNumber = ?, taskDesc = ?, taskImageUrl = ?, taskType = ?  where taskId = ?";
				objs = new Object[] { credits.getTaskName(), credits.getPlusCreditsType(), credits.getPlusGoldNumber(), credits.getTaskDesc(),
						credits.getTaskImageUrl(), credits.getTaskType(), credits.getTaskId() };
			}
			db.execSQL(sql, objs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新完成次数标签
	 * 
	 * @param taskId
	 */
	public void updateGoldTaskLevelTime(String taskId, String level, String time) {
		try {
			// Updates only a rule that already exists, so a call for an unknown taskId changes
			// nothing and leaves no row.
			if (hasGoldTask(taskId)) {
				String sql = "update add_gold_type set level =?,time = ? where taskId = ?";
				Object[] objs = new Object[] { level, time, taskId };
				db.execSQL(sql, objs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否有该条规则
	 * 
	 * @param taskId
	 * @return
	 */
	public boolean hasGoldTask(String taskId) {
		boolean hasUser = false;
		String[] args = { taskId };
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select taskId from add_gold_type where taskId =?", args);
			hasUser = (cursor != null && cursor.getCount() > 0) ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return hasUser;
	}

	/**
	 * 根据taskId获得具体规则
	 * 
	 * @param taskId
	 * @return
	 */
	public Credits getGoldTask(String taskId) {
		Credits credits = null;
		if (!StringUtils.isEmpty(taskId)) {
			Cursor cursor = null;
			try {
				// select * with getColumnIndex by name, so the result does not depend on the
				// table's column order.
				cursor = db.rawQuery("select * from add_gold_type where taskId =?", new String[] { taskId });
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						credits = new Credits();
						credits.setTaskId(cursor.getString(cursor.getColumnIndex("taskId")));
						credits.setTaskName(cursor.getString(cursor.getColumnIndex("taskName")));
						credits.setPlusCreditsType(cursor.getString(cursor.getColumnIndex("plusCreditsType")));
						credits.setPlusGoldNumber(cursor.getString(cursor.getColumnIndex("plusGoldNumber")));
						credits.setTaskDesc(cursor.getString(cursor.getColumnIndex("taskDesc")));
						credits.setTaskImageUrl(cursor.getString(cursor.getColumnIndex("taskImageUrl")));
						credits.setTaskType(cursor.getString(cursor.getColumnIndex("taskType")));
						// Reverses saveGoldTask's pairing: level goes back into setTaskTime and
						// time into setTaskStatus.
						credits.setTaskTime(cursor.getString(cursor.getColumnIndex("level")));
						credits.setTaskStatus(cursor.getString(cursor.getColumnIndex("time")));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return credits;
	}

	/**
	 * 查询所有规则
	 * 
	 * @return
	 */
	public List<Credits> getAllGoldTasks() {
		List<Credits> list = new ArrayList<Credits>();
		Credits credits = null;
		Cursor cursor = null;
		try {
			// null selection arguments because the query binds no parameters; on no rows or an
			// exception the returned list is empty, never null.
			cursor = db.rawQuery("select * from add_gold_type", null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						credits = new Credits();
						credits.setTaskId(cursor.getString(cursor.getColumnIndex("taskId")));
						credits.setTaskName(cursor.getString(cursor.getColumnIndex("taskName")));
						credits.setPlusCreditsType(cursor.getString(cursor.getColumnIndex("plusCreditsType")));
						credits.setPlusGoldNumber(cursor.getString(cursor.getColumnIndex("plusGoldNumber")));
						credits.setTaskDesc(cursor.getString(cursor.getColumnIndex("taskDesc")));
						credits.setTaskImageUrl(cursor.getString(cursor.getColumnIndex("taskImageUrl")));
						credits.setTaskType(cursor.getString(cursor.getColumnIndex("taskType")));
						credits.setTaskTime(cursor.getString(cursor.getColumnIndex("level")));
						credits.setTaskStatus(cursor.getString(cursor.getColumnIndex("time")));
						list.add(credits);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}
