/*
 * Feeds a grid with one video-thumbnail view per saved file path, dimming to half opacity each
 * view whose position is in the shared list Utils.selectedPosition. It stores the caller's list
 * itself rather than a copy, so later changes to that list, or to the selection, appear only once
 * the grid is told to redraw.
 */
package com.cyvinor.musicalyvideodownloader;

import android.app.Activity;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<String> paths;

    public GalleryAdapter(Activity activity, ArrayList<String> paths) {
        this.activity = activity;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when earlier items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled view when the grid offers one; the root of the gallery_item layout
        // must be an ImageView or this cast fails.
        ImageView thumbnail = (ImageView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.gallery_item, parent, false));
        // Decodes a fresh thumbnail on every bind on the calling thread; a file that can't be
        // decoded gives null, which leaves the view without an image.
        thumbnail.setImageBitmap(ThumbnailUtils.createVideoThumbnail(paths.get(position), MediaStore.Images.Thumbnails.MINI_KIND));
        thumbnail.setAlpha(Utils.selectedPosition.contains(position) ? 0.5f : 1f);
        return thumbnail;
    }
}
