/*
 * Runs one FTP operation on a background worker: connect-and-disconnect, disconnect, list, upload,
 * download, delete, rename or create directory, chosen by the operation code given to the task.
 * Dialogs confirm the start, report errors and ask about overwrites. doInBackground first waits
 * for a start answer, then shows a progress dialog, repeats a work loop until the chosen step is
 * done, cancelled or failed, and finally posts numbered result messages to the activity's handler.
 * The worker and the dialog handlers coordinate through volatile flags and shared message fields:
 * the worker fills the fields, posts a negative command code and polls the flag that the dialog's
 * answer sets. The FTP client, server settings, working directory and listing live in the shared
 * data record, which the listing step rewrites.
 */
package eu.valriza.cygnus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Holds the operation codes and confirmation-mode values that callers and the task compare
 * against, plus the task class itself; the outer class keeps no instance state.
 */
public class CygnusAsyncFtp 
{

    /**
     * Operation codes compared with mthread_mode in doInBackground; each selects the start
     * question, the progress title, the step count, the branch of the work loop and the result
     * message. A value outside one to eight posts no question and sets no start flag, so the
     * worker keeps sleeping in the start wait until the task is cancelled.
     */
    public static int i_no_operation_ftp_01_connect_and_disconnect = 1;
    public static int i_no_operation_ftp_02_disconnect = 2;
    public static int i_no_operation_ftp_03_list = 3;
    public static int i_no_operation_ftp_04_copy_to_ftp = 4;
    public static int i_no_operation_ftp_05_copy_from_ftp = 5;
    public static int i_no_operation_ftp_06_delete_from_ftp = 6;
    public static int i_no_operation_ftp_07_rename = 7;
    public static int i_no_operation_ftp_08_create_dir = 8;
    
    /**
     * Confirmation modes compared with the record's mMode for operations one to six. Ask (1) and
     * ask-connect (3) show the start question, and any other value, such as 2, starts at once.
     * Mode 3 also makes the list operation use the connect wording for its question and progress
     * title.
     */
    public static int i_ftp_mode_01_ask_when_list = 1;
    public static int i_ftp_mode_02_dont_ask_when_list = 2;
    public static int i_ftp_mode_03_ask_connect_when_list = 3;
	
    /**
     * The background task. The worker running doInBackground and the FTP helpers never touches
     * views directly; it asks for dialogs through publishProgress. A dialog that is open when the
     * activity detaches is dismissed and later rebuilt from the saved title, message, icon and
     * mode fields, so those fields, not the dialog objects, hold the dialog state.
     */
    public static class DoBackgroundTask extends CygnusAsyncTask<Void, Integer, Void> 
    {
        /**
         * Dialog commands sent through publishProgress; they are negative so onProgressUpdate can
         * tell them apart from progress refreshes. Mode 01 is the start confirmation, 02 an error
         * or information notice with a single OK, 03 the overwrite question with four answers, and
         * 04 the name-entry dialog used by rename and create directory.
         */
        static int i_question_dialog_mode_01 = -1;
        static int i_question_dialog_mode_02 = -2;
        static int i_question_dialog_mode_03 = -3;
        static int i_question_dialog_mode_04 = -4;
        
        /**
         * Commands handled only inside onProgressUpdate: 10 creates the progress dialog, 98 clears
         * the progress-showing flag, 99 dismisses the progress dialog, and 100 copies the current
         * title and message into it without moving the bar.
         */
        private static int i_question_dialog_mode_10 = -10;
        private static int i_question_dialog_mode_98 = -98;
        private static int i_question_dialog_mode_99 = -99;        
        private static int i_question_dialog_mode_100 = -100;
        
        /**
         * onProgressUpdate creates a dialog only while its handle is null, so posting the same
         * command again while one is open does not stack a second window; the question-dialog
         * handlers and the detach callback set the handles back to null.
         */
        ProgressDialog mProgressDialog;
        Dialog mQuestionDialogFirstHandle;
        Dialog mQuestionDialogSecondHandle;

        //locale for size formatting
        private Locale l_locale;
                
        //lists of ftp entries
    	private ArrayList<ElementRecordAsync>	mListFile;
        private ArrayList<ElementRecordAsync>	mListDirectory;
    	/**
    	 * Filled with the entries of the current remote directory by FtpTransfer and handed to the
    	 * data record as the same list object, not a copy, so the next listing clears and refills
    	 * what the record holds.
    	 */
    	private ArrayList<ElementRecordAsync>	mListFtpFile;
        
        //service variables
        volatile Boolean b_thread_question_before_start_service = false;
        /**
         * Flags shared between the worker and the dialog handlers, volatile so each side sees the
         * other's writes. b_thread_status_working decides whether work runs after the start wait
         * and also keeps the work loop and the byte-copy loops going. The progress-showing flag
         * lets the worker wait until the progress dialog exists. b_thread_task_executing false
         * pauses the work loop while a question is open.
         */
        volatile Boolean b_thread_status_working = true;
        private volatile Boolean b_thread_dialog_progress_showing = false;
        volatile Boolean b_thread_task_executing = true;

		//choose operation: when file exists make a question to the user:
    	//service control, question click to Overwrite All, skip all 
        volatile Boolean b_thread_choose_operation_overwrite_all = false;
        /**
         * Together with overwrite-all above, these stay set for the rest of the task once chosen,
         * so later conflicts are decided without another question.
         */
        volatile Boolean b_thread_choose_operation_skip_all = false;
        /**
         * execute_check marks that the overwrite question for the current file has been answered,
         * so the transfer helper does not ask again. execute_done says whether that answer allows
         * writing. Overwrite and Overwrite All set both; Skip and Skip All set only the check and
         * leave execute_done false, as the helper set it before asking.
         */
        volatile Boolean b_thread_choose_operation_execute_check = false;
        volatile Boolean b_thread_choose_operation_execute_done = true;
        
        //progress bar 
        boolean mProgressDialogIsShow = false;
        /**
         * Percentage shown on the bar, computed by the transfer loops and clamped to 100 before
         * use; it survives a detach so a rebuilt dialog restores its position.
         */
        private int mProgressDialogCurrent = 0;
        /**
         * During uploads and downloads this is the current file's size in bytes and the divisor of
         * the percentage.
         */
        private long mProgressDialogMax = 0;
        /**
         * Title and message are kept as fields so the dialog can be rebuilt after a reattach; the
         * transfer helpers rewrite the message as bytes move.
         */
        private String mProgressDialogTitle = "";
        private String mProgressDialogMessage = "";
        
        //Question Dialog First
        private int mQuestionDialogFirstMode;
        /**
         * Content of the four-button question dialog, written by the worker just before it posts a
         * mode. The message may hold several lines separated by '#'. A null icon makes the dialog
         * fall back to the question drawable.
         */
        private String mQuestionDialogFirstTitle = "";
        private Drawable mQuestionDialogFirstIcon = null;
        private String mQuestionDialogFirstMessage = "";
        /**
         * Stays true while the dialog is open, including across a detach, and tells
         * onActivityAttached to rebuild it with the saved mode.
         */
        boolean mQuestionDialogFirstIsShow = false;

        //Question Dialog Second
        private int mQuestionDialogSecondMode;
        /**
         * Content of the name-entry dialog: the heading title, the icon, the heading message and
         * the label for the single input field.
         */
        private String mQuestionDialogSecondTitle = "";
        private Drawable mQuestionDialogSecondIcon = null;
        private String mQuestionDialogSecondMessage = "";
        boolean mQuestionDialogSecondIsShow = false;
        private String mQuestionDialogSecondTxtView1 = "";
        /**
         * Holds the starting text of the name field and, after OK, the text the user typed; the
         * rename and create directory branches of the work loop read it as the new name.
         */
        String mQuestionDialogSecondEditText1 = "";
        
        /**
         * Hands every argument to the base task. The operation code, selected entries, destination
         * path and FTP record used later are read here from base-class fields such as
         * mthread_mode, mListElementsMyObject, mPathDestination and mCygnusFtpDataRecord. Only the
         * entry lists are created here, and no dialog is shown until the worker posts a command.
         */
        public DoBackgroundTask(Activity activity, boolean b_ApplicationVersionPro, Resources res, Handler main_handler
				, int thread_mode
				, ArrayList<File> al_file, ArrayList<MyObject> al_my_object
				, File path_source_base, String path_destionation
				, boolean is_search_active
				, CygnusFtpDataRecord cfdr_CygnusFtpDataRecord)
        {
        	super(activity, b_ApplicationVersionPro, res, main_handler
        			, thread_mode
        			, al_file, al_my_object
        			, path_source_base, path_destionation
        			, is_search_active
        			, cfdr_CygnusFtpDataRecord);

        	mListFile = new ArrayList<ElementRecordAsync>();
        	mListDirectory = new ArrayList<ElementRecordAsync>();
        	mListFtpFile = new ArrayList<ElementRecordAsync>();
        	
        }

        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();
        }        
        
        @Override
        protected void onActivityDetached() 
        {    
    		// Only the dialog windows are dropped here. The IsShow flags and saved texts are kept,
    		// so onActivityAttached can show the same dialogs again on the new activity.
    		if (mProgressDialog != null)
    		{
    			mProgressDialog.dismiss();
    			// if a dialog is displayed then detach the activity causes to leak the window...
    			mProgressDialog = null;
    		}

    		if (mQuestionDialogFirstHandle != null)
    		{
    			mQuestionDialogFirstHandle.dismiss();
    			// if a dialog is displayed then detach the activity causes to leak the window...
    			mQuestionDialogFirstHandle = null;
    		}

    		if (mQuestionDialogSecondHandle != null)
    		{
    			mQuestionDialogSecondHandle.dismiss();
    			// if a dialog is displayed then detach the activity causes to leak the window...
    			mQuestionDialogSecondHandle = null;
    		}
        }
        
        /**
         * Cancelling from the activity requests cancellation with interruption allowed, the same
         * request the progress dialog's Cancel button ends with.
         */
        @Override
		protected void onActivityCancel(Activity a) 
        {
            this.cancel(true);
        }
        
        @Override
        protected void onActivityAttached(Activity a, Handler main_handler) 
        {
        	// The new handler replaces the old one, so later SendMessageToHandler calls reach the
        	// reattached activity.
        	mMainHandler = main_handler;
        	
			// The progress dialog is rebuilt only while work is still running; once
			// b_thread_status_working is false the worker is finishing and closes it itself.
			if (mProgressDialogIsShow && b_thread_status_working)
			{
				createProgressDialog();
			}
			
			if (mQuestionDialogFirstIsShow)
			{
				createQuestionDialogFirst(mQuestionDialogFirstMode);
			}

			if (mQuestionDialogSecondIsShow)
			{
				createQuestionDialogSecond(mQuestionDialogSecondMode);
			}
        }        

