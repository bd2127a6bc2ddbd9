/*
 * Robolectric tests that drive MainActivity end to end against a local HTTP server on a fixed
 * port, which serves 1.jpg to 3.jpg from a temp folder and answers a file count. Each test builds
 * the activity through start(), then waits with idleUntil, which alternately drains the main
 * looper and sleeps so background AsyncTasks can finish and post back. Picture widths are ten
 * times the file number, so shownWidth tells which file a cell shows. The cache folder and
 * AppPreferences are read directly to check what the app stored.
 */
package com.velbeto.dp.bbm.humor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.velbeto.dp.bbm.humor.AppPreferences.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubs.ImageServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private File served;
    private HttpServer server;
    /**
     * The same folder GalleryImageAdapter builds from external storage and the package name, so
     * tests can seed or inspect cached files.
     */
    private final File cache = new File(Environment.getExternalStorageDirectory(), "com.velbeto.dp.bbm.humor");
    private final AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void startServer() throws Exception {
        // A fresh folder for each test, filled before the server starts, so the file count it
        // reports is 3.
        served = Files.createTempDirectory("served").toFile();
        for (int n = 1; n <= 3; n++) {
            picture(new File(served, n + ".jpg"), 10 * n);
        }
        server = ImageServer.start(18765, served);
    }

    @After
    public void stopServer() {
        // Stops with no delay so the next test can bind the same port; tests that swap servers
        // reassign this field, so the last one started is the one stopped.
        server.stop(0);
    }

    /** A picture N pixels wide, so a shown bitmap tells which file it came from. */
    private static void picture(File file, int width) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, after which the assert fails the test
        // if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Gallery start() throws InterruptedException {
        // The adapter is not set in onCreate, so this waits until it appears on the gallery.
        Gallery gallery = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.gallery);
        idleUntil(() -> gallery.getAdapter() != null);
        return gallery;
    }

    private static void tapLoadMore(Gallery gallery) {
        // The last entry is the "first" marker cell, and clicking it asks for more pictures.
        int last = gallery.getCount() - 1;
        gallery.performItemClick(null, last, last);
    }

    private static int shownWidth(Gallery gallery, int position) {
        ImageView image = (ImageView) gallery.getChildAt(position);
        // Returns 0 while a cell is not laid out or has no image yet, so callers can poll until a
        // download lands.
        return image == null || image.getDrawable() == null ? 0
                : ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    private static void offline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectivityManagers report no connection.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
    }

    @Test
    public void startListsCachedPicturesAndRemembersTheServerCount() throws Exception {
        // A 40-wide cached file differs from the 10-wide served 1.jpg, so a width of 40 proves the
        // cell was read from the cache.
        picture(new File(cache, "1.jpg"), 40);
        Gallery gallery = start();
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Wait..., App Starting..", shadowOf(progress).getMessage());
        assertTrue(!progress.isShowing());
        // Three matches the server's count of .jpg files, stored during start.
        assertEquals(3, preferences.getDownloadCompleteNumber());
        // One picture plus the marker entry.
        assertEquals(2, gallery.getCount());
        assertEquals("http://127.0.0.1:18765/1.jpg", gallery.getItemAtPosition(0));
        assertEquals("first", gallery.getItemAtPosition(1));
        assertEquals(40, shownWidth(gallery, 0));
    }

    @Test
    public void offlineOrFailedCountUsesTheRememberedOne() throws Exception {
        preferences.setDownloadCompleteNumber(2);
        // With the count request failing, the remembered 2 still lets one tap grow the list from 2
        // to 3; the second half repeats this with the server up but the device offline.
        server.stop(0);
        Gallery gallery = start();
        tapLoadMore(gallery);
        assertEquals(3, gallery.getCount());
        server = ImageServer.start(18765, served);
        offline();
        gallery = start();
        tapLoadMore(gallery);
        assertEquals(3, gallery.getCount());
    }

    @Test
    public void loadMoreAddsThePicturesPerLoadUpToTheServerCount() throws Exception {
        // Asserted counts go 2, 3 and then 4, where all three server pictures are listed; only the
        // tap after that leaves the count at 4 and shows the toast.
        preferences.saveDownloadPairNumber(2);
        Gallery gallery = start();
        tapLoadMore(gallery);
        assertEquals("http://127.0.0.1:18765/2.jpg", gallery.getItemAtPosition(1));
        assertEquals(3, gallery.getCount());
        tapLoadMore(gallery);
        assertEquals(4, gallery.getCount());
        assertNull(ShadowToast.getTextOfLatestToast());
        tapLoadMore(gallery);
        assertEquals(4, gallery.getCount());
        assertEquals("No more image left to load", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadedPicturesAreCachedAndShownOfflineOnTheNextStart() throws Exception {
        server.stop(0);
        server = HttpServer.create(new InetSocketAddress(18765), 0);
        // Sends headers and then throws, so every request, the count request included, fails
        // partway through the response.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            throw new IOException("dropped");
        });
        server.start();
        preferences.setDownloadCompleteNumber(1);
        Gallery dropped = start();
        tapLoadMore(dropped);
        idleUntil(() -> dropped.getChildCount() == 2);
        // Queues an empty task on the serial executor that AsyncTask.execute uses by default, so
        // get() returns only after the download queued ahead of it has finished.
        FutureTask<Void> downloaded = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(downloaded);
        downloaded.get();
        // The failed download left no 1.jpg behind, because DownloadImage deletes it.
        assertFalse(new File(cache, "1.jpg").exists());
        server.stop(0);
        server = ImageServer.start(18765, served);
        Gallery gallery = start();
        tapLoadMore(gallery);
        assertEquals(4, gallery.getCount());
        // Waits until 2.jpg, the 20-wide picture, has downloaded into cell 1.
        idleUntil(() -> shownWidth(gallery, 1) == 20);
        assertTrue(new File(cache, "2.jpg").isFile());
        offline();
        server.stop(0);
        // Offline with the server stopped, the next start still lists 2.jpg and shows it from the
        // cache file.
        Gallery later = start();
        assertEquals("http://127.0.0.1:18765/2.jpg", later.getItemAtPosition(1));
        idleUntil(() -> shownWidth(later, 1) == 20);
    }

    @Test
    public void tappingAPictureShowsItLarge() throws Exception {
        Gallery gallery = start();
        tapLoadMore(gallery);
        idleUntil(() -> shownWidth(gallery, 1) == 20);
        // The view is passed so the click handler has the cell whose bitmap it reads.
        gallery.performItemClick(gallery.getChildAt(1), 1, 1);
        assertEquals(1, MainActivity.selectedPOS);
        assertEquals(20, MainActivity.currentBitmap.getWidth());
        ImageView large = ((Activity) gallery.getContext()).findViewById(R.id.zoomableImageView);
        // The large view shows the same bitmap object that was stored in the static field.
        assertEquals(MainActivity.currentBitmap, ((BitmapDrawable) large.getDrawable()).getBitmap());
    }

    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
        }
        // Pointer ids 0 and 1 are always passed, but only the first xs.length of them are used; y
        // stays 0, so spans are horizontal distances.
        return MotionEvent.obtain(0, 0, action, xs.length, new int[] {0, 1}, coords, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchScalesTheLargePicture() throws Exception {
        ImageView large = Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.zoomableImageView);
        large.setImageBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        large.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        // Puts the second finger's pointer index, 1, into the action's index bits.
        large.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200));
        large.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 250));
        large.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 300));
        float[] values = new float[9];
        large.getImageMatrix().getValues(values);
        // The spans across the three two-finger states are 100, 200 and 300; the asserted 1.5
        // equals 300/200, the factor of the last move alone.
        assertEquals(1.5f, values[Matrix.MSCALE_X], 0.01f);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Drains the main looper so work posted by the button's handler runs before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answerPicturesPerLoad(Activity activity, String number) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.getItem(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(number);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void picturesPerLoadIsSetFromTheOptionsMenu() throws Exception {
        Gallery gallery = start();
        Activity activity = (Activity) gallery.getContext();
        answerPicturesPerLoad(activity, "2");
        assertEquals(activity.getString(R.string.downloadpair), ShadowToast.getTextOfLatestToast());
        tapLoadMore(gallery);
        assertEquals(3, gallery.getCount());
        answerPicturesPerLoad(activity, "");
        assertEquals("Input Are Empty", ShadowToast.getTextOfLatestToast());
        // Eleven digits exceed the int range, and the stored value stays at the earlier 2.
        answerPicturesPerLoad(activity, "99999999999");
        assertEquals(2, preferences.getDownloadPairNumber());
    }

    @Test
    public void sixthStartAsksForARatingUntilLater() throws Exception {
        // Each of the first five starts shows only the progress dialog as its latest dialog.
        for (int i = 1; i <= 5; i++) {
            start();
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        }
        Context activity = start().getContext();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_title), shadowOf(rate).getMessage());
        click(rate, AlertDialog.BUTTON_POSITIVE);
        // The positive answer stores 6 and opens the market page for the package.
        assertEquals(6, preferences.getRateStart());
        assertEquals("market://details?id=com.velbeto.dp.bbm.humor",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // From here, starting an activity that nothing resolves fails, so the second positive
        // click takes the error path and shows its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(rate, AlertDialog.BUTTON_POSITIVE);
        assertEquals("couldnt launch market", ShadowToast.getTextOfLatestToast());
        // With the stored value back at 5, the negative answer is given, and the start after it
        // shows no rating prompt.
        preferences.saveRateStart(5);
        click(rate, AlertDialog.BUTTON_NEGATIVE);
        start();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }
}
