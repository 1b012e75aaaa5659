/*
 * Plain mutable holder whose fields may each be null; readers pick title or name depending on
 * which source created the entry.
 */
package garrerel.djsongmixer.model;

/**
 * One playlist entry. Browsed files carry name and path; bundled samples and saved playlists carry
 * title and path.
 */
public class Song {

    public String title;
    public String name;
    public String path;
}