        /**
         * Builds the horizontal progress dialog from the saved title, message and percentage.
         * Setting b_thread_dialog_progress_showing releases the worker, which after posting
         * command 10 waits for this flag before starting any FTP step.
         */
        private void createProgressDialog()
        {
            mProgressDialog = new MyProgressDialog(mActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setTitle(mProgressDialogTitle);
            mProgressDialog.setMessage(mProgressDialogMessage);
            mProgressDialog.setButton(
            		DialogInterface.BUTTON_NEUTRAL
            		,mResources.getString(R.string.button_cancel)
            		,new DialogInterface.OnClickListener() 
            {
				// Cancel stops work on three levels. Clearing b_thread_status_working ends the
				// work loop and the byte-copy loops at their next check. abort asks the FTP client
				// to stop the running transfer so a blocked read can return. cancel(true) cancels
				// the task itself. Errors from abort are ignored because the task is ending
				// anyway.
				public void onClick(DialogInterface dialog, int which)
				{
					//progress
					mProgressDialog.dismiss();
					mProgressDialogIsShow = false;
	   			 	
					//cancel task
					b_thread_status_working = false;
					
					//abort
					if (mCygnusFtpDataRecord.mFTPClient != null)
					{
						try 
			   		 	{
			   		 		mCygnusFtpDataRecord.mFTPClient.abort();
						} catch (Exception e) {}
					}

					//cancel
					cancel(true);
				}
            });

    		// Back key and outside touches do not close this dialog, so the Cancel button is the
    		// only user exit.
    		mProgressDialog.setCancelable(false);
            mProgressDialog.setProgress(mProgressDialogCurrent);
            mProgressDialogIsShow = true;
            b_thread_dialog_progress_showing = true;
            mProgressDialog.show();
        }

	   //handle click from dialog when question
	   @SuppressLint("NewApi") private void createQuestionDialogFirst(final int i_mode)
	   {
		   // Builds the four-button dialog and wires the buttons per mode. Mode 01 shows OK and
		   // Cancel for the start confirmation. Mode 02 shows only OK, in red text, for errors and
		   // notices. Mode 03 shows Overwrite, Overwrite All, Skip and Skip All for a file that
		   // already exists. Each answer writes the worker flags before dismissing. The mode is
		   // saved so the same dialog can be rebuilt after a reattach.
		   mQuestionDialogFirstMode = i_mode;
		   mQuestionDialogFirstHandle = new Dialog(mActivity);

	       //resource
		   mQuestionDialogFirstHandle.setContentView(R.layout.dialog_four_button);
		   mQuestionDialogFirstHandle.setTitle(mQuestionDialogFirstTitle);

		   //icon
       	   ImageView dfb_iv_Icon = (ImageView) mQuestionDialogFirstHandle.findViewById(R.id.ivIcon);
       	   if (mQuestionDialogFirstIcon != null)
       	   {
	           // Background drawables go through setBackground on API 16 and newer and through
	           // setBackgroundDrawable below that; the SuppressLint on the method covers this
	           // version check.
	           if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	           {
	        	   dfb_iv_Icon.setBackground(mQuestionDialogFirstIcon);
	           }
	           else
	           {
	        	   dfb_iv_Icon.setBackgroundDrawable(mQuestionDialogFirstIcon);
	           }
       	   }
       	   else
       	   {
	           if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	           {
	        	   dfb_iv_Icon.setBackground(mResources.getDrawable(R.drawable.cygnus_question));
	           }
	           else
	           {
	        	   dfb_iv_Icon.setBackgroundDrawable(mResources.getDrawable(R.drawable.cygnus_question));
	           }
       		   
       	   }
       		   
           //Dialog Question
           String[] messages = mQuestionDialogFirstMessage.split("#");
           // Each '#'-separated piece becomes its own line with a trailing line separator; for
           // example 'Copy?#a.txt' gives 'Copy?', newline, 'a.txt', newline. String.split drops
           // trailing empty pieces, so a message made only of '#' yields an empty array and the
           // layout's own text stays.
           TextView dfb_tv_DialogQuestion = (TextView) mQuestionDialogFirstHandle.findViewById(R.id.tvDialogQuestion);
           String s_tmp = "";
    	   if (messages.length > 0)
    	   {
    		   for (int i = 0; i < messages.length; i++)
    		   {
    			   s_tmp = s_tmp + messages[i] + System.getProperty("line.separator");
    		   }
    		   dfb_tv_DialogQuestion.setText(s_tmp);
    	   }

           // if button is clicked, close the custom dialog
           //positive
           Button dfb_btn_dialog_button_overwrite = (Button) mQuestionDialogFirstHandle.findViewById(R.id.dialog_button_overwrite);
           // The first button reads OK in modes 01 and 02 and Overwrite in mode 03.
           if ( (i_mode == i_question_dialog_mode_01) || (i_mode == i_question_dialog_mode_02) || (i_mode == i_question_dialog_mode_03) )
           {
	           if ( (i_mode == i_question_dialog_mode_01) || (i_mode == i_question_dialog_mode_02) )
	           {
	        	   dfb_btn_dialog_button_overwrite.setText(mResources.getString(R.string.button_ok));
	           }
           	   if (i_mode == i_question_dialog_mode_03)
               {
            	   dfb_btn_dialog_button_overwrite.setText(mResources.getString(R.string.button_overwrite));
               }
        	   dfb_btn_dialog_button_overwrite.setOnClickListener(new View.OnClickListener()
        	   {
        		   @Override
        		   public void onClick(View v) 
        		   {
        			   //ok
       				   if (i_mode == i_question_dialog_mode_01)
       				   {
       					   // OK on the start confirmation releases the start wait with work
       					   // enabled.
       					   b_thread_status_working = true;
       					   b_thread_question_before_start_service = true;
       				   }
       				   //ok
       				   if (i_mode == i_question_dialog_mode_02)
       				   {
       					   // OK on an error or notice clears the working flag. Before work starts,
       					   // this makes doInBackground skip the work and send only 299. During
       					   // work, the paused loop sees the cleared flag after its 500 ms sleep
       					   // and leaves to close the progress dialog.
       					   b_thread_status_working = false;
       					   b_thread_question_before_start_service = true;
       				   }
       				   //overwrite
       				   if (i_mode == i_question_dialog_mode_03)
       				   {
       					   // Overwrite answers the current conflict only. The check flag stops the
       					   // helper from asking again for this file, execute_done lets it write,
       					   // and setting b_thread_task_executing releases the helper's 100 ms
       					   // wait.
       					   b_thread_choose_operation_execute_check = true;
       					   b_thread_choose_operation_execute_done = true;
       					   b_thread_task_executing = true;
       				   }

       				   // The IsShow flag is cleared before dismissing, so a later reattach does
       				   // not rebuild an answered dialog; the null handle lets the next command
       				   // create a fresh one.
       				   mQuestionDialogFirstIsShow = false;
       				   mQuestionDialogFirstHandle.dismiss();
                       mQuestionDialogFirstHandle = null;
        		   }
        	   });
           }
           
           //positive
           Button dfb_btn_dialog_button_overwrite_all = (Button) mQuestionDialogFirstHandle.findViewById(R.id.dialog_button_overwrite_all);
           // The second button is Cancel on the start confirmation and Overwrite All on a
           // conflict; for notices it is hidden further down.
           if ( (i_mode == i_question_dialog_mode_01) || (i_mode == i_question_dialog_mode_03) )
           {
        	   if (i_mode == i_question_dialog_mode_01)
        	   {
        		   dfb_btn_dialog_button_overwrite_all.setText(mResources.getString(R.string.button_cancel));
        	   }
        	   if (i_mode == i_question_dialog_mode_03)
        	   {
        		   dfb_btn_dialog_button_overwrite_all.setText(mResources.getString(R.string.button_overwrite_all));
        	   }
        	   dfb_btn_dialog_button_overwrite_all.setOnClickListener(new View.OnClickListener()
        	   {
        		   @Override
        		   public void onClick(View v) 
        		   {
        			   //cancel before start
       				   if (i_mode == i_question_dialog_mode_01)
       				   {
       					   b_thread_status_working = false;
       					   b_thread_question_before_start_service = true;
       				   }
       				   
       				   //overwrite all during processing
       				   if (i_mode == i_question_dialog_mode_03)
       				   {
       					   // Overwrite All answers this file and also sets overwrite_all, which
       					   // makes both transfer helpers skip the existence check for every later
       					   // file of the task.
       					   b_thread_choose_operation_execute_check = true;
       					   b_thread_choose_operation_execute_done = true;
       					   b_thread_choose_operation_overwrite_all = true;
       					   b_thread_task_executing = true;
       				   }

       				   mQuestionDialogFirstIsShow = false;
       				   mQuestionDialogFirstHandle.dismiss();
                       mQuestionDialogFirstHandle = null;
        		   }
        	   });
           }
           //error message
           if (i_mode == i_question_dialog_mode_02)
           {
        	   // Notices offer no second choice, so their text turns red and the second button is
        	   // removed from the layout.
        	   dfb_tv_DialogQuestion.setTextColor(Color.RED);
        	   dfb_btn_dialog_button_overwrite_all.setVisibility(Button.GONE);
           }
           
           //positive
           Button dfb_btn_dialog_button_skip = (Button) mQuestionDialogFirstHandle.findViewById(R.id.dialog_button_skip);
           // Skip sets the check but not execute_done, which the helper cleared before asking, so
           // the helper finishes this file without writing it and moves on.
           if (i_mode == i_question_dialog_mode_03)
           {
        	   if (i_mode == i_question_dialog_mode_03)
        	   {
        		   dfb_btn_dialog_button_skip.setText(mResources.getString(R.string.button_skip));
        	   }
        	   dfb_btn_dialog_button_skip.setOnClickListener(new View.OnClickListener()
        	   {
        		   @Override
        		   public void onClick(View v) 
        		   {
        			   //positive skip
        			   if (i_mode == i_question_dialog_mode_03)
        			   {
        				   b_thread_choose_operation_execute_check = true;
        				   b_thread_task_executing = true;
        			   }

        			   mQuestionDialogFirstIsShow = false;
        			   mQuestionDialogFirstHandle.dismiss();
                       mQuestionDialogFirstHandle = null;
        		   }
        	   });
           }
           // The skip buttons only make sense for a file conflict, so the start confirmation and
           // notices hide them.
           if ( (i_mode == i_question_dialog_mode_01) || (i_mode == i_question_dialog_mode_02) )
           {
        	   dfb_btn_dialog_button_skip.setVisibility(Button.GONE);
           }

           //positive
           Button dfb_btn_dialog_button_skip_all = (Button) mQuestionDialogFirstHandle.findViewById(R.id.dialog_button_skip_all);
           if (i_mode == i_question_dialog_mode_03)
           {
        	   if (i_mode == i_question_dialog_mode_03)
        	   {
        		   dfb_btn_dialog_button_skip_all.setText(mResources.getString(R.string.button_skip_all));
        	   }
        	   dfb_btn_dialog_button_skip_all.setOnClickListener(new View.OnClickListener()
        	   {
        		   @Override
        		   public void onClick(View v) 
        		   {
        			   //positive skip
        			   if (i_mode == i_question_dialog_mode_03)
        			   {
        				   // Skip All answers this file as a skip and sets skip_all, so later
        				   // existing files are left alone without a question.
        				   b_thread_choose_operation_execute_check = true;
        				   b_thread_choose_operation_skip_all = true;
        				   b_thread_task_executing = true;
        			   }

        			   mQuestionDialogFirstIsShow = false;
        			   mQuestionDialogFirstHandle.dismiss();
                       mQuestionDialogFirstHandle = null;
        		   }
        	   });
           }
           if ( (i_mode == i_question_dialog_mode_01) || (i_mode == i_question_dialog_mode_02) )
           {
        	   dfb_btn_dialog_button_skip_all.setVisibility(Button.GONE);
           }

           //onClick cancel allow cancel when click outside the dialog
           mQuestionDialogFirstHandle.setCancelable(true);
           // Back or an outside touch cancels the dialog. For the start confirmation and for
           // notices this ends the task like Cancel or OK. For a conflict it acts as Skip All, so
           // the waiting helper is released instead of staying paused.
           mQuestionDialogFirstHandle.setOnCancelListener(new DialogInterface.OnCancelListener() 
           {
			@Override
			public void onCancel(DialogInterface dialog) 
			{
       			   //cancel before start
       			   if (i_mode == i_question_dialog_mode_01)
       			   {
       				   b_thread_status_working = false;
       				   b_thread_question_before_start_service = true;
       			   }

       			   //cancel before start
       			   if (i_mode == i_question_dialog_mode_02)
       			   {
       				   b_thread_status_working = false;
       				   b_thread_question_before_start_service = true;
       			   }

       			   //skip all
       			   if (i_mode == i_question_dialog_mode_03)
       			   {
       				   b_thread_choose_operation_execute_check = true;
       				   b_thread_choose_operation_skip_all = true;
       				   b_thread_task_executing = true;
       			   }

       			   mQuestionDialogFirstIsShow = false;
       			   mQuestionDialogFirstHandle.dismiss();
                   mQuestionDialogFirstHandle = null;
			}
           });

    	   // The window is sized from a 360 by 300 dp box, which ServiceDialog turns into the
    	   // pixel width and height applied to the window layout.
    	   int widthNewScreenDp = 360;
    	   int heightNewScreenDp = 300;

           ServiceDialog sd = new ServiceDialog(mActivity);
           ServiceDialog.ServiceDialogData sdd = sd.GetNewSize(widthNewScreenDp, heightNewScreenDp);
           
           mQuestionDialogFirstHandle.getWindow().setLayout(
        		   sdd.dd_i_width_in_pixels
        		   ,sdd.dd_i_height_in_pixels
        		   );

           // Set together with the mode saved at the top, so onActivityAttached can rebuild this
           // dialog after a detach.
           mQuestionDialogFirstIsShow = true;

           //show dialog
           mQuestionDialogFirstHandle.show();
	   }

	   //handle click from dialog when question
	   @SuppressLint("NewApi") private void createQuestionDialogSecond(final int i_mode)
	   {
		   // Builds the edit dialog used for mode 04, the name entry of rename and create
		   // directory. Only the first label and input field stay visible; the extension, password
		   // and type controls of the shared layout are hidden. OK stores the typed name and
		   // starts work. Cancel, back or an outside touch ends the task before it starts.
		   mQuestionDialogSecondMode = i_mode;
		   mQuestionDialogSecondHandle = new Dialog(mActivity);

	       //resource
		   mQuestionDialogSecondHandle.setContentView(R.layout.dialog_edit_two_button);
		   mQuestionDialogSecondHandle.setTitle(mQuestionDialogSecondTitle);

		   //icon
		   ImageView detb_iv_Icon = (ImageView) mQuestionDialogSecondHandle.findViewById(R.id.iv_detb_Icon);
       	   if (mQuestionDialogSecondIcon != null)
       	   {
	           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	           {
	        	   detb_iv_Icon.setBackground(mQuestionDialogSecondIcon);
	           }
	           else
	           {
	        	   detb_iv_Icon.setBackgroundDrawable(mQuestionDialogSecondIcon);
	           }
       	   }
       	   else
       	   {
	           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	           {
	        	   detb_iv_Icon.setBackground(mResources.getDrawable(R.drawable.cygnus_question));
	           }
	           else
	           {
	        	   detb_iv_Icon.setBackgroundDrawable(mResources.getDrawable(R.drawable.cygnus_question));
	           }
       	   }
       		   
           //Dialog Question
           String[] messages = mQuestionDialogSecondMessage.split("#");
           TextView detb_tv_DialogQuestion = (TextView) mQuestionDialogSecondHandle.findViewById(R.id.tv_detb_DialogQuestion);
           String s_tmp = "";
    	   if (messages.length > 0)
    	   {
    		   for (int i = 0; i < messages.length; i++)
    		   {
    			   s_tmp = s_tmp + messages[i] + System.getProperty("line.separator");
    		   }
    		   detb_tv_DialogQuestion.setText(s_tmp);
    	   }
           
    	   TextView tv_detb_Name = (TextView) mQuestionDialogSecondHandle.findViewById(R.id.tv_detb_DialogQuestion1);
    	   final EditText et_detb_Name = (EditText) mQuestionDialogSecondHandle.findViewById(R.id.et_detb_Data1);

           TextView tv_detb_Extension = (TextView) mQuestionDialogSecondHandle.findViewById(R.id.tv_detb_DialogQuestion2);
           EditText et_detb_Extension = (EditText) mQuestionDialogSecondHandle.findViewById(R.id.et_detb_Data2);
           
           TextView tv_detb_Password = (TextView) mQuestionDialogSecondHandle.findViewById(R.id.tv_detb_Password);
           EditText et_detb_Password_First = (EditText) mQuestionDialogSecondHandle.findViewById(R.id.et_detb_Password_First);
           EditText et_detb_Password_Second = (EditText) mQuestionDialogSecondHandle.findViewById(R.id.et_detb_Password_Second);

           TextView tv_detb_MimeType = (TextView) mQuestionDialogSecondHandle.findViewById(R.id.tv_detb_DialogQuestion3);
           Spinner sp_detb_MimeType = (Spinner) mQuestionDialogSecondHandle.findViewById(R.id.sp_detb_DialogSpinner3);

           //print name
           if (i_mode == i_question_dialog_mode_04)
    	   {
        	   // Mode 04 fills the label and the starting text of the name field; for rename the
        	   // worker sets that text to the selected entry's current name.
        	   et_detb_Name.setFocusable(true);

        	   tv_detb_Name.setText(mQuestionDialogSecondTxtView1);
        	   et_detb_Name.setText(mQuestionDialogSecondEditText1);
        	   
        	   tv_detb_Extension.setVisibility(TextView.GONE);
        	   et_detb_Extension.setVisibility(TextView.GONE);

        	   tv_detb_Password.setVisibility(TextView.GONE);
        	   et_detb_Password_First.setVisibility(TextView.GONE);
        	   et_detb_Password_Second.setVisibility(TextView.GONE);
        	   
        	   sp_detb_MimeType.setVisibility(Spinner.GONE);
        	   tv_detb_MimeType.setVisibility(TextView.GONE);
    	   }

    	   // if button is clicked, close the custom dialog
           //ok
           Button detb_btn_ok = (Button) mQuestionDialogSecondHandle.findViewById(R.id.btn_detb_ok);
       	   if (i_mode == i_question_dialog_mode_04)
       	   {
       		   detb_btn_ok.setText(mResources.getString(R.string.button_ok));
            	  
       		   detb_btn_ok.setOnClickListener(new View.OnClickListener()
    		   {
    			   @Override
    			   public void onClick(View v) 
    			   {
    				   //confirm before start
    				   if (i_mode == i_question_dialog_mode_04)
    				   {
       					   // OK sets all three flags the worker needs: the start wait ends, work
       					   // is enabled and the loop is not paused. The name is read from the
       					   // field here, before dismiss, because the dialog and its views are
       					   // discarded afterwards.
       					   b_thread_status_working = true;
    					   b_thread_question_before_start_service = true;
    					   
    					   //get name
    					   mQuestionDialogSecondEditText1 = et_detb_Name.getText().toString();

    					   //start process
    					   b_thread_task_executing = true;
    				   }
    				   
       				   mQuestionDialogSecondIsShow = false;
       				   mQuestionDialogSecondHandle.dismiss();
       				   mQuestionDialogSecondHandle = null;
    			   }
    		   });
       	   }

       	   Button detb_btn_cancel = (Button) mQuestionDialogSecondHandle.findViewById(R.id.btn_detb_cancel);
       	   // The Cancel button is hidden only for mode 02; for mode 04 it ends the task before
       	   // work starts.
       	   if (i_mode == i_question_dialog_mode_02)
       	   {
       		   detb_btn_cancel.setVisibility(Button.GONE);
       	   }
       	   else
       	   {
       		   detb_btn_cancel.setText(mResources.getString(R.string.button_cancel));
            	  
       		   detb_btn_cancel.setOnClickListener(new View.OnClickListener()
    		   {
    			   @Override
    			   public void onClick(View v) 
    			   {
    				   //cancel before start
    				   if (i_mode == i_question_dialog_mode_04)
    				   {
       					   b_thread_status_working = false;
    					   b_thread_question_before_start_service = true;
    				   }
    				   
       				   mQuestionDialogSecondIsShow = false;
       				   mQuestionDialogSecondHandle.dismiss();
       				   mQuestionDialogSecondHandle = null;
    			   }
    		   });
       	   }

    	   //onClick cancel allow cancel when click outside the dialog
           mQuestionDialogSecondHandle.setCancelable(true);
           // Back or an outside touch ends the task before work starts, like Cancel, so the
           // worker's start wait is released either way.
           mQuestionDialogSecondHandle.setOnCancelListener(new DialogInterface.OnCancelListener() 
           {
			@Override
			public void onCancel(DialogInterface dialog) 
			{
       			   //cancel before start
       			   if (i_mode == i_question_dialog_mode_02)
       			   {
       				   b_thread_status_working = false;
       				   b_thread_question_before_start_service = true;
       			   }

       			   //cancel before start
       			   if (i_mode == i_question_dialog_mode_04)
       			   {
       				   b_thread_status_working = false;
       				   b_thread_question_before_start_service = true;
       			   }

       			   mQuestionDialogSecondIsShow = false;
       			   mQuestionDialogSecondHandle.dismiss();
       			   mQuestionDialogSecondHandle = null;
			}
           });

    	   int widthNewScreenDp = 360;
    	   int heightNewScreenDp = 300;

           ServiceDialog sd = new ServiceDialog(mActivity);
           ServiceDialog.ServiceDialogData sdd = sd.GetNewSize(widthNewScreenDp, heightNewScreenDp);
           
           mQuestionDialogSecondHandle.getWindow().setLayout(
        		   sdd.dd_i_width_in_pixels
        		   ,sdd.dd_i_height_in_pixels
        		   );

           // Set with the saved mode so a reattach rebuilds this dialog together with the name
           // last stored in the field text.
           mQuestionDialogSecondIsShow = true;

           //show dialog
           mQuestionDialogSecondHandle.show();
	   }

       //cancel service
       public void CancelService()
       {
    	   // Lets other code stop the task with the same cancellation request the activity uses.
    	   this.cancel(true);
       }
       
    	//ftp entry record
		public class ElementRecordAsync 
		{
		    /**
		     * One remote directory entry. Callers here store the bare entry name in both
		     * era_s_path and era_s_name, the size in bytes, the timestamp in milliseconds since
		     * the epoch and, from FtpTransfer, the first four characters of the raw listing line.
		     */
		    public 	String 		era_s_path;
		    public 	String 		era_s_name;
		    public 	boolean 	era_b_is_directory;
		    public 	Long 		era_l_size;
		    public 	long 		era_l_date;
		    public	String		era_s_permission;
		    
		    private ElementRecordAsync(String s_path, String s_name, boolean b_is_directory, Long l_size, long l_date, String s_permission)
			{
		    	super();
		    	
		    	era_s_path = s_path;
		    	era_s_name = s_name;
		    	era_b_is_directory = b_is_directory;
		    	era_l_size = l_size;
		    	era_l_date = l_date;
		    	era_s_permission = s_permission;
			}
	    };
        
        /**
         * Runs in five stages: wait for the start answer, set the progress title and show the
         * progress dialog, repeat the work loop until b_thread_status_working turns false, close
         * the progress dialog, then report the result to the handler. Any exception, including an
         * interruption during a sleep, ends the method with null; no handler message is sent on
         * that path.
         */
        @Override
        protected Void doInBackground(Void... params) 
        {
            try 
            {
           		// Makes sure the start question is prepared and posted once, while the surrounding
           		// loop keeps polling every 100 ms for the answer.
           		boolean b_local_show_question = false;
           		
                //get locale for format
                l_locale = Locale.getDefault();

                //wait show question before service
                while (!b_thread_question_before_start_service)
                {
                	Thread.sleep(100);
                	
                	//show question
                	if (!b_local_show_question)
                	{
                		// Both titles are set up front; the rename branch below may replace the
                		// first one with an information title.
                		mQuestionDialogFirstTitle = mResources.getString(R.string.confirmation);
                		mQuestionDialogSecondTitle = mResources.getString(R.string.confirmation);

                		//connect to FTP server ?
                		if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_01_connect_and_disconnect)
                		{
                			mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_ftp_operations_connect), mCygnusFtpDataRecord.mFtpServer);
                		}

                		//disconnect from FTP server ?
                		if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_02_disconnect)
                		{
                			mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_ftp_operations_disconnect), mCygnusFtpDataRecord.mFtpServer);
                		}
                		
                		//list FTP server ?
                		if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_03_list)
                		{                			
                			// In ask-connect mode the list operation is worded as a connect
                			// question, because listing then also opens the session when none is
                			// open.
                			if (mCygnusFtpDataRecord.mMode == CygnusAsyncFtp.i_ftp_mode_03_ask_connect_when_list)
                			{
                				mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_ftp_operations_connect), mCygnusFtpDataRecord.mFtpServer);
                			}
                			else
                			{
                				mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_ftp_operations_list), mCygnusFtpDataRecord.mFtpServer);
                			}
                		}
                		
                		//copy to FTP server ? // operations
                		if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_04_copy_to_ftp)
                		{
                			mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_ftp_operations_upload_to_ftp), mCygnusFtpDataRecord.mFtpServer);
                		}

                		//copy from FTP server ? // operations
                		if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_05_copy_from_ftp)
                		{
                			// The download question names both the server and the local
                			// destination directory.
                			mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_ftp_operations_download_from_ftp)
                					, mCygnusFtpDataRecord.mFtpServer, mPathDestination);
                		}

                		//delete from FTP server ? // operations
                		if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_06_delete_from_ftp)
                		{
                			mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_ftp_operations_delete_from_ftp)
                					, mCygnusFtpDataRecord.mFtpServer);
                		}

                		//rename in FTP server ?
                		if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_07_rename)
                		{                			
                			//no selected file
                			if (mListElementsMyObject.size() == 0)
                			{
                				//set data
                				mQuestionDialogFirstTitle = mResources.getString(R.string.information);
                        		// With no selection a notice in mode 02 replaces the name dialog;
                        		// its OK or cancel clears the working flag, so the task ends with
                        		// only the 299 message. The same happens for more than one
                        		// selected entry below.
                        		mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_operations_information_no_files));
                        		mQuestionDialogFirstIcon = AppMethods.getDrawable(mResources, R.drawable.cygnus_information, null);

                				//show dialog
                				this.publishProgress(i_question_dialog_mode_02);
                			}
                			//more than 1 file
                			else if (mListElementsMyObject.size() > 1)
                			{
                				//set data
                				mQuestionDialogFirstTitle = mResources.getString(R.string.information);
                        		mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_operations_information_many_files));
                        		mQuestionDialogFirstIcon = AppMethods.getDrawable(mResources, R.drawable.cygnus_information, null);

                				//show dialog
                				this.publishProgress(i_question_dialog_mode_02);
                			}
                			//only one file
                			else
                			{
                            	// Exactly one selected entry: the label reads folder name or file
                            	// name, and the field starts with the entry's shown name, which
                            	// later becomes the source argument of the rename.
                            	if (mListElementsMyObject.get(0).is_directory)
                            	{
                            		mQuestionDialogSecondTxtView1 = mResources.getString(R.string.folder_name);
                        		}
                            	else
                            	{
                            		mQuestionDialogSecondTxtView1 = mResources.getString(R.string.file_name);
                            	}

                            	mQuestionDialogSecondEditText1 = mListElementsMyObject.get(0).file_name_show;
                            	
                            	mQuestionDialogSecondMessage = String.format(mResources.getString(R.string.file_ftp_operations_rename_in_ftp)
                						, mListElementsMyObject.get(0).file_name_show, mCygnusFtpDataRecord.mFtpServer);                            		
                            	mQuestionDialogSecondIcon = AppMethods.getDrawable(mResources, R.drawable.cygnus_question, null);

                				//show dialog
                    			this.publishProgress(i_question_dialog_mode_04);
                			}
                		}

                		//create directory in FTP server ?
                		if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_08_create_dir)
                		{                			
                        	// Create directory, like rename, goes through the name dialog whatever
                        	// the record's mode; the typed folder name becomes the argument of
                        	// ftpMakeDirectory.
                        	mQuestionDialogSecondMessage = String.format(mResources.getString(R.string.file_ftp_operations_create_dir_ftp)
                						, mCygnusFtpDataRecord.mFtpServer);                            		

                        	mQuestionDialogSecondTxtView1 = mResources.getString(R.string.folder_name);                        		
                        	mQuestionDialogSecondIcon = AppMethods.getDrawable(mResources, R.drawable.cygnus_question, null);

                    		//show dialog
                			this.publishProgress(i_question_dialog_mode_04);
                		}
                		
                		//dialog question
                		if (
                				   (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_01_connect_and_disconnect)
                			 	|| (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_02_disconnect)
                				|| (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_03_list)
                				|| (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_04_copy_to_ftp)
                				|| (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_05_copy_from_ftp)
                				|| (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_06_delete_from_ftp)
                				)
                		{
                			//action mode
                			if (    (mCygnusFtpDataRecord.mMode == CygnusAsyncFtp.i_ftp_mode_01_ask_when_list)
                				 || (mCygnusFtpDataRecord.mMode == CygnusAsyncFtp.i_ftp_mode_03_ask_connect_when_list))
                			{
                				//dialog icon
                				mQuestionDialogFirstIcon = AppMethods.getDrawable(mResources, R.drawable.cygnus_question, null);

                				//show dialog
                				this.publishProgress(i_question_dialog_mode_01);
                			}
                			//auto-start
                			else
                			{
                        		//go ahead
                        		b_thread_status_working = true;
                        		// Auto-start: with any mode other than 1 or 3 the question is
                        		// skipped and both start flags are set directly.
                        		b_thread_question_before_start_service = true;
                			}
                		}

                		// Set after the first pass whatever the operation, so the question is not
                		// posted again while the loop keeps waiting for the answer.
                		b_local_show_question = true;
                	}
                }

                //run only if confirmed
                if (b_thread_status_working)
                {
                	//set progress title
                	
                	//connect to ftp server
            		if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_01_connect_and_disconnect)
            		{
            			// The title shown during work matches the operation; copies use one
            			// generic title and put the file name and byte counts into the message
            			// instead.
            			mProgressDialogTitle = String.format(mResources.getString(R.string.file_ftp_progress_connecting), mCygnusFtpDataRecord.mFtpServer);
            		}

                	//disconnect from ftp server
            		if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_02_disconnect)
            		{
            			mProgressDialogTitle = String.format(mResources.getString(R.string.file_ftp_progress_disconnecting), mCygnusFtpDataRecord.mFtpServer);
            		}
            		
                	//list ftp server
            		if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_03_list)
            		{
            			if (mCygnusFtpDataRecord.mMode == CygnusAsyncFtp.i_ftp_mode_03_ask_connect_when_list)
            			{
            				mProgressDialogTitle = String.format(mResources.getString(R.string.file_ftp_progress_connecting), mCygnusFtpDataRecord.mFtpServer);
            			}
            			else
            			{
            				mProgressDialogTitle = String.format(mResources.getString(R.string.file_ftp_progress_list_transfer), mCygnusFtpDataRecord.mFtpServer);
            			}
            		}
            		
                	//set progress title
            		if (
            				(mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_04_copy_to_ftp)
            				|| (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_05_copy_from_ftp)
            				)
            		{
            			mProgressDialogTitle = mResources.getString(R.string.progress_copying);
            		}

                	//delete from ftp server // transfer mode // operations
            		if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_06_delete_from_ftp)
            		{
            			
            			//delete from target
            			mProgressDialogTitle = String.format(mResources.getString(R.string.file_ftp_progress_deleting), mCygnusFtpDataRecord.mFtpServer);
            		}

                	//rename in ftp server // transfer mode // operations
            		if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_07_rename)
            		{            			
            			mProgressDialogTitle = String.format(mResources.getString(R.string.file_ftp_progress_operation), mCygnusFtpDataRecord.mFtpServer);
            		}

            		//create directory in ftp server // transfer mode // operations
            		if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_08_create_dir)
            		{            			
            			mProgressDialogTitle = String.format(mResources.getString(R.string.file_ftp_progress_operation), mCygnusFtpDataRecord.mFtpServer);
            		}
               		
            		//show current working dialog: 10
            		this.publishProgress(i_question_dialog_mode_10);
            		
                	//wait showing progress
                	while (!b_thread_dialog_progress_showing)
                	{
                		// No FTP step may run before the progress dialog exists, because the
                		// helpers post refreshes that draw into it; createProgressDialog sets the
                		// flag this loop waits for.
                		Thread.sleep(100);
                	}

                	//progress maximum per operation
                	if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_01_connect_and_disconnect)		mProgressDialogMax = 3;
               	 	// Step counts per operation; for uploads and downloads the helpers later
               	 	// replace the value with each file's byte size.
               	 	if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_02_disconnect) 				mProgressDialogMax = 1;
               	 	if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_03_list) 					mProgressDialogMax = 1;

               	 	if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_04_copy_to_ftp) 				mProgressDialogMax = 0;
               	 	if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_05_copy_from_ftp) 			mProgressDialogMax = 0;
               	 	
               	 	if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_06_delete_from_ftp) 			mProgressDialogMax = 1;
               	 	if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_07_rename) 					mProgressDialogMax = 1;
               	 	if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_08_create_dir) 				mProgressDialogMax = 1;
               	 	
               	 	// Pass counter for the work loop; reaching Long.MAX_VALUE stops the loop
               	 	// instead of wrapping to a negative value.
               	 	long i_thread_index = 0;
               	 	// One done flag per operation, kept across passes, so a finished step is not
               	 	// repeated and both the end-of-pass block and the final report can tell
               	 	// success from failure.
               	 	boolean part_done_1 = false;
               	 	boolean part_done_2 = false;
               	 	boolean part_done_3 = false;
               	 	boolean part_done_4 = false;
               	 	boolean part_done_5 = false;
               	 	boolean part_done_6 = false;
               	 	boolean part_done_7 = false;
               	 	boolean part_done_8 = false;

               	 	//start
               	 	while (b_thread_status_working)
               	 	{
               	 		//index
               	 		if (i_thread_index == Long.MAX_VALUE)
               	 		{
               	 			//cancel
               	 			b_thread_status_working = false;
               	 			
               	 			// The working flag is already false here, so continue goes straight to
               	 			// the loop condition and out.
               	 			continue;
               	 		}
               	 		else
               	 		{
               	 			i_thread_index++;
               	 		}

               	 		//wait to continue / thinking or asking / user answer
               	 		if (b_thread_task_executing == false)
               	 		{
               	 			// Paused while a question is open or after an error: the loop sleeps
               	 			// 500 ms per pass until an answer sets b_thread_task_executing again
               	 			// or clears b_thread_status_working.
               	 			Thread.sleep(500);
               	 			
               	 			continue;
               	 		}
               	 		else
               	 		{               	 			
               	 			String s_result;
               	 			
               	 			//connect and disconnect
               	 			if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_01_connect_and_disconnect)
               	 			{
               	 				//connect
               	 				this.publishProgress(1);

               	 				// Connect-and-disconnect opens the session, logs in and, when that
               	 				// works, disconnects again right away. An empty result string
               	 				// means success in every helper called by this loop.
               	 				s_result = FtpConnect();
               	 				
               	 				//error ? then disconnect
               	 				if (!s_result.equals(""))
               	 				{
               	 					//disconnect
               	 					FtpDisconnect();
               	 					
               	 					//set error
                	 				b_thread_task_executing = false;
                	 				mQuestionDialogFirstTitle = mResources.getString(R.string.error);
                	               	mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_ftp_operations_error_connect),mCygnusFtpDataRecord.mFtpServer, s_result);
                	               	mQuestionDialogFirstIcon = AppMethods.getDrawable(mResources, R.drawable.cygnus_error, null);
                	               	this.publishProgress(i_question_dialog_mode_02);
               	 				}

               	 				// Runs whenever the client still reports a connection, which
               	 				// includes the success path; a failed disconnect ends the task
               	 				// without any dialog.
               	 				if (mCygnusFtpDataRecord.mFTPClient.isConnected())
               	 				{
               	 					//disconnect
               	 					this.publishProgress(2);

               	 					//disconnect
                	 				s_result = FtpDisconnect();
                	 				
                	 				//error
                	 				if (!s_result.equals(""))
                	 				{
                	 					//set error
                	 					b_thread_task_executing = false;
                	 					// Ending directly here means the loop stops at its next
                	 					// check, and with part_done_1 false the final report sends
                	 					// 202.
                	 					b_thread_status_working = false;
                	 					b_thread_question_before_start_service = true;
                	               	}
               	 				}

               	 				//exit
               	 				if (!b_thread_task_executing)
               	 				{
               	 					// After a connect error the next pass pauses until the error
               	 					// notice is answered; its OK or cancel clears the working flag
               	 					// and the task ends.
               	 					continue;
               	 				}
               	 				else
               	 				{
               	 					//done
               	 					part_done_1 = true;
               	 				}
               	 			}

               	 			//disconnect
               	 			if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_02_disconnect)
               	 			{
               	 				// A successful disconnect leaves part_done_2 to be set; a failure
               	 				// stops the loop. Both outcomes send 202 at the end.
               	 				s_result = FtpDisconnect();

               	 				//ok
               	 				if (s_result.equals(""))
               	 				{
               	 				}
               	 				//error
               	 				else
               	 				{
               	 					//set exit
               	 					b_thread_task_executing = false;
               	 					b_thread_status_working = false;
            	 					b_thread_question_before_start_service = true;
               	 				}

               	 				//exit
               	 				if (!b_thread_task_executing)
               	 				{
               	 					continue;
               	 				}
               	 				else
               	 				{
               	 					//done
               	 					part_done_2 = true;
               	 				}
               	 			}

               	 			//list - mode // transfer list // operations
               	 			if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_03_list)
               	 			{
               	 				//only 1 connect
               	 				if (!mCygnusFtpDataRecord.mFTPClient.isConnected())
               	 				{
               	 					//connect
                	 				s_result = FtpConnect();
                	 				
                	 				//error ? then disconnect
                	 				if (!s_result.equals(""))
                	 				{
                	 					//disconnect
                	 					FtpDisconnect();
                	 					
                	 					//set error
                    	 				b_thread_task_executing = false;
                    	 				mQuestionDialogFirstTitle = mResources.getString(R.string.error);
                    	               	mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_ftp_operations_error_connect),mCygnusFtpDataRecord.mFtpServer, s_result);
                    	               	mQuestionDialogFirstIcon = AppMethods.getDrawable(mResources, R.drawable.cygnus_error, null);
                    	               	this.publishProgress(i_question_dialog_mode_02);
                	 				}
               	 				}

               	 				//start list
               	 				if (mCygnusFtpDataRecord.mFTPClient.isConnected())
               	 				{
               	 					//transfer list
               	 					s_result = FtpTransfer();
               	 				
               	 					//error ? then disconnect
               	 					if (!s_result.equals(""))
               	 					{
               	 						//disconnect
               	 						FtpDisconnect();
               	 						
               	 						//set error
                	 					b_thread_task_executing = false;
                	 					// A failed listing also disconnects, so the next list
                	 					// operation finds no session and connects again.
                	 					mQuestionDialogFirstTitle = mResources.getString(R.string.error);
                	                	mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_ftp_operations_error_transfer),mCygnusFtpDataRecord.mFtpServer, s_result);
                	                	mQuestionDialogFirstIcon = AppMethods.getDrawable(mResources, R.drawable.cygnus_error, null);
                	                	this.publishProgress(i_question_dialog_mode_02);
               	 					}
               	 				}
               	 				
               	 				//ok exit
               	 				if (b_thread_task_executing)
               	 				{
               	 					//done
               	 					part_done_3 = true;
               	 				}
               	 				else
               	 				{
               	 					continue;
               	 				}
               	 			}

               	 			//start send file(s)
               	 			if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_04_copy_to_ftp)
               	 			{
               	 				//ok exit
               	 				if (b_thread_task_executing == false)
               	 				{
               	 					continue;
               	 				}               	 				

               	 				//service
               	 				if (part_done_4 == false)
               	 				{
               	 					//start file
               	 					if (mListElementsFile.size() > 0)
               	 					{
               	 						//copy process
               	 						for (int i = 0; i < mListElementsFile.size(); i++)
               	 						{
               	 							// Files are uploaded in selection order into the
               	 							// current remote directory, and the loop stops at the
               	 							// first error and shows it. The listing is refreshed
               	 							// afterwards, even after an error, as long as the
               	 							// session is still open.
               	 							File f = mListElementsFile.get(i);
                    	            		s_result = uploadToFtp(f, mCygnusFtpDataRecord.mFTPClient);

               	 							//error ?
               	 							if (!s_result.equals(""))
               	 							{
               	 								//set error
                            	 					b_thread_task_executing = false;
                            	 					mQuestionDialogFirstTitle = mResources.getString(R.string.error);
                            	                	mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_ftp_operations_error_transfer),mCygnusFtpDataRecord.mFtpServer, s_result);
                            	                	mQuestionDialogFirstIcon = AppMethods.getDrawable(mResources, R.drawable.cygnus_error, null);
                            	                	this.publishProgress(i_question_dialog_mode_02);
                            	                	break;
               	 							}
               	 						}

               	 						//refresh list
               	 						if (mCygnusFtpDataRecord.mFTPClient.isConnected())
               	 						{
               	 							//transfer
               	 							s_result = FtpTransfer();
               	 						
               	 							//error ?
               	 							if (!s_result.equals(""))
               	 							{
               	 								//set error
                            	 					b_thread_task_executing = false;
                            	 					mQuestionDialogFirstTitle = mResources.getString(R.string.error);
                            	                	mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_ftp_operations_error_transfer),mCygnusFtpDataRecord.mFtpServer, s_result);
                            	                	mQuestionDialogFirstIcon = AppMethods.getDrawable(mResources, R.drawable.cygnus_error, null);
                            	                	this.publishProgress(i_question_dialog_mode_02);
               	 							}
               	 						}
               	 						
               	 						//ok exit
               	 						if (b_thread_task_executing)
               	 						{
               	 							//done
               	 							part_done_4 = true;
               	 						}
               	 						else
               	 						{
               	 							// After an error the loop pauses on the notice;
               	 							// part_done_4 stays false, so the final report sends
               	 							// 202.
               	 							continue;
               	 						}
               	 					}
               	 					else
               	 					{
               	 						//done
               	 						part_done_4 = true;
               	 					}
               	 				}
               	 			}
               	 			
               	 			//download from ftp into current dir
               	 			if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_05_copy_from_ftp)
               	 			{                	 				
               	 				//ok exit
               	 				if (b_thread_task_executing == false)
               	 				{
               	 					continue;
               	 				}               	 				

               	 				//service
               	 				if (!part_done_5 )
               	 				{
               	 					//start file
               	 					if (mListElementsMyObject.size() > 0)
               	 					{
               	 						//copy process
               	                		for (int i = 0; i < mListElementsMyObject.size(); i++)
               	                		{
               	                			// Each selected remote entry is downloaded by its
               	                			// shown name into mPathDestination, directories
               	                			// recursively. No listing refresh follows, since the
               	                			// remote side does not change.
               	                			MyObject mo = mListElementsMyObject.get(i);
               	                			
               	                			s_result = downloadFromFtp(mo.file_name_show, mo.is_directory, mo.l_size, mCygnusFtpDataRecord.mFTPClient, mPathDestination);

               	 							//error ?
               	 							if (!s_result.equals(""))
               	 							{
               	 								//set error
                            	 					b_thread_task_executing = false;
                            	 					mQuestionDialogFirstTitle = mResources.getString(R.string.error);
                            	                	mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_ftp_operations_error_transfer),mCygnusFtpDataRecord.mFtpServer, s_result);
                            	                	mQuestionDialogFirstIcon = AppMethods.getDrawable(mResources, R.drawable.cygnus_error, null);
                            	                	this.publishProgress(i_question_dialog_mode_02);
                            	                	break;
               	 							}
               	                		}

               	 						
               	 						//ok exit
               	 						if (b_thread_task_executing)
               	 						{
               	 							//done
               	 							part_done_5 = true;
               	 						}
               	 						else
               	 						{
               	 							// Download sends 105 on success; on failure only the
               	 							// closing 299 is sent.
               	 							continue;
               	 						}
               	 					}
               	 					else
               	 					{
               	 						//done
               	 						part_done_5 = true;
               	 					}
               	 				}
               	 			}
               	 			
               	 			//delete from ftp
               	 			if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_06_delete_from_ftp)
               	 			{                	 				
               	 				//ok exit
               	 				if (b_thread_task_executing == false)
               	 				{
               	 					continue;
               	 				}

               	 				//service
               	 				if (part_done_6 == false)
               	 				{
               	 					//start file
               	 					if (mListElementsMyObject.size() > 0)
               	 					{
               	 						//delete process
               	                		for (int i = 0; i < mListElementsMyObject.size(); i++)
               	                		{
               	                			// Each selected entry is deleted by its shown name
               	                			// from the current remote directory, directories
               	                			// together with their contents; the error notice names
               	                			// the failing entry.
               	                			MyObject mo = mListElementsMyObject.get(i);
               	                			
               	                			s_result = deleteFromFtp(mo.file_name_show, mo.is_directory, mo.l_size, mCygnusFtpDataRecord.mFTPClient);

               	 							//error ?
               	 							if (!s_result.equals(""))
               	 							{
               	 								//set error
                            	 					b_thread_task_executing = false;
                            	 					mQuestionDialogFirstTitle = mResources.getString(R.string.error);
                            	                	mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_operations_error_delete), s_result, mo.file_name_show);
                            	                	mQuestionDialogFirstIcon = AppMethods.getDrawable(mResources, R.drawable.cygnus_error, null);
                            	                	this.publishProgress(i_question_dialog_mode_02);
                            	                	break;
               	 							}
               	                		}

               	 						//refresh list
               	 						if (mCygnusFtpDataRecord.mFTPClient.isConnected())
               	 						{
               	 							//transfer
               	 							s_result = FtpTransfer();
               	 						
               	 							//error ?
               	 							if (!s_result.equals(""))
               	 							{
               	 								//set error
                            	 					b_thread_task_executing = false;
                            	 					mQuestionDialogFirstTitle = mResources.getString(R.string.error);
                            	                	mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_ftp_operations_error_transfer),mCygnusFtpDataRecord.mFtpServer, s_result);
                            	                	mQuestionDialogFirstIcon = AppMethods.getDrawable(mResources, R.drawable.cygnus_error, null);
                            	                	this.publishProgress(i_question_dialog_mode_02);
               	 							}
               	 						}
               	 						
               	 						if (b_thread_task_executing)
               	 						{
               	 							//done
               	 							part_done_6 = true;
               	 						}
               	 						else
               	 						{
               	 							continue;
               	 						}
               	 					}
               	 					else
               	 					{
               	 						//done
               	 						part_done_6 = true;
               	 					}
               	 				}
               	 			}

               	 			//rename ftp
               	 			if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_07_rename)
               	 			{
               	 				// Rename and create directory need an open session; without one
               	 				// nothing changes on the server and the step still counts as done.
               	 				this.publishProgress(1);
               	 				
               	 				//have session, rename use connection
               	 				if (mCygnusFtpDataRecord.mFTPClient.isConnected())
               	 				{
               	 					// Renames the single selected entry to the name typed in the
               	 					// edit dialog; both names are passed as given, so the server
               	 					// resolves them against the current remote directory.
               	 					s_result = FtpRenameFile(mListElementsMyObject.get(0).file_name_show, mQuestionDialogSecondEditText1);
                 	 				
               	 					//error ? 
               	 					if (!s_result.equals(""))
               	 					{
               	 						//set error
                	 					b_thread_task_executing = false;
                	 					mQuestionDialogFirstTitle = mResources.getString(R.string.error);
                	                	mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_ftp_operations_error_rename),mCygnusFtpDataRecord.mFtpServer, s_result);
                	                	mQuestionDialogFirstIcon = AppMethods.getDrawable(mResources, R.drawable.cygnus_error, null);
                	                	this.publishProgress(i_question_dialog_mode_02);
               	 					}

               	 					//transfer
               	 					if (mCygnusFtpDataRecord.mFTPClient.isConnected())
               	 					{
               	 						s_result = FtpTransfer();
               	 				
               	 						//error ?
               	 						if (!s_result.equals(""))
               	 						{
               	 							//set error
                	 	 					b_thread_task_executing = false;
                	 	 					mQuestionDialogFirstTitle = mResources.getString(R.string.error);
                	 	                	mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_ftp_operations_error_transfer),mCygnusFtpDataRecord.mFtpServer, s_result);
                	 	                	mQuestionDialogFirstIcon = AppMethods.getDrawable(mResources, R.drawable.cygnus_error, null);
                	 	                	this.publishProgress(i_question_dialog_mode_02);
               	 	               	}
               	 	               }
               	 				}                	 				
               	 				
               	 				//ok exit
               	 				if (b_thread_task_executing)
               	 				{
               	 					//done
               	 					part_done_7 = true;
               	 				}
               	 				else
               	 				{
               	 					continue;
               	 				}
               	 			}
               	 			
               	 			//create directory in ftp
               	 			if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_08_create_dir)
               	 			{
               	 				this.publishProgress(1);
               	 				
               	 				//have session, create directory using connection
               	 				if (mCygnusFtpDataRecord.mFTPClient.isConnected())
               	 				{
               	 					// Creates the folder typed in the edit dialog inside the
               	 					// current remote directory, then refreshes the listing so the
               	 					// new folder appears.
               	 					s_result = ftpMakeDirectory(mQuestionDialogSecondEditText1);
                 	 				
               	 					//error ? 
               	 					if (!s_result.equals(""))
               	 					{
               	 						//set error
                	 					b_thread_task_executing = false;
                	 					mQuestionDialogFirstTitle = mResources.getString(R.string.error);
                	                	mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_ftp_operations_error_create_dir),mCygnusFtpDataRecord.mFtpServer, s_result);
                	                	mQuestionDialogFirstIcon = AppMethods.getDrawable(mResources, R.drawable.cygnus_error, null);
                	                	this.publishProgress(i_question_dialog_mode_02);
               	 					}
               	 					
               	 					//transfer
               	 					if (mCygnusFtpDataRecord.mFTPClient.isConnected())
               	 					{
               	 						s_result = FtpTransfer();
               	 				
               	 						//error ?
               	 						if (!s_result.equals(""))
               	 						{
               	 							//set error
                	 	 					b_thread_task_executing = false;
                	 	 					mQuestionDialogFirstTitle = mResources.getString(R.string.error);
                	 	                	mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_ftp_operations_error_transfer),mCygnusFtpDataRecord.mFtpServer, s_result);
                	 	                	mQuestionDialogFirstIcon = AppMethods.getDrawable(mResources, R.drawable.cygnus_error, null);
                	 	                	this.publishProgress(i_question_dialog_mode_02);
               	 	               	}
               	 	               }
               	 				}                	 				

               	 				//ok exit
               	 				if (b_thread_task_executing)
               	 				{
               	 					//done
               	 					part_done_8 = true;
               	 				}
               	 				else
               	 				{
               	 					continue;
               	 				}
               	 			}
               	 			
               	 			//do this before exit
               	 			if (b_thread_task_executing)
               	 			{
               	 				//connect
               	 				if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_01_connect_and_disconnect)
               	 				{
               	 					// Reached only by a pass that did not pause. A finished step
               	 					// clears b_thread_status_working so the while loop ends after
               	 					// this pass.
               	 					if (part_done_1)
               	 					{
               	 						// Values of zero or more passed to publishProgress are not
               	 						// used as numbers: onProgressUpdate only redraws from the
               	 						// saved fields, so 1, 2 and 3 all have the same effect.
               	 						this.publishProgress(3);
               	 						b_thread_status_working = false;
               	 					}
               	 				}

               	 				//disconnect
               	 				if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_02_disconnect)
               	 				{
               	 					if (part_done_2)
               	 					{
               	 						this.publishProgress(1);
               	 						b_thread_status_working = false;
               	 					}
               	 				}

               	 				//list directory
               	 				if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_03_list)
               	 				{
               	 					if (part_done_3)
               	 					{
               	 						this.publishProgress(1);
               	 						b_thread_status_working = false;
               	 					}
               	 				}

               	 				//copy to ftp
               	 				if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_04_copy_to_ftp)
               	 				{
               	 					if (part_done_4)
               	 					{
               	 						b_thread_status_working = false;
               	 					}
               	 				}

               	 				//copy from ftp
               	 				if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_05_copy_from_ftp)
               	 				{
               	 					if (part_done_5)
               	 					{
               	 						b_thread_status_working = false;
               	 					}
               	 				}

               	 				//delete from ftp
               	 				if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_06_delete_from_ftp)
               	 				{
               	 					if (part_done_6)
               	 					{
               	 						this.publishProgress(1);
               	 						b_thread_status_working = false;
               	 					}
               	 				}

               	 				//rename ftp
               	 				if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_07_rename)
               	 				{
               	 					if (part_done_7)
               	 					{
               	 						this.publishProgress(1);
               	 						b_thread_status_working = false;
               	 					}
               	 				}

               	 				//create directory in ftp
               	 				if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_08_create_dir)
               	 				{
               	 					if (part_done_8)
               	 					{
               	 						this.publishProgress(1);
               	 						b_thread_status_working = false;
               	 					}
               	 				}
               	 			}
               	 		}
               	 	}

               	 	
               		//close progress dialog
               		this.publishProgress(i_question_dialog_mode_98);

               		//wait until progress is closed
                	while (b_thread_dialog_progress_showing)
                	{
                		// The worker waits until onProgressUpdate has handled command 98 before
                		// posting the dismiss command 99 and sending the handler messages below.
                		Thread.sleep(100);
                	}
                	
               		this.publishProgress(i_question_dialog_mode_99);

               	 	//send answer to activity that operation all done
               	 	if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_01_connect_and_disconnect)
               	 	{
               	 		// Result codes for the handler: 201 for a successful
               	 		// connect-and-disconnect; 203 for a successful list, upload, delete,
               	 		// rename or create directory; 202 for a failed connect-and-disconnect,
               	 		// list or upload and for every disconnect; 105 for a finished download.
               	 		// 299 follows as the end signal in both branches below.
               	 		if (part_done_1)
               	 		{
               	 			SendMessageToHandler(201);
               	 		}
               	 		else
               	 		{
               	 			SendMessageToHandler(202);
               	 		}
               	 	}

               	 	if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_02_disconnect)
               	 	{
               	 		if (part_done_2)
               	 		{
               	 			SendMessageToHandler(202);
               	 		}
               	 		else
               	 		{
               	 			SendMessageToHandler(202);
               	 		}
               	 	}

               	 	if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_03_list)
               	 	{
               	 		if (part_done_3)
               	 		{
               	 			SendMessageToHandler(203);
               	 		}
               	 		else
               	 		{
               	 			SendMessageToHandler(202);
               	 		}
               	 	}

               	 	if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_04_copy_to_ftp)
               	 	{
               	 		if (part_done_4)
               	 		{
               	 			SendMessageToHandler(203);
               	 		}
               	 		else
               	 		{
               	 			SendMessageToHandler(202);
               	 		}
               	 	}

               	 	if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_05_copy_from_ftp)
               	 	{
               	 		if (part_done_5)
               	 		{
               	 			SendMessageToHandler(105);
               	 		}
               	 	}

               	 	if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_06_delete_from_ftp)
               	 	{
               	 		if (part_done_6)
               	 		{
               	 			SendMessageToHandler(203);
               	 		}
               	 	}

               	 	if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_07_rename)
               	 	{
               	 		if (part_done_7)
               	 		{
               	 			SendMessageToHandler(203);
               	 		}
               	 	}

               	 	if (mthread_mode == CygnusAsyncFtp.i_no_operation_ftp_08_create_dir)
               	 	{
               	 		if (part_done_8)
               	 		{
               	 			SendMessageToHandler(203);
               	 		}
               	 	}

               	 	//close
               	 	SendMessageToHandler(299);
                }
                else
                {
                	//communicate session Thread Ended
                	SendMessageToHandler(299);
                	
                	//cancel
                	this.cancel(true);
                }

                //done, no error
                return null;
            } 
            catch (InterruptedException e) 
            {
                //canceled Thread Ended
                return null;
            }
            catch (Exception e)
            {
                //error Thread Ended
                return null;
            } 
        }

    	/**
    	 * Posts a message with the result code in what and the record's working panel in arg1. For
    	 * 201, 202 and 203 the data record goes along in obj, carrying the client, working
    	 * directory and listing that FtpTransfer updated. The handler used is whichever one was
    	 * attached last.
    	 */
    	private void SendMessageToHandler(int i_mode)
    	{
    		// send messages
    		Message msg = mMainHandler.obtainMessage();
    		msg.what = i_mode; 
    		msg.arg1 = mCygnusFtpDataRecord.mWorkingPanel; 
    		msg.arg2 = 0;
           	if (i_mode == 201) msg.obj = mCygnusFtpDataRecord;
           	if (i_mode == 202) msg.obj = mCygnusFtpDataRecord;
           	if (i_mode == 203) msg.obj = mCygnusFtpDataRecord;
           	
    		mMainHandler.sendMessage(msg);
    	}

        //connect and login
        protected String FtpConnect()
	    {
	    	// Opens the control connection and logs in with the record's server, port, user and
	    	// password. The result is an empty string on success, otherwise the error text to
	    	// show. On success the session is switched to binary type, so files are transferred
	    	// byte for byte, and to local passive mode, so the client opens the data connections.
	    	String s_return = "";

	    	try 
	    	{
				// Set timeout to 10 seconds
				mCygnusFtpDataRecord.mFTPClient.setConnectTimeout(10 * 1000);

				//set port
				if (mCygnusFtpDataRecord.mFtpPort > 0)
				{
					// A port of zero or less keeps the client's current default, which is the
					// standard FTP port 21 unless an earlier call on the same client set another.
					mCygnusFtpDataRecord.mFTPClient.setDefaultPort(mCygnusFtpDataRecord.mFtpPort);
				}

				//set timeout
				mCygnusFtpDataRecord.mFTPClient.setDefaultTimeout(10 * 1000);

				//connect
				mCygnusFtpDataRecord.mFTPClient.connect(mCygnusFtpDataRecord.mFtpServer);
				
		    	// Now check the reply code, if positive mode is up
		    	if (FTPReply.isPositiveCompletion(mCygnusFtpDataRecord.mFTPClient.getReplyCode())) 
		    	{
		    		//connected
		    		publishProgress(1);

		    		//login
					boolean status = mCygnusFtpDataRecord.mFTPClient.login(mCygnusFtpDataRecord.mFtpUser, mCygnusFtpDataRecord.mFtpPassword);
					if(!status)
					{
						// A refused login disconnects right away. The caller then calls
						// FtpDisconnect again, which does nothing because it checks isConnected
						// first.
						s_return = mResources.getString(R.string.file_ftp_operations_error_login_incorrect);

						//disconnect
						FtpDisconnect();
					}
					else
					{
				        mCygnusFtpDataRecord.mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
				        mCygnusFtpDataRecord.mFTPClient.enterLocalPassiveMode();
					}
		        }
			    else
			    {
			        //error message reply
					s_return = mResources.getString(R.string.file_ftp_operations_error_login_incorrect);
			    }
			}
	    	catch (Exception E)
	    	{
	    		// Any exception, such as a timeout after the 10-second connect limit or an unknown
	    		// host, becomes the returned error text.
	    		s_return = E.getMessage().toString();
	    	}

			return s_return;
	    }

	    /**
	     * Looks for an entry with exactly the given name in the current remote directory. Returns
	     * a record with its size and timestamp, or null if there is none; a listing error also
	     * yields null, which uploadToFtp treats as no conflict.
	     */
	    protected ElementRecordAsync CheckFileInFtp(String s_file)
	    {
	    	ElementRecordAsync era_return = null;
	    	
	    	try
	    	{
	            // The whole directory is listed for every check, so uploading many files repeats
	            // this listing once per file.
	            FTPFile[] ftpFiles = mCygnusFtpDataRecord.mFTPClient.listFiles();
	            for (int i = 0; i < ftpFiles.length; i++) 
	            {
	            	//if same file exists then quit loop
	            	if (s_file.equals(ftpFiles[i].getName().toString()))
	            	{
	        	    	// Only the name and size of this record are read by uploadToFtp, for the
	        	    	// overwrite warning.
	        	    	era_return = new ElementRecordAsync(ftpFiles[i].getName().toString(), ftpFiles[i].getName().toString(), true, ftpFiles[i].getSize(), ftpFiles[i].getTimestamp().getTimeInMillis(),"");
	        	    	break;
	            	}
	       	    }
	    	} 
	        catch (Exception e) 
	        {      	
	        }
		    
	        return era_return;
	    }
	    
	    /**
	     * Moves the remote working directory as the record asks and replaces the record's listing
	     * with the entries found there. With mChangeToParentDir set it goes one level up unless
	     * already at '/'. Otherwise, with mChangeToWorkingDir set, it changes into mWorkDir when
	     * that is non-empty and differs from the current directory. Returns an empty string on
	     * success, and also when no session is open, in which case nothing changes.
	     */
	    protected String FtpTransfer()
	    {
	    	String s_return = "";
	    	
	    	try
	    	{
	    		//have connection
				if (mCygnusFtpDataRecord.mFTPClient.isConnected())
				{					
					//clear array list for transfer
					mListFile.clear();
					mListDirectory.clear();
					mListFtpFile.clear();

					// Stays true when no directory change is requested, so the listing is taken
					// from wherever the session currently is.
					boolean b_result = true;
					
					//change to parent directory
					if (mCygnusFtpDataRecord.mChangeToParentDir == false)
					{
						//change to working directory
						if (mCygnusFtpDataRecord.mChangeToWorkingDir == true)
						{
							if (!mCygnusFtpDataRecord.mWorkDir.equals("") && !mCygnusFtpDataRecord.mFTPClient.printWorkingDirectory().toString().equals(mCygnusFtpDataRecord.mWorkDir))
							{
								b_result = mCygnusFtpDataRecord.mFTPClient.changeWorkingDirectory(mCygnusFtpDataRecord.mWorkDir);
							}
						}
					}
					else
					{
						// At the root the parent change is skipped, so going up from '/' lists the
						// root again.
						if (!mCygnusFtpDataRecord.mFTPClient.printWorkingDirectory().toString().equals("/"))
						{
							b_result = mCygnusFtpDataRecord.mFTPClient.changeToParentDirectory();
						}
					}
					
					//change working dir
					if (b_result)
					{
						//set working dir
						mCygnusFtpDataRecord.mWorkDir = mCygnusFtpDataRecord.mFTPClient.printWorkingDirectory();
					}
					else
					{
						// On a failed change mWorkDir is reset from mCurrentDir, the exception
						// text names the directory that was requested, and no new listing is made.
						String s_tmp = mCygnusFtpDataRecord.mWorkDir;
						mCygnusFtpDataRecord.mWorkDir = mCygnusFtpDataRecord.mCurrentDir;
						
						throw new IOException(String.format(mResources.getString(R.string.file_ftp_operations_error_cannot_change_working_directory), s_tmp));
					}					

					//list
		            FTPFile[] ftpFiles = mCygnusFtpDataRecord.mFTPClient.listFiles();

		            // add records to list
					for (int i = 0; i < ftpFiles.length; i++) 
					{
						// Each entry keeps its name, directory flag, size, timestamp in
						// milliseconds and the first four characters of its raw listing line as
						// permission text; for a Unix-style line such as 'drwxr-xr-x 2 ...' that
						// is 'drwx'.
						String name = ftpFiles[i].getName();
						boolean isDirectory = ftpFiles[i].isDirectory();

						//get size
						long l_size = ftpFiles[i].getSize();
						
						//get date
						long l_date = ftpFiles[i].getTimestamp().getTimeInMillis();

						//get permission
						String s_perm = ftpFiles[i].getRawListing().substring(0,4);
						
						//add
						mListFtpFile.add(new ElementRecordAsync(name, name, isDirectory, l_size, l_date,s_perm));
					}

					
					//copy data to activity
					mCygnusFtpDataRecord.mListFtpFile = this.mListFtpFile;
				}
	    	}
	    	catch (Exception E)
	    	{
	    		// Any FTP or listing error, including the IOException thrown above, becomes the
	    		// returned text.
	    		s_return = E.getMessage().toString();
	    	}
			
	    	return s_return;
	    }

	    /**
	     * Closes the connection if one is open and returns an empty string, or the exception text
	     * on failure. No logout command is sent before disconnect.
	     */
	    protected String FtpDisconnect()
	    {
	    	String s_return = "";

	    	try
	    	{
				//have connection
				if (mCygnusFtpDataRecord.mFTPClient.isConnected())
				{
					//disconnect
					mCygnusFtpDataRecord.mFTPClient.disconnect();
				}
	    	} 
	        catch (Exception e) 
	        {
	        	s_return = e.getMessage().toString();
	        }

			return s_return;
	    }

	    /**
	     * Creates one directory, relative to the current remote directory unless the name is
	     * absolute. On success the result is empty; when the server refuses, its reply string
	     * becomes the error text.
	     */
	    public String ftpMakeDirectory(String new_dir_path) 
	    {
	        String s_error = "";
	        
	        try 
	        {
	        	if (!mCygnusFtpDataRecord.mFTPClient.makeDirectory(new_dir_path))
	        	{
	        		s_error = mCygnusFtpDataRecord.mFTPClient.getReplyString();
	        	}
	        } 
	        catch (Exception e) 
	        {
	            s_error = e.getMessage();
	        }
	        
	        return s_error;
	    } 

	    /**
	     * Uploads one local file, or a whole directory recursively, into the current remote
	     * directory and returns an empty string or the error text. For a directory it creates the
	     * remote folder, enters it, uploads each child and goes back up. For a file it first
	     * settles any name conflict through the sticky choices or a question to the user, then
	     * streams the bytes while updating the progress dialog.
	     */
	    public String uploadToFtp(File f_disc, FTPClient ftp) throws IOException 
	    {
	        String s_return = "";

	        try 
	        {
	            if (f_disc.isDirectory()) 
	            {
	                // The result of makeDirectory is not checked, so an existing remote folder is
	                // reused; changing into it is the step that must succeed.
	                ftp.makeDirectory(f_disc.getName());
	                if (!ftp.changeWorkingDirectory(f_disc.getName()))
	                {
	                	throw new IOException(String.format(mResources.getString(R.string.file_ftp_operations_error_cannot_change_working_directory), f_disc.getName()));
	                }

	                File[] files = f_disc.listFiles();
	                for (File file : files) 
	                {
						// Checking b_thread_status_working before each child lets the Cancel
						// button stop a large tree between files.
						if (b_thread_status_working)
						{
							s_return = uploadToFtp(file, ftp);
							if (!s_return.equals(""))
							{
								break;
							}
                    	}
						else
						{
							//exit
							break;
						}
	                }
	                // Going back up returns the session to the folder it was in, so the caller's
	                // next sibling lands in the right place.
	                ftp.changeToParentDirectory();
	            } 
	            else 
	            {    
	    			//flags
	    			boolean b_local_done = false;

	    			//setup from confirm
					if (!b_thread_choose_operation_overwrite_all)
					{
		    			//check remote file
		    			ElementRecordAsync era_return = this.CheckFileInFtp(f_disc.getName());
						// A remote entry with the same name is a conflict. Unless skip-all is set,
						// the user is asked, provided the current file's question has not already
						// been answered.
						if (era_return != null)
						{
							//continue
							if (b_thread_choose_operation_skip_all)
							{
								// Skip-all leaves b_local_done false, so the file is passed over
								// and the method returns an empty string, which the caller treats
								// as success.
								b_local_done = false;
							}
							else
							{
					        	//ask dialog
					        	if (b_thread_choose_operation_execute_check == false)
					        	{
					       	 		//pause processing until the user answers
						       	 	b_thread_task_executing = false;          	
					       	 		
				       	 			// The warning compares the remote entry's size with the local
				       	 			// file's length. execute_done is cleared before posting, so
				       	 			// only an Overwrite or Overwrite All answer turns it back on.
				       	 			mQuestionDialogFirstTitle = mResources.getString(R.string.warning);
				                	mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_operations_warning_copy_overwrite)
									, era_return.era_s_name, AppMethods.LongToStr(era_return.era_l_size), f_disc.getName(), AppMethods.LongToStr(f_disc.length()));
				                	mQuestionDialogFirstIcon = AppMethods.getDrawable(mResources, R.drawable.cygnus_warning, null);
				                	
				                	b_thread_choose_operation_execute_done = false;
				                	//call for dialog question mode overwrite from - set only when is done
				    				publishProgress(i_question_dialog_mode_03);
				                }

				                //wait exit
				            	while (!b_thread_task_executing)
				            	{
				            		// The worker blocks here in 100 ms steps until an answer sets
				            		// b_thread_task_executing. After the wait, b_local_done is set
				            		// whatever the answer was; whether bytes are written is
				            		// decided by execute_done below, and the check flag is reset
				            		// there so the next conflict asks again.
				            		Thread.sleep(100);
				            	}

				            	//set state //done get after question in pause
				            	b_local_done = true;
							}
						}
						else
						{
				        	//set state
			            	b_local_done = true;

							// No conflict: execute_done is set so the write below happens.
							b_thread_choose_operation_execute_done = true;
						}
				    }
					else
					{
			        	//set state
		            	b_local_done = true;
					}
					
	            	
	            	//done ? if no conflict all will be done
	            	if (b_local_done)
	            	{
		            	//default
		            	b_thread_choose_operation_execute_check = false;
			            
	            		//done ? default or from choose operation ask
	            		if (b_thread_choose_operation_execute_done)
	            		{
				           InputStream is_disc = null;
				           OutputStream os_ftp = null;
				           try 
				           {		    			
				    		    //set progress title
				    			String s_long_size = AppMethods.formatSize(l_locale,f_disc.length());
				                // The message starts at zero of the formatted total; command 100
				                // then copies the title and this message into the open dialog
				                // before the first byte moves.
				                mProgressDialogMessage = f_disc.getName() + " " + AppMethods.formatSize(l_locale, 0) + "/" + s_long_size;

				                //restart progress dialog
				                this.publishProgress(i_question_dialog_mode_100);
				    			
				    			//start
				    			is_disc = new FileInputStream(f_disc);
				                // storeFileStream opens the data connection and returns a stream
				                // whose bytes become the remote file under the same name; the
				                // transfer command stays pending until completePendingCommand
				                // below.
				                os_ftp = ftp.storeFileStream(f_disc.getName());
				                byte[] data = new byte[1024];
				                
				                //progress
				                int i_tmp = 0;
				                long l_service = 0;
				                // The file length is the divisor of the percentage; for example,
				                // after 51,200 of 102,400 bytes the bar shows (51200 * 100) /
				                // 102400 = 50. The product is computed in long arithmetic, so
				                // files above about 21 MB do not overflow before the cast to int.
				                mProgressDialogMax = f_disc.length();

				                while (true) 
				                {
				                   int count = is_disc.read(data);
		                           // End of file or a cleared working flag ends the copy; the
		                           // refresh posted on the way out redraws the dialog from the
		                           // saved fields.
		                           if ((count == -1) || (b_thread_status_working == false))
		                           {
		                        	   //set progress done
		                        	   this.publishProgress(100);

		                        	   //set state & exit
		                        	   break;
		                           }

		                          	//tmp var
		                          	l_service = l_service + count;

		                          	//update progress every 100 blocks or at the end
		                          	if ( (i_tmp == 100) || (l_service == f_disc.length()))
		                          	{
			                            //set progress title
			                          	mProgressDialogMessage = f_disc.getName() + " " + AppMethods.formatSize(l_locale, l_service) + "/" + s_long_size;

			                            //set progess
			                          	mProgressDialogCurrent = (int)((l_service * 100) / mProgressDialogMax);
			                            // i_tmp is tested before it is incremented, so the update
			                            // fires on the 101st block after each reset, every 103,424
			                            // bytes at 1024 bytes per block, plus once when the byte
			                            // count reaches the file length.
			                            publishProgress(mProgressDialogCurrent);
			                          	
			                     		//override
			                     		i_tmp = 0;
		                          	}
		                          	else
		                          	{
		                          		i_tmp ++;
		                          	}
		                          	
		                          	// count limits the write, so a short last read sends only the
		                          	// bytes actually read.
		                          	os_ftp.write(data, 0, count);
				                }
				           } 
				           finally 
				           {
				        	   // Closing the output stream ends the upload's data connection; this
				        	   // has to happen before completePendingCommand can read the server's
				        	   // final reply.
				        	   is_disc.close();
				        	   os_ftp.close();
				           }
	
		    				//finish the transfer command
				           if (!ftp.completePendingCommand()) 
				           {
				        	   // completePendingCommand reads the server's reply for the finished
				        	   // transfer, which must be consumed before the next FTP command; a
				        	   // negative reply becomes the error text.
				        	   throw new Exception(String.format(mResources.getString(R.string.file_ftp_operations_error_transfer), mCygnusFtpDataRecord.mFtpServer, ftp.getReplyString()));
				           }
		            	}
	            	}
	            }
	        } 
	        catch (Exception e) 
	        {
	            // Any failure inside, including a refused remote directory change, ends up as the
	            // returned message for the caller's error notice.
	            s_return = e.getMessage();
	        }
	        
	        return s_return;
	    }

	    /**
	     * Downloads one remote entry from the current remote directory into s_dir_destination,
	     * recursing into directories and creating the matching local folders. Names whose
	     * canonical path would fall outside the destination are rejected before anything is
	     * written. File conflicts are settled like uploads but against the local file, and the
	     * answer's execute_done value decides the write directly.
	     */
	    public String downloadFromFtp(String s_file_name, boolean is_directory, long l_size, FTPClient ftp, String s_dir_destination) throws IOException 
	    {
	        String s_return = "";

	        try 
	        {
	            if (is_directory) 
	            {
	                //skip current and parent directory entries
	            	if (s_file_name.equals(".") || s_file_name.equals(".."))
	            	{
	            		//nothing
	            	}
	            	else
	            	{
	            		//current ftp connection and destination
		                File f_dir_destination_new = new File(s_dir_destination, s_file_name);
		                // For example, with destination /sdcard/Download a remote name '../x'
		                // resolves to /sdcard/x and is refused, while 'photos' resolves inside and
		                // passes.
		                if (!isInsideDir(s_dir_destination, f_dir_destination_new))
		                {
		                	throw new IOException("Invalid file name: " + s_file_name);
		                }
	            		if (!ftp.changeWorkingDirectory(s_file_name))
	            		{
	            			throw new IOException(String.format(mResources.getString(R.string.file_ftp_operations_error_cannot_change_working_directory), s_file_name));
	            		}
	
		                //create
		                CreateDir(f_dir_destination_new);
	
		                // The listing is taken from inside the remote folder, and each child's
		                // target is the new local folder's absolute path, so the remote and local
		                // trees stay in step level by level; '.' and '..' entries are dropped by
		                // the check at the top of the recursive call.
		                FTPFile[] ftpFiles = ftp.listFiles();
	
		                for (int i = 0; i < ftpFiles.length; i++) 
		                {
							if (b_thread_status_working)
							{
		                    	//recursive
								s_return = downloadFromFtp(    ftpFiles[i].getName().toString()
								            					, ftpFiles[i].isDirectory()
								            					, ftpFiles[i].getSize()
								            					, ftp
								            					, f_dir_destination_new.getAbsolutePath().toString()
								            					);	                    
								if (!s_return.equals(""))
								{
									break;
								}
							}
							else
							{
								//exit
								break;
							}
		                }
		                // Back up one level so the next sibling is fetched from the right remote
		                // directory.
		                ftp.changeToParentDirectory();
	            	}
	            }
	            else
	            {
	    			//flags
	    			boolean b_local_done = false;
	    			
					//get file
					File f_dir_destination_new = new File(s_dir_destination, s_file_name);
					if (!isInsideDir(s_dir_destination, f_dir_destination_new))
					{
						throw new IOException("Invalid file name: " + s_file_name);
					}
	    			
	            	//setup from confirm
					if (!b_thread_choose_operation_overwrite_all)
					{
			            
		            	//check existing
						if (f_dir_destination_new.exists())
						{
							//continue
							if (b_thread_choose_operation_skip_all)
							{
								b_local_done = false;
							}
							else
							{
					        	//ask dialog
					        	if (b_thread_choose_operation_execute_check == false)
					        	{
					       	 		//pause processing until the user answers
						       	 	b_thread_task_executing = false;          	
					       	 		
				       	 			// The warning compares the existing local file's length with
				       	 			// the remote size reported by the listing.
				       	 			mQuestionDialogFirstTitle = mResources.getString(R.string.warning);
					                mQuestionDialogFirstMessage = String.format(mResources.getString(R.string.file_operations_warning_copy_overwrite)
	                						, f_dir_destination_new.getName(), AppMethods.LongToStr(f_dir_destination_new.length()), s_file_name, AppMethods.LongToStr(l_size));
					                mQuestionDialogFirstIcon = AppMethods.getDrawable(mResources, R.drawable.cygnus_warning, null);
					                
					                b_thread_choose_operation_execute_done = false;
					                //call for dialog question mode overwrite from - set only when is done
					    			publishProgress(i_question_dialog_mode_03);
					            }

				                //wait exit
				            	while (!b_thread_task_executing)
				            	{
				            		Thread.sleep(100);
				            	}

				            	//set state //done get after question in pause
				            	b_local_done = b_thread_choose_operation_execute_done;
				            	// The answer is taken straight from execute_done and the check
				            	// flag is reset at once, so a Skip leaves b_local_done false and
				            	// the local file untouched.
				            	b_thread_choose_operation_execute_check = false;
			            	}
						}
						else
						{
				        	//set state
			            	b_local_done = true;

							b_thread_choose_operation_execute_done = true;
						}
				    }
					else
					{
			        	//set state
		            	b_local_done = true;
					}
					

					//done ? if no conflict all will be done
	            	if (b_local_done)
	            	{
		            	//default
		            	b_thread_choose_operation_execute_check = false;

		                //download to full destination path
		                InputStream is_ftp = null;
		                FileOutputStream fos_disc = null;
		                try 
		                {
				    		//set progress message
		                	String s_long_size = AppMethods.formatSize(l_locale, l_size);
			                mProgressDialogMessage = s_file_name + " " + AppMethods.formatSize(l_locale, 0) + "/" + s_long_size;
			                
			                //restart progress dialog
			                this.publishProgress(i_question_dialog_mode_100);

			    			//start
			    			fos_disc = new FileOutputStream(f_dir_destination_new);
				            // The local file is opened, and thereby created or truncated, before
				            // the remote stream is requested.
				            is_ftp = ftp.retrieveFileStream(s_file_name);
		                    byte[] data = new byte[1024];

			                //progress
			                int i_tmp = 0;
			                long l_service = 0;
			                // The divisor here is the size reported by the listing, so the
			                // percentage follows that figure rather than the bytes actually
			                // received.
			                mProgressDialogMax = l_size;

		                    while (true) 
		                    {
		                        int count = is_ftp.read(data);
		                        if ((count == -1) || (b_thread_status_working == false))
		                        {
		                     	   //set progress done
		                     	   this.publishProgress(100);

		                     	   //set state & exit
		                     	   break;
		                        }

		                       	//tmp var
		                       	l_service = l_service + count;

		                       	//update progress every 100 blocks or at the end
		                       	if ( (i_tmp == 100) || (l_service == l_size))
		                       	{
			                        //set progress title
		                       		mProgressDialogMessage = s_file_name + " " + AppMethods.formatSize(l_locale, l_service) + "/" + s_long_size;

			                        //set progess
		                       		mProgressDialogCurrent = (int)((l_service * 100) / mProgressDialogMax);
			                        this.publishProgress(mProgressDialogCurrent);
		                       	
		                       		//override
		                       		i_tmp = 0;
		                       	}
		                       	else
		                       	{
		                       		i_tmp ++;
		                       	}

                            	//write
	                     		fos_disc.write(data, 0, count);
		                    }
		                } 
		                finally
		                {
	                        // Both streams are closed before completePendingCommand, which then
	                        // reads the server's reply for the finished download.
	                        fos_disc.close();
                       		is_ftp.close();
		                }

		    			//finish the transfer command
		                if (!ftp.completePendingCommand()) 
		                {
		                    throw new Exception(String.format(mResources.getString(R.string.file_ftp_operations_error_transfer), mCygnusFtpDataRecord.mFtpServer, ftp.getReplyString()));
		                }
	            	}
	            }	                	
	        } 
	        catch (Exception e)
	        {
	            s_return = e.getMessage();
	        }
	        
	        return s_return;
	    }

	    /**
	     * Deletes one remote entry by name from the current remote directory and returns an empty
	     * string, or the error text on failure. A directory is emptied first: the method enters
	     * it, deletes each child recursively, returns to the parent and then removes the directory
	     * itself.
	     */
	    public String deleteFromFtp(String s_file_name, boolean is_directory, long l_size, FTPClient ftp) throws IOException 
	    {
	        String s_return = "";

	        try 
	        {
	            if (is_directory) 
	            {
	               	if (!ftp.changeWorkingDirectory(s_file_name))
	               	{
	               		throw new IOException(String.format(mResources.getString(R.string.file_ftp_operations_error_cannot_change_working_directory), s_file_name));
	               	}

	               	FTPFile[] ftpFiles = ftp.listFiles();
	
		            //recursive
		            for (int i = 0; i < ftpFiles.length; i++) 
		            {
						if (b_thread_status_working)
						{
							// "." and ".." are the folder itself and its parent, not its contents.
							if (ftpFiles[i].getName().equals(".") || ftpFiles[i].getName().equals(".."))
							{
								continue;
							}
                        	// Child results are not checked here; the outcome for the folder comes
                        	// from the removeDirectory call below.
                        	deleteFromFtp(ftpFiles[i].getName().toString()
                        							, ftpFiles[i].isDirectory()
                        							, ftpFiles[i].getSize()
                        							, ftp
                        							);
						}
						else
						{
							//exit
							break;
						}
		            }

		            //up 1 & delete
	                ftp.changeToParentDirectory();
	                // The directory is removed by name from its parent, which is why the working
	                // directory is changed back up first.
	                if (!ftp.removeDirectory(s_file_name))
	                {
	                	throw new IOException(ftp.getReplyString());
	                }
	            }
	            else
	            {
	                //delete file
	                if (!ftp.deleteFile(s_file_name))
	                {
	                	// On refusal the server's reply string, for example a 550 line, becomes
	                	// the error text.
	                	throw new IOException(ftp.getReplyString());
	                }
	            }
	        } 
	        catch (Exception e)
	        {
	            s_return = e.getMessage();
	        }
	        
	        return s_return;
	    }

	    /**
	     * Tells whether f_child, after resolving '..' and symbolic links, lies under s_dir. The
	     * trailing separator keeps out a sibling with a common prefix: /data/dl2/a starts with
	     * /data/dl but not with /data/dl/.
	     */
	    private boolean isInsideDir(String s_dir, File f_child) throws IOException
	    {
	    	// Resolving the base through '.' gives the canonical form of the directory itself.
	    	String s_base = new File(s_dir, ".").getCanonicalPath();
	    	if (!s_base.endsWith(File.separator))
	    	{
	    		s_base = s_base + File.separator;
	    	}
	    	return f_child.getCanonicalPath().startsWith(s_base);
	    }

	    /**
	     * Creates the directory and any missing parents. Returns an empty string when it already
	     * exists or was created, otherwise a short error text.
	     */
	    private String CreateDir(File f_new)
		{
	     	//error
			String s_error = "";
			
	    	try 
	    	{
		        if (!f_new.exists()) 
		        {
		            if (!f_new.mkdirs()) 
		            {
		            	s_error = "Cannot create dir";
		            }
		        }
			} 
	    	catch (Exception e) 
	    	{
	    		s_error = "" + e.toString();
			}

	    	//return
			return s_error;
		}

	    /**
	     * Renames an entry through the record's client when a session is open. A refusal returns
	     * the server's reply string; with no session the result is empty and nothing changes.
	     */
	    protected String FtpRenameFile(String from, String to)
	    {
	    	String s_return = "";

	    	try
	    	{
				//rename
	    		if (mCygnusFtpDataRecord.mFTPClient.isConnected())
	    		{
	    			if (!mCygnusFtpDataRecord.mFTPClient.rename(from, to))
	    			{
	    				s_return = mCygnusFtpDataRecord.mFTPClient.getReplyString();
	    			}
	    		}
	    	} 
	        catch (Exception e) 
	        {
	        	s_return = e.getMessage().toString();
	        }

			return s_return;
	    }

	    //This method is used to update the user interface during the background processing
        @Override
        protected void onProgressUpdate(Integer... progress) 
        {
            // Handles both kinds of posted values. Negative values are dialog commands; any value
            // of zero or more only redraws the progress dialog from the saved title, message and
            // percentage, ignoring the value itself. With no activity attached, nothing is drawn
            // apart from clearing the flag for 98, and the saved fields let onActivityAttached
            // catch up.
            Integer i_local = progress[0];
            
            // Only the flag is cleared for 98, with or without an activity, so the worker always
            // goes on. The worker polls it and then sends 99, which does the dismiss.
            if (i_local == i_question_dialog_mode_98)
            {
                b_thread_dialog_progress_showing = false;
            }

            //show progress
            if (mActivity != null)
	        {
	        	if (i_local < 0)
	        	{
	               	 // Each create is guarded by a null handle, so a repeated command while the
	               	 // dialog is open does nothing.
	               	 if ( (i_local == i_question_dialog_mode_01) && (mQuestionDialogFirstHandle == null))
	                 {
	               		 createQuestionDialogFirst(i_question_dialog_mode_01);
	                 }

	               	 if ( (i_local == i_question_dialog_mode_02) && (mQuestionDialogFirstHandle == null))
	                 {
	               		 createQuestionDialogFirst(i_question_dialog_mode_02);
	                 }

	               	 if ( (i_local == i_question_dialog_mode_03) && (mQuestionDialogFirstHandle == null))
	                 {
	               		 createQuestionDialogFirst(i_question_dialog_mode_03);
	                 }

	               	 if ( (i_local == i_question_dialog_mode_04) && (mQuestionDialogSecondHandle == null))
	                 {
	               		 createQuestionDialogSecond(i_question_dialog_mode_04);
	                 }

	               	 // Creating the progress dialog sets the flag the worker waits for after
	               	 // posting this command.
	               	 if ( (i_local == i_question_dialog_mode_10) && (mProgressDialog == null))
	                 {
	               		 createProgressDialog();
	                 }

	             	 if ( (i_local == i_question_dialog_mode_99) && (mProgressDialog != null))
	                 {
	            		 mProgressDialog.dismiss();
	            		 mProgressDialog = null;
	                 }
	               	 
	               	 // Command 100 refreshes title and message only; the bar keeps its position
	               	 // until the next numeric update.
	               	 if ( (i_local == i_question_dialog_mode_100) && (mProgressDialog != null))
	               	 {
   						mProgressDialog.setTitle(mProgressDialogTitle);
	               		mProgressDialog.setMessage(mProgressDialogMessage);
	               	 }
	        	}
	        	else
	        	{
		            // Clamped because the download percentage divides by the listed size, which
		            // the received byte count can exceed.
		            if (mProgressDialogCurrent > 100) mProgressDialogCurrent = 100;
	   		
		            //progress dialog
		            mProgressDialog.setTitle(mProgressDialogTitle);
		            mProgressDialog.setMessage(mProgressDialogMessage);
		            mProgressDialog.setProgress(mProgressDialogCurrent);
	        	}
	        }
        }

        /**
         * Closes any dialog still open and then asks AppMethods to show its service toast; with no
         * activity attached nothing is done here.
         */
        @Override
        protected void onPostExecute(Void result) 
        {
            super.onPostExecute(result);
            
            if (mActivity != null)
	        {
	            if (mProgressDialog != null)
	            {
	    			mProgressDialog.dismiss();
	            	mProgressDialog = null;
	            }

	            if (mQuestionDialogFirstHandle != null)
	            {
	            	mQuestionDialogFirstHandle.dismiss();
	            	mQuestionDialogFirstHandle = null;
	            }
	        	 
	            if (mQuestionDialogSecondHandle != null)
	            {
	            	mQuestionDialogSecondHandle.dismiss();
	            	mQuestionDialogSecondHandle = null;
	            }

	            //show toast service
	            AppMethods.showToastService(mActivity, 5, "");
	        }
        }
    }
}
