package com.velbeto.dp.bbm.humor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubs.ImageServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private HttpServer server;
    private final File cache = new File(Environment.getExternalStorageDirectory(), "com.velbeto.dp.bbm.humor");
    private final AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void startServer() throws Exception {
        File served = Files.createTempDirectory("served").toFile();
        for (int n = 1; n <= 3; n++) {
            picture(new File(served, n + ".jpg"), 10 * n);
        }
        server = ImageServer.start(18765, served);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** A picture N pixels wide, so a shown bitmap tells which file it came from. */
    private static void picture(File file, int width) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Gallery start() throws InterruptedException {
        Gallery gallery = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.gallery);
        idleUntil(() -> gallery.getAdapter() != null);
        return gallery;
    }

    private static void tapLoadMore(Gallery gallery) {
        int last = gallery.getCount() - 1;
        gallery.performItemClick(null, last, last);
    }

    private static int shownWidth(Gallery gallery, int position) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) gallery.getChildAt(position)).getDrawable();
        return drawable == null ? 0 : drawable.getBitmap().getWidth();
    }

    private static void offline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
    }

    @Test
    public void startListsCachedPicturesAndRemembersTheServerCount() throws Exception {
        picture(new File(cache, "1.jpg"), 40);
        Gallery gallery = start();
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Wait..., App Starting..", shadowOf(progress).getMessage());
        assertTrue(!progress.isShowing());
        assertEquals(3, preferences.getDownloadCompleteNumbe());
        assertEquals(2, gallery.getCount());
        assertEquals("http://127.0.0.1:18765/1.jpg", gallery.getItemAtPosition(0));
        assertEquals("first", gallery.getItemAtPosition(1));
        assertEquals(40, shownWidth(gallery, 0));
    }
}
