/*
 * Edits one plain text file, named by the path of the launching intent's data URI. setNewIntent
 * checks the intent and file size and decides whether a first load is due. onResumeService binds
 * the views, reads paths, flags, cursor, charset and line format from the activity's private
 * preferences, and either shows retained text or starts LoadingFile on the original or on its
 * "_tmp" copy in the getCardCacheDir folder. onPause writes the text to that copy and stores the
 * state for the next resume. A leading "*" in the title marks unsaved edits, and the dialogs act
 * on flags their callers set first.
 */
package eu.valriza.cygnus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;

/**
 * State is kept twice: in fields for the running instance and in getPreferences(MODE_PRIVATE),
 * which persists on disk. Paths, flags, cursor, encoding and line format written by onPause and
 * saveFilesNameData therefore come back in onResumeService even after the process has gone. Dialog
 * flags travel through the instance state bundle instead, and the editor text through
 * onRetainNonConfigurationInstance.
 */
public class CygnusTextEditor
    extends CygnusActivityInherited {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Any exception skips the rest of the set-up silently, including reading the retained text.
      try {
        setContentView(R.layout.activity_cygnus_edit_txt);
        // The handler must exist before setNewIntent, which can call displayDialog for the
        // last-change question. displayDialog posts through this handler and swallows the
        // exception if it is still null, so the question would never show.
        this.main_Handler_dialog = new Handler();
        updateOptions();
        // intent
        Intent intent = getIntent();
        // May call finish() for an unknown action, a missing URI or a file over FILE_SIZE_MAX, and
        // sets B_first_load and B_onResumeService for the coming onResume. The retained wrapper
        // read after it is non-null only when the previous instance returned one from
        // onRetainNonConfigurationInstance.
        setNewIntent(intent);
        // config wrapper
        this.new_config_wrapper = (ConfigWrapper) getLastNonConfigurationInstance();
        // log
        AppMethods.SaveLogOnEvent(2, "onCreate");
      } catch (Exception e) {
        // do nothing
      }
    }
    
    @Override
    protected void onResume() {
      super.onResume();
      try {
        // setNewIntent sets B_onResumeService false when it shows the last-change question; the
        // dialog's buttons then run onResumeService themselves. After each resume B_first_load is
        // false, so a later resume reloads from the tmp copy or the original, as the stored flag
        // says, unless a new intent sets it again.
        if (this.B_onResumeService) {
          onResumeService();
        }
        this.B_first_load = false;
        this.B_onResumeService = true;
      } catch (Exception e) {
        // do nothing
      }
      // log
      AppMethods.SaveLogOnEvent(2, "onResume");
    }
    
    @Override
    protected void onStart() {
      // The log call is wrapped so that its failure cannot skip super.onStart(), which Android
      // requires to be called.
      try {
        // log
        AppMethods.SaveLogOnEvent(2, "onStart");
      } catch (Exception e) {
        // do nothing
      }
      super.onStart();
    }
    
    @Override
    protected void onRestart() {
      try {
        // log
        AppMethods.SaveLogOnEvent(2, "onRestart");
      } catch (Exception e) {
        // do nothing
      }
      super.onRestart();
    }
    
    @Override
    protected void onPause() {
      super.onPause();
      try {
        String s_content = "";
        if (this.ace_et_body != null) {
          s_content = this.ace_et_body.getText().toString();
        }
        // Cleared first, so the stored flag can only be true when the tmp copy was actually
        // written. A failed write stores false, and the next resume reads the original.
        this.B_is_text_change = false;
        // closing
        if (isFinishing()) {
          this.B_is_text_change = false;
          this.B_is_file_new = false;
          deleteFilenameTmp();
          RestartConfig(1);
          RestartConfig(2);
        } else {
          // Writes with the current S_file_encode and I_file_format. On success the stored change
          // flag copies the "*" in the title, so an unedited text stores false and the next resume
          // reads the original rather than the tmp copy.
          if (saveFile(AppMethods.getFileFromString(this.S_file_path_name_tmp), s_content)) {
            this.B_is_text_change = isTextChanged();
          }
          // These six values are read back in onResumeService under the same keys; the cursor is
          // stored so that the reload can restore it.
          saveBooleanConfigToPreferences(this.S_CONFIG_B_IS_TEXT_CHANGE, this.B_is_text_change);
          saveBooleanConfigToPreferences(this.S_CONFIG_B_IS_FILE_NEW, this.B_is_file_new);
          saveIntegerConfigToPreferences(this.S_CONFIG_I_START_SELECTION, this.ace_et_body.getSelectionStart());
          saveIntegerConfigToPreferences(this.S_CONFIG_I_END_SELECTION, this.ace_et_body.getSelectionEnd());
          saveStringConfigToPreferences(this.S_CONFIG_S_FILE_ENCODE, this.S_file_encode);
          saveIntegerConfigToPreferences(this.S_CONFIG_I_FILE_FORMAT, this.I_file_format);
        }
        // log
        AppMethods.SaveLogOnEvent(2, "onPause");
      } catch (Exception e) {
        // do nothing
      }
    }
    
    @Override
    protected void onStop() {
      try {
        // log
        AppMethods.SaveLogOnEvent(2, "onStop");
      } catch (Exception e) {
        // do nothing
      }
      super.onStop();
    }
    
    @Override
    protected void onDestroy() {
      try {
        // log
        AppMethods.SaveLogOnEvent(2, "onDestroy");
      } catch (Exception e) {
        // do nothing
      }
      super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Only the back key is handled. With unsaved edits it sets B_done_finish, so a successful
      // save or a No in the following dialog closes the activity. A document never saved gets the
      // save-as dialog with an empty path in the message; a known file gets the commit dialog
      // naming its path. Without edits it finishes at once. Any other key, and any exception,
      // returns false, leaving the event unconsumed.
      try {
        // KEY Code processing
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    if (isTextChanged()) {
                      this.S_dialog_title = getResources().getString(R.string.text_editor_close_the_file);
                      this.B_save_change_to_original_file = true;
                      this.B_done_finish = true;
                      this.B_create_new_file = false;
                      if (this.B_is_file_new) {
                        this.S_dialog_msg = String.format(
                            getResources().getString(R.string.text_editor_close_the_file_question),
                            "");
                        displayDialog(DIALOG_SAVE_AS);
                      } else {
                        File f_file = AppMethods.getFileFromString(
                            this.S_file_path_original, this.S_file_name_original);
                        this.S_dialog_msg = String.format(
                            getResources().getString(R.string.text_editor_close_the_file_question),
                            f_file.getAbsolutePath().toString());
                        displayDialog(DIALOG_SAVE_COMMIT);
                      }
                    } else {
                      finish();
                    }
                    return true;
            }
        }
        return false;
      } catch (Exception e) {
        return false;
      }
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
      // Stores the pending-dialog flags, title and message, so a managed dialog rebuilt after a
      // restart keeps its text and its buttons act as before. The keys must match those in
      // onRestoreInstanceState. Document paths and the change flag are not stored here, because
      // onPause keeps them in preferences.
      try {
        // values
        savedInstanceState.putBoolean("creating_new_file", this.B_creating_new_file);
        savedInstanceState.putBoolean("done_finish", this.B_done_finish);
        savedInstanceState.putString("dialog_title", this.S_dialog_title);
        savedInstanceState.putString("dialog_msg", this.S_dialog_msg);
        savedInstanceState.putString("intent_action", this.S_intent_action);
        savedInstanceState.putBoolean("intent_read_only", this.B_read_only);
        savedInstanceState.putBoolean("save_change_to_original_file", this.B_save_change_to_original_file);
        savedInstanceState.putBoolean("create_new_file", this.B_create_new_file);
      } catch (Exception e) {
        // do nothing
      }
      super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
      // Android calls this after onStart and before onResume. These values are therefore in place
      // when onResumeService runs, and that includes B_read_only, which replaces the value
      // setNewIntent took from the intent.
      super.onRestoreInstanceState(savedInstanceState);
      try {
        // get values
        this.B_creating_new_file = savedInstanceState.getBoolean("creating_new_file");
        this.B_done_finish = savedInstanceState.getBoolean("done_finish");
        this.S_dialog_title = savedInstanceState.getString("dialog_title");
        this.S_dialog_msg = savedInstanceState.getString("dialog_msg");
        this.S_intent_action = savedInstanceState.getString("intent_action");
        this.B_read_only = savedInstanceState.getBoolean("intent_read_only");
        this.B_save_change_to_original_file = savedInstanceState.getBoolean("save_change_to_original_file");
        this.B_create_new_file = savedInstanceState.getBoolean("create_new_file");
      } catch (Exception e) {
        // do nothing
      }
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
      // The returned wrapper comes back from getLastNonConfigurationInstance in the next
      // instance's onCreate, and onResumeService then shows its text instead of reading a file. If
      // reading the body view throws, the wrapper is still returned, with its empty default text.
      ConfigWrapper old_config_wrapper = null;
      try {
        // new config wrapper
        old_config_wrapper = new ConfigWrapper();
        // save content
        old_config_wrapper.s_save = this.ace_et_body.getText().toString();
        // log
        AppMethods.SaveLogOnEvent(1, "onRetainNonConfigurationInstance");
      } catch (Exception e) {
        // do nothing
      }
      return old_config_wrapper;
    }
    
    @Override
    public void onNewIntent(Intent intent) {
      // setNewIntent calls setIntent, so getDataFrom, which reads getIntent() while newIntent is
      // null, sees the new data URI.
      super.onNewIntent(intent);
      setNewIntent(intent);
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // service
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    public boolean isTextChanged() {
      // Reads the unsaved-edit state from the title, where configureControl(true) writes "* name".
      // An empty title throws inside the try and counts as unchanged. The title view is read
      // before the try, so setControls must have bound it first.
      boolean b_result = false;
      CharSequence text = this.ace_tv_title.getText();
      try {
        if (text.charAt(0) == '*') {
          b_result = true;
        }
      } catch (Exception e) {
        // do nothing
      }
      return b_result;
    }
    
    private void onResumeService() {
      // Rebuilds the editor on each resume. On a first load it resets the flags, records the paths
      // of the intent's file and deletes a stale tmp copy. It then reads the stored state, picks
      // the source of the text, and either shows retained text at once or starts LoadingFile. Any
      // exception ends the method silently and leaves the remaining steps undone.
      try {
        // set controls
        setControls();
        // check if first load
        if (this.B_first_load) {
          // saveFilesNameData below writes these two flags to preferences, so the reads further
          // down return false for a fresh file.
          this.B_is_text_change = false;
          this.B_is_file_new = false;
          // define paths and filenames
          saveFilesNameData(null);
          // delete *_tmp_* file
          deleteFilenameTmp();
        }
        // add listener, in place of the one that an earlier resume added
        this.ace_et_body.removeTextChangedListener(this.tw_body);
        // The watcher also fires for the program's own setText calls, which star the title. Every
        // place that sets text therefore calls configureControl afterwards to put the real state
        // back.
        this.tw_body = new TextWatcher() {
          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the first edit changes the title; later edits find the "*" already there.
            if (!isTextChanged() ) {
              configureControl(true);
            }
          }          
          @Override
          public void afterTextChanged(Editable s) {            
          }          
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {            
          }
        };
        this.ace_et_body.addTextChangedListener(this.tw_body);
        // read personal preferences
        this.S_file_path_name_original = readStringConfigFromPreferences("file_path_name_original", "");
        // On a first load these match what saveFilesNameData just wrote. Otherwise they restore
        // what onPause or an earlier save left, which is the only copy after a process restart.
        this.S_file_path_original = readStringConfigFromPreferences("file_path_original", "");
        this.S_file_name_original = readStringConfigFromPreferences("file_name_original", "");
        this.S_file_path_name_tmp = readStringConfigFromPreferences("file_path_name_tmp", "");
        this.S_tmp_file_path_original = readStringConfigFromPreferences("tmp_file_path_original", "");
        this.S_tmp_file_name_original = readStringConfigFromPreferences("tmp_file_name_original", "");
        this.B_is_text_change = readBooleanConfigFromPreferences(this.S_CONFIG_B_IS_TEXT_CHANGE, false);
        this.B_is_file_new = readBooleanConfigFromPreferences(this.S_CONFIG_B_IS_FILE_NEW, false);
        // -1 is the "no cursor" value that RestartConfig writes and that these reads use as
        // default; the cursor is applied only when both ends differ from it.
        int i_start_selection = readIntegerConfigFromPreferences(this.S_CONFIG_I_START_SELECTION, -1);
        int i_end_selection = readIntegerConfigFromPreferences(this.S_CONFIG_I_END_SELECTION, -1);
        String s_file_encode = readStringConfigFromPreferences(this.S_CONFIG_S_FILE_ENCODE, UTF8);
        // A stored 0 is neither of the FILE_FORMAT codes, and saveFile then writes plain "\n" line
        // ends.
        this.I_file_format = readIntegerConfigFromPreferences(this.S_CONFIG_I_FILE_FORMAT, 0);
        // set content for editor
        File f_file_content = null;
        // Example: the user types and the screen goes off. onPause writes the tmp copy and stores
        // true, so this resume loads the tmp copy and the title comes back starred. A first load
        // always reads the original.
        if (this.B_first_load) {
          f_file_content  = AppMethods.getFileFromString(this.S_file_path_name_original);
        } else if (this.B_is_text_change) {
          f_file_content  = AppMethods.getFileFromString(this.S_file_path_name_tmp);
        } else {
          f_file_content  = AppMethods.getFileFromString(this.S_file_path_name_original);
        }
        // CONFIG WRAPPER
        if (this.new_config_wrapper != null) {
          // set encoding
          this.S_file_encode = getCorrectFileEncoding(s_file_encode);
          // set text to edittext
          this.ace_et_body.setText(this.new_config_wrapper.s_save);
          // setText has just run the watcher and starred the title; the configureControl call that
          // follows puts back the stored change flag.
          this.ace_et_body.requestFocus();
          // configure control
          configureControl(this.B_is_text_change);
          // used up: later resumes read the text that onPause stored
          this.new_config_wrapper = null;
        // LoadingFile PROCESSING
        } else {
          // set encoding
          // For a file load, the charset comes from the file's byte order mark. The stored value
          // is only used with retained text.
          this.S_file_encode = getCorrectFileEncoding(getFileEncoding(f_file_content));
          // LoadingFile PROCESSING
          LoadingFile lf_load_file = new LoadingFile(CygnusTextEditor.this);
          // The stored cursor is set once the text is loaded; a first load starts at the top.
          if (!this.B_first_load) {
            lf_load_file.lf_selection = new int[] {i_start_selection, i_end_selection};
          }
          // S_file_encode is set above, before the task starts, because readFileToString reads it
          // on the worker thread and also sets I_file_format there.
          lf_load_file.execute(f_file_content);
        }
        // set cursor
        if ((i_start_selection != -1) && (i_end_selection != -1)) {
          // The stored selection may lie beyond the current text, and in the load branch no text
          // is set yet. setSelection then throws and the cursor stays where it is, until the
          // loaded text takes the stored cursor.
          try {
            this.ace_et_body.setSelection(i_start_selection, i_end_selection);
          } catch (Exception e) {
            // do nothing
          }
        }
        // update options
        updateOptions();
        // info
        if (this.B_first_load) {
          // Shows the charset chosen above, which is UTF8 whenever the file has no recognised byte
          // order mark.
          AppMethods.showToastService(this, Toast.LENGTH_SHORT, getResources().getString(R.string.text_editor_encoding)+": "+this.S_file_encode);
        }
      } catch (Exception e) {
        // do nothing
      }
    }
    
    private String getDataFrom(int i_mode, File f_param) {
      // Returns one of three parts of a path: the full path, its parent folder or its last name.
      // With f_param null, the path is the path part of the intent's data URI, so the scheme and
      // authority are dropped. Example: "/notes/a.txt" gives itself, "/notes" or "a.txt". Any
      // exception, such as a missing URI or a path with no parent, and any other mode give "".
      String s_return = "";
      try {
        String s_file_path = "";
        if (f_param == null) {
          Uri u_file;
          if (this.newIntent != null) {
            u_file = this.newIntent.getData();
          } else {
            u_file = getIntent().getData();
          }
          s_file_path = u_file.getPath().toString();
        // is file
        } else {
          s_file_path = f_param.getAbsolutePath().toString();
        }
        // full path name
        if (i_mode == PATH_FULLNAME) {
          s_return = s_file_path;
        // only path 
        } else if (i_mode == PATH_PATH) {
          File f_file = new File(s_file_path);
          s_return = f_file.getParentFile().toString();
        // only file name
        } else if (i_mode == PATH_FILENAME) {
          File f_file = new File(s_file_path);
          s_return = f_file.getName().toString();
        } 
      } catch (Exception e) {
        // do nothing
      }
      return s_return;
    }
    
    public void setNewIntent(Intent intent) {
      // Stores the intent first, because getDataFrom reads it back through getIntent(). EDIT and
      // VIEW open the data URI. INSERT asks the content resolver to create an entry and returns
      // its URI string as the result action. SEARCH leaves the URI null, and any other action
      // finishes.
      setIntent(intent);
      // defaults
      this.B_read_only = false;
      final String S_intent_action = intent.getAction();
      this.S_intent_action = S_intent_action;
      Uri u_Uri = null;
      if (Intent.ACTION_EDIT.equals(S_intent_action)
        || Intent.ACTION_VIEW.equals(S_intent_action)) {
        //open
        try {
          // Only this extra can turn on read-only mode; every other path keeps the false set
          // above.
          this.B_read_only = intent.getBooleanExtra("b_read_only", false);
        } catch (Exception e) {
          // do nothing
        }
        u_Uri = intent.getData();
      } else if (Intent.ACTION_INSERT.equals(S_intent_action)) {
        // new
        u_Uri = getContentResolver().insert(intent.getData(), null);
        // A null from the provider ends the activity at once, before any size or path check.
        if (u_Uri != null) {
          setResult(RESULT_OK, (new Intent()).setAction(u_Uri.toString()));
        } else {
          finish();
          return;
        }
      } else if (Intent.ACTION_SEARCH.equals(S_intent_action)) {
        // search
      } else {
        // not find
        finish();
        return;
      }
      // check is exist
      if (u_Uri == null) {
        // A search intent, or an open intent without data, arrives here with no URI and ends.
        finish();
      // check size
      } else if (AppMethods.getFileFromString(getDataFrom(PATH_FULLNAME, null)).length() > FILE_SIZE_MAX) {
        AppMethods.showToastService(this, Toast.LENGTH_SHORT, getResources().getString(R.string.text_editor_upper_limit));
        finish();
      } else {
        // read personal preferences
        this.S_file_path_name_original = readStringConfigFromPreferences("file_path_name_original", "");
        // These stored paths describe the document that was open last; the checks below compare
        // them with the new intent.
        this.S_file_path_original = readStringConfigFromPreferences("file_path_original", "");
        this.S_file_name_original = readStringConfigFromPreferences("file_name_original", "");
        this.S_file_path_name_tmp = readStringConfigFromPreferences("file_path_name_tmp", "");
        this.S_tmp_file_path_original = readStringConfigFromPreferences("tmp_file_path_original", "");
        this.S_tmp_file_name_original = readStringConfigFromPreferences("tmp_file_name_original", "");
        // check intent_number
        int i_intent_number = intent.getIntExtra("number", 0);
        // The "number" extra counts how often this Intent object has come through here. The first
        // pass raises 0 to 1. Later passes go above 1, skip both the first-load and the
        // last-change checks, and keep B_first_load false.
        i_intent_number++;
        intent.putExtra("number", i_intent_number);
        this.B_first_load = false;
        this.B_onResumeService = true;
        // A different file on the first pass is a first load. S_file_path_name_tmp still holds the
        // previous document's tmp path from preferences, so the deletion below removes that old
        // copy before onResumeService records the new paths.
        if (!getDataFrom(PATH_FULLNAME, null).equals(this.S_file_path_name_original)
            && i_intent_number <= 1) {
          this.B_first_load = true;
          // delete *_tmp_* file
          deleteFilenameTmp();
        // check last change: the stored original opened again by a new intent, with its tmp file left
        } else if (i_intent_number <= 1) {
          // The same file on the first pass, with a differing tmp copy left behind, triggers the
          // question about loading the last change. B_onResumeService false stops onResume from
          // loading, and the dialog's buttons run onResumeService instead.
          if (checkLastChange()) {
            this.B_onResumeService = false;
            displayDialog(DIALOG_READ_LAST_CHANGE);
          }
        }
      }
    }
    
    private void saveFilesNameData(File f_param) {
      // Records the full path, folder and name of f_param, or of the intent's file when f_param is
      // null. The tmp path is derived from the name alone, so two files with the same name in
      // different folders share one tmp path. The method also clears the overwrite target and
      // stores both flags, writing each value to preferences as it is set.
      this.S_file_path_name_original = getDataFrom(PATH_FULLNAME, f_param);
      saveStringConfigToPreferences("file_path_name_original", this.S_file_path_name_original);
      this.S_file_path_original = getDataFrom(PATH_PATH, f_param);
      saveStringConfigToPreferences("file_path_original", this.S_file_path_original);
      this.S_file_name_original = getDataFrom(PATH_FILENAME, f_param);
      saveStringConfigToPreferences("file_name_original", this.S_file_name_original);
      File f_tmp = AppMethods.getFileFromString(AppMethods.getCardCacheDir(this), 
          AppMethods.stripExtension(this.S_file_name_original) + "_tmp"+FILE_EXTENSION);
      this.S_file_path_name_tmp = f_tmp.getAbsolutePath().toString();
      saveStringConfigToPreferences("file_path_name_tmp", this.S_file_path_name_tmp);
      // Clearing these makes the commit dialog target the recorded original again, rather than a
      // save-as overwrite choice.
      this.S_tmp_file_path_original = "";
      this.S_tmp_file_name_original = "";
      saveStringConfigToPreferences("tmp_file_path_original", this.S_tmp_file_path_original);
      saveStringConfigToPreferences("tmp_file_name_original", this.S_tmp_file_name_original);
      saveBooleanConfigToPreferences(this.S_CONFIG_B_IS_TEXT_CHANGE, this.B_is_text_change);
      saveBooleanConfigToPreferences(S_CONFIG_B_IS_FILE_NEW, this.B_is_file_new);
    }
    
    private boolean checkLastChange() {
      // True only when the intent names the stored original and a readable tmp copy of a different
      // byte length exists. Example: an original of 120 bytes and a tmp copy of 135 bytes gives
      // true; equal lengths give false even if the content differs. A missing original has length
      // 0, so any non-empty tmp copy counts.
      boolean b_return = false;
      try {
        File f_file_path_name_original = AppMethods.getFileFromString(this.S_file_path_name_original);
        File f_file_path_name_tmp = AppMethods.getFileFromString(this.S_file_path_name_tmp);
        if (this.getDataFrom(PATH_FULLNAME, null).equals(this.S_file_path_name_original)) {
          if (f_file_path_name_tmp.exists() && f_file_path_name_tmp.canRead()) {
            if (f_file_path_name_original.length() != f_file_path_name_tmp.length()) {
              b_return = true;
            }
          }
        } else {
          b_return = false;
        }
      } catch (Exception e) {
        // do nothing
      }
      return b_return;
    }
    
    private void deleteFilenameTmp() {
      try {
        // Deletes the tmp copy at S_file_path_name_tmp when it exists and is writable. Otherwise,
        // and on any exception, nothing happens and nothing is reported. Callers must set the
        // field to the intended path first.
        File f_file_path_name_tmp = AppMethods.getFileFromString(this.S_file_path_name_tmp);
        if (f_file_path_name_tmp.exists()) {
          if (f_file_path_name_tmp.canWrite()) {
            f_file_path_name_tmp.delete();
          }
        }
      } catch (Exception e) {
        // do nothing
      }
    }
    
    private void saveStringConfigToPreferences(String s_config_name, String s_config_value) {
      // Writes one value and commits at once. commit() is synchronous, and its result is ignored.
      // An empty key is still written, with "" in place of the value.
      try {
        String s_tmp = "";
        SharedPreferences sp_preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_preferences.edit();
        if (!s_config_name.equals("")) {
          s_tmp = s_config_value;
        }
        editor.putString(s_config_name, s_tmp);
        editor.commit();
      } catch (Exception e) {
        // do nothing
      }
    }
    
    private void saveBooleanConfigToPreferences(String s_config_name, Boolean b_config_value) {
      // A null value throws when it is unboxed for putBoolean; the exception is caught and nothing
      // is stored.
      try {
        Boolean b_tmp = false;
        SharedPreferences sp_preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_preferences.edit();
        if (!s_config_name.equals("")) {
          b_tmp = b_config_value;
        }
        editor.putBoolean(s_config_name, b_tmp);
        editor.commit();
      } catch (Exception e) {
        // do nothing
      }
    }
    
    private void saveIntegerConfigToPreferences(String s_config_name, int i_config_value) {
      // An empty key stores 0 under it. The values passed here are cursor ends, -1 markers and
      // FILE_FORMAT codes.
      try {
        int i_tmp = 0;
        SharedPreferences sp_preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_preferences.edit();
        if (!s_config_name.equals("")) {
          i_tmp = i_config_value;
        }
        editor.putInt(s_config_name, i_tmp);
        editor.commit();
      } catch (Exception e) {
        // do nothing
      }
    }
    
    private String readStringConfigFromPreferences(String s_config_name, String s_config_default_value) {
      String s_return = "";
      try {
        SharedPreferences sp_preferences = getPreferences(MODE_PRIVATE);
        // A missing key gives the default. A key stored with another type, or a missing key with a
        // null default, throws inside the try and gives "".
        s_return = sp_preferences.getString(s_config_name, s_config_default_value).toString();
      } catch (Exception e) {
        // do nothing
      }
      return s_return;
    }
    
    private Boolean readBooleanConfigFromPreferences(String s_config_name, Boolean b_config_default_value) {
      Boolean b_return = false;
      try {
        SharedPreferences sp_preferences = getPreferences(MODE_PRIVATE);
        // A key holding an int throws ClassCastException here and reads as false rather than as
        // the default. RestartConfig therefore writes the boolean after the int.
        b_return = sp_preferences.getBoolean(s_config_name, b_config_default_value);
      } catch (Exception e) {
        // do nothing
      }
      return b_return;
    }
    
    private int readIntegerConfigFromPreferences(String s_config_name, int i_config_default_value) {
      int i_return = 0;
      try {
        SharedPreferences sp_preferences = getPreferences(MODE_PRIVATE);
        // Used for the cursor ends and the line format. A missing key gives the caller's default,
        // and any failure gives 0.
        i_return = sp_preferences.getInt(s_config_name, i_config_default_value);
      } catch (Exception e) {
        // do nothing
      }
      return i_return;
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // update options
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    protected void updateOptions() {
      // nothing
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // control service
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    private void setControls() {
      // Finds the title, the body and the three buttons inside the main layout; every later view
      // access in this class depends on these fields.
      this.ace_rl_main = (RelativeLayout)findViewById(R.id.ace_rl_main);
      this.ace_tv_title = (TextView)this.ace_rl_main.findViewById(R.id.tv_ace_title);
      this.ace_et_body = (EditText)this.ace_rl_main.findViewById(R.id.et_ace_body);
      this.ace_ib_new = (ImageButton)this.ace_rl_main.findViewById(R.id.ace_ib_new);
      this.ace_ib_save_orig = (ImageButton)this.ace_rl_main.findViewById(R.id.ace_ib_save_orig);
      this.ace_ib_save_as = (ImageButton)this.ace_rl_main.findViewById(R.id.ace_ib_save_as);
      // grisized buttons for read only mode
      if (this.B_read_only) {
        // In read-only mode no click listeners are attached here, and the body cannot be edited.
        this.ace_ib_new.setEnabled(false);
        this.ace_ib_save_orig.setEnabled(false);
        this.ace_ib_save_as.setEnabled(false);
        this.ace_et_body.setEnabled(false);
      } else {
        // setOnClickListener replaces any listener from an earlier resume, so each button holds
        // one listener. configureControl later disables the save button again when there are no
        // edits.
        this.ace_ib_new.setEnabled(true);
        this.ace_ib_save_orig.setEnabled(true);
        this.ace_ib_save_as.setEnabled(true);
        this.ace_et_body.setEnabled(true);
        // create new        
        this.ace_ib_new.setOnClickListener(new View.OnClickListener() {                
          public void onClick(View arg0) {
            try {
              // With unsaved edits, B_create_new_file makes the save or No button of the following
              // dialog call createNew, and B_done_finish false keeps the activity open. Without
              // edits, the new document starts at once.
              if (isTextChanged()) {
                CygnusTextEditor.this.S_dialog_title = getResources().getString(R.string.text_editor_new_document);
                CygnusTextEditor.this.B_save_change_to_original_file = true;
                CygnusTextEditor.this.B_done_finish = false;
                CygnusTextEditor.this.B_create_new_file = true;
                if (CygnusTextEditor.this.B_is_file_new) {
                  CygnusTextEditor.this.S_dialog_msg = String.format(
                      getResources().getString(R.string.text_editor_close_the_file_question),
                      "");
                  displayDialog(DIALOG_SAVE_AS);
                } else {
                  File f_file = AppMethods.getFileFromString(CygnusTextEditor.this.S_file_path_original, CygnusTextEditor.this.S_file_name_original);
                  CygnusTextEditor.this.S_dialog_msg = String.format(
                      getResources().getString(R.string.text_editor_close_the_file_question),
                      f_file.getAbsolutePath().toString());
                  displayDialog(DIALOG_SAVE_COMMIT);
                }
              } else {
                CygnusTextEditor.this.B_create_new_file = false;
                CygnusTextEditor.this.B_creating_new_file = true;
                createNew();
              }
            } catch (Exception e) {
              // do nothing
            }
          }
        });
        // save to
        this.ace_ib_save_orig.setOnClickListener(new View.OnClickListener() {                
          public void onClick(View arg0) {
            try {
              // A document never saved has no real path yet, so it goes to save-as. Otherwise the
              // text overwrites the original in place, the tmp copy is dropped and the title loses
              // its star.
              String s_content = CygnusTextEditor.this.ace_et_body.getText().toString();
              if (CygnusTextEditor.this.B_is_file_new) {
                CygnusTextEditor.this.S_dialog_title = getResources().getString(R.string.text_editor_save_the_file_as);
                CygnusTextEditor.this.S_dialog_msg = String.format(
                      getResources().getString(R.string.text_editor_close_the_file_question),
                      "");
                CygnusTextEditor.this.B_save_change_to_original_file = true;
                CygnusTextEditor.this.B_done_finish = false;
                CygnusTextEditor.this.B_create_new_file = false;
                displayDialog(DIALOG_SAVE_AS);
              } else {
                if (saveFile(AppMethods.getFileFromString(CygnusTextEditor.this.S_file_path_original, CygnusTextEditor.this.S_file_name_original), s_content)) {
                  CygnusTextEditor.this.B_is_file_new = false;
                  deleteFilenameTmp();
                  configureControl(false);
                }
              }
            } catch (Exception e) {
              // do nothing
            }
          }
        });
        // save as
        this.ace_ib_save_as.setOnClickListener(new View.OnClickListener() {                
          public void onClick(View arg0) {
            try {
              // Leaves B_done_finish and B_create_new_file as they are; the dialog's buttons act
              // on whatever values they hold.
              CygnusTextEditor.this.B_save_change_to_original_file = true;
              CygnusTextEditor.this.S_dialog_title = getResources().getString(R.string.text_editor_save_the_file_as);
              CygnusTextEditor.this.S_dialog_msg = String.format(
                    getResources().getString(R.string.text_editor_close_the_file_question),
                    "");
              displayDialog(DIALOG_SAVE_AS);
            } catch (Exception e) {
              // do nothing
            }
          }
        });
      }
    }
    
    private void configureControl(Boolean b_set_change) {
      // Example: with the name "a.txt", true gives the title "* a.txt", which isTextChanged reads
      // as unsaved, and false gives "a.txt". The save button is enabled and clickable only when
      // there are edits, and its icon shows which state it is in.
      if (b_set_change) {
        this.ace_tv_title.setText("* "+this.S_file_name_original);
        this.ace_ib_save_orig.setImageResource(R.drawable.cygnus_external_card);
        this.ace_ib_save_orig.setClickable(true);
      } else {
        this.ace_tv_title.setText(this.S_file_name_original);
        this.ace_ib_save_orig.setImageResource(R.drawable.cygnus_text_editor_save_commit_off);
        this.ace_ib_save_orig.setClickable(false);
      }
      this.ace_ib_save_orig.setEnabled(b_set_change);
    }
    
    private void RestartConfig(int i_mode) {
      // Mode 1 resets the per-document state to that of a fresh unsaved document: no overwrite
      // target, unchanged, new, no cursor, UTF8 and format 0. Mode 2 clears the stored paths, so
      // the next setNewIntent sees any file as different. Any other mode does nothing.
      if (i_mode == 1) {
        // "tmp" file name
        saveStringConfigToPreferences("tmp_file_path_original", "");
        saveStringConfigToPreferences("tmp_file_name_original", "");
        // values
        saveIntegerConfigToPreferences(S_CONFIG_B_IS_TEXT_CHANGE, -1);
        saveIntegerConfigToPreferences(S_CONFIG_B_IS_FILE_NEW, -1);
        // the flags are read as booleans, so their boolean values are written last
        saveBooleanConfigToPreferences(S_CONFIG_B_IS_TEXT_CHANGE, false);
        saveBooleanConfigToPreferences(S_CONFIG_B_IS_FILE_NEW, true);
        saveIntegerConfigToPreferences(S_CONFIG_I_START_SELECTION, -1);
        saveIntegerConfigToPreferences(S_CONFIG_I_END_SELECTION, -1);
        saveStringConfigToPreferences(S_CONFIG_S_FILE_ENCODE, UTF8);
        saveIntegerConfigToPreferences(S_CONFIG_I_FILE_FORMAT, 0);
      }
      if (i_mode == 2) {
        // "original" file name
        saveStringConfigToPreferences("file_path_original", "");
        saveStringConfigToPreferences("file_name_original", "");
        saveStringConfigToPreferences("file_path_name_original", "");
        saveStringConfigToPreferences("file_path_name_tmp", "");
      }
    }
    
    private void createNew() {
      // Starts an empty unsaved document in the folder of the intent's file, named from the
      // new-file title resource plus ".txt", with a tmp path built the same way. The deletion
      // comes after the new tmp path is set, so it removes a stale copy for this name.
      // S_file_encode and I_file_format keep their values, so the new document is written with the
      // previous document's charset and line ends.
      this.S_file_path_original = getDataFrom(PATH_PATH, null);
      saveStringConfigToPreferences("file_path_original", this.S_file_path_original);
      this.S_file_name_original = getResources().getString(R.string.text_editor_new_file_title)+FILE_EXTENSION;
      saveStringConfigToPreferences("file_name_original", this.S_file_name_original);
      this.S_file_path_name_original = AppMethods.getFileFromString(this.S_file_path_original, this.S_file_name_original).getAbsolutePath().toString();
      saveStringConfigToPreferences("file_path_name_original", this.S_file_path_name_original);
      File f_tmp = AppMethods.getFileFromString(AppMethods.getCardCacheDir(this), 
          getResources().getString(R.string.text_editor_new_file_title)+"_tmp"+FILE_EXTENSION);
      this.S_file_path_name_tmp = f_tmp.getAbsolutePath().toString();
      saveStringConfigToPreferences("file_path_name_tmp", this.S_file_path_name_tmp);
      deleteFilenameTmp();
      this.S_tmp_file_path_original = "";
      this.S_tmp_file_name_original = "";
      this.B_is_text_change = false;
      this.B_is_file_new = true;
      RestartConfig(1);
      // setText("") fires the watcher, which stars the title; configureControl(false) right after
      // removes the star again.
      this.ace_et_body.setText("");
      configureControl(false);
      updateOptions();
      this.ace_et_body.requestFocus();
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // file content service
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    private String getCorrectFileEncoding(String s_file_encode) {
      // Returns the name unchanged when the runtime supports it, and UTF8 otherwise. Example: a
      // name with a space, such as "a b", throws IllegalCharsetNameException, which is caught, and
      // gives UTF8.
      String s_return = UTF8;
      Boolean B_charset_is_supported = false;
      try {
        B_charset_is_supported = Charset.isSupported(s_file_encode);
      } catch (IllegalCharsetNameException e) {
        // do nothing
      }
      if (B_charset_is_supported) {
        s_return = s_file_encode;
      }
      return s_return;
    }
    
    public String getFileEncoding(File f_file) {
      // Reads at most four bytes and picks a charset from the byte order mark. i_len is the count
      // read: -1 for an empty file and 0 if the file cannot be opened, so the length tests match
      // only files that are long enough. The stream is closed before the bytes are checked, and a
      // missing file gives UTF8.
      FileInputStream fis = null;
      byte[] buffer = new byte[4];
      int i_len = 0;
      try {
          fis = new FileInputStream(f_file);
          i_len = fis.read(buffer);
      } catch (FileNotFoundException e) {
          e.printStackTrace();
      } catch (Exception e) {
          e.printStackTrace();
      }
      try {
        if (fis != null) {
          fis.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      // check BOM bytes
      try {      
        // Unicode (UCS-4), big-endian byte order (1234)
        if ((buffer[0]&0xFF) == 0x00
            && (buffer[1]&0xFF) == 0x00
            && (buffer[2]&0xFF) == 0xfe
            && (buffer[3]&0xFF) == 0xff
            && i_len == 4) {
          return UTF32BE;
        // Unicode (UCS-4), litle-endian byte order (4321)
        } else if ((buffer[0]&0xFF) == 0xff
            && (buffer[1]&0xFF) == 0xfe
            && (buffer[2]&0xFF) == 0x00
            && (buffer[3]&0xFF) == 0x00
            && i_len == 4) {
          // This test must stay ahead of the UTF-16LE tests below, whose mark FF FE is the first
          // half of this one.
          return UTF32LE;
        //UTF-8
        } else if ((buffer[0]&0xFF) == 0xEF &&
            (buffer[1]&0xFF) == 0xBB &&
            (buffer[2]&0xFF) == 0xBF) {
          return UTF8;
        // UTF-16, big-endian
        } else if ((buffer[0]&0xFF) == 0xfe && 
            (buffer[1]&0xFF) == 0xff &&
            i_len == 2) {
          // FE FF with nothing after it is an empty UTF-16BE file.
          return UTF16BE;
        } else if ((buffer[0]&0xFF) == 0xfe && 
            (buffer[1]&0xFF) == 0xff &&
            (buffer[3]&0xFF) != 0 &&
            i_len > 2) {
          // With more bytes, the fourth byte must be non-zero. Example: FE FF 00 41 gives
          // UTF-16BE, while FE FF 41 00, or the three-byte file FE FF 00, falls through every test
          // to UTF8.
          return UTF16BE;
        // UTF-16, little-endian
        } else if ((buffer[0]&0xFF) == 0xff && 
            (buffer[1]&0xFF) == 0xfe &&
            i_len == 2) {
          return UTF16LE;
        } else if ((buffer[0]&0xFF) == 0xff && 
            (buffer[1]&0xFF) == 0xfe) {
          // Example: FF FE 41 00 gives UTF-16LE. FF FE 00 41 fails the UTF-32LE test because its
          // fourth byte is not zero, and it gives UTF8 here.
          if ((buffer[2]&0xFF) != 0 &&
              i_len > 2) {
            return UTF16LE;
          } else {
            return UTF8;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      //Default to UTF-8 if no BOM
      return UTF8;
    }
    
    private String readFileToString(File f_file) {
      // Decodes the whole file with S_file_encode in chunks of 1024 chars, then folds line ends to
      // "\n" and records the style in I_file_format so that saveFile can restore it. Any failure,
      // including an unsupported charset, returns "" and leaves I_file_format as it was.
      String s_return = "";
      FileInputStream fis = null;
      InputStreamReader isr = null;
      BufferedReader br = null;
      try {
        fis = new FileInputStream(f_file);
        isr = new InputStreamReader(fis, this.S_file_encode);
        br = new BufferedReader(isr);
        StringBuffer sb = new StringBuffer();
        char buffer[] = new char[1024];
        int i_len = 0;
        while ((i_len = br.read(buffer)) > 0) {
          sb.append(buffer, 0, i_len);
        }
        s_return = sb.toString();
        // CR+NL
        if (s_return.indexOf("\r\n", 0) != -1) {
          // One "\r\n" anywhere decides the style, and every "\r" is dropped. Example: "a\r\nb\rc"
          // becomes "a\nbc" with format 3, and saveFile writes it back as "a\r\nbc".
          this.I_file_format = FILE_FORMAT_03_CRNL;
          s_return = s_return.replace("\r", "");
        // CR
        } else if (s_return.indexOf("\r", 0) != -1) {
          // Only lone CRs are present here, and each becomes "\n". Example: "a\rb" gives "a\nb"
          // with format 2, written back as "a\rb".
          this.I_file_format = FILE_FORMAT_02_CR;
          s_return = s_return.replace("\r", "\n");
        // REGULAR NL
        } else {
          // An empty file also lands here, because the first read returns -1 and the text stays
          // empty.
          this.I_file_format = FILE_FORMAT_01_NL;
        }
      } catch (IOException e) {
        // do nothing
      } catch (Exception e) {
        // do nothing
      } finally {
        // Closing the reader also closes the streams beneath it; the two later closes are guarded,
        // and their failures are ignored.
        if (br != null) {
          try {
            br.close();
          } catch (IOException e) {
            // do nothing
          } catch (Exception e) {
            // do nothing
          }
        }
        if (isr != null) {
          try {
            isr.close();
          } catch (IOException e) {
            // do nothing
          } catch (Exception e) {
            // do nothing
          }
        }
        if (fis != null) {
          try {
            fis.close();
          } catch (IOException e) {
            // do nothing
          } catch (Exception e) {
            // do nothing
          }
        }
      }
      return s_return;
    }    
    
    public boolean saveFile(File f_file, String s_data) {
      // Writes s_data to f_file, replacing its content, in S_file_encode with the line ends of
      // I_file_format. Returns true once the text has been handed to the writer. A target that
      // cannot be written shows the error dialog and returns false, and so does any exception.
      // Example: format 2 turns "a\nb" into "a\rb"; format 0 or 1 writes the text unchanged.
      boolean b_return = false;
      boolean b_init_bw = false;
      BufferedWriter bw = null;
      boolean b_init_osw = false;
      OutputStreamWriter osw = null;
      boolean b_init_fos = false;
      FileOutputStream fos = null;
      try {
        // check for writing
        if ((f_file.exists() && !f_file.canWrite()) 
            || (!f_file.exists() && !f_file.getParentFile().canWrite())) {
          // An existing file must be writable, and a new one needs a writable folder. A path
          // without a parent folder throws here and reaches the catch below.
          this.S_dialog_msg = getResources().getString(R.string.file_operations_error_dir_file_not_exist);
          displayDialog(DIALOG_ERROR);          
        } else {
          // file output
          fos = new FileOutputStream(f_file);
          // Each b_init flag records that its stream was created, so the finally block closes only
          // what exists; closing the writer flushes the buffered text.
          b_init_fos = true;
          // output stream writer
          osw = new OutputStreamWriter(fos, this.S_file_encode);
          b_init_osw = true;
          // buffered writer
          bw = new BufferedWriter(osw);
          b_init_bw = true;
          // CR
          if (this.I_file_format == FILE_FORMAT_02_CR) {
            bw.write(s_data.toString().replace("\n", "\r"));
          // CR+LF
          } else if (this.I_file_format == FILE_FORMAT_03_CRNL) {
            bw.write(s_data.toString().replace("\n", "\r\n"));
          // LF (normal)
          } else {
            bw.write(s_data);
          }
          b_return = true;
        }
      } catch (Exception e) {
        displayDialog(DIALOG_ERROR);
      } finally {
        if (b_init_bw) {
          if (bw != null) {
            try {
              bw.close();
            } catch (IOException e) {
              // do nothing
            } catch (Exception e) {
              // do nothing
            }
          }
        }
        if (b_init_osw) {
          if (osw != null) {
            try {
              osw.close();
            } catch (IOException e) {
              // do nothing
            } catch (Exception e) {
              // do nothing
            }
          }
        }
        if (b_init_fos) {
          if (fos != null) {
            try {
              fos.close();
            } catch (IOException e) {
              // do nothing
            } catch (Exception e) {
              // do nothing
            }
          }
        }
      }
      return b_return;
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // dialog service
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    public void displayDialog(final int i_dialog_id) {
      // Posts showDialog to the handler created in onCreate, so it runs after the current callback
      // returns, for example after a dialog's button handler has finished. If the handler is still
      // null, the exception is swallowed and nothing shows.
      try {
        main_Handler_dialog.post(new Runnable() {
          public void run() {
            // show question
            showDialog(i_dialog_id);
          }
        });
      } catch (Exception e) {
        // do nothing
      }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
      // Builds each dialog the first time showDialog asks for its id. The activity then keeps and
      // reuses it, so text that changes with each showing is set in onPrepareDialog. Building also
      // assigns the message and path views that onPrepareDialog writes to. A failure while
      // building leaves the result null.
      Dialog d_return = null;
      switch (id) {
        case CygnusTextEditor.DIALOG_READ_LAST_CHANGE:
          try {
            d_return = getDialogReadLastChange();
          } catch (Exception e) {
            // do nothing
          }
          break;
        case CygnusTextEditor.DIALOG_SAVE_AS:
          try {
            d_return = getDialogSaveAs();
          } catch (Exception e) {
            // do nothing
          }
          break;
        case CygnusTextEditor.DIALOG_SAVE_COMMIT:
          try {
            d_return = getDialogSaveCommit();
          } catch (Exception e) {
            // do nothing
          }
          break;
        case CygnusTextEditor.DIALOG_ERROR:
          try {
            d_return = getDialogError();
          } catch (Exception e) {
            // do nothing
          }
          break;
        case CygnusTextEditor.DIALOG_PLEASE_WAIT_DIALOG:
          try {
            // LoadingFile removes this dialog instead of only dismissing it, so a fresh one is
            // built for each load. It is cancelable, which hides it without stopping the load.
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getResources().getString(R.string.text_editor_please_wait));
            dialog.setCancelable(true);
            d_return = dialog;
          } catch (Exception e) {
            // do nothing
          }
          break;
        default:
          break;
        }
        return d_return;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
      // Runs before every showing of a managed dialog. An empty S_dialog_msg leaves the message
      // view with the text of the previous showing. The save-as fields start from the current
      // folder and name, so for a saved document, OK with the fields unchanged targets an existing
      // file and leads to the overwrite question.
      switch (id) {
        case CygnusTextEditor.DIALOG_SAVE_AS:
          dialog.setTitle(this.S_dialog_title);
          if (!this.S_dialog_msg.equals("")) {
            this.dsf_tv_message.setText(this.S_dialog_msg);
          }
          this.dsf_et_dir.setText(this.S_file_path_original);
          this.dsf_et_file.setText(this.S_file_name_original);
          break;
        case CygnusTextEditor.DIALOG_SAVE_COMMIT:
          dialog.setTitle(this.S_dialog_title);
          if (!this.S_dialog_msg.equals("")) {
            this.detu_tv_message_question.setText(this.S_dialog_msg);
          }
          break;
        case CygnusTextEditor.DIALOG_ERROR:
          dialog.setTitle(this.S_dialog_title);
          if (!this.S_dialog_msg.equals("")) {
            this.detu_tv_message_error.setText(this.S_dialog_msg);
          }
          break;
      }
    }
    
    private Dialog getDialogReadLastChange() {
      // Asks whether to resume the tmp copy left behind. OK runs onResumeService as a later
      // resume: it loads the tmp copy when the stored change flag is true and applies the stored
      // cursor. No runs it as a first load, which records the paths afresh, deletes the tmp copy
      // and reads the original.
      Dialog dialog_return = new Dialog(this);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setIcon(R.drawable.cygnus_warning);
      builder.setTitle("Load last file change");
      // dialog buttons
      builder.setPositiveButton(getString(R.string.button_ok),
          new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                CygnusTextEditor.this.B_first_load = false;
                onResumeService();
              }
          });
      builder.setNegativeButton(getString(R.string.button_no),
          new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                // No starts over from the original file and deletes the tmp file. The first load
                // is used up here, as onResume has already run.
                CygnusTextEditor.this.B_first_load = true;
                onResumeService();
                CygnusTextEditor.this.B_first_load = false;
              }
          });
      dialog_return = builder.create();
      return dialog_return;
    }
    
    private Dialog getDialogSaveAs() {
        // Builds the save-as dialog around a folder field and a name field. When a save is
        // pending, OK writes a new file, or passes an existing target to the commit dialog for
        // confirmation. No discards the edits, and Cancel keeps them unsaved. After OK or No,
        // B_done_finish closes the activity and B_create_new_file starts a new document.
        Dialog alertDialog_return = null;
        LayoutInflater factory = LayoutInflater.from(this);
        final View dsf_ll_root = factory.inflate(R.layout.dialog_savefile, new LinearLayout(this), false);
        this.dsf_tv_message = (TextView)dsf_ll_root.findViewById(R.id.dsf_tv_message);
        this.dsf_et_dir = (EditText)dsf_ll_root.findViewById(R.id.dsf_et_dir);
        this.dsf_et_file = (EditText)dsf_ll_root.findViewById(R.id.dsf_et_file);
        alertDialog_return = new AlertDialog.Builder(this)
                .setIcon(R.drawable.cygnus_question)
                .setTitle(this.S_dialog_title)
                .setView(dsf_ll_root)
                .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    // save commit
                    if (CygnusTextEditor.this.B_save_change_to_original_file) {
                      // The flag is cleared first and set again below only when the overwrite
                      // question takes over.
                      CygnusTextEditor.this.B_save_change_to_original_file = false;
                      String s_patch_dialog = CygnusTextEditor.this.dsf_et_dir.getText().toString();
                      String s_file_dialog = CygnusTextEditor.this.dsf_et_file.getText().toString();
                      String s_content = CygnusTextEditor.this.ace_et_body.getText().toString();
                      File f_file = AppMethods.getFileFromString(s_patch_dialog, s_file_dialog);
                      if (f_file.exists()) {
                        // An existing target needs confirmation. Its folder and name go to the
                        // S_tmp_ fields, which the commit dialog prefers over the original, and
                        // both follow-up flags are cleared, so a close started by the back key
                        // stays open after the overwrite.
                        CygnusTextEditor.this.S_dialog_title = getString(R.string.text_editor_overwrite_the_existing_file);
                        CygnusTextEditor.this.S_dialog_msg = String.format(
                            getResources().getString(R.string.text_editor_overwrite_the_existing_file_question),
                            f_file.getAbsolutePath().toString());
                        CygnusTextEditor.this.B_save_change_to_original_file = true;
                        CygnusTextEditor.this.B_done_finish = false;
                        CygnusTextEditor.this.B_create_new_file = false;
                        CygnusTextEditor.this.S_tmp_file_path_original = s_patch_dialog;
                        CygnusTextEditor.this.S_tmp_file_name_original = s_file_dialog;
                        displayDialog(DIALOG_SAVE_COMMIT);
                      } else {
                        File f_new = AppMethods.getFileFromString(s_patch_dialog, s_file_dialog);
                        if (saveFile(f_new, s_content)) {
                          // A document that was never saved becomes a normal one once it has a
                          // real file.
                          if (CygnusTextEditor.this.B_is_file_new) {
                            CygnusTextEditor.this.B_is_file_new = false;
                          }
                          // The first deletion removes the tmp copy under the old name.
                          // saveFilesNameData then makes f_new the document and computes its own
                          // tmp path, which the second deletion clears.
                          deleteFilenameTmp();
                          saveFilesNameData(f_new);
                          deleteFilenameTmp();
                          configureControl(false);
                        } else {
                          // A failed save keeps the editor and its text: no close, no new document.
                          CygnusTextEditor.this.B_done_finish = false;
                          CygnusTextEditor.this.B_create_new_file = false;
                        }
                      }
                    }
                    // done finish
                    if (CygnusTextEditor.this.B_done_finish) {
                      // Runs after a save that worked, or when none was asked for.
                      CygnusTextEditor.this.B_done_finish = false;
                      finish();
                    }
                    // create new file
                    if (CygnusTextEditor.this.B_create_new_file) {
                      CygnusTextEditor.this.B_create_new_file = false;
                      createNew();
                    }
                  }
                })
                .setNeutralButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                  // Cancel drops a pending close or new-document request; the edits stay unsaved.
                  public void onClick(DialogInterface dialog, int which) {
                    // done finish
                    if (CygnusTextEditor.this.B_done_finish) {
                      CygnusTextEditor.this.B_done_finish = false;
                    }
                    CygnusTextEditor.this.B_create_new_file = false;
                  }
                })
                .setNegativeButton(getString(R.string.button_no), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    // No writes nothing, and any pending close or new document goes ahead with the
                    // edits discarded.
                    if (CygnusTextEditor.this.B_save_change_to_original_file) {
                      CygnusTextEditor.this.B_save_change_to_original_file = false;
                    }
                    // done finish
                    if (CygnusTextEditor.this.B_done_finish) {
                      CygnusTextEditor.this.B_done_finish = false;
                      finish();
                    }
                    // create new file
                    if (CygnusTextEditor.this.B_create_new_file) {
                      CygnusTextEditor.this.B_create_new_file = false;
                      createNew();
                    }
                  }
                })
                .create();
        return alertDialog_return;
    }
    
    private Dialog getDialogSaveCommit() {
        // Confirms writing the text to a known file: the save-as overwrite target when the S_tmp_
        // fields are set, otherwise the original. After a save, saveFilesNameData makes the target
        // the document and clears those fields. OK, No and Cancel then handle B_done_finish and
        // B_create_new_file as in the save-as dialog.
        Dialog alertDialog_return = null;
        LayoutInflater factory = LayoutInflater.from(this);
        final View detc_ll_root = factory.inflate(R.layout.dialog_edit_txt_universal, new LinearLayout(this), false);
        this.detu_tv_message_question = (TextView)detc_ll_root.findViewById(R.id.detu_tv_message);
        alertDialog_return = new AlertDialog.Builder(this)
                .setIcon(R.drawable.cygnus_question)
                .setTitle(this.S_dialog_title)
                .setView(detc_ll_root)
                .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    // save commit
                    if (CygnusTextEditor.this.B_save_change_to_original_file) {
                      String s_file_path;                        
                      // Example: after save-as picked an existing "b.txt" in folder D, these
                      // fields hold D and "b.txt", and the write goes there instead of to the
                      // original.
                      if (!CygnusTextEditor.this.S_tmp_file_path_original.equals("")) {
                        s_file_path = CygnusTextEditor.this.S_tmp_file_path_original;
                      } else {
                        s_file_path = CygnusTextEditor.this.S_file_path_original;
                      }
                      String s_file_name;
                      if (!CygnusTextEditor.this.S_tmp_file_name_original.equals("")) {
                        s_file_name = CygnusTextEditor.this.S_tmp_file_name_original;
                      } else {
                        s_file_name = CygnusTextEditor.this.S_file_name_original;
                      }
                      File f_new = AppMethods.getFileFromString(s_file_path, s_file_name);
                      String s_content = CygnusTextEditor.this.ace_et_body.getText().toString();
                      if (saveFile(f_new, s_content)) {
                        if (CygnusTextEditor.this.B_is_file_new) {
                          CygnusTextEditor.this.B_is_file_new = false;
                        }
                        deleteFilenameTmp();
                        saveFilesNameData(f_new);
                        deleteFilenameTmp();
                        configureControl(false);
                    } else {
                      // A failed save keeps the editor and its text: no close, no new document.
                      CygnusTextEditor.this.B_done_finish = false;
                      CygnusTextEditor.this.B_create_new_file = false;
                    }
                    }
                    // Cleared on both outcomes, so a later dialog does not inherit a pending save.
                    if (CygnusTextEditor.this.B_save_change_to_original_file) {
                      CygnusTextEditor.this.B_save_change_to_original_file = false;
                    }
                    // done finish
                    if (CygnusTextEditor.this.B_done_finish) {
                      CygnusTextEditor.this.B_done_finish = false;
                      finish();
                    }
                    // create new file
                    if (CygnusTextEditor.this.B_create_new_file) {
                      CygnusTextEditor.this.B_create_new_file = false;
                      createNew();
                    }
                  }
                })
                .setNeutralButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    // the overwrite target chosen in save-as is dropped with the question //
                    CygnusTextEditor.this.S_tmp_file_path_original = "";
                    CygnusTextEditor.this.S_tmp_file_name_original = "";
                    // done finish
                    if (CygnusTextEditor.this.B_done_finish) {
                      CygnusTextEditor.this.B_done_finish = false;
                    }
                    CygnusTextEditor.this.B_create_new_file = false;
                  }
                })
                .setNegativeButton(getString(R.string.button_no), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    // No also clears the overwrite target, so the next commit goes to the original
                    // again.
                    CygnusTextEditor.this.S_tmp_file_path_original = "";
                    CygnusTextEditor.this.S_tmp_file_name_original = "";
                    if (CygnusTextEditor.this.B_save_change_to_original_file) {
                      CygnusTextEditor.this.B_save_change_to_original_file = false;
                    }
                    // done finish
                    if (CygnusTextEditor.this.B_done_finish) {
                      CygnusTextEditor.this.B_done_finish = false;
                      finish();
                    }
                    // create new file
                    if (CygnusTextEditor.this.B_create_new_file) {
                      CygnusTextEditor.this.B_create_new_file = false;
                      createNew();
                    }
                  }
                })
                .create();
        return alertDialog_return;
    }
    
    private Dialog getDialogError() {
        // Shows S_dialog_msg in the shared universal layout; OK clears the message for the next
        // dialog.
        Dialog alertDialog_return = null;
        LayoutInflater factory = LayoutInflater.from(this);
        final View detu_ll_root = factory.inflate(R.layout.dialog_edit_txt_universal, new LinearLayout(this), false);
        this.detu_tv_message_error = (TextView)detu_ll_root.findViewById(R.id.detu_tv_message);
        alertDialog_return = new AlertDialog.Builder(this)
                .setIcon(R.drawable.cygnus_error)
                .setTitle(R.string.error)
                .setView(detu_ll_root)                
                .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    CygnusTextEditor.this.S_dialog_msg = "";
                  }
                })
                .create();
        return alertDialog_return;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only REQUEST_CODE_PREFERENCES is handled, by re-running updateOptions, which does nothing
      // in this class and can be overridden.
      super.onActivityResult(requestCode, resultCode, data);
      switch(requestCode) {
        // options
        case REQUEST_CODE_PREFERENCES:
          updateOptions();
          break;
      }
    }
    
    /**
     * Carries the editor text from onRetainNonConfigurationInstance to the next instance;
     * onResumeService uses it once and then drops it.
     */
    public class ConfigWrapper {
      public String s_save = "";
    }
    
    /**
     * Reads a file off the main thread. onPreExecute shows the wait dialog, doInBackground returns
     * the text, and onPostExecute sets it, restores the title star and the cursor, and removes the
     * dialog. The creator sets lf_selection before execute, or leaves it null so that the cursor
     * stays at the start.
     */
    private class LoadingFile extends AsyncTask<Object, String, String> {
      /**
       * The activity that shows and removes the wait dialog; the editor passes itself.
       */
      private Activity lf_a_main;
      private int[] lf_selection = null;
      
      public LoadingFile(Activity a_main) {
        this.lf_a_main = a_main;
      }
      
      @Override
      protected String doInBackground(Object... objects) {
          String s_file_content = "";
          try {
            // read file content
            File f_file  = (File)objects[0];
            // Runs on a worker thread. readFileToString reads S_file_encode and sets I_file_format
            // from here, and any failure gives an empty text.
            s_file_content = readFileToString(f_file);
          } catch (Exception e) {
            e.printStackTrace();
          }
          // return
          return s_file_content;
      }
      
      @Override
      protected void onPreExecute() {
          lf_a_main.showDialog(CygnusTextEditor.DIALOG_PLEASE_WAIT_DIALOG);
      }
      
      @Override
      protected void onPostExecute(String s_result) {
          try {
            // replace txt with contents
            CygnusTextEditor.this.ace_et_body.setText(s_result);
            CygnusTextEditor.this.ace_et_body.requestFocus();
            // Must follow setText, whose watcher call starred the title; this restores the flag
            // that onResumeService read.
            configureControl(CygnusTextEditor.this.B_is_text_change);
            // A stored cursor beyond the loaded text throws, and the cursor stays at the start.
            if (this.lf_selection != null) {
              try {
                CygnusTextEditor.this.ace_et_body.setSelection(this.lf_selection[0], this.lf_selection[1]);
              } catch (Exception e) {
                // do nothing
              }
            }
            // Removing the dialog discards it, so the next load builds a new one. If an earlier
            // step throws, this is skipped and the error dialog shows instead.
            lf_a_main.removeDialog(CygnusTextEditor.DIALOG_PLEASE_WAIT_DIALOG);
          } catch (Exception e) {
            CygnusTextEditor.this.S_dialog_msg = e.getMessage().toString();
            displayDialog(DIALOG_ERROR);
          }
      }
    }
    
    /**
     * Size limit in bytes, compared with File.length() of the intent's file in setNewIntent; a
     * larger file closes the editor with a toast.
     */
    private static final long FILE_SIZE_MAX = 1000000L;
    /**
     * Appended to new file names and tmp names; saveFilesNameData and createNew build tmp names as
     * a base name followed by "_tmp" and this.
     */
    private static final String FILE_EXTENSION = ".txt";
    /**
     * Java accepts "UTF8" as a name for UTF-8. It is the fallback of getCorrectFileEncoding and
     * getFileEncoding, and the default stored encoding.
     */
    private static final String UTF8 = "UTF8";
    private static final String UTF16BE = "UTF-16BE";
    private static final String UTF16LE = "UTF-16LE";
    private static final String UTF32BE = "X-UTF-32BE-BOM";
    private static final String UTF32LE = "X-UTF-32LE-BOM";
    
    // line format
    private static final int FILE_FORMAT_01_NL = 1;
    /**
     * These codes are stored in preferences as ints. saveFile treats every value other than 2 and
     * 3, including the stored default 0, as plain "\n".
     */
    private static final int FILE_FORMAT_02_CR = 2;
    private static final int FILE_FORMAT_03_CRNL = 3;
    
    // requests
    private static final int REQUEST_CODE_PREFERENCES = 1;
    // getDataFrom modes
    private static final int PATH_FULLNAME = 1;
    /**
     * Together with PATH_FULLNAME, these are the modes of getDataFrom; any other value makes it
     * return "".
     */
    private static final int PATH_PATH = 2;
    private static final int PATH_FILENAME = 3;
    
    // new intent
    private Intent newIntent = null;
    /**
     * Copy of the intent's action, kept across restarts through the instance state.
     */
    private String S_intent_action = "";
    /**
     * Set only from the intent's b_read_only extra or from restored state; when it is true,
     * setControls disables the body and the buttons.
     */
    private boolean B_read_only = false;
    
    // wrapper
    ConfigWrapper new_config_wrapper = null;
        
    // file settings
    private String S_file_path_name_original = "";
    /**
     * Folder and name of the current document. The save button and the commit dialog join them to
     * get the target, and createNew takes the folder from the intent.
     */
    private String S_file_path_original = "";
    private String S_file_name_original = "";
    /**
     * Path of the tmp copy written by onPause; saveFilesNameData and createNew change it together
     * with the document.
     */
    private String S_file_path_name_tmp = "";
    /**
     * Overwrite target chosen in save-as. An empty value means none, and the commit dialog then
     * uses the original.
     */
    private String S_tmp_file_path_original = "";
    private String S_tmp_file_name_original = "";
    /**
     * Mirrors the title star as of the last onPause that wrote the tmp copy; onResumeService reads
     * the stored value to choose between the tmp copy and the original.
     */
    Boolean B_is_text_change = false;
    /**
     * True for a document that has not yet been written to a real file; saving it goes through the
     * save-as dialog.
     */
    Boolean B_is_file_new = false;
    /**
     * Preference keys; onPause, saveFilesNameData and RestartConfig write under them, and
     * onResumeService reads them.
     */
    private String S_CONFIG_B_IS_TEXT_CHANGE = "b_is_text_change";
    private String S_CONFIG_B_IS_FILE_NEW = "b_is_file_new";
    private String S_CONFIG_I_START_SELECTION = "i_start_selection";
    private String S_CONFIG_I_END_SELECTION = "i_end_selection";
    private String S_CONFIG_S_FILE_ENCODE = "s_file_encode";
    private String S_CONFIG_I_FILE_FORMAT = "i_file_format";
    /**
     * Set by setNewIntent when a new file arrives and cleared at the end of the next onResume;
     * while it is set, onResumeService records fresh paths and reads the original.
     */
    private boolean B_first_load = false;
    /**
     * The watcher added by the last onResumeService, kept so that the next call can remove it
     * first.
     */
    private TextWatcher tw_body = null;
    /**
     * False makes onResume skip loading while the last-change dialog waits for an answer.
     */
    private boolean B_onResumeService = false;
    /**
     * Set before a dialog so that the activity closes after its OK or No; Cancel clears it.
     */
    private boolean B_done_finish = false;
    /**
     * Tells the OK button of a dialog that a save is wanted; it is cleared when the save is tried.
     */
    private boolean B_save_change_to_original_file = false;
    /**
     * Set before a dialog so that a new document starts after its OK or No.
     */
    private boolean B_create_new_file = false;
    private boolean B_creating_new_file = false;
    /**
     * Title and message for the next dialog shown; onPrepareDialog copies them in, and the
     * instance state keeps them across restarts.
     */
    private String S_dialog_title = "";
    private String S_dialog_msg = "";
    
    // main controls
    private Handler main_Handler_dialog;
    ImageButton ace_ib_new = null;
    ImageButton ace_ib_save_orig = null;
    ImageButton ace_ib_save_as = null;
    /**
     * Charset name used for reading and writing; onResumeService sets it before any load, and
     * onPause stores it.
     */
    private String S_file_encode;
    /**
     * Line-end style of the loaded file, either one of the FILE_FORMAT codes or 0;
     * readFileToString sets it, and saveFile uses it.
     */
    private int I_file_format = 0;
    
    // views
    private RelativeLayout ace_rl_main = null;
    /**
     * Its first character is the unsaved-edit marker that isTextChanged reads.
     */
    private TextView ace_tv_title = null;
    private EditText ace_et_body = null;
    
    // dialogs views
    private TextView detu_tv_message_question = null;
    /**
     * The commit dialog and the error dialog inflate the same layout, so each keeps its own
     * reference to the message view.
     */
    private TextView detu_tv_message_error = null;
    private TextView dsf_tv_message = null;
    /**
     * Folder and name fields of the save-as dialog, filled in onPrepareDialog and read by its OK
     * button.
     */
    private EditText dsf_et_dir = null;
    private EditText dsf_et_file = null;
    
    // dialog values
    private static final int DIALOG_READ_LAST_CHANGE = 1;
    /**
     * Dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
     */
    private static final int DIALOG_SAVE_AS = 2;
    private static final int DIALOG_SAVE_COMMIT = 3;
    private static final int DIALOG_ERROR = 4;
    private static final int DIALOG_PLEASE_WAIT_DIALOG = 11;
}
