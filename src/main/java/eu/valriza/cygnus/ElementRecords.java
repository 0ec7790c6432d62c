/*
 * Mutable record for one entry in a file list: its path, display name, icon, permission text,
 * size, item count, last-modified value and directory flag. It also carries the selection state
 * and the get_ and set_ boolean pairs. The constructor copies every argument into the matching
 * field.
 */
package eu.valriza.cygnus;

import android.graphics.drawable.Drawable;

public class ElementRecords 
{
	/**
	 * SortFileName orders records by this value.
	 */
	String 		file_patch;
	String 		file_name_show;
	boolean 	file_selected;
	Drawable 	file_icon;
	boolean 	get_file_icon;
	String 		permission;
	long 		size;
	boolean 	get_size;
	boolean 	set_size;
	String 		items;
	boolean 	get_items;
	boolean 	set_items;
	long 		last_modify;
	boolean 	is_directory;
	
	public ElementRecords(String s_file_patch, 
						  String s_file_name_show, 
						  Drawable d_file_icon,
						  boolean b_get_file_icon,
						  String s_permission, 
						  long l_size, boolean b_get_size, boolean b_set_size,
						  String s_items, boolean b_get_items, boolean b_set_items,  
						  long l_last_modify, 
						  Boolean b_file_selected,
						  boolean b_is_directory)
			    
	{
		this.file_patch = s_file_patch;
		this.file_name_show = s_file_name_show;
		// The argument is a boxed Boolean, so passing null throws NullPointerException when it is
		// unboxed into this primitive field.
		this.file_selected = b_file_selected;
		this.file_icon = d_file_icon;
		this.get_file_icon = b_get_file_icon;
		this.permission = s_permission;
		this.size = l_size;
		this.get_size = b_get_size;
		this.set_size = b_set_size;
		this.items = s_items;
		this.get_items = b_get_items;
		this.set_items = b_set_items;
		this.last_modify = l_last_modify;
		this.is_directory = b_is_directory;
	}
}
