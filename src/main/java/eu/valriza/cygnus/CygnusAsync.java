/*
 * Runs a copy, move or delete of selected files and folders on a background task, with dialogs on
 * the UI thread driving it. The worker first gathers every folder and file under the selection and
 * asks for confirmation. It then works in phases, one item per loop pass: create the target
 * folders, copy the files, delete source files in reverse, then delete source folders in reverse.
 * The two threads share only flags and dialog text fields: the worker sets the text and publishes
 * a negative mode code, onProgressUpdate builds the dialog, and its button handlers change flags
 * that the worker polls every 500 ms.
 */
package eu.valriza.cygnus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class CygnusAsync {	
	/**
	 * Values compared against mthread_mode to pick the operation; the same three values select the
	 * phases run in doInBackground.
	 */
	public static int i_no_operation_01_coping   = 1;
	public static int i_no_operation_02_moving   = 2;
	public static int i_no_operation_03_deleting = 3;
	
/*********************************************************************************************/
	public static class DoBackgroundTask extends CygnusAsyncTask<Void, Integer, Void> {
		
		// Variables
		Boolean b_thread_question_before_start_service      = false;   // false => show question; true => question was answered
		/**
		 * Main loop guard: clearing it (Cancel, an error or warning dialog's OK, or reaching the
		 * end) lets the worker leave its loop at the next check.
		 */
		Boolean b_thread_status_working                     = true;    // Status thread - true => working; false => cancel thread 
		/**
		 * Handshake with the worker: createProgressDialog sets it so the worker can start, and
		 * mode -98 clears it so the worker knows the UI reached the end before asking for
		 * dismissal.
		 */
		private Boolean b_thread_dialog_progress_showing    = false;   // Flag for show progress dialog, set in UI								(because rotate screen)
	    /**
	     * False while a dialog waits for an answer; the main loop then only sleeps and repeats the
	     * same step, so the current index is retried once a button sets it true again.
	     */
	    Boolean b_thread_task_executing                     = true;
		Boolean b_thread_choose_operation_overwrite_all     = false;
		Boolean b_thread_choose_operation_skip_all          = false;
		/**
		 * True once the user answered the overwrite question for the current file, so the next
		 * pass acts on the answer instead of asking again.
		 */
		Boolean b_thread_choose_operation_execute_check     = false;
		/**
		 * Whether the pending file is really copied: Overwrite leaves it true, Skip leaves it
		 * false, and the copy step resets it to true after a skip.
		 */
		Boolean b_thread_choose_operation_execute_done      = true;
		
		/**
		 * Remembers that the progress dialog should be on screen so onActivityAttached can rebuild
		 * it after the activity is recreated.
		 */
		boolean mProgressDialogIsShow                       = false;
		private int mProgressDialogCurrent                  = 0;
		private int mProgressDialogMax                      = 0;
		private String mProgressDialogTitle                 = "";
		private String mProgressDialogMessage               = "";
		ProgressDialog mProgressDialog;
		
		private String mQuestionDialogTitle                 = "";
		private Drawable mQuestionDialogIcon                = null;
		private String mQuestionDialogMessage               = "";
		private int mQuestionDialogMode;
		boolean mQuestionDialogIsShow                       = false;
		Dialog mQuestionDialog;
		
		/**
		 * Filled by the two collector methods; every folder is added before anything inside it,
		 * which the reverse-order delete phases depend on.
		 */
		private ArrayList<ElementRecordAsync> mListFile     = new ArrayList<ElementRecordAsync>();
		private ArrayList<ElementRecordAsync> mListDirectory= new ArrayList<ElementRecordAsync>();
		
		private Locale l_locale;
		private String mTaskError = null;
		
		/**
		 * Negative codes passed through publishProgress as UI commands; real progress counts are
		 * never negative, so onProgressUpdate tells the two apart by sign.
		 */
		static int i_question_dialog_mode_01    = -1;
		static int i_question_dialog_mode_02    = -2;
		static int i_question_dialog_mode_03    = -3;
		private static int i_question_dialog_mode_10  = -10;
		private static int i_question_dialog_mode_98  = -98;
		private static int i_question_dialog_mode_99  = -99;
		private static int i_question_dialog_mode_100 = -100;
		
		
		/**
		 * Passes everything to CygnusAsyncTask, whose fields (mListElements, mthread_mode,
		 * mPathDestination and others) this class reads.
		 */
		public DoBackgroundTask(Activity activity, Resources res, Handler main_handler, int thread_mode, ArrayList<File> al, File path_source_base, String path_destionation, boolean is_search_active) {
			super(activity, res, main_handler, thread_mode, al, path_source_base, path_destionation, is_search_active);
		}
		
		@Override
		protected void onPreExecute() {
			// Executed on the UI thread before doInBackground()
			super.onPreExecute();
		}
		
		/**
		 * Dialogs are tied to the old activity window, so they are dropped here; their content
		 * stays in fields for onActivityAttached.
		 */
		@Override
		protected void onActivityDetached() {
			if(mProgressDialog != null) {
			    mProgressDialog.dismiss();
			    mProgressDialog = null;
			}
			
			if(mQuestionDialog != null) {
			    mQuestionDialog.dismiss();
			    mQuestionDialog = null;
			}
		}
		
		/**
		 * Takes the new activity's handler and rebuilds whichever dialogs were marked as showing,
		 * using the saved title, message and mode.
		 */
		@Override
        protected void onActivityAttached(CygnusMainActivity cma) {
			mMainHandler = cma.main_Handler;

			if (mProgressDialogIsShow == true)
				createProgressDialog();
			if (mQuestionDialogIsShow == true)
				createQuestionDialog(mQuestionDialogMode);
        }
		
		/**
		 * Builds the horizontal progress dialog from the saved fields; setting
		 * b_thread_dialog_progress_showing here releases the worker waiting after mode -10.
		 */
		private void createProgressDialog() {
			mProgressDialog = new MyProgressDialog(mActivity);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setTitle(mProgressDialogTitle);
			mProgressDialog.setMessage(mProgressDialogMessage);
			mProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, mResources.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel stops the worker loop through the flag and also cancels the task; the
					// dialog cannot be dismissed any other way because it is not cancelable.
					mProgressDialog.dismiss();
					mProgressDialogIsShow = false;
					b_thread_status_working = false;
					cancel(true);
				}
			});
			mProgressDialog.setCancelable(false);
			mProgressDialog.setProgress(mProgressDialogCurrent);
			mProgressDialogIsShow = true;
			b_thread_dialog_progress_showing = true;
			mProgressDialog.show();
		}
		
		/**
		 * Builds the four-button dialog for a mode: -1 shows OK/Cancel, -2 only OK, -3
		 * Overwrite/Overwrite all/Skip/Skip all. Each handler only sets flags for the worker and
		 * dismisses; the mode is saved so the same dialog can be rebuilt on reattach.
		 */
		private void createQuestionDialog(final int i_mode) {
		    mQuestionDialogMode = i_mode;
		    
		    mQuestionDialog = new Dialog(mActivity);
		    mQuestionDialog.setContentView(R.layout.dialog_four_button);
		    mQuestionDialog.setTitle(mQuestionDialogTitle);
		    
		    ImageView ivIcon = (ImageView) mQuestionDialog.findViewById(R.id.ivIcon);
		    
		    if (mQuestionDialogIcon != null) {
		        // setBackground exists from API 16; older releases use the deprecated
		        // setBackgroundDrawable.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		            ivIcon.setBackground(mQuestionDialogIcon);
                else
                    ivIcon.setBackgroundDrawable(mQuestionDialogIcon);
		    } else {
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		            ivIcon.setBackground(mResources.getDrawable(R.drawable.cygnus_question));
		        else
		            ivIcon.setBackgroundDrawable(mResources.getDrawable(R.drawable.cygnus_question));
		    }
		    
            // A '#' in the message marks a line break; "a#b" becomes "a", "b", each followed by
            // the system line separator.
            String[] messages = mQuestionDialogMessage.split("#");
        
            String s_tmp = "";
            TextView tvDialogQuestion = (TextView) mQuestionDialog.findViewById(R.id.tvDialogQuestion);
    	    if (messages.length > 0) {
    		    for (int i = 0; i < messages.length; i++)
    			    s_tmp += messages[i] + System.getProperty("line.separator");
    		    
    		    tvDialogQuestion.setText(s_tmp);
    	    }
    	    
    	    CheckBox cbDialogCheckBox = (CheckBox) mQuestionDialog.findViewById(R.id.cb_dialogcheckbox);
    	    cbDialogCheckBox.setVisibility(View.GONE);
    	    
    	    Button dialog_button_overwrite = (Button) mQuestionDialog.findViewById(R.id.dialog_button_overwrite);
    	    // The first button means "go on" in mode -1, "acknowledge and stop" in mode -2 and
    	    // "overwrite this file" in mode -3.
    	    if (i_mode == i_question_dialog_mode_01 || i_mode == i_question_dialog_mode_02 || i_mode == i_question_dialog_mode_03) {
    	        if (i_mode == i_question_dialog_mode_01 || i_mode == i_question_dialog_mode_02)
    	            dialog_button_overwrite.setText(mResources.getString(R.string.button_ok));
    	        if (i_mode == i_question_dialog_mode_03)
    	            dialog_button_overwrite.setText(mResources.getString(R.string.button_overwrite));
        	        
    	        dialog_button_overwrite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (i_mode == i_question_dialog_mode_01) {
                            b_thread_status_working = true;
                            b_thread_question_before_start_service = true;
                        }
                    
                        if (i_mode == i_question_dialog_mode_02) {
                            // Mode -2 is used for notices and errors, so its OK ends the work;
                            // setting the start flag as well frees the worker if it is still in
                            // its first wait.
                            b_thread_status_working = false;
                            b_thread_question_before_start_service = true;
                        }
                    
                        // Does not set overwrite_all, so only the current file is replaced and the
                        // next existing file asks again.
                        if (i_mode == i_question_dialog_mode_03) {
                            b_thread_choose_operation_execute_check = true;
                            b_thread_choose_operation_execute_done = true;
                            b_thread_task_executing = true;
                        }
                    
                        mQuestionDialogIsShow = false;
                    
                        mQuestionDialog.dismiss();
                        mQuestionDialog = null;
                    }
                });
    	    }
    	    
            Button dialog_button_overwrite_all = (Button) mQuestionDialog.findViewById(R.id.dialog_button_overwrite_all);
            // In mode -1 this button is Cancel; in mode -3 it overwrites this file and every later
            // conflict without asking.
            if (i_mode == i_question_dialog_mode_01 || i_mode == i_question_dialog_mode_03) { 
                if (i_mode == i_question_dialog_mode_01)
                    dialog_button_overwrite_all.setText(mResources.getString(R.string.button_cancel));
                if (i_mode == i_question_dialog_mode_03)
                    dialog_button_overwrite_all.setText(mResources.getString(R.string.button_overwrite_all));
            
                dialog_button_overwrite_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (i_mode == i_question_dialog_mode_01) {
                            b_thread_status_working = false;
                            b_thread_question_before_start_service = true;
                        }
                    
                        if (i_mode == i_question_dialog_mode_03) {
                            b_thread_choose_operation_execute_check = true;
                            b_thread_choose_operation_execute_done = true;
                            b_thread_choose_operation_overwrite_all = true;
                            b_thread_task_executing = true;
                        }
                    
                        mQuestionDialogIsShow = false;
                    
                        mQuestionDialog.dismiss();
                        mQuestionDialog = null;
                    }
                });
            }
            if (i_mode == i_question_dialog_mode_02)
                dialog_button_overwrite_all.setVisibility(View.GONE);
            
            Button dialog_button_skip = (Button) mQuestionDialog.findViewById(R.id.dialog_button_skip);
            if (i_mode == i_question_dialog_mode_03) {
                if (i_mode == i_question_dialog_mode_03)
                    dialog_button_skip.setText(mResources.getString(R.string.button_skip));
            
                dialog_button_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skip leaves execute_done false, so the next pass marks the file answered
                        // but does not copy it.
                        if (i_mode == i_question_dialog_mode_03) {
                            b_thread_choose_operation_execute_check = true;
                            b_thread_task_executing = true;
                        }
                        
                        mQuestionDialogIsShow = false;
                    
                        mQuestionDialog.dismiss();
                        mQuestionDialog = null;
                    }
                });
            }
            if (i_mode == i_question_dialog_mode_01 || i_mode == i_question_dialog_mode_02)
                dialog_button_skip.setVisibility(View.GONE);
            
            Button dialog_button_skip_all = (Button) mQuestionDialog.findViewById(R.id.dialog_button_skip_all);
            if (i_mode == i_question_dialog_mode_03) { 
                if (i_mode == i_question_dialog_mode_03)
                    dialog_button_skip_all.setText(mResources.getString(R.string.button_skip_all));
            
                dialog_button_skip_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // skip_all makes every later existing target be passed over; since those
                        // files are never marked done, a move leaves their sources in place.
                        if (i_mode == i_question_dialog_mode_03) {
                            b_thread_choose_operation_execute_check = true;
                            b_thread_choose_operation_skip_all = true;
                            b_thread_task_executing = true;
                        }
                        
                        mQuestionDialogIsShow = false;
                    
                        mQuestionDialog.dismiss();
                        mQuestionDialog = null;
                    }
                });
            }
            if (i_mode == i_question_dialog_mode_01 || i_mode == i_question_dialog_mode_02)
                dialog_button_skip_all.setVisibility(View.GONE);
    	    
    	    // Not cancelable, so the user must press a button, and the worker always gets a flag
    	    // change to resume on.
    	    mQuestionDialog.setCancelable(false);
    	    mQuestionDialogIsShow = true;
    	    mQuestionDialog.show();
		}
		
		/**
		 * Splits the selected items into top-level folders and files; entries that are neither
		 * (for example, no longer existing) are dropped. Clearing first keeps a repeat call from
		 * adding duplicates.
		 */
		private void GetRootFilesAndDirectoriesFromArray() {
			mListDirectory.clear();
			mListFile.clear();
			
			for(int i = 0; i < mListElements.size(); i++) {
				File f = mListElements.get(i);
				if(f.isDirectory())
					mListDirectory.add(new ElementRecordAsync(f, false));
				if(f.isFile())
					mListFile.add(new ElementRecordAsync(f, false));
			}
		}
		
		
		/**
		 * Adds everything below each selected folder; must run after
		 * GetRootFilesAndDirectoriesFromArray, which clears the lists.
		 */
		private void GetOtherFilesAndDirectoriesFromArray() {
			for(int i = 0; i < mListElements.size(); i++) {
				File f = mListElements.get(i);
				if(f.isDirectory())
				    listAllFilesInDirectories(f);
			}
		}
		
		/**
		 * Depth-first walk that adds a folder before recursing into it, so parents always come
		 * before children in mListDirectory. listFiles returns null for an unreadable folder,
		 * which is then skipped.
		 */
		private void listAllFilesInDirectories(File path) {
		    File[] files = path.listFiles();
		    if(files != null) {
		        for (File checkFile : files) {
		            if (checkFile.isDirectory()) {
		            	mListDirectory.add(new ElementRecordAsync(checkFile, false));
		            	listAllFilesInDirectories(checkFile);
		            } else {
		            	mListFile.add(new ElementRecordAsync(checkFile, false));
		            }
		        }
		    }
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			boolean b_local_show_question = false;
			boolean b_local_check_root = true;

			try {
				// Check system locale
				l_locale = Locale.getDefault();
				
				// First pass builds and publishes the confirmation or the "no files" notice once;
				// later passes just wait for an answer.
				while(b_thread_question_before_start_service == false) {
					Thread.sleep(500L);
					
					if(b_local_show_question == false) {
						if(mListElements.size() == 0) {
							mQuestionDialogTitle = mResources.getString(R.string.information);
							mQuestionDialogMessage = String.format(mResources.getString(R.string.file_operations_information_no_files));
							
							mQuestionDialogIcon = mResources.getDrawable(R.drawable.cygnus_information);
							publishProgress(i_question_dialog_mode_02);
							b_local_show_question = true;
						} else {
							mQuestionDialogTitle = mResources.getString(R.string.confirmation);
							if(mthread_mode == CygnusAsync.i_no_operation_01_coping || mthread_mode == CygnusAsync.i_no_operation_02_moving || mthread_mode == CygnusAsync.i_no_operation_03_deleting) {
								// The summary counts shown to the user come from this full scan,
								// so the lists are complete before any work starts.
								GetRootFilesAndDirectoriesFromArray();
								GetOtherFilesAndDirectoriesFromArray();
							}
							
						    if(mthread_mode == CygnusAsync.i_no_operation_01_coping)
						        mQuestionDialogMessage = String.format(mResources.getString(R.string.file_operations_data_copy), CygnusMethods.IntToStr(mListDirectory.size()), CygnusMethods.IntToStr(mListFile.size()), mPathDestination);
						    if(mthread_mode == CygnusAsync.i_no_operation_02_moving)
							    mQuestionDialogMessage = String.format(mResources.getString(R.string.file_operations_data_move), CygnusMethods.IntToStr(mListDirectory.size()), CygnusMethods.IntToStr(mListFile.size()), mPathDestination);
							if(mthread_mode == CygnusAsync.i_no_operation_03_deleting)
							    mQuestionDialogMessage = String.format(mResources.getString(R.string.file_operations_data_delete), CygnusMethods.IntToStr(mListDirectory.size()), CygnusMethods.IntToStr(mListFile.size()), mPathSourceBase.getAbsolutePath().toString());
							
							mQuestionDialogIcon = mResources.getDrawable(R.drawable.cygnus_question);
							publishProgress(i_question_dialog_mode_01);
							b_local_show_question = true;
						}
					}
				}
				// Reached after Cancel in mode -1 or OK in mode -2 (empty selection).
				if(b_thread_status_working == false) {
					cancel(true);
					return null;
				}
				
				if(mthread_mode == CygnusAsync.i_no_operation_01_coping) 
					mProgressDialogTitle = mResources.getString(R.string.progress_copying);
				if(mthread_mode == CygnusAsync.i_no_operation_02_moving) 
					mProgressDialogTitle  = mResources.getString(R.string.progress_moving);
				if(mthread_mode == CygnusAsync.i_no_operation_03_deleting)
				    mProgressDialogTitle = mResources.getString(R.string.progress_deleting);
						
				// Mode -10 asks the UI thread to create the progress dialog; the worker waits for
				// it so progress updates have a dialog to go to.
				publishProgress(i_question_dialog_mode_10);
				while (b_thread_dialog_progress_showing == false)
					Thread.sleep(500L);
				
				// One tick per item, doubled for a move because each item is handled once to copy
				// and once to delete: 3 files and 2 folders give 5 for copy or delete and 10 for
				// move.
				mProgressDialogMax = mListFile.size() + mListDirectory.size();
				if(mProgressDialogMax > 1 && mthread_mode == CygnusAsync.i_no_operation_01_coping ) 
				    Thread.sleep(500L);
				if(mthread_mode == CygnusAsync.i_no_operation_02_moving)
					mProgressDialogMax = mProgressDialogMax * 2;
				
				if(mProgressDialogMax == 0)
					return null;
				
				long   i_thread_index = 0;
				int    i_thread_progress_index = 0;
				int    i_root_index = 0, i_dir_index = 0, i_file_index = 0;
				int    i_dir_index_delete = mListDirectory.size() - 1;
				int    i_file_index_delete = mListFile.size() - 1;
				
				boolean part_done_1 = false, part_done_2 = false, part_done_3 = false, part_done_4 = false;
				int     i_StartPartDirSourceBase = 0;
				
				String  s_result;
				String[] allPartDir;
				String allPathFromPartDir;
				File f, f_new;
				ElementRecordAsync erad;
				boolean b_local_done;
				boolean next_step = false;

				if(mthread_mode == CygnusAsync.i_no_operation_01_coping || mthread_mode == CygnusAsync.i_no_operation_02_moving) {
					// Counts path segments of the source base so later paths can be made relative:
					// "/sdcard/a" splits to "", "sdcard", "a", which is 3 parts.
					allPartDir = mPathSourceBase.getAbsolutePath().toString().split("/");
					i_StartPartDirSourceBase = allPartDir.length;
				}
				
				while(b_thread_status_working == true) {
					// Stops the loop instead of letting the pass counter wrap around.
					if(i_thread_index == Long.MAX_VALUE) {
						b_thread_status_working = false;
						continue;
					}
					i_thread_index++;
					
					// Paused while a dialog is open; the loop keeps running so it can notice when
					// a button resumes it or stops it.
					if(b_thread_task_executing == false) {
						Thread.sleep(500L);
						continue;
					}
					
					/*****************************************************************************************************************************************************************/
					if(mthread_mode == CygnusAsync.i_no_operation_01_coping || mthread_mode == CygnusAsync.i_no_operation_02_moving) {
						if(b_thread_task_executing == false) 
							continue;
						
						// Checks one selected item per pass, alongside the folder phase, until
						// every top-level item has been checked.
						if(b_local_check_root == true) {
							f = mListElements.get(i_root_index);
							if(f.isDirectory() == true) {
								// Refuses to copy a folder into itself or a subfolder of itself:
								// destination "/sdcard/a/b" with folder "/sdcard/a" gives
								// "/sdcard/a/b/" containing "/sdcard/a/", so the warning is shown.
								// The trailing slashes keep "/sdcard/ab" from matching.
								if((mPathDestination + "/").contains(f.getAbsolutePath().toString() + "/") == true) {
									b_thread_task_executing = false;
									mQuestionDialogTitle = mResources.getString(R.string.warning);
									mQuestionDialogMessage = String.format(mResources.getString(R.string.file_operations_warning_copy_subdir), f.getAbsolutePath().toString(), mPathDestination);
									mQuestionDialogIcon = mResources.getDrawable(R.drawable.cygnus_warning);
									publishProgress(i_question_dialog_mode_02);
								}
							}
							if(b_thread_task_executing == false) 
								continue;
							
							f_new = new File(mPathDestination, f.getName().toString());
							// Catches a copy whose target would be the same path, i.e. into the
							// folder the item already sits in.
							if(f_new.getAbsolutePath().toString().equals(f.getAbsolutePath().toString()) == true) {
								b_thread_task_executing = false;
								
								mQuestionDialogTitle = mResources.getString(R.string.warning);
								mQuestionDialogMessage = String.format(mResources.getString(R.string.file_operations_warning_copy_itself), f.getAbsolutePath().toString(), f_new.getAbsolutePath().toString());
								mQuestionDialogIcon = mResources.getDrawable(R.drawable.cygnus_warning);
								publishProgress(i_question_dialog_mode_02);
							}
							if(b_thread_task_executing == false) 
								continue;
							
							if(i_root_index >= mListElements.size() - 1)
								b_local_check_root = false;
							
							i_root_index++;
						}
					}
						
					/*****************************************************************************************************************************************************************/
					
					if((mthread_mode != CygnusAsync.i_no_operation_01_coping && mthread_mode != CygnusAsync.i_no_operation_02_moving))
						part_done_1 = part_done_2 = true;
					
					//------------------------------------------------
					/********* Copy & Move   							*********/
					if(mthread_mode == CygnusAsync.i_no_operation_01_coping || mthread_mode == CygnusAsync.i_no_operation_02_moving) {
						if(b_thread_task_executing == false) 
							continue;						
						
						// Folder phase: each pass recreates one source folder under the
						// destination. Delete mode skips it because both copy phases are marked
						// done earlier in the pass.
						if(part_done_1 == false) {
						    if(mListDirectory.size() > 0) {
								erad = mListDirectory.get(i_dir_index);						
						
								// With a base of 3 parts, "/sdcard/a/b/c" splits to 5 parts and
								// parts 3..4 give "/b/c", so the folder becomes destination +
								// "/b/c".
								allPartDir = erad.path.getAbsolutePath().toString().split("/");
								allPathFromPartDir = "";
								for(int i = i_StartPartDirSourceBase; i < allPartDir.length; i++) 
									allPathFromPartDir += "/" + allPartDir[i];
							
								f_new = new File(mPathDestination, allPathFromPartDir);
							
								s_result = CreateDir(f_new);
								// An empty result means success, and marking the element lets a
								// move later delete its source.
								if(s_result == "") 
									erad.is_operation_ok = true;
								else {
									b_thread_task_executing = false;
								
									mQuestionDialogTitle = mResources.getString(R.string.error);
									mQuestionDialogMessage = String.format(mResources.getString(R.string.file_operations_error_create_dir), s_result, f_new.getAbsolutePath().toString());
									mQuestionDialogIcon = mResources.getDrawable(R.drawable.cygnus_error);
									publishProgress(i_question_dialog_mode_02);
								}
								if(b_thread_task_executing == false) 
									continue;
							
								if(i_dir_index >= mListDirectory.size() - 1) {
								    part_done_1 = true;
								    // Clearing next_step keeps the file phase from starting in the
								    // same pass, so each phase change costs one pass and one
								    // progress tick.
								    next_step = false;
								} else
									i_dir_index++;
						    } else {
						        part_done_1 = true;
						        next_step = false;
						    }
						}
						
						// File phase, one file per pass, entered only after at least one completed
						// pass has set next_step.
						if(part_done_1 == true && part_done_2 == false && next_step == true) {
						    if(mListFile.size() > 0) {
								erad = mListFile.get(i_file_index);
							
								allPartDir = erad.path.getAbsolutePath().toString().split("/");
								allPathFromPartDir = "";
								// With search active the files can come from many folders, so each
								// is placed directly in the destination under its bare name.
								if (mSearchActive == false) {
									for(int i = i_StartPartDirSourceBase; i < allPartDir.length; i++) 
										allPathFromPartDir += "/" + allPartDir[i];
								} else {
									allPathFromPartDir = erad.path.getName().toString();
								}
						
								f_new = new File(mPathDestination, allPathFromPartDir);
							
								b_local_done = false;
								// Decides if the current file is written: a free target is copied
								// at once, an existing one asks (mode -3) unless Overwrite all or
								// Skip all was chosen.
								if(b_thread_choose_operation_overwrite_all == false) {
									if(f_new.exists() == false) {
										b_local_done = true;
										b_thread_choose_operation_execute_done = true;
									} else {
										if(b_thread_choose_operation_skip_all == false) { 
											// First encounter of a conflict: pause, ask, and
											// return to the same index on the next pass with the
											// answer in the flags.
											if(b_thread_choose_operation_execute_check == false) {
												b_thread_task_executing = false;
												
												mQuestionDialogTitle = mResources.getString(R.string.warning);
												mQuestionDialogMessage = String.format(mResources.getString(R.string.file_operations_warning_copy_overwrite), f_new.getAbsolutePath().toString(), CygnusMethods.LongToStr(f_new.length()), erad.path.getAbsolutePath().toString(), CygnusMethods.LongToStr(erad.path.length()) );
												mQuestionDialogIcon = mResources.getDrawable(R.drawable.cygnus_warning);
												b_thread_choose_operation_execute_done = false;
												publishProgress(i_question_dialog_mode_03);
											} else
												b_local_done = true;
											if(b_thread_task_executing == false) 
												continue;
										} else // Skip 
										    b_local_done = false;
									}
								} else {
									b_local_done = true;
								}

							
								if(b_local_done == true) {
									// The answer is used up here, so the next conflict asks again
									// unless an "all" option was set.
									b_thread_choose_operation_execute_check = false;
								
									if(b_thread_choose_operation_execute_done == true) {
										// Copy file
										s_result = CopyFile(erad.path, f_new);
										// Only a successful copy marks the element, so a move
										// deletes only sources that were really copied.
										if(s_result == "")  
											erad.is_operation_ok = true;
										else {
											b_thread_task_executing = false;
											b_thread_choose_operation_execute_done = false;
											
											mQuestionDialogTitle = mResources.getString(R.string.error);
											mQuestionDialogMessage = String.format(mResources.getString(R.string.file_operations_error_copy), s_result, erad.path.getAbsolutePath().toString());
											mQuestionDialogIcon = mResources.getDrawable(R.drawable.cygnus_error);
											publishProgress(i_question_dialog_mode_02);
										}
										if(b_thread_task_executing == false) 
											continue;
									} else
										b_thread_choose_operation_execute_done = true;
								}
							
								// The index advances only while running, so a paused pass returns
								// to the same file.
								if(b_thread_task_executing == true) {
									if(i_file_index >= mListFile.size() - 1) {
										part_done_2 = true;
										next_step = false;
									} else
										i_file_index++;
								}
						    } else {
						        part_done_2 = true;
						        next_step = false;
						    }
						}
					}
				    //------------------------------------------------
					
					/********* Move & Delete							*********/
					if(mthread_mode == CygnusAsync.i_no_operation_02_moving || mthread_mode == CygnusAsync.i_no_operation_03_deleting) {
						if(b_thread_task_executing == false) 
							continue;

						// File delete phase, walking the list from the end: in delete mode every
						// file is removed, in move mode only files that were copied.
						if(b_thread_task_executing == true && part_done_1 == true && part_done_2 == true && part_done_3 == false && next_step == true) {
							if(mListFile.size() > 0) {
								erad = mListFile.get(i_file_index_delete);
							
								if((erad.is_operation_ok == true && mthread_mode == CygnusAsync.i_no_operation_02_moving ) || mthread_mode == CygnusAsync.i_no_operation_03_deleting) {
									s_result = DeleteFile(erad.path);
									if(s_result != "") {
										b_thread_task_executing = false;
										b_thread_choose_operation_execute_done = false;
										
										mQuestionDialogTitle = mResources.getString(R.string.error);
										mQuestionDialogMessage = String.format(mResources.getString(R.string.file_operations_error_delete), s_result, erad.path.getAbsolutePath().toString());
										mQuestionDialogIcon = mResources.getDrawable(R.drawable.cygnus_error);
										publishProgress(i_question_dialog_mode_02);
									}
								
									if(b_thread_task_executing == false) 
										continue;
								}
							
								// Index 0 is the last one in this reverse walk, so the phase ends
								// there.
								if(i_file_index_delete == 0) {
								    part_done_3 = true;
								    next_step = false;
								} else
									i_file_index_delete--;
							} else {
							    part_done_3 = true;
							    next_step = false;
							}
						}
						// Folders are deleted from last to first; as every folder comes after its
						// ancestors in the list, children go before parents, and files are already
						// gone at this point.
						if(b_thread_task_executing == true && part_done_1 == true && part_done_2 == true && part_done_3 == true && part_done_4 == false && next_step == true) {
							if(mListDirectory.size() > 0) {
								erad = mListDirectory.get(i_dir_index_delete);
								if((erad.is_operation_ok == true && mthread_mode == CygnusAsync.i_no_operation_02_moving ) || mthread_mode == CygnusAsync.i_no_operation_03_deleting) {
									s_result = DeleteDir(erad.path);
									if(s_result != "") {
										b_thread_task_executing = false;
										b_thread_choose_operation_execute_done = false;
									
										mQuestionDialogTitle = mResources.getString(R.string.error);
										mQuestionDialogMessage = String.format(mResources.getString(R.string.file_operations_error_delete), s_result, erad.path.getAbsolutePath().toString());
										mQuestionDialogIcon = mResources.getDrawable(R.drawable.cygnus_error);
										publishProgress(i_question_dialog_mode_02);
									}
								
									if(b_thread_task_executing == false) 
										continue;
								}
								if(i_dir_index_delete == 0) {
									part_done_4 = true;
									next_step = false;
								} else
									i_dir_index_delete--;
							} else {
							    part_done_4 = true;
							    next_step = false;
							}
						}
					}
					//------------------------------------------------
					

					
					/*****************************************************************************************************************************************************************/
					if(b_thread_task_executing == true) {
						// One tick per completed pass; the tick also sets next_step so the next
						// phase may start on the following pass.
						i_thread_progress_index++;
						next_step = true;
						
						publishProgress(i_thread_progress_index);
						
						// Copy ends after the two copy phases; move and delete need all four done.
						if(mthread_mode == CygnusAsync.i_no_operation_01_coping) {
						    if(part_done_1 == true && part_done_2 == true)
						        b_thread_status_working = false;
						} else if (mthread_mode == CygnusAsync.i_no_operation_02_moving || mthread_mode == CygnusAsync.i_no_operation_03_deleting) {
							if(part_done_1 == true && part_done_2 == true && part_done_3 == true && part_done_4 == true)
								b_thread_status_working = false;
						}
					} else continue;
					
				}
				
				// Mode -98 makes the UI thread clear the showing flag; waiting for that, plus a
				// short pause, lets the final progress reach the dialog before mode -99 dismisses
				// it.
				publishProgress(i_question_dialog_mode_98);
				while(b_thread_dialog_progress_showing == true)
					Thread.sleep(500L);
				Thread.sleep(500L);
				publishProgress(i_question_dialog_mode_99);
			    
				// Codes 100 and 105 go to the activity's main handler; a move sends both.
				if(mthread_mode == CygnusAsync.i_no_operation_02_moving || mthread_mode == CygnusAsync.i_no_operation_03_deleting) {
	                SendMessageToHandler(100);
	            }
				if(mthread_mode == CygnusAsync.i_no_operation_01_coping || mthread_mode == CygnusAsync.i_no_operation_02_moving)
				    SendMessageToHandler(105);
			
			} catch (InterruptedException e) {
				// Task was cancelled
			} catch(Exception e) {
				// The error is shown in place of the finished notice, and both panels show what was done.
				mTaskError = e.toString();
				// Any other failure is kept for the toast in onPostExecute and reported to the
				// handler as code 106.
				SendMessageToHandler(106);
			}
            return null;
		}
		
		/**
		 * Sends a bare message whose what field carries the code; the main handler decides what
		 * each code does.
		 */
		private void SendMessageToHandler(int i_mode) {
		    Message msg = mMainHandler.obtainMessage();
		    msg.what = i_mode;
		    msg.arg1 = 0; msg.arg2 = 0; 
		    mMainHandler.sendMessage(msg);
		}
		
		/**
		 * Returns an empty string on success; a failed mkdirs gives a fixed text and an exception
		 * gives its toString. An existing folder counts as success.
		 */
		private String CreateDir(File f_new) {
			String s_error = "";
			try {
			    if(f_new.exists() == false)
			        if(f_new.mkdirs() == false)
			        	s_error = "Cannot create dir";
			} catch (Exception e) {
				s_error = ""+e.toString();
			}
			return s_error;
		}
		
		
		/**
		 * Streams the file in 1024-byte blocks and returns an error text, empty on success; it
		 * also refreshes the progress dialog title and the per-file byte count.
		 */
		private String CopyFile(File f_s, File f_new) {
			String s_error = "";
			String s_long_size;
			long l_service;
			
			try {
			
				InputStream is_input = null;
				OutputStream os_output = null;
				try {
                    is_input = new FileInputStream(f_s);
					os_output = new FileOutputStream(f_new);
					byte[] buf = new byte[1024];
					
					if(mthread_mode == CygnusAsync.i_no_operation_01_coping) 
						mProgressDialogTitle = mResources.getString(R.string.progress_copying);
					if(mthread_mode == CygnusAsync.i_no_operation_02_moving) 
						mProgressDialogTitle = mResources.getString(R.string.progress_moving);
					publishProgress(i_question_dialog_mode_100);

					int len; int i_tmp = 0;
					l_service = 0;
					s_long_size = CygnusMethods.formatSize(l_locale, f_s.length() );
                    while (true) {
                        len = is_input.read(buf);
                        if(len <= 0) break;
                    	// Cancelling stops the copy between blocks without setting an error text.
                    	if(b_thread_status_working == false) break;
						
						l_service += len;
						// Refresh the progress message every 1000 blocks
            			if(i_tmp == 1000) {
            				// The check runs before the counter grows, so the first refresh comes
            				// on block 1001, after 1,025,024 bytes.
            				mProgressDialogMessage = f_s.getName().toString() + " " + CygnusMethods.formatSize(l_locale, l_service) + "/" + s_long_size;
            				publishProgress(i_question_dialog_mode_100);
                    		i_tmp = 0;
                    	} else i_tmp++;
						
                        os_output.write(buf, 0, len);
                    }
                    mProgressDialogMessage = f_s.getName().toString() + " " +  s_long_size + "/" + s_long_size;
                    publishProgress(i_question_dialog_mode_100);
				} finally {
                    // Both streams are closed even after a failure; a close error replaces any
                    // earlier error text.
                    if (is_input != null)
                        try {
                            is_input.close();
                        } catch (Exception e2) {
                            s_error = ""+e2.toString();
                        }
					if (os_output != null)
						try {
							os_output.close();
						} catch (Exception e2) {
							s_error = ""+e2.toString();
						}
				}

			} catch(FileNotFoundException e) {
				s_error = "" + e.toString();
			} catch(IOException e) {
				s_error = "" + e.toString();
			} catch(Exception e) {
				s_error = "" + e.toString();
			}
			return s_error;
		}
		
		/**
		 * File.delete reports failure only by returning false, so it is turned into an IOException
		 * to get the same error text format as the other helpers.
		 */
		private String DeleteFile(File f_s) {
			String s_error = "";
			try {
				if(f_s.delete() == false)
					throw new IOException("Cannot delete file");
			} catch (FileNotFoundException e) {
				s_error = ""+e.toString();
			} catch (IOException e) {
				s_error = ""+e.toString();
			} catch (Exception e) {
				s_error = ""+e.toString();
			}
			return s_error;
		}
		
		/**
		 * File.delete removes only empty folders, so this relies on the contents having been
		 * deleted in the earlier phases.
		 */
		private String DeleteDir(File f_s) {
			String s_error = "";
			try {
				if(f_s.delete() == false)
					throw new IOException("Cannot delete dir");
			} catch (FileNotFoundException e) {
				s_error = ""+e.toString();
			} catch (IOException e) {
				s_error = ""+e.toString();
			} catch (Exception e) {
				s_error = ""+e.toString();
			}
			return s_error;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Negative values are the dialog commands from the mode codes; zero or more is the
			// pass count for the progress bar.
			Integer i_local = progress[0];
			
			// Without an activity nothing is drawn; the worker's text fields keep the content.
			if(mActivity == null) 
				return;
			
			if(i_local<0) {
				// Show dialogs
			    if(i_local == i_question_dialog_mode_01 && mQuestionDialog == null) 
			        createQuestionDialog(i_question_dialog_mode_01);
			    if(i_local == i_question_dialog_mode_02 && mQuestionDialog == null) 
			        createQuestionDialog(i_question_dialog_mode_02);
			    if(i_local == i_question_dialog_mode_03 && mQuestionDialog == null) 
			        createQuestionDialog(i_question_dialog_mode_03);
				if(i_local == i_question_dialog_mode_10 && mProgressDialog == null) 
					createProgressDialog();
				
				// Hide dialogs
				if(i_local == i_question_dialog_mode_98)
				    b_thread_dialog_progress_showing = false;
			    if(i_local == i_question_dialog_mode_99 && mProgressDialog != null) {
			        mProgressDialog.dismiss();
			        mProgressDialog = null;
			    }
			    if(i_local == i_question_dialog_mode_100 && mProgressDialog != null) {
			        mProgressDialog.setTitle(mProgressDialogTitle);
			        mProgressDialog.setMessage(mProgressDialogMessage);
			    }
			} else {
				// Turns the pass count into a percentage: with a maximum of 4, pass 3 gives 75.
				// The extra pass spent on each phase change can go past the maximum, so the result
				// is capped: pass 5 of 4 gives 125, shown as 100.
				mProgressDialogCurrent = i_local * 100 / mProgressDialogMax;
				if(mProgressDialogCurrent > 100) mProgressDialogCurrent = 100;
				mProgressDialog.setProgress(mProgressDialogCurrent);
			}
		}
		
		/**
		 * Closes any dialog still open and shows a toast: the error from doInBackground when one
		 * was caught, otherwise the finished notice.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(mActivity != null) {
				if(mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				if(mQuestionDialog != null) {
					mQuestionDialog.dismiss();
					mQuestionDialog = null;
				}
				
				Toast.makeText(mActivity, mTaskError == null ? "Operation is finished" : String.format(mResources.getString(R.string.application_error), mTaskError), Toast.LENGTH_LONG).show();
			}
		}
		
		/**
		 * One collected folder or file plus whether its create or copy step worked; a move deletes
		 * only the sources whose flag is true.
		 */
		private class ElementRecordAsync {
			public File path; 
			public boolean is_operation_ok;
			
			private ElementRecordAsync(File path, boolean is_operation_ok) {
				this.path = path;
				this.is_operation_ok = is_operation_ok;
			}
		}
	}
}
