/*
 * Runs folder creation, renaming, a recursive file search and an information dialog as a
 * background task. The UI is driven by publishing negative progress codes, which onProgressUpdate
 * turns into question, info and progress dialogs. doInBackground first polls every 500 ms until a
 * dialog button sets b_thread_question_before_start_service. It then uses b_thread_status_working
 * to decide whether the operation chosen by mthread_mode runs at all. All dialog texts and entered
 * values live in fields, so onActivityDetached can tear the dialogs down and onActivityAttached
 * can rebuild them. Results reach the main handler as message 100 after create or rename, or as
 * 104 carrying the matching files after a search.
 */
package eu.valriza.cygnus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Holds the operation mode values compared with mthread_mode, and the task that carries each one
 * out.
 */
public class CygnusAsyncSecond {

	/**
	 * Operation modes
	 */

	public static int i_no_operation_10_create_dir = 10;
	/**
	 * Each mode value selects one branch in doInBackground and onPostExecute; the create, rename
	 * and search modes also have a work branch in the main loop.
	 */
	public static int i_no_operation_11_rename_dir = 11;
	public static int i_no_operation_20_search_file = 20;
	/**
	 * Mode 30 has no work branch: closing its dialog leaves b_thread_status_working false, so the
	 * task cancels itself and sends no handler message.
	 */
	public static int i_no_operation_30_info_dialog = 30;

	/**
	 * DoBackgroundTask - creates and renames directories, searches files and shows the info dialog inside method doInBackground
	 * 
	 */

	public static class DoBackgroundTask extends CygnusAsyncTask<Void, Integer, Void> {

		/**
		 * Negative codes are published through publishProgress as dialog commands, so they never
		 * collide with the non-negative directory indices published during search, which
		 * onProgressUpdate treats as progress.
		 */
		static int i_question_dialog_mode_01 = -1;	// before first ask question - to next (Threat and AsyncTask)
		static int i_question_dialog_mode_02 = -2;	// inform message
		static int i_question_dialog_mode_03 = -3;	// create and rename dir
		static int i_question_dialog_mode_04 = -4;	// search file
		static int i_question_dialog_mode_05 = -5;	// info message
		/**
		 * These codes drive the progress dialog: -10 shows it, -98 lets the worker stop waiting,
		 * -99 dismisses it and -100 refreshes its title and message.
		 */
		private static int i_question_dialog_mode_10 = -10;		// show progress dialog
		private static int i_question_dialog_mode_98 = -98;		// stop waiting for progress dialog
		private static int i_question_dialog_mode_99 = -99;		// dismiss progress dialog
		private static int i_question_dialog_mode_100 = -100;	// progress

		/**
		 * A dialog handle is null whenever that dialog is not on screen; onProgressUpdate only
		 * creates a dialog when its handle is null, so a repeated code does not stack dialogs.
		 */
		Dialog mQuestionDialogHandle;
		private int mQuestionDialogMode;
		Dialog mInfoDialogHandle;
		private int mInfoDialogMode;
		/**
		 * These flags are written by button handlers on the UI thread and polled by
		 * doInBackground, hence volatile. The first releases the opening wait loop, the second
		 * decides whether work runs and keeps the work loop going, and the last halts work steps
		 * after an error.
		 */
		volatile Boolean b_thread_question_before_start_service = false;
		volatile Boolean b_thread_status_working = true;
		/**
		 * Set once the progress dialog is shown so the search waits for it before scanning; code
		 * -98 clears it so the worker can go on to dismissal.
		 */
		private volatile Boolean b_thread_dialog_progress_showing = false;
		volatile Boolean b_thread_task_executing = true;
		/**
		 * Records that the progress dialog should be visible, so onActivityAttached can rebuild it
		 * after the activity is recreated.
		 */
		boolean mProgressDialogIsShow = false;
		ProgressDialog mProgressDialog;
		/**
		 * Progress state is kept in fields so a rebuilt dialog starts with the last percentage,
		 * title and message.
		 */
		private int mProgressDialogCurrent = 0;
		private int mProgressDialogMax = 0;
		private String mProgressDialogTitle = "";
		private String mProgressDialogMessage = "";
		/**
		 * mProgressDialogLoop cycles 0..10 so the scan refreshes its message on one of every
		 * eleven subdirectories; mProgressDialogAllSeacrhDir counts the directories queued and is
		 * appended to the message.
		 */
		private int mProgressDialogLoop = 0;
		private int mProgressDialogAllSeacrhDir = 0;
		/**
		 * Question dialog texts are filled by doInBackground before it publishes a mode, and read
		 * back after OK is pressed.
		 */
		private String mQuestionDialogTitle = "";
		private Drawable mQuestionDialogIcon = null;
		private String mQuestionDialogMessage = "";
		boolean mQuestionDialogIsShow = false;
		private String mQuestionDialogTxtView1 = "";
		/**
		 * The edit text fields hold both the initial text shown and the text entered at OK.
		 * Spinner position 0 means search by the typed extension; any other position means search
		 * by the spinner's MIME value.
		 */
		String mQuestionDialogEditText1 = "";
		private String mQuestionDialogTxtView2 = "";
		String mQuestionDialogEditText2 = "";
		private String mQuestionDialogTxtView3 = "";
		int mQuestionDialogSpinnerPos = 0;
		String mQuestionDialogSpinnerValue = "";
		/**
		 * Parallel arrays of spinner labels and values; initSpinner requires them to have equal
		 * length.
		 */
		private String[] mQuestionDialogSpinnerentryArray = null;
		private String[] mQuestionDialogSpinnervalueArray = null;
		private String mInfoDialogTitle = "";
		private String mInfoDialogMessage = "";
		private String mInfoDialogMessageSecond = "";
		boolean mInfoDialogIsShow = false;
		/**
		 * mListDirectory holds the directories to search in order. mListSearchFile gathers matches
		 * from all of them and is handed to the main handler as the obj of message 104.
		 */
		private ArrayList<ElementRecordAsync> mListFile = new ArrayList<ElementRecordAsync>();
		private ArrayList<ElementRecordAsync> mListDirectory = new ArrayList<ElementRecordAsync>();
		private List<File> mListSearchFile = new ArrayList<File>();

