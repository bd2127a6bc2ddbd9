/*
 * Background task that builds the gallery's list of image URLs and sets up its click handling.
 * doInBackground works out how many images exist, seeds the list with one URL per file in the
 * app's external-storage folder, and ends the list with a "first" sentinel. onPostExecute attaches
 * the adapter and a click listener. Clicking a real item shows its bitmap in the zoomable view and
 * records it in MainActivity's static fields, while clicking the sentinel calls loadMore, which
 * appends the next batch. The arrayList passed in is shared with the adapter and changed in place.
 */
package com.velbeto.dp.bbm.humor.sdcardimageload;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.velbeto.dp.bbm.humor.AppConnectivityManager.ConnectivityManagers;
import com.velbeto.dp.bbm.humor.AppPreferences.AppPreferences;
import com.velbeto.dp.bbm.humor.GalleryAdapter.GalleryImageAdapter;
import com.velbeto.dp.bbm.humor.MainActivity;
import com.velbeto.dp.bbm.humor.R;
import com.velbeto.dp.bbm.humor.ZoomableImageView;
import com.velbeto.dp.bbm.humor.http_post.HttpRequest;

import java.io.File;
import java.util.ArrayList;

public class LoadImageFromSdcard extends AsyncTask<Void, String, String> {

    private Context context;
    private GalleryImageAdapter adapter;
    private ArrayList<String> arrayList;
    private Gallery pictureGallery;
    private ZoomableImageView pictureZoomableImageView;
    private ProgressDialog appProgressDialog;
    /**
     * Upper bound on image numbers, taken from the count fetched from the server or else the last
     * stored one. It stays 0 if neither exists, and then every click shows the "no more" toast.
     */
    private int indexmax = 0;
    private AppPreferences preferences;
    private HttpRequest httpRequest;

    public LoadImageFromSdcard(Context context, GalleryImageAdapter adapter,
                               ArrayList<String> arrayList, Gallery pictureGallery,
                               ZoomableImageView pictureZoomableImageView) {
        this.context = context;
        this.adapter = adapter;
        this.arrayList = arrayList;
        this.pictureGallery = pictureGallery;
        this.pictureZoomableImageView = pictureZoomableImageView;
        this.appProgressDialog = new ProgressDialog(context);
        this.preferences = new AppPreferences(context);
        this.httpRequest = new HttpRequest();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        appProgressDialog.setMessage("Please Wait..., App Starting..");
        appProgressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        if (new ConnectivityManagers(context).GetNetworkInformation()) {
            try {

                // The response body must be a plain integer. Any failure, including a parse error,
                // falls back to the count saved on the last successful fetch.
                indexmax = Integer.parseInt(HttpRequest.getResponseFromUrl(
                        context.getString(R.string.count_url)));
                preferences.setDownloadCompleteNumber(indexmax);
            } catch (Exception e) {
                e.printStackTrace();
                indexmax = preferences.getDownloadCompleteNumber();

            }
            Log.i("No", indexmax + "");
        } else {
            indexmax = preferences.getDownloadCompleteNumber();
            Log.i("YES", indexmax + "");

        }
        //sdcard manager
        File sdCardRoot = Environment.getExternalStorageDirectory();
        // The folder is named after the package. Only its number of entries matters, because URLs
        // are built from the numbers 1 to n rather than from file names, so n local files give
        // image_url1.jpg through image_urln.jpg.
        File yourDir = new File(sdCardRoot, context.getPackageName());
        //check directory
        if (yourDir.exists() && yourDir.isDirectory()
                && yourDir.listFiles().length > 0) {
            for (int i = 0; i < yourDir.listFiles().length; i++) {
                Log.d("WallPaper", "img: " + (i + 1));
                arrayList.add(context.getString(R.string.image_url) + (i + 1) + ".jpg");
            }
        }
        // trailing "first" entry marks the end of the list
        arrayList.add("first");
        // The adapter is built on the background thread but only attached in onPostExecute.
        adapter = new GalleryImageAdapter(context, arrayList);
        return "Done";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // doInBackground always returns "Done", so this branch always runs.
        if (result.equals("Done")) {
            if (appProgressDialog.isShowing()) {
                appProgressDialog.dismiss();
            }
            pictureGallery.setAdapter(adapter);

            pictureGallery
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View v,
                                                int position, long id) {
                            try {
                                // Positions below size-1 are images; the last position is the
                                // sentinel, which has no bitmap to show.
                                if (position + 1 != arrayList.size()) {
                                    if (v != null) {

                                        ImageView img = v
                                                .findViewById(R.id.image);
                                        // This assumes the item's ImageView holds a
                                        // BitmapDrawable. A ClassCastException or a null drawable
                                        // ends in the catch below, which clears currentBitmap.
                                        BitmapDrawable drawable = (BitmapDrawable) img
                                                .getDrawable();
                                        MainActivity.selectedPOS = position;
                                        MainActivity.currentBitmap = drawable.getBitmap();
                                        pictureZoomableImageView
                                                .setImageBitmap(MainActivity.currentBitmap);
                                    }

                                }
                                Log.i("pictureGallery.getChildCount()",
                                        arrayList.size() + "--"
                                                + (position + 1));
                                // size-1 is the number of real entries. More are loaded only while
                                // that number is below indexmax and the clicked item is the
                                // sentinel. Once all indexmax entries are present, every click,
                                // even on an ordinary image, shows the toast.
                                if (arrayList.size() - 1 < indexmax) {
                                    if (arrayList.size() == position + 1) {
                                        loadMore();
                                    }
                                } else {
                                    Toast.makeText(context,
                                            "No more image left to load",
                                            Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {
                                MainActivity.currentBitmap = null;
                                ex.printStackTrace();
                            }
                        }
                    });

        }
    }

    /**
     * Appends one batch of URLs between the last real entry and the sentinel.
     */
    private void loadMore() {
        int number = preferences.getDownloadPairNumber();
        // startPoint is the count of real entries, because the sentinel is still at the end.
        int startPoint = arrayList.size() - 1;
        // A stored batch size of 0, the default, means a batch of 10.
        if (number == 0) {
            number = 10;
        }
        int endPoint = startPoint + number;
        arrayList.remove(arrayList.size() - 1);
        Log.d("WallPaper", "doInBackground: " + startPoint + "," + endPoint);
        // Clamp so that numbering never goes past indexmax. Example: with 12 entries, a batch of
        // 10 and indexmax 30, images 13 to 22 are added; with indexmax 15, only 13 to 15 are
        // added.
        if (endPoint > indexmax) {
            endPoint = indexmax;
        }
        for (int i = startPoint; i < endPoint; i++) {
            Log.d("WallPaper", "img: " + (i + 1));
            arrayList.add(context.getString(R.string.image_url) + (i + 1) + ".jpg");
        }
        // The sentinel is added back so that the next batch can again be triggered by clicking the
        // last item.
        arrayList.add("first");
        // The adapter shares arrayList, so notifying it is enough for the gallery to show the new
        // entries.
        adapter.notifyDataSetChanged();
    }

}
