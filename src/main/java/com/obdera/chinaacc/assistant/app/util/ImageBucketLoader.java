/*
 * Groups device images from the media store into albums keyed by bucket id and attaches each
 * image's thumbnail path when one exists. getBuckets triggers loadImages, which first fills the
 * thumbnail map through loadThumbnails and readThumbnails, then walks the image table, creating
 * one UploadBatch per bucket and appending an ImgUploadBean per image. The buckets and thumbnails
 * maps and the loaded flag are instance state kept for later calls.
 */
package com.obdera.chinaacc.assistant.app.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.obdera.chinaacc.assistant.app.entity.UploadBatch;
import com.obdera.chinaacc.assistant.app.uploadimg.ImgUploadBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加载相册数据
 */
public class ImageBucketLoader {
    /**
     * Single shared loader; the Context from the first getInstance call is used for every later
     * query.
     */
    private static ImageBucketLoader instance;
    private Context context;

    private ImageBucketLoader() {

    }

    private ImageBucketLoader(Context context) {
        this.context = context;
    }

    public static ImageBucketLoader getInstance(Context context) {
        if (instance == null)
            synchronized (ImageBucketLoader.class) {
                instance = new ImageBucketLoader(context);
            }
        return instance;
    }

    /**
     * Passing true rescans the media store; otherwise a scan happens only once. A rescan replaces
     * existing buckets.
     */
    public List<UploadBatch> getBuckets(boolean samples) {
        // The condition reduces to samples || !loaded: after one completed scan, passing false
        // returns the cached buckets without querying.
        if (samples || (!samples && !loaded)) {
            buckets.clear();
            loadImages();
        }

        // The list is new on each call but holds the same UploadBatch objects as the map, so
        // changes to them alter the cache; order follows HashMap iteration, not media store order.
        List<UploadBatch> result = new ArrayList<UploadBatch>();

        for (Map.Entry<String, UploadBatch> entry : buckets.entrySet()) {

            result.add(entry.getValue());
        }

        return result;
    }

    private HashMap<String, UploadBatch> buckets = new HashMap<String, UploadBatch>();
    /**
     * Keyed by image id as a decimal string; it is not cleared before a rescan, so older entries
     * remain unless overwritten by the same id.
     */
    private HashMap<String, String> thumbnails = new HashMap<String, String>();
    /**
     * Set only after a scan finishes without an exception, so a failed scan runs again on the next
     * getBuckets(false).
     */
    boolean loaded = false;

    private void loadImages() {

        Cursor c = null;

        try {

            loadThumbnails();

            final String[] columns = new String[]{
                    MediaStore.Images.Media._ID, // 媒体Id
                    MediaStore.Images.Media.BUCKET_ID, // id
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            };

            // 查询所有媒体文件
            c = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    null);

            // An empty image table skips the loop, leaving no buckets while loaded still becomes
            // true.
            if (c.moveToFirst()) {
                // 存储列缓存索引，加快访问数据库
                int photoIDIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int photoPathIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int nameIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketIDIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);

                do {

                    String img_id = c.getString(photoIDIndex); // get the image id
                    String img_path = c.getString(photoPathIndex);
                    String name = c.getString(nameIndex);
                    String bucketId = c.getString(bucketIDIndex);

                    // The first image of a bucket creates its batch; for example, three images
                    // with bucket id 7 yield one batch whose position is incremented three times
                    // and whose list holds three entries.
                    UploadBatch batch = buckets.get(bucketId);
                    if (batch == null) {

                        batch = new UploadBatch();
                        buckets.put(bucketId, batch);

                        batch.images = new ArrayList<ImgUploadBean>();
                        // imagePath receives the bucket display name, not a file path.
                        batch.imagePath = name;
                    }

                    batch.position++;

                    ImgUploadBean ii = new ImgUploadBean();
                    ii.setFileName(img_id);
                    ii.setLocalUrl(img_path);

                    // Images without a thumbnail row get a null thumbnail URL.
                    String thumbnailUrl = thumbnails.get(img_id);
                    ii.setLocalThumbnailUrl(thumbnailUrl);

                    batch.images.add(ii);

                } while (c.moveToNext());
            }

            loaded = true;

        } finally {
            c.close();
        }
    }

    /**
     * 创建原始图片对应的缩略图的缓存。
     */
    private void loadThumbnails() {

        Cursor c = null;

        try {
            final String[] columns = new String[]{
                    MediaStore.Images.Thumbnails.IMAGE_ID,
                    MediaStore.Images.Thumbnails.DATA
            };

            c = context.getContentResolver().query(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null,
                    null);

            readThumbnails(c);

        } finally {
            c.close();
        }
    }

    //  读取缩略图缓存表
    private void readThumbnails(Cursor cursor) {
        if (cursor.moveToFirst()) {
            int image_id_index = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int thumbPath_index = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

            String thumbnail_key = null;
            do {
                int id = cursor.getInt(image_id_index);
                String path = cursor.getString(thumbPath_index);

                // Turning the integer id into a string makes keys match the _ID strings read in
                // loadImages, so id 42 is stored under "42".
                thumbnail_key = id + "";
                thumbnails.put(thumbnail_key, path);
            } while (cursor.moveToNext());
        }
    }
}
