/*
 * Main screen: builds an empty URL list and gallery adapter and hands both, together with the
 * gallery and the zoomable view, to LoadImageFromSdcard, which runs as an AsyncTask, then calls
 * AppRating's rating check. The options menu holds a single entry, and its title is passed to
 * CustomDialog.
 */
package com.velbeto.dp.bbm.humor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.velbeto.dp.bbm.humor.AppRatingManager.AppRating;
import com.velbeto.dp.bbm.humor.CustomDialog.CustomDialog;
import com.velbeto.dp.bbm.humor.GalleryAdapter.GalleryImageAdapter;
import com.velbeto.dp.bbm.humor.sdcardimageload.LoadImageFromSdcard;

import java.util.ArrayList;

public class MainActivity extends Activity {

    /**
     * Static, so the last selected position and its bitmap can be read from any class and outlive
     * this activity instance within the process.
     */
    public static int selectedPOS;
    public static Bitmap currentBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ArrayList<String> arrayList = new ArrayList<String>();
        GalleryImageAdapter adapter = new GalleryImageAdapter(this, arrayList);
        new LoadImageFromSdcard(this, adapter, arrayList,
                findViewById(R.id.gallery),
                findViewById(R.id.zoomableImageView)).execute();
        new AppRating().setRateAlert(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Pictures per load");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item opens this dialog, since only one item is ever added; its title is passed
        // through as the argument.
        new CustomDialog(this).DownloadPairSetCustomDialog(item.getTitle().toString());
        return true;
    }
}
