/*
 * Drives the personal picture wall and the avatar through their screens against the test server's
 * "zhangsan" account. The nested DeviceMedia provider is registered under the media store
 * authority, so the album and picture pickers read three generated PNGs from the cache directory.
 * The first test uploads three pictures, deletes one, then clears the local rows and logs in again
 * to see the wall rebuilt from the server. The other two tests check the avatar: one swaps the
 * account's image URL and reads it back, the other picks, crops and uploads a new one. Each test
 * saves the account fields it changes and restores them in a finally block, so later tests start
 * from the same server data.
 */
package com.obdera.chinaacc.assistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.ui.GridImageArrangeActivity;
import com.obdera.chinaacc.assistant.app.ui.GridImageChooseActivity;
import com.obdera.chinaacc.assistant.app.ui.LoginAct;
import com.obdera.chinaacc.assistant.app.ui.MainAct;
import com.obdera.chinaacc.assistant.app.ui.SplashAct;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotoWallTest extends AppTestBase {

    /** The device's pictures, as its media store lists them: two in one album. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Answers every media store query with a MatrixCursor built on the caller's own
         * projection. Thumbnail URIs get an empty cursor. Any other URI gets three rows of four
         * values in the order id, "77", file path, "Camera". MatrixCursor.addRow throws
         * IllegalArgumentException when the value count differs from the column count, so any
         * query here must ask for exactly four columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // An empty thumbnail cursor means the picker finds no thumbnails and must fall back to
            // the full picture paths in the image rows.
            if (uri.toString().contains("thumbnails")) {
                return c;
            }
            // Each query calls picture again, so the three files p1.png to p3.png are rewritten on
            // every call and always exist when a row names them.
            for (int i = 1; i <= 3; i++) {
                c.addRow(new Object[] { String.valueOf(i), "77", picture("p" + i + ".png").getAbsolutePath(), "Camera" });
            }
            return c;
        }

        /**
         * Only query matters to the pickers. onCreate returns true so the provider counts as
         * loaded; the write operations change nothing and report zero rows or null.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a 60 by 40 ARGB_8888 bitmap as a PNG into the application's cache directory and
     * returns that file, overwriting any earlier file of the same name. Try-with-resources closes
     * the stream even if compress fails. Any failure is rethrown unchecked, because this helper is
     * also called from ContentProvider.query, which cannot throw checked exceptions.
     */
    private static File picture(String name) {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return f;
    }

    @Test
    public void chosenPicturesAreUploadedDeletedAndBroughtBackOnANewDevice() throws Exception {
        startAndLogIn("zhangsan");
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        // The pics array is copied by reparsing its text, so `before` is an independent snapshot.
        // The uploads and the delete below mutate the live account array, and the finally block
        // needs the original contents to put back.
        final org.json.JSONArray before = new org.json.JSONArray(server.account("zhangsan").getJSONArray("pics").toString());
        try {
            ActivityController<MainAct> main = openMain();
            main.get().findViewById(R.id.me).performClick();
            settle();
            // the add tile opens the albums, then an album's pictures
            GridView wall = (GridView) main.get().findViewById(R.id.gv_picture);
            wall.performItemClick(null, 0, 0);
            GridImageArrangeActivity albums = (GridImageArrangeActivity) open(shadowOf(main.get()).getNextStartedActivity()).get();
            draw(albums, "albums");
            assertOnScreen(albums, R.id.iv_head_left, R.id.tv_head_title, R.id.listview);
            ((ListView) albums.findViewById(R.id.listview)).performItemClick(null, 0, 0);
            GridImageChooseActivity choose = (GridImageChooseActivity) open(nextStarted(albums)).get();
            GridView pictures = (GridView) choose.findViewById(R.id.gridview);
            pictures.performItemClick(null, 0, 0);
            pictures.performItemClick(null, 1, 1);
            pictures.performItemClick(null, 2, 2);
            draw(choose, "choose-pictures");
            assertOnScreen(choose, R.id.iv_head_left, R.id.tv_head_title, R.id.tv_head_right, R.id.gridview);
            choose.findViewById(R.id.tv_head_right).performClick();
            open(nextStarted(choose));
            // uploaded, and their addresses kept by the server
            final JSONObject account = server.account("zhangsan");
            // Waiting on the server count first, then on the local DAO, covers both sides of the
            // upload. Three new pictures means the server array grows by exactly three, and the
            // local store shows three with none pending.
            waitFor(() -> account.getJSONArray("pics").length() == before.length() + 3);
            waitFor(() -> new LocalDataDao().getShowImages("10001").size() == 3
                    && new LocalDataDao().getPendingShowImages("10001").isEmpty());
            // the upload threads' last reports come in before the pictures are opened; each kept once
            settle();
            // After settle drains the upload threads' late reports, pending must still be empty
            // and the counts must still be exactly 3 and before + 3. A report applied twice would
            // push a count above those numbers.
            waitFor(() -> new LocalDataDao().getPendingShowImages("10001").isEmpty());
            assertEquals(3, new LocalDataDao().getShowImages("10001").size());
            assertEquals(before.length() + 3, account.getJSONArray("pics").length());
            // a picture opens full screen, where it is deleted
            main.pause().resume();
            wall.performItemClick(null, 0, 0);
            final com.obdera.chinaacc.assistant.app.ui.GridImageZoomActivity zoom = Robolectric.buildActivity(
                    com.obdera.chinaacc.assistant.app.ui.GridImageZoomActivity.class, nextStarted(main.get())).setup().get();
            // a tap on the picture shows 返回 and 删除
            final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) zoom.findViewById(R.id.viewpager);
            // The ViewPager fills its pages asynchronously, so getChildAt(0) is only safe once the
            // pager has at least one child.
            waitFor(() -> pager.getChildCount() > 0);
            pager.getChildAt(0).performClick();
            settle();
            assertOnScreen(zoom, R.id.photo_bt_back, R.id.photo_bt_del);
            zoom.findViewById(R.id.photo_bt_del).performClick();
            // One delete must shrink both the server array and the local rows by one: before + 2
            // on the server and 2 locally.
            waitFor(() -> account.getJSONArray("pics").length() == before.length() + 2
                    && new LocalDataDao().getShowImages("10001").size() == 2);
            // a new device: the wall comes back from the server at the login
            new LocalDataDao().deleteShowImagesByUid("10001");
            login("zhangsan", "abc123");
            waitFor(() -> new LocalDataDao().getShowImages("10001").size() == 2);
        } finally {
            // Puts back the snapshot taken before the test even when an assertion fails, so the
            // account's pictures are unchanged for the next test.
            server.account("zhangsan").put("pics", before);
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aNewDeviceShowsTheKeptAvatarAndTheWallOnTheMeTab() throws Exception {
        final JSONObject account = server.account("zhangsan");
        // Saves the account's avatar URL, then points it at a seeded image on the test server, so
        // the me tab must load that image instead of the default drawable.
        String before = account.getString("imgurl");
        account.put("imgurl", at("/upload/seed/20001.png"));
        try {
            startAndLogIn("zhangsan");
            MainAct main = openMain().get();
            main.findViewById(R.id.me).performClick();
            settle();
            // meFragment is read by reflection. getDeclaredField also returns non-public fields,
            // and setAccessible is needed before get can read a private one.
            java.lang.reflect.Field me = MainAct.class.getDeclaredField("meFragment");
            me.setAccessible(true);
            final android.widget.ImageView avatar = (android.widget.ImageView) ((android.support.v4.app.Fragment) me.get(main)).getView().findViewById(R.id.user_photo);
            // the server's picture, not the default one
            waitFor(() -> ((android.graphics.drawable.BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64);
            draw(main, "me-tab");
            assertOnScreen(main, R.id.gv_picture);
            org.junit.Assert.assertTrue(avatar.getHeight() > 0);
            android.view.View addTile = ((GridView) main.findViewById(R.id.gv_picture)).getChildAt(0);
            // The add tile must be roughly square: its height may differ from its width by at most
            // an eighth of the width. For example, a 160 pixel wide tile passes with any height
            // from 140 to 180.
            assertEquals(addTile.getWidth(), addTile.getHeight(), addTile.getWidth() / 8);
        } finally {
            account.put("imgurl", before);
        }
    }

    @Test
    public void aCroppedAvatarIsUploadedKeptByTheServerAndShownOnTheMeTab() throws Exception {
        startAndLogIn("zhangsan");
        final JSONObject account = server.account("zhangsan");
        String before = account.getString("imgurl");
        try {
            ActivityController<MainAct> main = openMain();
            main.get().findViewById(R.id.me).performClick();
            settle();
            // Drains the intents opened so far, so the next nextStarted call returns the personal
            // screen opened by the avatar tap.
            while (nextStarted(main.get()) != null) {
                // the screens opened so far
            }
            // the avatar opens the personal screen, where it is changed
            java.lang.reflect.Field me = MainAct.class.getDeclaredField("meFragment");
            me.setAccessible(true);
            final android.view.View meTab = ((android.support.v4.app.Fragment) me.get(main.get())).getView();
            meTab.findViewById(R.id.user_photo).performClick();
            com.obdera.chinaacc.assistant.app.ui.PersonalAct personal = Robolectric.buildActivity(
                    com.obdera.chinaacc.assistant.app.ui.PersonalAct.class, nextStarted(main.get())).setup().get();
            settle();
            personal.findViewById(R.id.user_photo).performClick();
            // The photo-source choice shows up as the most recent dialog. The take_img button in
            // it must start a gallery pick for a result, as the next assertion checks.
            android.app.Dialog choose = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            choose.findViewById(R.id.take_img).performClick();
            // the gallery hands back a picture
            org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(personal).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
            // Hands the personal screen a gallery result as if the picker returned: RESULT_OK with
            // the URI of a freshly written PNG. The screen must react by starting the crop screen
            // for a result.
            shadowOf(personal).receiveResult(gallery.intent, android.app.Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picture("me.png"))));
            org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(personal).getNextStartedActivityForResult();
            com.obdera.chinaacc.assistant.app.ui.CropAct cropper = Robolectric.buildActivity(
                    com.obdera.chinaacc.assistant.app.ui.CropAct.class, crop.intent).setup().get();
            // Baseline upload count. The server only has an "uploads" array after a first upload,
            // so a missing array counts as zero.
            final int uploads = server.data.has("uploads") ? server.data.getJSONArray("uploads").length() : 0;
            cropper.findViewById(R.id.crop_ok).performClick();
            // Forwards the crop screen's own result code and result intent to the personal screen,
            // closing the loop of pick, crop and upload without a real activity stack.
            shadowOf(personal).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            // uploaded, and its address kept by the server
            waitFor(() -> account.getString("imgurl").startsWith(at("/upload/pic/")));
            // one upload: the picture and its thumbnail
            settle();
            // The crop must add exactly two upload records, the picture and its thumbnail. settle
            // first lets any late upload work finish, so a duplicate upload would show here.
            assertEquals(uploads + 2, server.data.getJSONArray("uploads").length());
            // back on the me tab
            main.pause().resume();
            android.widget.ImageView avatar = (android.widget.ImageView) meTab.findViewById(R.id.user_photo);
            org.junit.Assert.assertTrue(avatar.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        } finally {
            // Restores the avatar URL saved at the start, whatever the test's outcome.
            account.put("imgurl", before);
        }
    }
}
