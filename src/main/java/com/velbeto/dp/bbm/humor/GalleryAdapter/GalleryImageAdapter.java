/*
 * Supplies gallery cells from a list of image URLs, showing each picture from a file cache on
 * external storage or, when that file is absent, fetching it in the background. getView picks the
 * cache file from the URL's last path segment, and DownloadImage writes the download to that same
 * file, decodes it and sets it on the cell made for that call. The adapter keeps the caller's list
 * rather than a copy, so entries added elsewhere appear once the adapter is notified. The entry
 * "first" is a marker cell that shows a menu icon instead of a picture.
 */
package com.velbeto.dp.bbm.humor.GalleryAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velbeto.dp.bbm.humor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

public class GalleryImageAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> arrayList;

    public GalleryImageAdapter(Context context, ArrayList<String> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    public int getCount() {
        return arrayList.size();
    }

    public Object getItem(int position) {
        return arrayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so each call gets its
        // own ImageView for its download task to fill.
        ImageView image = (ImageView) LayoutInflater.from(context)
                .inflate(R.layout.gallery_item, parent, false);
        String url = arrayList.get(position);
        if (url.equals("first")) {
            image.setImageResource(android.R.drawable.ic_menu_more);
            return image;
        }
        //sdcard cache: N.jpg, the name the url ends in
        File file = new File(Environment.getExternalStorageDirectory() + "/"
                + context.getPackageName(), url.substring(url.lastIndexOf('/') + 1));
        if (file.exists()) {
            image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        } else {
            // The cell is returned at once without a picture, and the task sets the bitmap on this
            // same view when it finishes.
            new DownloadImage(image, file).execute(url);
        }
        return image;
    }

    private static class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        private ImageView image;
        private File file;

        DownloadImage(ImageView image, File file) {
            this.image = image;
            this.file = file;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // Creates the package folder on the first download; a folder that could not be
                // made surfaces as an exception from the file stream below, which the catch
                // handles.
                file.getParentFile().mkdirs();
                InputStream input = new URL(params[0]).openStream();
                OutputStream output = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 at end of stream, and only count bytes of each 8192-byte buffer
                // are written, since the last chunk is usually shorter.
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
                output.close();
                input.close();
                // Decodes from the written file rather than the stream, so the bitmap shown
                // matches what later getView calls read from the cache.
                return BitmapFactory.decodeFile(file.getPath());
            } catch (Exception e) {
                e.printStackTrace();
                // Deletes any partly written file so the next getView does not treat it as cached;
                // the null result then clears the cell's image in onPostExecute.
                file.delete();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread, where the view may be touched.
            image.setImageBitmap(bitmap);
        }
    }
}