		public DoBackgroundTask(Activity activity, Resources res, Handler main_handler, int thread_mode, ArrayList<File> al, File path_source_base, String path_destionation, boolean is_search_active) {
			super(activity, res, main_handler, thread_mode, al, path_source_base, path_destionation, is_search_active);
		}

		/**
		 * Builds one EntryValue per label and value pair, so the spinner shows labels while
		 * getSpinnerValue returns the matching value. Throws RuntimeException when the arrays
		 * differ in length. curSelection restores the position chosen before the dialog was
		 * rebuilt.
		 */
		private void initSpinner(Spinner spinner, int curSelection) {

			if (mQuestionDialogSpinnerentryArray.length != mQuestionDialogSpinnervalueArray.length) {
				throw new RuntimeException("Entry and value arrays are of unequal lenght");
			}

			// Populate spinner
			EntryValue[] entryValues = new EntryValue[mQuestionDialogSpinnerentryArray.length];
			for (int i = 0; i < mQuestionDialogSpinnerentryArray.length; i++) {
				entryValues[i] = new EntryValue(mQuestionDialogSpinnerentryArray[i], mQuestionDialogSpinnervalueArray[i]);
			}
			ArrayAdapter<EntryValue> entryValuesAdapter = new ArrayAdapter<EntryValue>(mActivity, android.R.layout.simple_spinner_item, entryValues);
			entryValuesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(entryValuesAdapter);
			spinner.setSelection(curSelection);
		}

		/**
		 * Both helpers return null when the spinner has no selection; the cast assumes an adapter
		 * built by initSpinner.
		 */
		public static String getSpinnerValue(Spinner spinner) {
			EntryValue entryValue = (EntryValue) spinner.getSelectedItem();
			return entryValue != null ? entryValue.getValue() : null;
		}

		public static String getSpinnerEntry(Spinner spinner) {
			EntryValue entryValue = (EntryValue) spinner.getSelectedItem();
			return entryValue != null ? entryValue.getEntry() : null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Dismisses every dialog but leaves its Show flag set, so onActivityAttached knows which
		 * ones to rebuild.
		 */
		@Override
		protected void onActivityDetached() {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			/**
			 * Before disconnect Activity from AsyncTask - the mQuestionDialogHandle - is saved in variables used to recreate dialog. Without this a new empty dialog can be created and removed very fast
			 */

			if (mQuestionDialogHandle != null) {
				// Only the two edit texts need saving here; the spinner position is already kept
				// current by CustomOnItemSelectedListener.
				EditText et_detb_Data1 = (EditText) mQuestionDialogHandle.findViewById(R.id.et_detb_Data1);
				EditText et_detb_Data2 = (EditText) mQuestionDialogHandle.findViewById(R.id.et_detb_Data2);
				mQuestionDialogEditText1 = et_detb_Data1.getText().toString();
				mQuestionDialogEditText2 = et_detb_Data2.getText().toString();
				mQuestionDialogHandle.dismiss();
				mQuestionDialogHandle = null;
			}
			if (mInfoDialogHandle != null) {
				mInfoDialogHandle.dismiss();
				mInfoDialogHandle = null;
			}

		}

		@Override
		protected void onActivityAttached(CygnusMainActivity cma) {
			// The handler is taken from the new activity so later SendMessageToHandler calls reach
			// it; each dialog whose flag is still set is rebuilt from the saved fields.
			mMainHandler = cma.main_Handler;
			if (mProgressDialogIsShow) {
				createProgressDialog();
			}
			if (mQuestionDialogIsShow) {
				createQuestionDialog(mQuestionDialogMode);
			}
			if (mInfoDialogIsShow) {
				createInfoDialog(mInfoDialogMode);
			}
		}

		/**
		 * The dialog is not cancelable, so its Cancel button is the only way out. Cancel clears
		 * b_thread_status_working to end the work loop and the scan, then cancels the task.
		 * Setting b_thread_dialog_progress_showing releases the wait in doInBackground.
		 */
		private void createProgressDialog() {
			mProgressDialog = new MyProgressDialog(mActivity);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setTitle(mProgressDialogTitle);
			mProgressDialog.setMessage(mProgressDialogMessage);
			mProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, mResources.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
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
		 * Only in mode -5 does close release the opening wait loop, with b_thread_status_working
		 * false, so the task ends through the cancel path. Clearing mInfoDialogIsShow on close
		 * stops onActivityAttached from rebuilding an answered dialog.
		 */
		private void createInfoDialog(final int i_mode) {

			mInfoDialogMode = i_mode;
			mInfoDialogHandle = new Dialog(mActivity);
			mInfoDialogHandle.setContentView(R.layout.cygnus_info);
			mInfoDialogHandle.setTitle(mResources.getString(R.string.app_name));
			TextView tv_cygnus_info_title = (TextView) mInfoDialogHandle.findViewById(R.id.tv_cygnus_info_title);
			tv_cygnus_info_title.setText(mInfoDialogTitle);
			TextView tv_cygnus_info_data_header = (TextView) mInfoDialogHandle.findViewById(R.id.tv_cygnus_info_data_header);
			tv_cygnus_info_data_header.setText(mInfoDialogMessage);
			TextView tv_cygnus_info_data = (TextView) mInfoDialogHandle.findViewById(R.id.tv_cygnus_info_data);
			tv_cygnus_info_data.setText(mInfoDialogMessageSecond);

			Button btn_cygnus_info_close = (Button) mInfoDialogHandle.findViewById(R.id.btn_cygnus_info_close);
			btn_cygnus_info_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (i_mode == i_question_dialog_mode_05) {
						b_thread_status_working = false;
						b_thread_question_before_start_service = true;
					}
					mInfoDialogIsShow = false;
					mInfoDialogHandle.dismiss();
					mInfoDialogHandle = null;
				}
			});
			mInfoDialogHandle.setCancelable(false);
			mInfoDialogIsShow = true;
			mInfoDialogHandle.show();
		}

