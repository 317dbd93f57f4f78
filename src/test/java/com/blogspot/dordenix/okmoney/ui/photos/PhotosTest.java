/*
 * Robolectric tests of the photos screen: taking photos with a camera app, picking one from a
 * gallery, listing them newest first under per-day headers, opening one large, turning one into a
 * transaction and deleting it. The @Before step makes the package manager report a camera and an
 * app for each of the capture and image-pick intents, and grants storage permissions. Helper
 * methods play the other apps' part and reach the data directly. cameraAnswers writes into the
 * capture intent's output Uri and answers RESULT_OK. image writes a small file into the cache dir.
 * addPhoto inserts a Photo row through the photo service, and photos reads every row back.
 */
package com.blogspot.dordenix.okmoney.ui.photos;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.LegacyToastShadow;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Photo;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.PhotoServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTranFragment;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.blogspot.dordenix.okmoney.AppRun.await;
import static com.blogspot.dordenix.okmoney.AppRun.dialog;
import static com.blogspot.dordenix.okmoney.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class PhotosTest {

    @Before
    public void aDeviceWithCameraAndGallery() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        pm.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app("com.example.camera"));
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), app("com.example.gallery"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRun.forgetFileRoots();
    }

    @Test
    public void takesAndPicksPhotosShownByDate() throws Exception {
        File old = image("old.jpg");
        // Dated two days back, so this photo falls on a different day from the three made during
        // the test and gets its own header.
        addPhoto(old, TimeUtils.diffDays(Calendar.getInstance(), -2).getTimeInMillis());
        MainActivity act = AppRun.start();
        shadowOf(act).clickMenuItem(R.id.action_take_photo);
        File taken = cameraAnswers(act);
        assertEquals(act.getString(R.string.photo_added), ShadowToast.getTextOfLatestToast());

        // The second capture starts from the photos screen's fab; the short idle lets pending work
        // from the click run before cameraAnswers reads the next started intent.
        View screen = AppRun.pick(act, R.id.left_side_menu_6).getView();
        screen.findViewById(R.id.fab).performClick();
        AppRun.idle(250);
        File takenHere = cameraAnswers(act);
        shadowOf(act).clickMenuItem(R.id.action_photo_from_file);
        Intent chooser = shadowOf(act).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = image("gallery.jpg");
        // The gallery answers the chooser with a file Uri in the data, and the asserts below show
        // the app keeps a copy in the pictures folder rather than this cache path.
        shadowOf(act).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppRun.idle(0);

        List<Photo> photos = photos(); // newest first
        // Worked order, newest first: 0 is the gallery copy, 1 the fab capture, 2 the menu
        // capture, 3 the photo from two days back.
        assertEquals(4, photos.size());
        File copy = new File(photos.get(0).getPath());
        assertEquals(taken.getParentFile(), copy.getParentFile());
        assertEquals(picked.length(), copy.length());
        assertEquals(takenHere.getPath(), photos.get(1).getPath());
        assertEquals(taken.getPath(), photos.get(2).getPath());
        assertTrue(taken.length() > 0 && takenHere.length() > 0);
        assertEquals(old.getPath(), photos.get(3).getPath());
        // a date heads each day's first photo; the other photo of that grid row keeps its place
        final RecyclerView list = screen.findViewById(R.id.photo_list);
        // The four list items are bound asynchronously, so the test waits for them before reading
        // their headers.
        await(() -> list.getChildCount() == 4);
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView h = list.getChildAt(i).findViewById(R.id.group_header);
            // A hidden header is recorded as its visibility number, so the expected list tells
            // INVISIBLE apart from GONE.
            headers.add(h.getVisibility() == View.VISIBLE ? h.getText().toString() : String.valueOf(h.getVisibility()));
        }
        String sameRow = String.valueOf(View.INVISIBLE);
        // Items 0 to 2 are today's, so only item 0 shows today's date; item 3 heads the day two
        // back.
        assertEquals(Arrays.asList("\u25BC " + day(0), sameRow, sameRow, "\u25BC " + day(2)), headers);
    }

    @Test
    public void opensAPhotoTurnsItIntoATransactionAndDeletesIt() throws Exception {
        File cheque = image("cheque.jpg");
        // One day back, so both the form header and the stored transaction time can be checked
        // against this photo's date.
        long time = TimeUtils.diffDays(Calendar.getInstance(), -1).getTimeInMillis();
        addPhoto(cheque, time);
        MainActivity act = AppRun.start();
        final View screen = AppRun.pick(act, R.id.left_side_menu_6).getView();
        await(() -> ((RecyclerView) screen.findViewById(R.id.photo_list)).getChildCount() == 1);

        tap(screen, R.id.photo_item_btn);
        View big = dialog(act, BigPhotoFragment.class);
        assertEquals(View.VISIBLE, big.findViewById(R.id.bigPhoto).getVisibility());
        tap(big, R.id.close_img);
        // Closing the large view removes its fragment, so the lookup returns null.
        assertEquals(null, AppRun.fragment(act, BigPhotoFragment.class));

        tap(screen, R.id.photo_to_trans);
        View form = dialog(act, NewTranFragment.class);
        assertEquals(View.VISIBLE, form.findViewById(R.id.bigPhoto).getVisibility());
        assertEquals(day(1), ((TextView) form.findViewById(R.id.header)).getText().toString());
        // Tapping digit 7, then add outcome, then close stores one transaction of -7 dated at the
        // photo's time.
        tap(form, R.id.btn7, R.id.btnAddOutcome, R.id.btnCloseDlg);
        DtoCursorWrapper<Transaction> trns = TransactionServiceFactory.build(act)
                .getTransactions(null, null, null, null, null, null, null, null, null);
        assertTrue(trns.moveToNext());
        Transaction trn = new Transaction();
        trns.populateFromCurrentRow(trn);
        trns.close();
        assertEquals(-7d, trn.getAmount(), 0.001);
        // The transaction takes the photo's timestamp, not the time of the tap.
        assertEquals(time, trn.getTime());

        tap(screen, R.id.remove_photo);
        // Removal waits for confirmation, so the file still exists until answerYes.
        assertTrue(cheque.exists());
        AppRun.answerYes();
        AppRun.idle(100);
        // A confirmed removal deletes both the file on disk and its database row.
        assertFalse(cheque.exists());
        assertEquals(0, photos().size());
        await(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertFalse(act.isFinishing());
    }

    /**
     * Formats the date daysAgo days before now the same way the headers do; the headers add a
     * leading arrow and space.
     */
    static String day(int daysAgo) {
        return TimeUtils.formatAsDMmmmYyyy(TimeUtils.diffDays(Calendar.getInstance(), -daysAgo).getTime());
    }

    /** Plays the camera app: writes a picture where the capture intent says and answers OK. */
    static File cameraAnswers(MainActivity act) throws IOException {
        // The next started activity must be the capture intent, whose EXTRA_OUTPUT Uri tells where
        // to write the picture.
        Intent capture = shadowOf(act).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = act.getContentResolver().openOutputStream(out)) {
            os.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(act).receiveResult(capture, Activity.RESULT_OK, null);
        AppRun.idle(0);
        // The returned file is rebuilt from the pictures dir and the Uri's last segment, so it
        // matches only while the output Uri ends with the file name stored there.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
    }

    /**
     * Writes the same four bytes the camera helper writes, into a new file in the cache dir.
     */
    static File image(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream os = new FileOutputStream(f)) {
            os.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        return f;
    }

    /**
     * Returns the value of addPhoto; the tests here ignore it.
     */
    static long addPhoto(File file, long time) {
        Photo p = new Photo();
        p.setPath(file.getAbsolutePath());
        p.setTime(time);
        return PhotoServiceFactory.build(RuntimeEnvironment.getApplication()).addPhoto(p);
    }

    /**
     * Keeps the order getPhotos gives and closes the cursor once every row is read.
     */
    static List<Photo> photos() {
        DtoCursorWrapper<Photo> all = PhotoServiceFactory.build(RuntimeEnvironment.getApplication()).getPhotos();
        List<Photo> list = new ArrayList<>();
        while (all.moveToNext()) {
            Photo p = new Photo();
            all.populateFromCurrentRow(p);
            list.add(p);
        }
        all.close();
        return list;
    }

    /**
     * Only a package and an activity name are set; that is all the package manager needs to list
     * the app as a match.
     */
    static ResolveInfo app(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }
}
