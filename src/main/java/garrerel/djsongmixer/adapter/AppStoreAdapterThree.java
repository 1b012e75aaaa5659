/*
 * Adds nothing to AppStoreAdapter; it gives the bottom grid its own adapter type with the same
 * cell binding and icon loading.
 */
package garrerel.djsongmixer.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * The exit screen's bottom grid.
 */
public class AppStoreAdapterThree extends AppStoreAdapter {

    public AppStoreAdapterThree(Context context, ArrayList<String> links, ArrayList<String> iconUrls,
                                ArrayList<String> names) {
        super(context, links, iconUrls, names);
    }
}
