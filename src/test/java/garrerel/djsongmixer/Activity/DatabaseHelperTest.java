/*
 * Checks that saved songs are filtered by list name and come back in insertion order, forwards or
 * reversed.
 */
package garrerel.djsongmixer.Activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import garrerel.djsongmixer.model.Song;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private static Song song(String title) {
        Song song = new Song();
        song.title = title;
        // The path is derived from the title, so a returned path shows which row came back.
        song.path = "/music/" + title;
        return song;
    }

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<String>();
        for (Song song : songs) {
            titles.add(song.title);
        }
        return titles;
    }

    @Test
    public void savedPlaylistsKeepToTheirNameInEitherOrder() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertSavedPlaylist(song("a.mp3"), "one");
        db.insertSavedPlaylist(song("x.mp3"), "two");
        // A row of list two sits between the two rows of list one, so the filter has to skip it
        // and keep their order.
        db.insertSavedPlaylist(song("b.mp3"), "one");
        assertEquals(List.of("a.mp3", "b.mp3"), titles(db.getSavedPlaylist(false, "one")));
        assertEquals(List.of("b.mp3", "a.mp3"), titles(db.getSavedPlaylist(true, "one")));
        // getSavedPlaylist fills path as well as title.
        assertEquals("/music/x.mp3", db.getSavedPlaylist(false, "two").get(0).path);
    }
}
