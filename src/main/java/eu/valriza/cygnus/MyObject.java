/*
 * Holds one file-list entry: its File, the name shown, a selection flag, and display data such as
 * icon, permission, size and item-count text, modification text and a directory flag, with paired
 * booleans. Parcelable lets entries travel in an Intent or Bundle. Only the path, shown name and
 * selection survive the trip, so every other field comes back as null, false or 0.
 */
package eu.valriza.cygnus;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class MyObject implements Parcelable {

    File file_patch;
    String file_name_show;
    boolean file_selected;    
    
    Drawable dfile_icon;
    boolean get_file_icon;
    String permission;
    String size;
    boolean get_size;
    boolean set_size;    
    String items;
    boolean get_items;
    boolean set_items; 
    String last_modify;
    boolean is_directory;
    long l_size; // bytes, for the FTP engine; size is the text the panels show
    
    /**
     * is_directory and l_size are not set here and start as false and 0.
     */
    public MyObject(File f_file_patch, String s_file_name_show, boolean b_file_selected,
    		Drawable d_file_icon, boolean b_get_file_icon, String s_permission, String s_size, boolean b_get_size, boolean b_set_size,
    		String s_items, boolean b_get_items, boolean b_set_items, String s_last_modify) {
        this.file_patch = f_file_patch;
        this.file_name_show = s_file_name_show;
        this.file_selected = b_file_selected;
        this.dfile_icon = d_file_icon;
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
    
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the shown name, which is what toString-based widgets such as ArrayAdapter display.
     */
    @Override
    public String toString() {
        return this.file_name_show;
    }
    
    // only path, name and selection are parcelled; 0 means selected
    private MyObject(Parcel in) {
        this.file_patch = new File(in.readString());
        this.file_name_show = in.readString();
        this.file_selected = in.readInt() == 0 ? true : false;     
    }

    public void writeToParcel(Parcel out, int flags) {

    	// The write order must match the Parcel constructor: path string, shown name, then the
    	// selection int. The absolute path is written, so a relative File comes back absolute.
    	out.writeString(this.file_patch.getAbsolutePath().toString());
        out.writeString(this.file_name_show);
        out.writeInt(this.file_selected ? 0 : 1);
    }

    public static final Parcelable.Creator<MyObject> CREATOR = new Parcelable.Creator<MyObject>() {

        public MyObject createFromParcel(Parcel in) {
            return new MyObject(in);
        }

        public MyObject[] newArray(int size) {
            return new MyObject[size];
        }
    };
}
