/*
 * Adapts three parallel lists of store links, icon URLs and app names to grid cells, all indexed
 * by the same position. getView inflates or reuses a cell, sets its name, and starts a download
 * only when the cell's tag holds a different URL. loadIcon fetches and decodes the image on a new
 * thread and posts the result back through the view. The ImageView tag holds the URL the cell
 * currently wants, which is how a late download for a recycled cell gets thrown away.
 */
package garrerel.djsongmixer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import garrerel.djsongmixer.R;
import garrerel.djsongmixer.api.AppConfig;

/**
 * One exit-screen grid cell per app: its name, and its icon loaded from its URL off the UI thread.
 * The icon stays a placeholder when it can't be had.
 */
public class AppStoreAdapter extends BaseAdapter {

    private static final String ICON_SERVER = "http://apps.example/";

    private final Context context;
    /**
     * All three lists must be the same length. getCount follows names, while getItem and getView
     * index the other lists by the same position.
     */
    private final ArrayList<String> links, iconUrls, names;

    public AppStoreAdapter(Context context, ArrayList<String> links, ArrayList<String> iconUrls,
                           ArrayList<String> names) {
        this.context = context;
        this.links = links;
        this.iconUrls = iconUrls;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        // The item for a position is the app's link, not its name.
        return links.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.tvAppName)).setText(names.get(position));
        // The icons are served by the apps server, so they follow its setting.
        String iconUrl = iconUrls.get(position).replace(ICON_SERVER, AppConfig.appsServer);
        ImageView icon = (ImageView) view.findViewById(R.id.ivAppIcon);
        // Rebinding a cell to the URL it already has does nothing, so redraws neither restart the
        // download nor flash the placeholder.
        if (!iconUrl.equals(icon.getTag())) {
            icon.setTag(iconUrl);
            // The placeholder hides a reused cell's old icon until the new bitmap arrives, and it
            // stays if loading fails.
            icon.setImageResource(android.R.drawable.sym_def_app_icon);
            loadIcon(icon, iconUrl);
        }
        return view;
    }

    private void loadIcon(final ImageView icon, final String iconUrl) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    InputStream in = new URL(iconUrl).openStream();
                    // decodeStream returns null for data that is not an image. The posted check
                    // then leaves the placeholder in place.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    icon.post(new Runnable() {
                        public void run() {
                            // The cell may have been reused for another app meanwhile.
                            if (bitmap != null && iconUrl.equals(icon.getTag())) {
                                icon.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Network and stream errors are only printed, and the cell keeps its
                    // placeholder.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
