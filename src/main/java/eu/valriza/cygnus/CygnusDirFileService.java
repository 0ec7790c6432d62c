/*
 * Lists one panel's directory, or a set of search results, into an Android ListView and keeps that
 * panel's navigation state. getDir reads entries into directoryListing, a cache that also keeps
 * hidden entries, sorts it, then builds the visible rows in moListView and binds them through
 * UserItemAdapter. Rows that still lack a directory size, item count or real icon are finished on
 * a five-thread pool by getDataItem. It writes the values into the row and, on the UI thread, into
 * the cached record. The caller sets DFSCygnusContext, DFSCygnusLV, DFSCygnusLayout and a root,
 * through GetRootPath or directly, before calling getDir, and handles the messages sent to
 * main_handler.
 */
package eu.valriza.cygnus;

import Environment2.Environment2_2;
import Environment2.NoSecondaryStorageException;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class CygnusDirFileService {

	/**
	 * Receives a message with what 101 or 102 when a checkbox in this panel is tapped, chosen by
	 * DFSActivePanel, and 103 after the new tick has been stored.
	 */
	private Handler main_handler = null;
	
	/**
	 * Default locale taken at each getDir; the comparators lowercase names with it and formatSize
	 * receives it, also from the worker threads.
	 */
	private Locale l_locale = null;
	public Context DFSCygnusContext = null;
	public ListView DFSCygnusLV = null;
	/**
	 * Only the values 1 and 2 make the checkbox listener send a panel message.
	 */
	private int DFSActivePanel = 0;			// First or second panel.
	public File DFSRoot = null;
	public File DFSCurrentPath = null;
	public File DFSPreviousPath = null;
		
	/**
	 * Set by GetRootPath to one of the four codes below; the fallback to the system directory also
	 * stores internal_001.
	 */
	public int DFSSourceType = 0;
	static final int internal_001 = 1;
	static final int internal_002 = 2;
	static final int external_101 = 101;
	static final int external_102 = 102;
	
	/**
	 * Values for DFSSortType. Each pair shares one comparator, which reads DFSSortType on every
	 * call, so the field must not change while getDir sorts.
	 */
	static final int sort_type_001_string_ab = 1;
	static final int sort_type_002_string_ba = 2;
	static final int sort_type_003_size_12 = 3;
	static final int sort_type_004_size_21 = 4;
	static final int sort_type_005_datetime_12 = 5;
	static final int sort_type_006_datetime_21 = 6;
	public int DFSSortType = sort_type_001_string_ab;
	
	/**
	 * Resource id of the row layout handed to each UserItemAdapter; the orientation, an android
	 * Configuration value, decides how each row's info block is laid out.
	 */
	public int DFSCygnusLayout = 0;
	public int DFSCygnusOrientation = 0;	
	/**
	 * Totals of the shown rows, filled only by GetDataFromListView.
	 */
	public int DFSDirectoryCount = 0;
	public int DFSDirectorySelectedCount = 0;
	public int DFSFileCount = 0;
	public int DFSFileSelectedCount = 0;
		
	/**
	 * Set by getDir: both are true only when the current path differs from the root, and the
	 * parent flag also needs a readable parent.
	 */
	public boolean DFSRootEnable = false;
	public boolean DFSParentEnable = false;	
	/**
	 * Read by getDir: DFSIsRefreshFromSource drops the cached records and the rows so the
	 * directory is read again; DFSIsRefreshListView drops only the rows, which are then rebuilt
	 * from the cached records.
	 */
	public boolean DFSIsRefreshFromSource = false;
	public boolean DFSIsRefreshListView = false;
	
	/**
	 * moListView holds the shown rows, without hidden entries when those are switched off;
	 * directoryListing holds a record for each entry read, so indexes in the two lists differ.
	 * mListSearchFile supplies the entries in search mode and is set to null by a directory
	 * listing.
	 */
	public ArrayList<MyObject> moListView = new ArrayList<MyObject>();
	public List<ElementRecords> directoryListing = new ArrayList<ElementRecords>();
	public List<File> mListSearchFile = new ArrayList<File>();
	/**
	 * Pool for getDataItem, replaced by each new adapter.
	 */
	private ThreadPoolExecutor executor;
	
	
	
	
	/**
	 * Cached state of one entry. A get_ flag that is true means the value is still to be computed
	 * in the background. A set_ flag that is true means the stored value is final, so getDir keeps
	 * it instead of putting a placeholder back.
	 */
	public class ElementRecords {
		File file_patch = null;
		String file_name_show;
		boolean file_selected = false;
		
		Drawable file_icon = null;	
		boolean get_file_icon = false;
		
		String permission = ""; 	
		String size = "";
		boolean get_size = false;
		boolean set_size = false;
			
		String items = "";			
		boolean get_items = false; 				
		boolean set_items = false;	
			
		String last_modify = "";			
		
		public ElementRecords(File file_patch, Drawable d_file_icon, boolean b_get_file_icon, String s_permission, String s_size, boolean b_get_size, boolean b_set_size, String s_items, boolean b_get_items, boolean b_set_items, String s_last_modify, Boolean b_file_selected) {
			this.file_patch = file_patch;
			this.file_selected = b_file_selected;
			
			this.file_icon = d_file_icon;
			this.get_file_icon = b_get_file_icon;
				 
			this.permission = s_permission;
			this.size = s_size;
			this.get_size = b_get_size;
			this.set_size = b_set_size;
				 
			this.items = s_items;
			this.get_items = b_get_items;
			this.set_items = b_set_items;
				 
			this.last_modify = s_last_modify;
		}
	}
	
	// Directories before files.
	public class SortFolder implements Comparator<ElementRecords>{
		/**
		 * Returns 0 for two entries of the same kind, so the stable Collections.sort keeps the
		 * earlier order by name, size or date inside each group.
		 */
		public int compare(ElementRecords f1, ElementRecords f2){
			if ((f1.file_patch.isDirectory() && f2.file_patch.isDirectory()) || (!f1.file_patch.isDirectory() && !f2.file_patch.isDirectory())){
				return 0;
			}else if (f1.file_patch.isDirectory() && !f2.file_patch.isDirectory()){
				return -1;
			}else{
				return 1;
			}
		}
	}
	
	/**
	 * Sorts by lowercase name in the default locale. Type 1 negates the comparison and gives the
	 * reverse of type 2's order: with names b and a, type 2 puts a first and type 1 puts b first.
	 */
	public class SortFileName implements Comparator<ElementRecords>{
		
		/**
		 * Kept as a field, so a call under any other sort type returns the previous result; getDir
		 * uses this comparator only for types 1 and 2.
		 */
		int i_return=0;
		
		public int compare(ElementRecords f1, ElementRecords f2){
			
			if (DFSSortType==sort_type_001_string_ab){
				i_return=-f1.file_patch.getName().toString().toLowerCase(l_locale).compareTo(f2.file_patch.getName().toString().toLowerCase(l_locale));
			}
			if (DFSSortType==sort_type_002_string_ba){
				i_return=f1.file_patch.getName().toString().toLowerCase(l_locale).compareTo(f2.file_patch.getName().toString().toLowerCase(l_locale));
			}
	        return i_return;
	    }
	}

	/**
	 * Type 5 puts the later lastModified first and type 6 the earlier one. Equal times fall back
	 * to the name, ascending for type 5 and reversed for type 6. For example, times 200 and 100
	 * compare as -1 under type 5, so the newer file comes first.
	 */
	public class SortFileDateTime implements Comparator<ElementRecords>{
		
		int i_return=0;
		
		public int compare(ElementRecords f1, ElementRecords f2){
			
			if (DFSSortType==sort_type_005_datetime_12){
				if (f1.file_patch.lastModified() > f2.file_patch.lastModified()){
					i_return=-1;
				}else if (f1.file_patch.lastModified() < f2.file_patch.lastModified()){
					i_return=1;
				}
				if (f1.file_patch.lastModified() == f2.file_patch.lastModified()){
					i_return=f1.file_patch.getName().toString().toLowerCase(l_locale).compareTo(f2.file_patch.getName().toString().toLowerCase(l_locale));
				}
			}else if (DFSSortType==sort_type_006_datetime_21){
				if (f1.file_patch.lastModified() > f2.file_patch.lastModified()){
					i_return=1;
				}else if (f1.file_patch.lastModified() < f2.file_patch.lastModified()){
					i_return=-1;
				}
				if (f1.file_patch.lastModified() == f2.file_patch.lastModified()){
					i_return=-f1.file_patch.getName().toString().toLowerCase(l_locale).compareTo(f2.file_patch.getName().toString().toLowerCase(l_locale));
				}
			}
	        return i_return;
	    }
	}
	
	/**
	 * Same scheme with File.length(): type 3 puts the larger entry first and breaks ties by
	 * ascending name, type 4 puts the smaller first and breaks ties by reversed name. For example,
	 * 10 and 20 bytes compare as 1 under type 3, so the 20-byte file leads.
	 */
	public class SortFileSize implements Comparator<ElementRecords>{
		
		int i_return=0;
		
		public int compare(ElementRecords f1, ElementRecords f2){
            			
			if (DFSSortType==sort_type_003_size_12){
				if (f1.file_patch.length() > f2.file_patch.length()){
					i_return=-1;
				}
				if (f1.file_patch.length() < f2.file_patch.length()){
					i_return=1;
				}
				if (f1.file_patch.length() == f2.file_patch.length()){
					i_return=f1.file_patch.getName().toString().toLowerCase(l_locale).compareTo(f2.file_patch.getName().toString().toLowerCase(l_locale));
				}
			}else if (DFSSortType==sort_type_004_size_21){
				if (f1.file_patch.length() > f2.file_patch.length()){
					i_return=1;
				}
				if (f1.file_patch.length() < f2.file_patch.length()){
					i_return=-1;
				}
				if (f1.file_patch.length() == f2.file_patch.length()){
					i_return=-f1.file_patch.getName().toString().toLowerCase(l_locale).compareTo(f2.file_patch.getName().toString().toLowerCase(l_locale));
				}
			}
	        return i_return;
	    }
	}
	
	/**
	 * Built by getDataItem on its calling thread, the UI thread when called from getView, so
	 * handleMessage and posted runnables run there. It remembers the row position the load was
	 * started for.
	 */
	public static class TextViewHandler extends Handler {
		private int position;
		private TextView tv_file_data;
		private TextView tv_file_datetime;
		private ImageView iv;
	
		public TextViewHandler(int position, TextView tv_file_data, TextView tv_file_datetime, ImageView iv){
			this.position = position;
			this.tv_file_data = tv_file_data;
			this.tv_file_datetime = tv_file_datetime;
			this.iv = iv;
		}

		@Override
		public void handleMessage(Message msg) {
			// List views reuse row views, and getView retags tv_file_data with the new position,
			// so a result that arrives after the view has moved to another row fails this test and
			// is dropped. For example, a load for row 3 that finishes after the view shows row 12
			// sees tag 12 and does nothing.
			final int forPosition = (Integer) tv_file_data.getTag();
			if (forPosition == position) {
				if (msg.obj != null){
					MyObject mo = (MyObject) msg.obj;	
					tv_file_data.setText(mo.permission+" "+mo.size+" "+mo.items);	
					tv_file_datetime.setText(mo.last_modify);		
					iv.setImageDrawable(mo.dfile_icon);
				}
			}
		}
	}
	
	/**
	 * Result of GetFileDataRecord: a view intent for the file with its MIME type, whether any
	 * activity matched it, and the icon of the first match.
	 */
	public class FileDataRecord {
		File file_patch = null;
		Intent intent = null;	
		Boolean resolvers_is_set = false;
		Drawable drawable = null;	
		String file_extension = "";
		String file_mime_type = "";
		public FileDataRecord(File f_file_patch, Intent i_intent, Boolean b_resolvers_is_set, Drawable d_drawable, String s_file_extension, String s_file_mime_type) {
			file_patch = f_file_patch;
			intent = i_intent;
			resolvers_is_set = b_resolvers_is_set;
			drawable = d_drawable;
			file_extension = s_file_extension;
			file_mime_type = s_file_mime_type;
		}	
	}
	
	/**
	 * Binds moListView to rows of the layout resourceId; getView starts getDataItem each time it
	 * binds a row whose loading flags are still set.
	 */
	public class UserItemAdapter extends ArrayAdapter<MyObject> {
		private Context con = null;
		private ArrayList<MyObject> elements;
		private int resourceId;

		public UserItemAdapter(Context c_loc_con, int resourceId, ArrayList<MyObject> elements_obj) {
			super(c_loc_con, resourceId, elements_obj);
			con = c_loc_con;
			elements = elements_obj;
			this.resourceId = resourceId;
			// Up to five rows load their data at once. Extra tasks wait in the queue. The previous
			// listing's pool ends its threads once its queued tasks are done.
			if (executor != null) {
				executor.shutdown();
			}
			executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is a recycled row passed in by the ListView; a new row is inflated only
			// when none is given.
			View v = convertView;
			
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(resourceId, null);
			}
						
			final MyObject mo = elements.get(position);
			if (mo != null) {
				
				TextView tv_patch = (TextView) v.findViewById(R.id.tv_id_patch);
				LinearLayout ll_id_data_info = (LinearLayout) v.findViewById(R.id.ll_id_data_info);
				
				if (DFSCygnusOrientation==Configuration.ORIENTATION_LANDSCAPE){			
				    // Landscape orientation.
					ll_id_data_info.setOrientation(2);
				}
				if (DFSCygnusOrientation==Configuration.ORIENTATION_PORTRAIT){			
					// Portrait orientation.
					ll_id_data_info.setOrientation(LinearLayout.VERTICAL);
				}
		    
				TextView tv_file_data = (TextView) v.findViewById(R.id.tv_id_file_data);	
				TextView tv_file_datetime = (TextView) v.findViewById(R.id.tv_id_file_datetime);		
				ImageView iv_icon = (ImageView) v.findViewById(R.id.avatar);	
				CheckBox cb = (CheckBox) v.findViewById(R.id.cb_id_checked_object);
		    	
				
				// The position tags let TextViewHandler and the checkbox listener tell which row a
				// reused view shows now.
				tv_patch.setTag(position);				
				tv_file_data.setTag(position);
				tv_file_datetime.setTag(position);				
				iv_icon.setTag(position);
				cb.setTag(position);
				
				// Name of the file.
				if (tv_patch!= null) {					
					tv_patch.setText(mo.file_name_show);	
				}		
				
				// Set file icon.
				if (iv_icon != null) {					
					iv_icon.setImageDrawable(mo.dfile_icon);
				}	
				
				if (tv_file_data != null) {					
					tv_file_data.setText(mo.permission+" "+mo.size+" "+mo.items);
				}
		    	
				// Set last change date.
				if (tv_file_datetime != null) {					
					tv_file_datetime.setText(mo.last_modify);		
				}
					
				// Load missing data in the background.
				if (mo.get_file_icon || mo.get_size || mo.get_items) {					
					// The flags are cleared only when getDataItem finishes, so a row bound again
					// before its task ends queues a second task.
					getDataItem(position, tv_file_data, tv_file_datetime, iv_icon, mo);					
				}
    			
				if (cb != null){
					cb.setVisibility(View.VISIBLE);
					cb.setChecked(mo.file_selected);
				    if (cb != null) {
				    	cb.setTag(position);
				    	// Each bind sets a new listener, so the listener captures the row object
				    	// of the current position.
				    	cb.setOnClickListener(new View.OnClickListener() {
				    		
				    		@Override
				    		public void onClick(View v) {
				    			// Msg to cygnus activity for set first or second panel active.
				    			if (DFSActivePanel==1){
				    				SendMessageToHandler(101);
				    			}else if (DFSActivePanel==2){
				    				SendMessageToHandler(102);
				    			}
				    			
				    			if (((CheckBox) v).isChecked()){		
				    				mo.file_selected = true;
				    			}else{
				    				mo.file_selected = false;
				    			}	
				    			
				    			// The selection is copied back into the record of the same file in
				    			// directoryListing so it survives a list rebuild that keeps the cached
				    			// records. A set failure is ignored and only the row object keeps the
				    			// new state.
				    			ElementRecords er=new ElementRecords(mo.file_patch, mo.dfile_icon, mo.get_file_icon, mo.permission, mo.size, mo.get_size, mo.set_size, mo.items, mo.get_items, mo.set_items, mo.last_modify, mo.file_selected);
				    			try {
				    				directoryListing.set(GetRecordIndex(mo.file_patch), er);
				    			} catch (Exception e) {}
				    			
				    			SendMessageToHandler(103);
				    		}
				    	});
				    }
				}
		    }	
			
		    return v;
		}
	}

	/**
	 * Only the panel number and the handler are set here; the listing fields are public and are
	 * filled by the caller before getDir.
	 */
	public CygnusDirFileService(int cygnus_active_panel, Handler main_handler){
		this.DFSActivePanel = cygnus_active_panel;
		this.main_handler = main_handler;
	}
	
	/**
	 * Counts over moListView only, so entries hidden by the preference are left out of all four
	 * totals.
	 */
	public void GetDataFromListView(){			
		DFSDirectoryCount=0;	
		DFSDirectorySelectedCount=0;
		DFSFileCount=0;
		DFSFileSelectedCount=0;	
		
		for (int i=0; i<moListView.size(); i++){
			MyObject mo = moListView.get(i);
			if (mo.file_patch.isDirectory()){	
				DFSDirectoryCount++;				
				if (mo.file_selected){
					DFSDirectorySelectedCount++;
				}
			}else{
				DFSFileCount++;
				if (mo.file_selected){
					DFSFileSelectedCount++;
				}
			}
		}
	}
	
	/**
	 * Picks a storage location by i_type, stores it in cdfs and returns its root. It returns null
	 * and leaves cdfs unchanged when no path was found. internal_002 uses the parent of the app's
	 * files directory as path and that path's parent as root; external_101 uses primary external
	 * storage and its parent; external_102 uses secondary storage as both path and root.
	 */
	public static File GetRootPath(Context con, Resources resResources, int i_type, CygnusDirFileService cdfs, boolean set_internal_when_not_exists) {
		File f_root = null; 
		File f_path = null;
		
		String s_error = "";
		
		if (i_type==internal_002){
			f_path = con.getFilesDir().getParentFile();
			f_root = f_path.getParentFile();
		}
		if (i_type==external_101){
			f_path = Environment2_2.getPrimaryExternalStorage().getFile().getAbsoluteFile();			
			f_root = f_path.getParentFile();
		}
		if (i_type==external_102){
			// Missing secondary storage only records a warning and leaves f_path null, so the
			// fallback below decides the outcome.
			if (!Environment2_2.isSecondaryExternalStorageAvailable()){					
				s_error = resResources.getString(R.string.warning_external_card_not_exist);
			}else{
				try {
					f_path = Environment2_2.getSecondaryExternalStorage().getFile().getAbsoluteFile();
					f_root = f_path;
				} catch (NoSecondaryStorageException e) {
					e.printStackTrace();
				}
			}
		}
		

		// Fall back to the internal system directory.
		if ((f_path == null && set_internal_when_not_exists) || i_type==internal_001) {
			f_path = Environment.getRootDirectory().getAbsoluteFile();
			
			f_root = f_path.getParentFile();
			
			// The fallback also changes the stored type, so cdfs then reports internal_001.
			i_type = internal_001;	
		}
		
		
		// A missing or unreadable path only adds warnings; it is still stored below.
		if (f_path != null) {
			if(!f_path.exists()) {
				s_error += String.format(resResources.getString(R.string.warning_directory_not_exist), f_path.getAbsolutePath().toString());
			}
			if(!f_path.canRead()) {
				s_error += resResources.getString(R.string.warning_cannot_read_directory) + ": " + f_path.getAbsolutePath().toString();
			}
		}
		
		if(s_error != "") {
			DialogsManager dm = new DialogsManager();
        	dm.createPlainAlertDialog(con, resResources.getString(R.string.information), s_error);        	
		}
		
		
		// An unknown i_type without the fallback also ends here with a null path and returns null.
		if (f_path != null) {		
			cdfs.DFSSourceType = i_type;
			cdfs.DFSRoot = f_root;
			cdfs.DFSCurrentPath = f_path;
		} else {
			f_root = null; 
		}
		
		return f_root;
	}
		
	/**
	 * Sends a plain message whose what carries i_mode; both args are 0.
	 */
	private void SendMessageToHandler (int i_mode){
		Message msg = main_handler.obtainMessage();
    	msg.what = i_mode;
    	msg.arg1 = 0;
		msg.arg2 = 0;	
		
		main_handler.sendMessage(msg);
	}

	/**
	 * i_mode 1 lists DFSCurrentPath and i_mode 2 shows mListSearchFile. Nothing happens unless
	 * DFSRoot exists. A current path that no longer exists falls back to the root, and a file or
	 * an unreadable path leaves the list as it was.
	 */
	public void getDir(int i_mode){		
		try{
			if (DFSRoot != null && DFSRoot.exists()){
				
				if(!DFSCurrentPath.exists()){
					DFSCurrentPath = DFSRoot;
				}
			
				if (!DFSCurrentPath.isFile() && DFSCurrentPath.canRead()) {	
					
					DFSParentEnable=false;
					DFSRootEnable=false;
			
					// Compared as absolute path strings.
					if(!DFSCurrentPath.getAbsoluteFile().toString().equals(DFSRoot.getAbsoluteFile().toString())){	
						if (DFSCurrentPath.getParentFile().canRead()) {
							DFSParentEnable=true;
						}
						DFSRootEnable=true;
					}

					if (DFSIsRefreshFromSource) {
						directoryListing.clear();
					}
										
					if (DFSIsRefreshListView || DFSIsRefreshFromSource) {
						moListView.clear();
					}
					
					
					// Mode 1: directory listing, mode 2: search results.
					if (i_mode==1){
						mListSearchFile = null;
						// The directory is read only when no records are cached, so a changed
						// DFSCurrentPath is read only after the cache has been cleared, for
						// example through DFSIsRefreshFromSource.
						if (directoryListing.size()==0){
				    	    File[] fileList = DFSCurrentPath.listFiles();
				    	    for(int i = 0; i < fileList.length; i++) {    	    	
				    	    	File file = fileList[i];
	
			    	    		directoryListing.add(new ElementRecords(file, null, false, "", "", false, false,
			    	    				"", false, false, "", GetSelectedFromListView(file)));
				    	    }
				    	    // Rows left without records came back from a saved state with only
				    	    // path, name and tick: the ticks are taken over above and the rows are
				    	    // built again.
				    	    moListView.clear();
						}
					}				
					// Search results are appended, so the cache must already be empty, for example
					// through DFSIsRefreshFromSource, or they are added to the earlier records.
					if (i_mode==2 && mListSearchFile.size()>0){	    	    	
		    	        for(int i = 0; i < mListSearchFile.size(); i++) {
		    	        	directoryListing.add(new ElementRecords(mListSearchFile.get(i), null, false, "", "", false, false,
		    	    				"", false, false, "", false));
		    	        }
		    	    }
					
					// Taken before sorting because the comparators read it.
					l_locale = Locale.getDefault();	
					
					// The chosen key sorts first and SortFolder sorts last. The second sort is
					// stable, so directories A and D with files b and c, under type 2, end as A,
					// D, b, c.
					if (DFSSortType==sort_type_001_string_ab || DFSSortType==sort_type_002_string_ba){
	            		Collections.sort(directoryListing, new SortFileName());   	            		
	            	}
					
					if (DFSSortType==sort_type_003_size_12 || DFSSortType==sort_type_004_size_21){
	            		Collections.sort(directoryListing, new SortFileSize());
	            	}
					
					if (DFSSortType==sort_type_005_datetime_12 || DFSSortType==sort_type_006_datetime_21){
	            		Collections.sort(directoryListing, new SortFileDateTime());
	            	}
				
	            	Collections.sort(directoryListing, new SortFolder());

					String s_file_name = "";
					
					// Rows are rebuilt only after they were cleared; otherwise the existing rows,
					// with their loaded values, are bound again.
					if (moListView.size()==0){					
						for (int i=0; i<directoryListing.size(); i++){
							
							ElementRecords er = directoryListing.get(i);
							
							// Entries that fail the hidden check keep their record but get no row.
							if (CheckHiddenStatusAndServiceFile(er.file_patch)){
								er.permission=GetPermission(er.file_patch);
							    er.last_modify=CygnusMethods.DateToStr(er.file_patch);    		        	 				
					    	    						
		    					if (er.file_patch.isDirectory()){ 

		    				    	// Size.
		    						if (!er.set_size){		    							
		    							// A size that is not yet final shows ?. It is queued for
		    							// background loading only when the size preference is B or
		    							// C; any other value marks it final, so it stays ?.
		    							er.size = "?";	
		    							
		    							if (CygnusMainActivity.ConfigPrefViewTitleSizeList.equals("B") || CygnusMainActivity.ConfigPrefViewTitleSizeList.equals("C")){
		    								er.get_size = true;
		    								er.set_size = false;
		    							}else{
		    								er.get_size = false;
		    								er.set_size = true;
		    							}
		    						}
		    						
		    				    	// Items.
		    						if (!er.set_items){		    							
		    							// Same rule for the item count, driven by the items
		    							// preference.
		    							er.items = "?";	
		    							
		    							if (CygnusMainActivity.ConfigPrefViewTitleItemsList.equals("B") || CygnusMainActivity.ConfigPrefViewTitleItemsList.equals("C")){
		    								er.get_items = true;
		    								er.set_items = false;
		    							}else{
		    								er.get_items = false;
		    								er.set_items = true;
		    							}
		    						}
			    					
		    						// A cached icon, including one loaded earlier, is kept.
		    						if (er.file_icon==null){
		    							er.file_icon = DFSCygnusContext.getResources().getDrawable(R.drawable.cygnus_folder);
		    							er.get_file_icon = false;
		    						}
						    		
		    						// Data in row for main listview.
		    						moListView.add(new MyObject(er.file_patch, er.file_patch.getName(), er.file_selected, er.file_icon, er.get_file_icon, er.permission, er.size, er.get_size, er.set_size, er.items, er.get_items, er.set_items, er.last_modify));							
		    					
		    					}else{

		    						// File sizes are final at once, and files never show an item
		    						// count.
		    						er.size = CygnusMethods.formatSize(l_locale, er.file_patch.length());
    								er.get_size = false;
    								er.set_size = true;
		    						
		    						er.items = "";				    						
    								er.get_items = false;
    								er.set_items = true;	
		    						
		    						if (i_mode==1){
		    				    	    s_file_name = er.file_patch.getName();	    				    	    	    	
		    				    	}
		    						
		    				    	// In search mode the preference chooses between the full path
		    				    	// and the plain name.
		    				    	if (i_mode==2){
		    				    		if (CygnusMainActivity.ConfigPrefFileOperationsFullSearchPath){
		    				    			s_file_name = er.file_patch.getAbsolutePath().toString();
		    				    		}else{
		    				    			s_file_name = er.file_patch.getName();
		    				    		}	    				    	    	    	
		    				    	}
		    				    	
		    						if (er.file_icon==null){		    					    
		    							er.file_icon = DFSCygnusContext.getResources().getDrawable(R.drawable.cygnus_file);
		    							
		    							// Real icon or thumbnail is loaded later.
		    							if (CygnusMainActivity.ConfigPrefKeyViewThumbnails || CygnusMainActivity.ConfigPrefViewTitleIconsTypeList.toString().equals("B")){		    								
		    								er.get_file_icon = true; 
		    							}
		    						}
						    		
		    						moListView.add(new MyObject(er.file_patch, s_file_name, er.file_selected, er.file_icon, er.get_file_icon, er.permission, er.size, er.get_size, er.set_size, er.items, er.get_items, er.set_items, er.last_modify));
		    					}
							}
				    	}
					}            		
					
					
					
					// A new adapter also replaces the thread pool, so tasks from the previous
					// listing finish on the old pool.
					DFSCygnusLV.setAdapter(new UserItemAdapter(DFSCygnusContext, DFSCygnusLayout, moListView));
				}
			}
		} catch(Exception e) {
			// The rows read so far are shown, and the error is told.
			DFSCygnusLV.setAdapter(new UserItemAdapter(DFSCygnusContext, DFSCygnusLayout, moListView));
			DialogsManager dm = new DialogsManager();
			dm.createPlainAlertDialog(DFSCygnusContext, DFSCygnusContext.getResources().getString(R.string.error), e.toString());
		}
    }
		
	// Index of the record of f_file in directoryListing (-1 when none); rows skip hidden entries,
	// so a row's position is not its record's index.
	private int GetRecordIndex(File f_file){
		for (int i=0; i<directoryListing.size(); i++){
			if (directoryListing.get(i).file_patch.equals(f_file)){
				return i;
			}
		}
		return -1;
	}
	
	// Tick of the row of f_file, false when no row shows it.
	private boolean GetSelectedFromListView(File f_file){
		for (int i=0; i<moListView.size(); i++){
			if (moListView.get(i).file_patch.equals(f_file)){
				return moListView.get(i).file_selected;
			}
		}
		return false;
	}
	
	/**
	 * True when hidden entries are shown or the file is not hidden. DirSize and DirItems use the
	 * same test, so hidden entries are also left out of their totals.
	 */
	private static boolean CheckHiddenStatusAndServiceFile(File f_file){		
		boolean b_result=false;
		
		if(CygnusMainActivity.ConfigPrefKeyViewHidden || (!CygnusMainActivity.ConfigPrefKeyViewHidden && (!f_file.isHidden()))){
			b_result = true;
		}
		
		return b_result;
	}
	
	/**
	 * Sums the lengths of the directory's shown files; subdirectories add to the sum only in
	 * recursive mode. For example, with a.txt of 100 bytes and sub/b.txt of 50 bytes, false gives
	 * 100 and true gives 150. A missing or unreadable directory gives 0.
	 */
	private static long DirSize(File dir, Boolean recursive_mode) {		
		long result = 0;
		if (dir.exists() && dir.canRead()){
			File[] fileList = dir.listFiles();
			for(int i = 0; i < fileList.length; i++) {
			   // Recursive call if it's a directory
				if(CheckHiddenStatusAndServiceFile(fileList[i])){
					if(fileList[i].isDirectory()) {
						if(recursive_mode) {
							result += DirSize(fileList[i], recursive_mode);
						}
					}else{
				    	  // Sum the file size in bytes
						result += fileList[i].length();
					}
				}
			}
			return result;  
		}
		return result;
	}
	
	/**
	 * Counts shown files the same way and never counts directories: the same example gives 1
	 * without recursion and 2 with it.
	 */
	private static long DirItems(File dir, Boolean recursive_mode) {

		long result = 0;
		if (dir.exists() && dir.canRead()){			
			File[] fileList = dir.listFiles();
			for(int i = 0; i < fileList.length; i++) {
			   // Recursive call if it's a directory
				if(CheckHiddenStatusAndServiceFile(fileList[i])){
					if(fileList[i].isDirectory()){ 
						if (recursive_mode){
							result += DirItems(fileList[i], recursive_mode);
						}
					}else{
				    	  // Count the file
						result += 1;
					}
				}
			}
			return result;  
		}
		return result;
	}
	
	/**
	 * Builds a four-character string such as drwx or -rw-: the type, then read, write and execute
	 * as this process sees them, with ? for execute below API 9. Any exception gives an empty
	 * string, which getDataItem later treats as not yet read.
	 */
	private String GetPermission(File f_file){
		String s_permission = "";
		
		try {		
			
			if (f_file.isDirectory()){
				s_permission += "d";
			}else{
				s_permission += "-";
			}
			
			if (f_file.canRead()){
				s_permission += "r";
			}else{
				s_permission += "-";
			}	
			
			if (f_file.canWrite()){
				s_permission += "w";
			}else{
				s_permission += "-";
			}
			
			// canExecute() needs API 9.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
				if (f_file.canExecute()){
					s_permission += "x";
				}else{
					s_permission += "-";
				}
			}else{
				s_permission += "?";
			}
			
		}catch(Exception e){		
			s_permission ="";
		}
		
		return s_permission;		
	}
	
	/**
	 * Queues the missing values of one row on the pool. The handler is built here, on the calling
	 * thread, so the slow reads run on a worker while the finished values reach the row and the
	 * cache on that calling thread.
	 */
	private void getDataItem(final int position, final TextView tv_file_data, final TextView tv_file_datetime, final ImageView iv_icon, final MyObject mo) {
	    final Handler handler = new TextViewHandler(position, tv_file_data, tv_file_datetime, iv_icon);
	    executor.execute(new Runnable() {
			@Override
	        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	        public void run() {
	            try {
	            	// Initialize values.
	            	long l_size = 0;		    					
	        		long l_items = 0;  
	        		Drawable d = null;
	        		 
	            	// For directories only size and items are computed; the folder icon is set
	            	// here only if the row has none.
	            	if (mo.file_patch.isDirectory()){
	            		
	    				if (mo.dfile_icon==null){
							d = DFSCygnusContext.getResources().getDrawable(R.drawable.cygnus_folder);
						}
	    				
	    				// Size.
	    				if (mo.get_size){
	    					
	    					// Preference A keeps ?, B counts direct files only, and C also walks
	    					// subdirectories. With any other value the size keeps its text, but
	    					// the flags still mark it final.
	    					if (CygnusMainActivity.ConfigPrefViewTitleSizeList.equals("A")) {
	    						mo.size = "?";
	    					}
	    					if (CygnusMainActivity.ConfigPrefViewTitleSizeList.equals("B")) {
	    						l_size = DirSize(mo.file_patch, false);
	    					}
	    					if (CygnusMainActivity.ConfigPrefViewTitleSizeList.equals("C")) {
	    						l_size = DirSize(mo.file_patch, true);
	    					}
							if (CygnusMainActivity.ConfigPrefViewTitleSizeList.equals("B") || CygnusMainActivity.ConfigPrefViewTitleSizeList.equals("C")){
								mo.size = CygnusMethods.formatSize(l_locale, l_size);
			    			}
	    					 
	    					mo.get_size = false;
	    					mo.set_size = true;	    					
	    				}
	    				
	    				// Items.
	    				if (mo.get_items){		    				
	    					
	    					if (CygnusMainActivity.ConfigPrefViewTitleItemsList.equals("A")) {
	    						mo.items = "?";
	    					}
	    					if (CygnusMainActivity.ConfigPrefViewTitleItemsList.equals("B")) {
	    						l_items = DirItems(mo.file_patch, false);
	    					}
	    					if (CygnusMainActivity.ConfigPrefViewTitleItemsList.equals("C")) {
	    						l_items = DirItems(mo.file_patch, true);
	    					}
	    					if (CygnusMainActivity.ConfigPrefViewTitleItemsList.equals("B") || CygnusMainActivity.ConfigPrefViewTitleItemsList.equals("C")){
	    						mo.items = "("+CygnusMethods.LongToStr(l_items)+")";
	    					}
					
	    					mo.get_items = false;
	    					mo.set_items = true;
	    				}	
	    			}else{
	    				
	    				// The icon is looked up only while thumbnails or icon type B are on;
	    				// otherwise get_file_icon stays true and the generic icon remains.
	    				if (mo.get_file_icon){
	    					if (CygnusMainActivity.ConfigPrefKeyViewThumbnails || CygnusMainActivity.ConfigPrefViewTitleIconsTypeList.toString().equals("B")){
	    						
		    					FileDataRecord fdr = GetFileDataRecord(mo.file_patch);

		    					// When no activity can open the file, nothing beyond the generic
		    					// icon is tried.
		    					if (fdr.resolvers_is_set){
		    						String s_mimetype = fdr.file_mime_type.toString().toLowerCase(l_locale);
			    					if (CygnusMainActivity.ConfigPrefKeyViewThumbnails){
			    						Bitmap bm = null;
					    				// The MIME type chooses the thumbnail kind. A failed
					    				// thumbnail leaves bm null, and the row then gets the app
					    				// icon or the generic icon.
					    				if (s_mimetype.contains("image")){
					    					try{
				    							bm = PrivThumbnailUtils.createImageThumbnail(mo.file_patch.getAbsolutePath().toString(), MediaStore.Images.Thumbnails.MINI_KIND);
				    						}catch(Exception e){e.printStackTrace();}
					    				}
					    				if (s_mimetype.contains("video")){
					    					try{
				    							bm = ThumbnailUtils.createVideoThumbnail(mo.file_patch.getAbsolutePath().toString(), MediaStore.Images.Thumbnails.MINI_KIND);
				    						}catch(Exception e){e.printStackTrace();}
					    				}
			
					    				if (bm!=null){
					    					d = new BitmapDrawable(DFSCygnusContext.getResources(), bm);
					    				}
					    			}
				    				
			    					// Fall back to the icon of the default application.
					    			if (d==null && CygnusMainActivity.ConfigPrefViewTitleIconsTypeList.toString().equals("B") && fdr.drawable!=null){	    					
					    				d = fdr.drawable;
					    			}	
					    			
			    				}
		    					
		    					// The generic icon is stored even when the row already shows it,
		    					// so the flag can be cleared and the row redrawn.
		    					if (d==null){
		    						d = DFSCygnusContext.getResources().getDrawable(R.drawable.cygnus_file);			    					
		    					}
		    					
			    				mo.get_file_icon = false;	
		    				}
	    				}
	    				
	    				if (mo.get_size){	    					
	    					mo.size = CygnusMethods.formatSize(l_locale, mo.file_patch.length());
	    					
	    					mo.get_size = false;
	    					mo.set_size = true;
	    					
	    				}
			    					    				
	    				mo.items = "";
	    			}
	            	   		    					
					// Values left empty, such as a failed permission read, are filled here.
					if (mo.permission.toString().equals("")){
						mo.permission=GetPermission(mo.file_patch);
					}
				    
				    if (mo.last_modify.toString().equals("")){				    
				    	mo.last_modify=CygnusMethods.DateToStr(mo.file_patch);
				    }
				    
				    // d is null when nothing new was loaded, so the row keeps its icon.
				    if (d!=null && mo.dfile_icon!=d){
				    	mo.dfile_icon = d;
				    }
				    
				    // The record is written on the UI thread, where getDir clears and rebuilds
				    // the lists. The row needs no write: mo is the adapter's own element of
				    // moListView, already updated above. directoryListing also holds the hidden
				    // entries, so its record of the same file is looked up. Copying the finished
				    // values into an ElementRecords lets a later getDir rebuild the rows from
				    // directoryListing without computing them again, because set_size and
				    // set_items are now true.
				    handler.post(new Runnable() {
				    	@Override
				    	public void run() {
				    		try {
				    			ElementRecords er=new ElementRecords(mo.file_patch, mo.dfile_icon, mo.get_file_icon, mo.permission, mo.size, mo.get_size, mo.set_size, mo.items, mo.get_items, mo.set_items, mo.last_modify, mo.file_selected);

				    			directoryListing.set(GetRecordIndex(mo.file_patch), er);
				    		} catch (Exception e) {
				    		}
				    	}
				    });
				    	
	                // Update the row on the UI thread.
	    			if (mo != null) {
	    				// The post above and this message go to the same queue in that order, so
	    				// the cache is written before the row is redrawn.
	    				Message message = new Message();
	    				message.obj = mo;
	    				handler.sendMessage(message);
	    			}
	            } catch (Exception e) {
	            	e.printStackTrace();
	            }  
	        }
	    });
	}
		
	
	/**
	 * Only moves the path; the caller reloads with getDir. Returns null and keeps the path when
	 * the root cannot be read.
	 */
	public File changeDirToRoot(){
		
		File f_result = null;
		
		if (DFSRoot.canRead()) {
			DFSCurrentPath = DFSRoot;
			f_result = DFSCurrentPath;
		}
		
		return f_result;
	}
	
	/**
	 * Returns the new path, or null when already at the root, when the parent cannot be read or
	 * when any exception occurs; DFSCurrentPath is unchanged in each null case.
	 */
	public File changeDirToUp(){
		File f_result = null;
		
		try{	
			if(!DFSCurrentPath.getAbsoluteFile().toString().equals(DFSRoot.getAbsoluteFile().toString())){
				
				File f_path_up = DFSCurrentPath.getParentFile();
				
				if (f_path_up.canRead()) {					
					DFSCurrentPath = f_path_up;					
					f_result = DFSCurrentPath;
				}		
			}
		}catch(Exception e){
		}
		
		return f_result;
	}
	
	/**
	 * Takes the extension from the lowercased file URI and its MIME type from the platform map,
	 * which can be null for an unknown extension, then asks the package manager which activities
	 * handle that view intent. Returns null if any step throws.
	 */
	public FileDataRecord GetFileDataRecord(File f_path_file){
		FileDataRecord fdr = null;	
		
		try {	
			
			String s_extension ="";	
			
			Intent intent = new Intent();
			
			intent.setAction(Intent.ACTION_VIEW);
	    	
			s_extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f_path_file).toString().toLowerCase(l_locale));
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			
			String s_mimetype = mimeTypeMap.getMimeTypeFromExtension(s_extension);
	    	
			intent.setDataAndType(Uri.fromFile(f_path_file), s_mimetype);
			
			PackageManager manager = DFSCygnusContext.getPackageManager();
			
			List<ResolveInfo> resolvers = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		
			Drawable d = null;
		
			// Icon of the first application able to open the file.
			if(!resolvers.isEmpty()) {
				d = resolvers.get(0).activityInfo.applicationInfo.loadIcon(manager);					
			}
			
			fdr = new FileDataRecord(f_path_file, intent, !resolvers.isEmpty(), d, s_extension, s_mimetype);			
		}catch(Exception e){
		}
		
		return fdr;		
	}
	
	/**
	 * position indexes moListView. A readable directory becomes the current path, and true tells
	 * the caller to reload. A file is opened with its view intent, directly or through a chooser
	 * depending on the preference, and the method returns false. Failures to open are ignored.
	 */
	public boolean changeItem(int position){
		boolean b_is_refresh = false;
		
		File f_file;
		
		MyObject mo = moListView.get(position);
		f_file = mo.file_patch;
		
		if(f_file.isDirectory()) {			
			if (f_file.canRead()) {
				DFSCurrentPath = f_file;
				b_is_refresh = true;
			}
		} else {
			try {				
				// fdr is null when GetFileDataRecord failed; the exception that follows is caught
				// below and nothing opens.
				FileDataRecord fdr = GetFileDataRecord(f_file);
				if (fdr.resolvers_is_set){
					if (CygnusMainActivity.ConfigPrefFileOperationsModeOpen){ 	    	
	    	    	    DFSCygnusContext.startActivity(fdr.intent);
					}else{
			    	    DFSCygnusContext.startActivity(Intent.createChooser(fdr.intent, DFSCygnusContext.getResources().getString(R.string.action_open_file)));
					}
                }
			} catch(Exception e) {}
		}
		
		return b_is_refresh;
	}	
	
	/**
	 * Collects rows in shown order, either all of them or only the ticked ones; hidden entries
	 * without rows are never included.
	 */
	public ArrayList<File> GetFilesFromListViewToArrayListFile(boolean check_is_check){
		ArrayList<File> local_list = new ArrayList<File>(); 
		for (int i=0; i<moListView.size(); i++){
			MyObject mo = moListView.get(i);			
			if (check_is_check){
				if (mo.file_selected){
					local_list.add(mo.file_patch);
				}
			}else{
				local_list.add(mo.file_patch);
			}
		}	
		return local_list;
	}
	
	/**
	 * Updates the row object and the cached record for each index, then redraws the shown rows so
	 * each checkbox shows its record's tick. An exception ends the loop silently.
	 */
	public void CkeckedUnChecked(boolean b_action){
		try {
			for (int i=0; i<moListView.size(); i++){
				MyObject mo = moListView.get(i);
				mo.file_selected = b_action;
				moListView.set(i, mo);
				
				ElementRecords er=new ElementRecords(mo.file_patch, mo.dfile_icon, mo.get_file_icon, mo.permission, mo.size, mo.get_size, mo.set_size, mo.items, mo.get_items, mo.set_items, mo.last_modify, mo.file_selected);
				// A row without a cached record gives index -1, and that failing set is what ends
				// the loop.
				directoryListing.set(GetRecordIndex(mo.file_patch), er);
			}
		} catch(Exception e) {}
		((ArrayAdapter<?>) DFSCygnusLV.getAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * Free space of the file system that holds the current path: available blocks times block
	 * size. For example, 1,000 blocks of 4,096 bytes give 4,096,000 bytes before formatting. Uses
	 * l_locale as set by the last getDir.
	 */
	public String getAvailableDirSize() {		
		File path = DFSCurrentPath;
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
			
		return CygnusMethods.formatSize(l_locale, availableBlocks * blockSize);
	}
	
	/**
	 * Same product with the total block count, giving the file system's full size.
	 */
	public String getTotalDirSize() {
		File path = DFSCurrentPath;
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
			
		return CygnusMethods.formatSize(l_locale, totalBlocks * blockSize);
	}
	
}