		/**
		 * One layout serves every question mode, and the fields a mode does not use are hidden.
		 * Modes -1 and -2 show only the message, -3 shows one text field, and -4 shows two text
		 * fields and a spinner. Mode -2 offers only OK.
		 */
		private void createQuestionDialog(final int i_mode) {

			mQuestionDialogMode = i_mode;
			mQuestionDialogHandle = new Dialog(mActivity);
			mQuestionDialogHandle.setContentView(R.layout.dialog_edit_two_button);
			mQuestionDialogHandle.setTitle(mQuestionDialogTitle);
			ImageView iv_detb_Icon = (ImageView) mQuestionDialogHandle.findViewById(R.id.iv_detb_Icon);

			// Uses the icon set by doInBackground, else the default question icon. setBackground
			// is called only from API 16 on; older versions use setBackgroundDrawable.
			if (mQuestionDialogIcon != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					iv_detb_Icon.setBackground(mQuestionDialogIcon);
				} else {
					iv_detb_Icon.setBackgroundDrawable(mQuestionDialogIcon);
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					iv_detb_Icon.setBackground(mResources.getDrawable(R.drawable.cygnus_question));
				} else {
					iv_detb_Icon.setBackgroundDrawable(mResources.getDrawable(R.drawable.cygnus_question));
				}
			}

			// Each '#' in the message becomes a line break. For example, "A#B" shows "A" and "B",
			// each followed by the system line separator.
			String[] messages = mQuestionDialogMessage.split("#");
			TextView tv_detb_DialogQuestion = (TextView) mQuestionDialogHandle.findViewById(R.id.tv_detb_DialogQuestion);
			String s_tmp = "";
			if (messages.length > 0) {
				for (int i = 0; i < messages.length; i++) {
					s_tmp = s_tmp + messages[i] + System.getProperty("line.separator");
				}
				tv_detb_DialogQuestion.setText(s_tmp);
			}

			TextView tv_detb_DialogQuestion1 = (TextView) mQuestionDialogHandle.findViewById(R.id.tv_detb_DialogQuestion1);
			final EditText et_detb_Data1 = (EditText) mQuestionDialogHandle.findViewById(R.id.et_detb_Data1);
			TextView tv_detb_DialogQuestion2 = (TextView) mQuestionDialogHandle.findViewById(R.id.tv_detb_DialogQuestion2);
			final EditText et_detb_Data2 = (EditText) mQuestionDialogHandle.findViewById(R.id.et_detb_Data2);
			TextView tv_detb_DialogQuestion3 = (TextView) mQuestionDialogHandle.findViewById(R.id.tv_detb_DialogQuestion3);
			final Spinner sp_detb_DialogSpinner3 = (Spinner) mQuestionDialogHandle.findViewById(R.id.sp_detb_DialogSpinner3);
			if ((i_mode == i_question_dialog_mode_01) || (i_mode == i_question_dialog_mode_02)) {
				tv_detb_DialogQuestion1.setVisibility(View.GONE);
				et_detb_Data1.setVisibility(View.GONE);
				tv_detb_DialogQuestion2.setVisibility(View.GONE);
				et_detb_Data2.setVisibility(View.GONE);
				sp_detb_DialogSpinner3.setVisibility(View.GONE);
				tv_detb_DialogQuestion3.setVisibility(View.GONE);
			}
			if (i_mode == i_question_dialog_mode_03) {
				et_detb_Data1.setFocusable(true);
				tv_detb_DialogQuestion1.setText(mQuestionDialogTxtView1);
				et_detb_Data1.setText(mQuestionDialogEditText1);
				tv_detb_DialogQuestion2.setVisibility(View.GONE);
				et_detb_Data2.setVisibility(View.GONE);
				sp_detb_DialogSpinner3.setVisibility(View.GONE);
				tv_detb_DialogQuestion3.setVisibility(View.GONE);
			}
			if (i_mode == i_question_dialog_mode_04) {
				et_detb_Data1.setFocusable(true);
				tv_detb_DialogQuestion1.setText(mQuestionDialogTxtView1);
				et_detb_Data1.setText(mQuestionDialogEditText1);
				tv_detb_DialogQuestion2.setText(mQuestionDialogTxtView2);
				et_detb_Data2.setText(mQuestionDialogEditText2);
				initSpinner(sp_detb_DialogSpinner3, mQuestionDialogSpinnerPos);
				// The listener keeps mQuestionDialogSpinnerPos current and hides the extension
				// field while any entry other than the first is chosen.
				sp_detb_DialogSpinner3.setOnItemSelectedListener(new CustomOnItemSelectedListener(et_detb_Data2, tv_detb_DialogQuestion2));
				tv_detb_DialogQuestion3.setText(mQuestionDialogTxtView3);
			}

