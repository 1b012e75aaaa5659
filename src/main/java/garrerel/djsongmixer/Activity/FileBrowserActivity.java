/*
 * Lets the user browse directories, starting at external storage, or at the parent of the app's
 * cache directory when storage is not mounted. Tapping an .mp3 or .ogg file adds it to a playlist,
 * which is stored through DatabaseHelper and shown in a second list. currentDir and pathSegments
 * must move together: entering a directory appends a segment, and going up removes the last one
 * and cuts the path at it. After each move, loadDirectoryEntries refills the shared entries list,
 * the adapter is notified, and updatePathLabel redraws the label and the up button. A popup menu
 * either clears the stored playlist or reloads the shown playlist from the store.
 */
package garrerel.djsongmixer.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import garrerel.djsongmixer.R;
import garrerel.djsongmixer.model.Song;
import garrerel.djsongmixer.adapter.PlaylistAdapter;

public class FileBrowserActivity extends Activity {

ImageView popupButton;
	
	/**
	 * A read-only mount reports a different state string, so it returns false.
	 */
	public static boolean isExternalStorageMounted(Context context) {
	    return Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * One row of the file list. ArrayAdapter shows toString, which is the bare name.
	 */
	private class FileEntry {
		public String name;
		public int iconRes;
		public FileEntry(String name, Integer icon, boolean canRead) {
			this.name = name;
			// An icon value of -1 marks the "Directory is empty" placeholder, which the adapter
			// draws without an icon.
			this.iconRes = icon;
		}
		@Override
		public String toString() {
			return name;
		}
	}
	
	/**
	 * Set to 2 in onCreate before the first listing. In mode 2 the filter keeps only readable
	 * names, and any other value keeps every name.
	 */
	private static int fileFilterMode = -1;
	/**
	 * True while entries holds only the placeholder row, so a tap on it is ignored.
	 */
	private boolean emptyDirectory = false;
	private List<FileEntry> entries = new ArrayList<FileEntry>();
	ArrayAdapter<FileEntry> fileAdapter;
	ArrayList<Song> playlistSongs = new ArrayList<Song>();
	PlaylistAdapter playlistAdapter;
	ListView playlistView;
	DatabaseHelper songStore = new DatabaseHelper(this);
			
	private File currentDir = null;
	/**
	 * The absolute path split on "/". For example, "/storage/emulated/0" gives "", "storage",
	 * "emulated", "0", with the empty first segment standing for the root.
	 */
	ArrayList<String> pathSegments = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		setContentView(R.layout.sdcardbrowse);
		
		popupButton = (ImageView) findViewById(R.id.popup);
		popupButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 new AlertDialog.Builder(
						 
				 FileBrowserActivity.this).setItems(getResources().getStringArray(R.array.setting_Option),
				     
					 new DialogInterface.OnClickListener() {
					         
					         @Override
					         public void onClick(DialogInterface dialog, int which) {
					          
					          switch (which) {
					          case 0:
					           // Clears the stored playlist, then empties the shown list so both
					           // agree.
					           songStore.clearPlaylist();

					           if (playlistSongs != null && playlistAdapter != null) {
					            playlistSongs.clear();
					            playlistAdapter.notifyDataSetChanged();
					           }
					           break;
					           
					          case 1:
					           if (playlistSongs != null && playlistAdapter != null) {
					            playlistSongs.clear();
					            playlistAdapter.notifyDataSetChanged();
					            // Rebuilds the shown list from the store, copying each stored song
					            // in order.
					            List<Song> tablePlaylist = songStore.getPlaylist(true);
					            Iterator<Song> it = tablePlaylist.iterator();

					            while (it.hasNext()) {
					             Song song = it.next();
					             playlistSongs.add(song);
					            }

					            playlistAdapter.notifyDataSetChanged();
					           }
					           break;

					          }

					         }
					        }).create().show();
			}
		});
		
		
		fileFilterMode = 2;
		
		// The order matters. The directory is resolved before it is split and listed, and the
		// adapter wraps entries before the ListView is bound and the label is drawn.
		ensureCurrentDir();
		splitPathSegments();
		loadDirectoryEntries();
		createFileAdapter();
		setupUpButton();
		setupFileList();
		updatePathLabel();
		
		Log.d("F_PATH", currentDir.getAbsolutePath());
		
		playlistView  = (ListView) findViewById(R.id.playlist);
		playlistAdapter = new PlaylistAdapter(this, R.layout.playlistitem, playlistSongs);
		playlistView.setAdapter(playlistAdapter);
		playlistSongs.addAll(songStore.getPlaylist(false));
		
	}
	
	private void ensureCurrentDir() {
		if(currentDir == null) {
			if(isExternalStorageMounted(this)) {
				currentDir = Environment.getExternalStorageDirectory();
				Log.e("path",currentDir.getAbsolutePath());
			} else {
				// The parent of the cache directory is the app's own data directory.
				currentDir = getCacheDir().getParentFile();
				Log.e("path1",currentDir.getAbsolutePath());
			}
		}
	}

	private void splitPathSegments() {
		pathSegments.clear();
		for(String s : currentDir.getAbsolutePath().split("/")) pathSegments.add(s);
	}

	private void setupUpButton() {
		ImageView button = (ImageView) findViewById(R.id.upDirectoryButton);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("F_PATH", "onclick for upDirButton");
				goUpDirectory();
				loadDirectoryEntries();
				fileAdapter.notifyDataSetChanged();
				updatePathLabel();
				
			}
		});
	}

	private void goUpDirectory() {
		// Removes the last segment and cuts the path at that name's last occurrence. For example,
		// "/storage/emulated/0" minus "0" gives "/storage/emulated/", and File drops the trailing
		// slash. This needs at least two segments, which the disabled up button at the root
		// guarantees.
		currentDir = new File(currentDir.toString().substring(0, currentDir.toString().lastIndexOf(pathSegments.remove(pathSegments.size()-1))));
		entries.clear();
	}

	private String selectedName;
	private void updatePathLabel() {
		// Segments are joined with a "/" after each one, so "", "storage" gives "/storage/".
		String path = "";
		for(int i = 0; i<pathSegments.size(); i++) {
			path += pathSegments.get(i) + "/";
		}
		// Only the empty first segment left means the root, where going up is disabled.
		if(pathSegments.size() <= 1) {
			ImageView button = (ImageView) findViewById(R.id.upDirectoryButton);
			button.setEnabled(false);
			path = "/";
		} else {
			ImageView button = (ImageView) findViewById(R.id.upDirectoryButton);
			button.setEnabled(true);
		}
		
		// The free-space result is only logged and does not change the label.
		if(getFreeSpace(path) == 0) {
			Log.d("F_PATH", "NO FREE SPACE");
		}
		
		TextView textView = (TextView)findViewById(R.id.currentDirectoryTextView);
		textView.setText("Current directory: " + path);
		
	}

	private void setupFileList() {
		ListView lv = (ListView)findViewById(R.id.fileListView);
		lv.setAdapter(this.fileAdapter);
		
		
		 

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View view, int pos, long id)  {
				// The position indexes entries directly, because the adapter wraps that same list
				// in the same order.
				selectedName = entries.get(pos).name;
				File selectedFile = new File(currentDir + "/" + selectedName);
				Log.d("F_PATH", "Clicked:" + selectedName);
				
				if(selectedFile.isDirectory()) {
					// A directory that cannot be read is ignored, leaving the path and list as
					// they were.
					if (selectedFile.canRead()) {
						// The segment is appended before currentDir changes, keeping the two in
						// step for goUpDirectory.
						pathSegments.add(selectedName);
						currentDir = selectedFile;
						Log.d("F_PATH", "Just reloading the list");
						
						loadDirectoryEntries();
						fileAdapter.notifyDataSetChanged();
						updatePathLabel();
						Log.d("F_PATH", currentDir.getAbsolutePath());
					}
				} else {
					Log.d("F_PATH", "item clicked");
					// The placeholder row names no real directory, so it reaches this branch. This
					// flag keeps it out of the playlist.
					if(!emptyDirectory) {
						
						String path = selectedFile.getAbsolutePath();
						
						String name = "";
						
						int pos1 = path.lastIndexOf("/");
						
						if(pos1 != -1) {
							name = path.substring(pos1+1);
						}
						// The match is on the file name's extension, in any case.
						if(name.toLowerCase().endsWith(".mp3") || name.toLowerCase().endsWith(".ogg")) {
							
							Log.d("F_PATH", "File selected:" + selectedName);
							
							// The song is shown at once and also saved through insertPlay, so
							// reloading from the store shows it again.
							Song song = new Song();
							song.name = name; 
							song.path = selectedFile.getAbsolutePath();
							playlistSongs.add(song);
							songStore.insertPlay(song);
							playlistAdapter.notifyDataSetChanged();
						}
						
					}
				}
			}
		});
	}
	
	
	private class FileNameComparator implements Comparator<FileEntry> {
		@Override
		public int compare(FileEntry lhs, FileEntry rhs) {
			return compareNames(lhs, rhs);
		}

		public int compareNames(FileEntry lhs,
				FileEntry rhs) {
			// Ordering ignores case, so "beta" sorts after "Alpha". Folders and files are mixed
			// together, not grouped.
			return lhs.name.toLowerCase().compareTo(rhs.name.toLowerCase());
		}
	}

	
	private void loadDirectoryEntries() {
		try {
			// Creates the directory if it is missing. A SecurityException is logged and listing
			// goes on.
			currentDir.mkdirs();
		} catch(SecurityException e) {
			Log.e("F_PATH", "unable to write on the sd card ");
		}
		
		entries.clear();
		if (currentDir.exists() && currentDir.canRead()) {
			String[] files = currentDir.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					File f = new File(dir, name);
					boolean isReadable = f.canRead();
					// In mode 2 the isFile check only logs, and the result is the file's
					// readability.
					switch(fileFilterMode) {
					case 2:
						if(f.isFile()) {
							Log.e("select","file");
						} else {
							Log.e("select","not file");
						}
						break;
					default: 
						isReadable = true;
					}
					return isReadable;
				}
			});
			emptyDirectory = false;
			
			for (int i = 0; i < files.length; i++) {
				File sel = new File(currentDir, files[i]);
				Log.d("F_PATH", "File:" + files[i] + " readable:"+  sel.canRead());
				
				// Files get file_icon, readable folders get folder_icon, and unreadable folders
				// get folder_icon_light.
				int drawableID = R.drawable.file_icon;
				boolean canRead = sel.canRead();
				if (sel.isDirectory()) {
					if (canRead) {
						drawableID = R.drawable.folder_icon;
					} else {
						drawableID = R.drawable.folder_icon_light;
					}
				}
				entries.add(i, new FileEntry(files[i], drawableID, canRead));
			}
			if (entries.size() == 0) {
				emptyDirectory = true;
				// The placeholder is the only row, so no sort is needed.
				entries.add(0, new FileEntry("Directory is empty", -1, true));
			} else {
				Collections.sort(entries, new FileNameComparator());
			}
		} else {
			// Here entries stays empty, and emptyDirectory keeps whatever value it had before.
			Log.e("F_PATH", "path does not exist or cannot be read");
		}
	}

	private void createFileAdapter() {
		// Rows reuse the playlist item layout, with the name written into its musicname text view.
		fileAdapter = new ArrayAdapter<FileEntry>(
				this,
				R.layout.playlistitem,
				R.id.musicname,
				entries) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// creates view
				View view = super.getView(position, convertView, parent);
				TextView textView = (TextView) view.findViewById(R.id.musicname);
				// put the image on the text view
				int drawableID = 0;
				// A drawable id of 0 means no drawable. Setting it also clears an icon left on a
				// recycled row view.
				if(entries.get(position).iconRes != -1) {
					drawableID = entries.get(position).iconRes;
				}
				textView.setCompoundDrawablesWithIntrinsicBounds(drawableID, 0, 0, 0);
				// Turning off ellipsizing shows long names in full.
				textView.setEllipsize(null);
				return view;
			}
		};
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("F_PATH", "ORIENTATION_LANDSCAPE");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d("F_PATH", "ORIENTATION_PORTRAIT");
		}
	}

	/**
	 * Free bytes are available blocks times block size. Both are cast to long first so the product
	 * cannot overflow int: for example, 1,000,000 blocks × 4096 = 4,096,000,000, which is above
	 * the int maximum.
	 */
	public static long getFreeSpace(String path) {
		StatFs stat = new StatFs(path);
		long availSize = (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
		return availSize;
	}

}
