/*
 * FileFilter that rejects directories and passes a file only if it clears up to three
 * case-insensitive substring tests: one on the extension, one on the MIME type looked up from that
 * extension, and one on the file name. Each test is skipped when its pattern is empty. Every later
 * test runs only while b_result is still true, so the first failure decides. Hidden files, and
 * files whose immediate parent is hidden, are rejected unless
 * CygnusMainActivity.ConfigPrefKeyViewHidden is set.
 */
package eu.valriza.cygnus;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class ExtensionsFilter implements FileFilter
{
	// Properties
	private Locale ServiceLocale;
	private String CheckName;
	private String CheckExtension;
	private String CheckMimeMapFragment;
	
	// Constructor
	public ExtensionsFilter(Locale l_locale, String s_check_name, String s_check_extension, String s_check_mime_map_fragment)
	{
		ServiceLocale = l_locale;
		// All three patterns are lowercased once here; a null argument throws
		// NullPointerException, so an empty string is the way to switch a test off.
		CheckName = s_check_name.toLowerCase(ServiceLocale);
		CheckExtension = s_check_extension.toLowerCase(ServiceLocale);
		CheckMimeMapFragment = s_check_mime_map_fragment.toLowerCase(ServiceLocale);
	}
	
	@Override
	public boolean accept(File file)
	{	    	
		// Start matches
		boolean b_result=true;

		File f_source = file;

		// Patch
		File f_parent = new File(file.getParent());

		// Show directory
		if (file.isDirectory())
		{
			// Directories are always rejected, whatever the patterns.
			b_result=false;
		}
		else
		{
			// Show hidden off and hidden file or hidden parent directory
			if ((!CygnusMainActivity.ConfigPrefKeyViewHidden)&&(f_source.isHidden() || f_parent.isHidden()) )
			{
				// Only the file and its immediate parent are checked for the hidden flag, not
				// higher ancestors.
				b_result=false;
			}
			else
			{
				// extension
				String s_extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f_source).toString().toLowerCase(ServiceLocale));

				//Check extension
				if ((b_result)&&(!CheckExtension.equals("")))
				{
					//Check extension
					if (s_extension == null)
					{
						// The extension was taken from the lowercased file URI, so a file ending
						// in .MP3 yields mp3.
						b_result=false;
					}
					else
					{
						//Search extension
						if (s_extension.contains(CheckExtension))
						{
							// A substring match, not equality: the pattern mp accepts both mp3 and
							// mp4.
							b_result=true;
						}
						else
						{
							b_result=false;
						}
					}
							
				}

				// Check mime type
				if ((b_result)&&(!CheckMimeMapFragment.equals("")))
				{ 
					// The MIME type is derived from the extension alone, not from the file
					// contents.
					if (s_extension == null)
					{
						b_result=false;	
					}
					else
					{
						//Mime type
						MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton( );
				
						//Mime map
						String s_mimetype = mimeTypeMap.getMimeTypeFromExtension(s_extension);
				
						//Mime map check
						if (s_mimetype == null)
						{
							// Extensions the MimeTypeMap does not know are rejected whenever a
							// MIME fragment is given.
							b_result=false;	
						}
						else
						{
							//Lower case
							s_mimetype = s_mimetype.toString().toLowerCase(ServiceLocale);
						
							//Search name
							if (s_mimetype.contains(CheckMimeMapFragment))
							{
								// A fragment such as image/ accepts every image type the map
								// returns.
								b_result=true;
							}
							else
							{
								b_result=false;
							}
						}
					}			
				}					

				// Check name
				if ((b_result)&&(!CheckName.equals("")))
				{
					// Name lower
					String s_name = file.getName().toString().toLowerCase(ServiceLocale);

					//Check name
					if (s_name == null)
					{
						b_result=false;
					}
					else
					{
						//Search name
						if (s_name.contains(CheckName))
						{
							// The name is matched anywhere in the lowercased file name, including
							// its extension.
							b_result=true;
						}
						else
						{
							b_result=false;
						}
					}
				}					
			}
		}

		// return
		return b_result;
	}
}
