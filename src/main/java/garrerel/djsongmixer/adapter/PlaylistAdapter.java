/*
 * Binds Song objects to rows inflated from a layout the caller chooses, which must contain a
 * TextView with id musicname. Rows are reused when the list passes a convertView, and only the
 * text is rebound.
 */
package garrerel.djsongmixer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import garrerel.djsongmixer.R;
import garrerel.djsongmixer.model.Song;

/**
 * Playlist rows for the mixer and the file browser. A row shows the song's title, or its file name
 * when it has no title.
 */
public class PlaylistAdapter extends ArrayAdapter<Song> {

    /**
     * Held so that getView can inflate the same layout that was passed to the superclass.
     */
    private final int layout;

    public PlaylistAdapter(Context context, int layout, ArrayList<Song> songs) {
        super(context, layout, songs);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        Song song = getItem(position);
        TextView musicName = (TextView) view.findViewById(R.id.musicname);
        // Browsed files set only name, while samples and saved lists set title. A stored playlist
        // row has both, so either way its file name is shown.
        musicName.setText(song.title != null ? song.title : song.name);
        return view;
    }
}