			Button btn_detb_ok = (Button) mQuestionDialogHandle.findViewById(R.id.btn_detb_ok);

			if ((i_mode == i_question_dialog_mode_01) || (i_mode == i_question_dialog_mode_02) || (i_mode == i_question_dialog_mode_03) || (i_mode == i_question_dialog_mode_04)) {
				btn_detb_ok.setText(mResources.getString(R.string.button_ok));
				btn_detb_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// OK on -1, -3 and -4 lets the work run. OK on -2, an information or error
						// message, releases the wait with working false, which ends the task or
						// the work loop.
						if (i_mode == i_question_dialog_mode_01) {
							b_thread_status_working = true;
							b_thread_question_before_start_service = true;
						}
						if (i_mode == i_question_dialog_mode_02) {
							b_thread_status_working = false;
							b_thread_question_before_start_service = true;
						}
						if (i_mode == i_question_dialog_mode_03) {
							b_thread_status_working = true;
							b_thread_question_before_start_service = true;
							mQuestionDialogEditText1 = et_detb_Data1.getText().toString();
							b_thread_task_executing = true;
						}
						if (i_mode == i_question_dialog_mode_04) {
							b_thread_status_working = true;
							b_thread_question_before_start_service = true;
							mQuestionDialogEditText1 = et_detb_Data1.getText().toString();
							// Position 0 uses the typed extension and empties the MIME value; any
							// other position uses the spinner value and empties the extension, so
							// ExtensionsFilter never applies both.
							if (mQuestionDialogSpinnerPos == 0) {
								mQuestionDialogSpinnerValue = "";
								mQuestionDialogEditText2 = et_detb_Data2.getText().toString();
							} else {
								mQuestionDialogSpinnerValue = getSpinnerValue(sp_detb_DialogSpinner3);
								mQuestionDialogEditText2 = "";
							}
							b_thread_task_executing = true;
						}
						// Clearing the flag before dismissing keeps onActivityAttached from
						// rebuilding a dialog already answered.
						mQuestionDialogIsShow = false;
						mQuestionDialogHandle.dismiss();
						mQuestionDialogHandle = null;
					}
				});
			}

			Button btn_detb_cancel = (Button) mQuestionDialogHandle.findViewById(R.id.btn_detb_cancel);
			// Cancel on -1, -3 and -4 releases the wait with working false, so doInBackground
			// cancels the task without doing work.
			if (i_mode == i_question_dialog_mode_02) {
				btn_detb_cancel.setVisibility(View.GONE);
			} else {
				btn_detb_cancel.setText(mResources.getString(R.string.button_cancel));
				btn_detb_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ((i_mode == i_question_dialog_mode_01) || (i_mode == i_question_dialog_mode_03) || (i_mode == i_question_dialog_mode_04)) {
							b_thread_status_working = false;
							b_thread_question_before_start_service = true;
						}
						mQuestionDialogIsShow = false;
						mQuestionDialogHandle.dismiss();
						mQuestionDialogHandle = null;
					}
				});
			}
			mQuestionDialogHandle.setCancelable(false);
			mQuestionDialogIsShow = true;
			mQuestionDialogHandle.show();
		}

		/**
		 * Tracks the spinner position for the search dialog and toggles the extension label and
		 * field it was given.
		 */
		public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

			EditText et;
			TextView tv;

			public CustomOnItemSelectedListener(EditText et, TextView tv) {
				this.et = et;
				this.tv = tv;
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				mQuestionDialogSpinnerPos = pos;
				if (pos != 0) {
					et.setVisibility(View.GONE);
					tv.setVisibility(View.GONE);
				} else {
					et.setVisibility(View.VISIBLE);
					tv.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		}

		// Do the long-running work in here
		@Override
		protected Void doInBackground(Void... params) {

			// Works in three phases. First, a polling loop publishes the mode's dialog and waits
			// for a button. Second, search alone scans the directory tree. Third, a work loop runs
			// the operation step by step until its part_done flag is set or an error dialog ends
			// it.
			try {

				// b_local_show_question makes the dialog publish only once, while the loop keeps
				// polling every 500 ms.
				boolean b_local_show_question = false;
				while (!b_thread_question_before_start_service) {
					Thread.sleep(500);
					if (!b_local_show_question) {
						if (mthread_mode == i_no_operation_10_create_dir) {
							mQuestionDialogTitle = mResources.getString(R.string.confirmation);
							mQuestionDialogMessage = String.format(mResources.getString(R.string.file_operations_data_create_dir), mPathDestination);
							mQuestionDialogTxtView1 = mResources.getString(R.string.folder_name);
							publishProgress(i_question_dialog_mode_03);
						}

						if (mthread_mode == i_no_operation_11_rename_dir) {
							// Rename needs exactly one selected element; none or more than one
							// shows an OK-only information message, and that OK ends the task.
							if (mListElements.size() == 0) {
								mQuestionDialogTitle = mResources.getString(R.string.information);
								mQuestionDialogMessage = String.format(mResources.getString(R.string.file_operations_information_no_files));
								mQuestionDialogIcon = mResources.getDrawable(R.drawable.cygnus_information);
								publishProgress(i_question_dialog_mode_02);
							} else if (mListElements.size() > 1) {
								mQuestionDialogTitle = mResources.getString(R.string.information);
								mQuestionDialogMessage = String.format(mResources.getString(R.string.file_operations_information_many_files));
								mQuestionDialogIcon = mResources.getDrawable(R.drawable.cygnus_information);
								publishProgress(i_question_dialog_mode_02);
							} else {
								mQuestionDialogTitle = mResources.getString(R.string.confirmation);
								mQuestionDialogMessage = String.format(mResources.getString(R.string.file_operations_data_rename_dir), mListElements.get(0).getName().toString(), mListElements.get(0)
										.getParent().toString());
								/**
								 * Distinguishing file from folder
								 */
								if (mListElements.get(0).isDirectory()) {
									mQuestionDialogTxtView1 = mResources.getString(R.string.folder_name);
								} else {
									mQuestionDialogTxtView1 = mResources.getString(R.string.file_name);
								}
								// Prefills the field with the current name, so the user edits it
								// rather than retyping it.
								mQuestionDialogEditText1 = mListElements.get(0).getName().toString();
								publishProgress(i_question_dialog_mode_03);
							}
						}

						if (mthread_mode == i_no_operation_20_search_file) {
							mQuestionDialogTitle = mResources.getString(R.string.confirmation);
							mQuestionDialogIcon = mResources.getDrawable(R.drawable.cygnus_question);
							// The message names the parent of the first selected element, the same
							// folder the scan starts from, so search needs at least one selected
							// element.
							mQuestionDialogMessage = String.format(mResources.getString(R.string.file_operations_data_search_file), mListElements.get(0).getParent().toString());
							mQuestionDialogEditText1 = "";
							mQuestionDialogTxtView1 = mResources.getString(R.string.file_mask_name);
							mQuestionDialogEditText2 = "";
							mQuestionDialogTxtView2 = mResources.getString(R.string.file_mask_extension);
							mQuestionDialogTxtView3 = mResources.getString(R.string.file_mask_extension_spinner);
							mQuestionDialogSpinnerentryArray = mResources.getStringArray(R.array.mime_type_map_array);
							mQuestionDialogSpinnervalueArray = mResources.getStringArray(R.array.mime_type_map_array_value);
							publishProgress(i_question_dialog_mode_04);
						}

						if (mthread_mode == i_no_operation_30_info_dialog) {

							mInfoDialogTitle = mResources.getString(R.string.cygnus_info_title);

							// Collects app name, package, version name and code, and API level for
							// the header lines.
							String s_app_name = mResources.getString(R.string.app_name) + " (" + mResources.getString(R.string.app_name_add) + ")";
							String s_date = "2013-07-17";
							String s_package_name = CygnusMethods.GetAppInfo(mActivity, 1);
							String s_version_name = CygnusMethods.GetAppInfo(mActivity, 2);
							String s_version_code = CygnusMethods.GetAppInfo(mActivity, 3);
							String s_api_level = CygnusMethods.IntToStr(android.os.Build.VERSION.SDK_INT);

							CygnusConfigurations cc = new CygnusConfigurations(mActivity);
							CygnusLicenceDataRecord.LicenceDataRecord ldr = null;
							// A failure in either the licence record constructor or GetDataLicence
							// leaves ldr null, and the licence line then shows "-".
							try {
								CygnusLicenceDataRecord cldr = new CygnusLicenceDataRecord(cc);
								try {
									ldr = cldr.GetDataLicence();
								} catch (Exception e) {
									ldr = null;
								}
							} catch (Exception e) {
								ldr = null;
							}

							String s_date_licence;
							if (ldr != null) {
								// ldr_l_CONST_DD_IN_MIN is in minutes; multiplying by 60000 gives
								// the milliseconds DateFormat expects. For example, 1000 minutes
								// becomes 60 000 000 ms. The bracket shows the stored difference
								// in minutes.
								s_date_licence = DateFormat.format("yyyy-MM-dd", ldr.ldr_l_CONST_DD_IN_MIN * 60000L).toString() + " ("
										+ CygnusMethods.LongToStr(ldr.ldr_l_DIFF_BETWEEN_DD_AND_NOW_IN_MIN) + ")";
							} else {
								s_date_licence = "-";
							}

							// The header splits on '#' into lines, and the body lines come from a
							// string array; every line ends with the line separator.
							String s_message = String.format(mResources.getString(R.string.cygnus_info_header), s_app_name, s_package_name, s_version_name + " (" + s_version_code + ")", s_date,
									s_api_level, s_date_licence);
							String[] messages = s_message.split("#");

							mInfoDialogMessage = "";
							int i;
							if (messages.length > 0) {
								for (i = 0; i < messages.length; i++) {
									mInfoDialogMessage = mInfoDialogMessage + messages[i] + System.getProperty("line.separator");
								}
							}

							String[] a_message = mResources.getStringArray(R.array.cygnus_info_body_array_value);
							mInfoDialogMessageSecond = "";
							if (a_message.length > 0) {
								for (i = 0; i < a_message.length; i++) {
									mInfoDialogMessageSecond = mInfoDialogMessageSecond + a_message[i] + System.getProperty("line.separator");
								}
							}

							publishProgress(i_question_dialog_mode_05);

						}

						b_local_show_question = true;
					}
				}

				// A cancel answer, an OK on an information message or closing the info dialog
				// leaves working false, so the task cancels itself without doing work.
				if (!b_thread_status_working) {
					cancel(true);
					return null;
				}

				if (mthread_mode == i_no_operation_20_search_file) {

					mProgressDialogTitle = mResources.getString(R.string.progress_searching);
					mProgressDialogMessage = mResources.getString(R.string.progress_searching);
					// Waits until the progress dialog exists, because the scan publishes message
					// updates to it and the percentage needs a dialog to show.
					publishProgress(i_question_dialog_mode_10);
					while (!b_thread_dialog_progress_showing) {
						Thread.sleep(500);
					}
					GetOtherFilesAndDirectoriesFromArray();
					// Progress is a percentage of the directories found. Zero directories ends the
					// task without sending a result message.
					mProgressDialogMax = mListDirectory.size();
					if (mProgressDialogMax == 0) return null;
				}

				// i_thread_index only counts iterations and stops the loop at Long.MAX_VALUE;
				// i_dir_index walks mListDirectory one directory per iteration.
				long i_thread_index = 0;
				int i_dir_index = 0;
				boolean part_done_1 = false;
				boolean part_done_2 = false;
				boolean part_done_3 = false;
				while (b_thread_status_working) {

					if (i_thread_index == Long.MAX_VALUE) {
						b_thread_status_working = false;
						continue;
					} else {
						i_thread_index++;
					}

					// After an error this stays false, and the loop idles until the error dialog's
					// OK clears b_thread_status_working.
					if (!b_thread_task_executing) {
						Thread.sleep(500);
						continue;
					}

					if (mthread_mode == i_no_operation_10_create_dir) {
						// Creates the entered name under mPathDestination. A non-empty result
						// string is the error text for the error dialog.
						File f_new = new File(mPathDestination, mQuestionDialogEditText1);
						String s_result = CreateDir(f_new);
						if (s_result != "") {
							b_thread_task_executing = false;
							mQuestionDialogTitle = mResources.getString(R.string.error);
							mQuestionDialogMessage = String.format(mResources.getString(R.string.file_operations_error_create_dir), s_result, f_new.getAbsolutePath().toString());
							mQuestionDialogIcon = mResources.getDrawable(R.drawable.cygnus_error);
							publishProgress(i_question_dialog_mode_02);
						}
						if (!b_thread_task_executing) continue;
						part_done_1 = true;
					}

					if (mthread_mode == i_no_operation_11_rename_dir) {
						// Renames within the same parent, so only the name changes.
						File f_new = new File(mListElements.get(0).getParent().toString(), mQuestionDialogEditText1);
						String s_result = RenameDirFile(mListElements.get(0).getAbsoluteFile(), f_new);
						if (s_result != "") {
							b_thread_task_executing = false;
							mQuestionDialogTitle = mResources.getString(R.string.error);
							mQuestionDialogMessage = String.format(mResources.getString(R.string.file_operations_error_rename_dir), s_result, f_new.getAbsolutePath().toString());
							mQuestionDialogIcon = mResources.getDrawable(R.drawable.cygnus_error);
							publishProgress(i_question_dialog_mode_02);
						}
						if (!b_thread_task_executing) continue;
						part_done_2 = true;
					}

					if (mthread_mode == i_no_operation_20_search_file) {
						if (!part_done_3) {
							// Each iteration lists one directory with the filter and publishes
							// index + 1 as progress. For example, with 4 directories, index 1
							// publishes 2, which shows 50%.
							File f = mListDirectory.get(i_dir_index).path;
							Locale loc = Locale.getDefault();
							try {
								ShowProgressMessage(f, 1);
								publishProgress(i_dir_index + 1);
								ExtensionsFilter ef = new ExtensionsFilter(loc, mQuestionDialogEditText1, mQuestionDialogEditText2, mQuestionDialogSpinnerValue);
								// If listFiles cannot list a directory, the exception is caught
								// and that directory adds no matches.
								mListSearchFile.addAll(Arrays.asList(f.listFiles(ef)));
							} catch (Exception e) {}
							if (!b_thread_task_executing) continue;
							// Reaching the last index marks the search done; otherwise the next
							// iteration takes the next directory.
							if (i_dir_index >= mListDirectory.size() - 1) {
								part_done_3 = true;
							} else {
								i_dir_index++;
							}
						}
					}

					// Completion is recorded only when no error occurred in this pass, so an error
					// dialog ends the loop instead.
					if (b_thread_task_executing) {
						if ((mthread_mode == i_no_operation_10_create_dir) && (part_done_1)) b_thread_status_working = false;
						if ((mthread_mode == i_no_operation_11_rename_dir) && (part_done_2)) b_thread_status_working = false;
						if ((mthread_mode == i_no_operation_20_search_file) && (part_done_3)) b_thread_status_working = false;
					}

				}

				if (mthread_mode == i_no_operation_20_search_file) {
					// Code -98 clears the showing flag on the UI thread. The worker waits for
					// that, so earlier queued updates have been handled before -99 dismisses the
					// dialog.
					publishProgress(i_question_dialog_mode_98);
					while (b_thread_dialog_progress_showing) {
						Thread.sleep(500);
					}
					Thread.sleep(500);
					publishProgress(i_question_dialog_mode_99);
				}

				// Message 100 tells the main handler a create or rename finished; 104 carries the
				// found files.
				if ((mthread_mode == i_no_operation_10_create_dir) || (mthread_mode == i_no_operation_11_rename_dir)) SendMessageToHandler(100);
				if (mthread_mode == i_no_operation_20_search_file) SendMessageToHandler(104);

			} catch (InterruptedException e) {} catch (Exception e) {}

			return null;

		}

		/**
		 * Only code 104 attaches mListSearchFile as obj; both args are always zero.
		 */
		private void SendMessageToHandler(int i_mode) {
			Message msg = mMainHandler.obtainMessage();
			msg.what = i_mode;
			msg.arg1 = 0;
			msg.arg2 = 0;
			if (i_mode == 104) {
				msg.obj = mListSearchFile;
			}
			mMainHandler.sendMessage(msg);
		}

		/**
		 * Returns an empty string on success or when the path already exists, and otherwise the
		 * exception text. mkdirs also creates any missing parents.
		 */
		private String CreateDir(File f_new) {

			String s_error = "";
			try {
				if (!f_new.exists()) {
					if (!f_new.mkdirs()) throw new IOException("Cannot create dir");
				}
			} catch (FileNotFoundException e) {
				s_error = s_error + e.toString();
			} catch (IOException e) {
				s_error = s_error + e.toString();
			} catch (Exception e) {
				s_error = s_error + e.toString();
			}
			return s_error;
		}

		/**
		 * Paths longer than 20 characters show only the last name. For example,
		 * "/storage/emulated/0/Music" (25 characters) shows "<Music>". Mode 2 appends the
		 * directory count during the scan.
		 */
		private void ShowProgressMessage(File f_file, int i_mode) {
			String s;
			if (f_file.getAbsolutePath().toString().length() > 20) {
				s = f_file.getName().toString();
			} else {
				s = f_file.getAbsolutePath().toString();
			}
			mProgressDialogMessage = "<" + s + ">";
			if (i_mode == 2) mProgressDialogMessage = mProgressDialogMessage + " (" + CygnusMethods.IntToStr(mProgressDialogAllSeacrhDir) + ")";
			publishProgress(i_question_dialog_mode_100);
		}

		/**
		 * Starts the list with the parent of the first selected element, then adds each readable
		 * selected directory and all of its readable subdirectories. Selected files add nothing,
		 * since their folder is the parent already queued. Stops early once Cancel clears
		 * b_thread_status_working.
		 */
		private void GetOtherFilesAndDirectoriesFromArray() {

			try {
				mListDirectory.clear();
				mListFile.clear();
				mListDirectory.add(new ElementRecordAsync(mListElements.get(0).getParentFile()));
				mProgressDialogAllSeacrhDir = mProgressDialogAllSeacrhDir + 1;
				ShowProgressMessage(mListElements.get(0).getParentFile(), 2);

				for (int i = 0; i < mListElements.size(); i++) {
					File f = mListElements.get(i);
					if (!b_thread_status_working) break;
					if (f.isDirectory()) {
						if (f.canRead()) {
							mProgressDialogAllSeacrhDir = mProgressDialogAllSeacrhDir + 1;
							ShowProgressMessage(f, 2);
							mListDirectory.add(new ElementRecordAsync(f));
							listAllFilesInDirectories(f);
						}
					}
				}
			} catch (Exception e) {}
		}

		/**
		 * Recurses depth-first over readable subdirectories, adding each one before descending
		 * into it. Files are skipped here because ExtensionsFilter matches them later. A null
		 * listFiles result skips the directory.
		 */
		private void listAllFilesInDirectories(File path) {

			try {
				File checkFile;
				File[] files = path.listFiles();
				if (files != null) {
					for (int i = 0, length = files.length; i < length; i++) {
						checkFile = files[i];
						if (!b_thread_status_working) break;
						if (checkFile.isDirectory()) {
							if (checkFile.canRead()) {
								if (mProgressDialogLoop == 0) ShowProgressMessage(checkFile, 2);
								if (mProgressDialogLoop == 10) {
									mProgressDialogLoop = 0;
								} else {
									mProgressDialogLoop++;
								}

								mProgressDialogAllSeacrhDir = mProgressDialogAllSeacrhDir + 1;
								mListDirectory.add(new ElementRecordAsync(checkFile));
								listAllFilesInDirectories(checkFile);
							}
						}
					}
				}
			} catch (Exception e) {}

		}

		/**
		 * Returns an empty string on success. A missing source gives the localized not-exist text
		 * inside the exception string, and a failed renameTo gives "Cannot rename".
		 */
		private String RenameDirFile(File f_old, File f_new) {

			String s_error = "";
			try {
				if (!f_old.exists()) throw new IOException(mResources.getString(R.string.file_operations_error_dir_file_not_exist));
				if (!f_old.renameTo(f_new)) {
					throw new IOException("Cannot rename");
				}
			} catch (FileNotFoundException e) {
				s_error = s_error + e.toString();
			} catch (IOException e) {
				s_error = s_error + e.toString();
			} catch (Exception e) {
				s_error = s_error + e.toString();
			}
			return s_error;
		}

		/**
		 * Runs on the UI thread. Negative values are dialog commands, and non-negative values are
		 * directory indices turned into a percentage. Updates are ignored while mActivity is null.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {

			Integer i_local = progress[0];
			if (mActivity != null) {
				if (i_local < 0) {
					if ((i_local == i_question_dialog_mode_01) && (mQuestionDialogHandle == null)) createQuestionDialog(i_question_dialog_mode_01);
					if ((i_local == i_question_dialog_mode_02) && (mQuestionDialogHandle == null)) createQuestionDialog(i_question_dialog_mode_02);
					if ((i_local == i_question_dialog_mode_03) && (mQuestionDialogHandle == null)) createQuestionDialog(i_question_dialog_mode_03);
					if ((i_local == i_question_dialog_mode_04) && (mQuestionDialogHandle == null)) createQuestionDialog(i_question_dialog_mode_04);
					if ((i_local == i_question_dialog_mode_05) && (mInfoDialogHandle == null)) createInfoDialog(i_question_dialog_mode_05);
					if ((i_local == i_question_dialog_mode_10) && (mProgressDialog == null)) createProgressDialog();
					if (i_local == i_question_dialog_mode_98) b_thread_dialog_progress_showing = false;
					if ((i_local == i_question_dialog_mode_99) && (mProgressDialog != null)) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					if ((i_local == i_question_dialog_mode_100) && (mProgressDialog != null)) {
						mProgressDialog.setTitle(mProgressDialogTitle);
						mProgressDialog.setMessage(mProgressDialogMessage);
					}
				} else {
					if (mProgressDialog != null) {
						// For example, index 3 of 4 directories gives 3 * 100 / 4 = 75; the result
						// is capped at 100.
						mProgressDialogCurrent = i_local * 100 / mProgressDialogMax;
						if (mProgressDialogCurrent > 100) mProgressDialogCurrent = 100;
						mProgressDialog.setProgress(mProgressDialogCurrent);
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mActivity != null) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				if (mQuestionDialogHandle != null) {
					mQuestionDialogHandle.dismiss();
					mQuestionDialogHandle = null;
				}
				if (mInfoDialogHandle != null) {
					mInfoDialogHandle.dismiss();
					mInfoDialogHandle = null;
				}
				if ((mthread_mode == i_no_operation_10_create_dir) || (mthread_mode == i_no_operation_11_rename_dir) || (mthread_mode == i_no_operation_20_search_file)) {
					Toast.makeText(mActivity, mResources.getString(R.string.file_operations_is_finished), Toast.LENGTH_LONG).show();
				}
			}
		}

		/**
		 * toString returns the label so ArrayAdapter displays it, while the value stays available
		 * to getSpinnerValue.
		 */
		private static class EntryValue {
			final String entry;
			final String value;

			EntryValue(String entry, String value) {
				this.entry = entry;
				this.value = value;
			}

			@Override
			public String toString() {
				return entry;
			}

			public String getEntry() {
				return entry;
			}

			public String getValue() {
				return value;
			}
		}

		/**
		 * Accepts a plain file only if every non-empty criterion holds. Its lowercased extension
		 * must contain the extension text, its MIME type the MIME fragment, and its name the name
		 * text. Directories are always rejected. For example, with extension "jp", "Photo.JPG"
		 * passes because "jpg" contains "jp".
		 */
		public class ExtensionsFilter implements FileFilter {

			private Locale ServiceLocale;
			private String CheckName;
			private String CheckExtension;
			private String CheckMimeMapFragment;

			private ExtensionsFilter(Locale l_locale, String s_check_name, String s_check_extension, String s_check_mime_map_fragment) {
				this.ServiceLocale = l_locale;
				// Criteria are lowercased once here, so accept compares them case-insensitively
				// against lowercased file data.
				this.CheckName = s_check_name.toLowerCase(ServiceLocale);
				this.CheckExtension = s_check_extension.toLowerCase(ServiceLocale);
				this.CheckMimeMapFragment = s_check_mime_map_fragment.toLowerCase(ServiceLocale);
			}

			@Override
			public boolean accept(File file) {

				boolean b_result = true;
				if (file.isDirectory()) {
					b_result = false;
				} else {
					// The extension is taken from the lowercased file URI. A null extension fails
					// both the extension and MIME criteria.
					String s_extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString().toLowerCase(ServiceLocale));
					if (b_result && !CheckExtension.equals("")) {
						if (s_extension == null) {
							b_result = false;
						} else {
							if (s_extension.contains(CheckExtension)) {
								b_result = true;
							} else {
								b_result = false;
							}
						}
					}
					if (b_result && !CheckMimeMapFragment.equals("")) {
						if (s_extension == null) {
							b_result = false;
						} else {
							MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
							// A null MIME type, for an extension the map does not know, fails the
							// MIME criterion.
							String s_mimetype = mimeTypeMap.getMimeTypeFromExtension(s_extension);
							if (s_mimetype == null) {
								b_result = false;
							} else {
								s_mimetype = s_mimetype.toString().toLowerCase(ServiceLocale);
								if (s_mimetype.contains(CheckMimeMapFragment)) {
									b_result = true;
								} else {
									b_result = false;
								}
							}
						}
					}
					if (b_result && !CheckName.equals("")) {
						String s_name = file.getName().toString().toLowerCase(ServiceLocale);
						if (s_name == null) {
							b_result = false;
						} else {
							if (s_name.contains(CheckName)) {
								b_result = true;
							} else {
								b_result = false;
							}
						}
					}
				}
				return b_result;
			}
		}

		/**
		 * Wraps one directory queued for the search.
		 */
		private class ElementRecordAsync {

			public File path;

			private ElementRecordAsync(File path) {
				this.path = path;
			}
		}

	}
}
