/*
 * Shows the stored FTP connections in a list, where the user can add, edit, delete and test them
 * and, when started to pick one, return its name to the caller. Each change is checked by
 * CheckConnection, saved through the application's data manager, and then refreshList reloads
 * list_db_connections and rebuilds the adapter. The edit and create forms are views inflated once
 * in onCreate and reused by the managed dialogs, so listeners fill their fields before
 * displayDialog shows them. currentConnectionPosition carries the chosen row between the row, edit
 * and delete listeners, the dialog buttons, the Choose button and onPause. Test results come back
 * as messages on main_Handler_refresh, which the activity attaches to the application after a
 * restart or restore and detaches when saving state.
 */
package eu.valriza.cygnus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import eu.valriza.cygnusdb.DBConnections;

import java.util.ArrayList;
import java.util.List;

//---------------------------------------------------------------------------------------------
public class CygnusFtpsList 
	extends 
		CygnusActivityInherited 
{
	/**
	 * Application object cast once in onCreate; every data read and write here goes through its
	 * getDataManager().
	 */
	private CygnusApplication CygnusDBApp;
	private ListView lv_acfl_list;
	private Button btn_acfl_AddNewConnection;
	private Button btn_acfl_ChooseConnection;
	/**
	 * The activity itself, kept so inner listeners can pass it to AppMethods toasts and FTP calls.
	 */
	private Activity main_Activity;
	private FtpDataAdapter adapter;

	private String s_mode = ""; // "1"-selecting connection, "2"-choose button hidden
	/**
	 * Panel index taken from the launching intent (default 1) and handed back unchanged as
	 * result_CygnusActivePanel when a connection is chosen.
	 */
	private int i_CygnusActivePanel = 0;
	/**
	 * Preferences store used to persist the selected connection's id between onPause and the next
	 * onCreate.
	 */
	CygnusConfigurations cc = null;

	/**
	 * Backing list shared with the FtpDataAdapter; refreshList clears and refills this same
	 * instance, so positions here match list rows.
	 */
	private List<DBConnections> list_db_connections;

	// -- dialogs --
	private Dialog dialog_universal = null;
	/**
	 * The edit and create builders both assign dialog_universal, while the delete dialog has its
	 * own field.
	 */
	private Dialog dialog_delete = null;
	// -- handlers --
	private Handler main_Handler_dialog;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog to choose which dialog to build.
	 */
	private static final int DIALOG_EDIT = 1;
	private static final int DIALOG_CREATE = 2;
	private static final int DIALOG_DELETE = 3;

	/**
	 * Set by onRestart and onRestoreInstanceState; onResume reads and clears it to reattach the
	 * refresh handler to the application.
	 */
	private boolean is_attach = false;

	// -- for dialog --
	private String s_ftp_dialog_create_connection_name = "";
	private String s_ftp_dialog_create_host_name = "";

	private LayoutInflater inflater = null;
	/**
	 * Root views of the two inflated ftp_data forms; both are built in onCreate and become the
	 * content of the edit and create dialogs.
	 */
	private View ll_fd_layout_root_edit;
	private View ll_fd_layout_root_create;
	// -- for EDIT dialog --
	private EditText et_fd_connection_name_edit;
	private EditText et_fd_host_name_edit;
	private Spinner sp_fd_connection_type_edit;
	private EditText et_fd_port_edit;
	private EditText et_fd_user_edit;
	private EditText et_fd_password_edit;
	private EditText et_fd_working_directory_edit;
	private Button btn_fd_test_connection_edit;
	// -- for CREATE dialog --
	private EditText et_fd_connection_name_create;
	private EditText et_fd_host_name_create;
	private Spinner sp_fd_connection_type_create;
	private EditText et_fd_port_create;
	private EditText et_fd_user_create;
	private EditText et_fd_password_create;
	private EditText et_fd_working_directory_create;
	private Button btn_fd_test_connection_create;
	
	/**
	 * Parallel resource arrays of spinner labels and values; initEntryValue requires equal lengths
	 * and pairs them by index.
	 */
	private String[] SpinnerEntryArray = null;
    private String[] SpinnerValueArray = null;
    /**
     * Label/value pairs shown by both connection-type spinners; spinner positions index straight
     * into this array.
     */
    private EntryValue[] entryValues = null;	
	/**
	 * Value of the type currently picked in each spinner; CheckConnection looks the type up by
	 * this string when saving.
	 */
	private String sp_fd_connection_type_create_current_connection_type = "";
	private String sp_fd_connection_type_edit_current_connection_type = "";

	// ---------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try
		{
			// Every step below runs inside one try, so an exception at any point leaves the later
			// fields unset and the activity still opens.
			setContentView(R.layout.activity_cygnus_ftps_list);
	
			main_Activity = this;
			cc = new CygnusConfigurations(this);
			main_Handler_dialog = new Handler();

	        Intent intent = getIntent();
	        // Mode "1" enables the Choose button only when connections exist, and mode "2" hides
	        // it; fillListView applies this.
	        s_mode = intent.getStringExtra("mode");
	        i_CygnusActivePanel = intent.getIntExtra("CygnusActivePanel", 1);				
	
			CygnusDBApp = (CygnusApplication) getApplication();
	
			btn_acfl_AddNewConnection = (Button) findViewById(R.id.btn_acfl_AddNewConnection);
			btn_acfl_AddNewConnection.setOnClickListener(onCreateClickListener);
			
			btn_acfl_ChooseConnection = (Button) findViewById(R.id.btn_acfl_ChooseConnection);
			btn_acfl_ChooseConnection.setOnClickListener( onChooseClickListener );
	
			lv_acfl_list = (ListView) findViewById(R.id.lv_acfl_list);

			inflater = getLayoutInflater();

			// Must run before the create spinner is set up below, because it is what assigns
			// sp_fd_connection_type_create.
			joinToCreateDialog(inflater, "onResume");

			// -- for EDIT dialog --
			ll_fd_layout_root_edit = inflater.inflate(R.layout.ftp_data, (ViewGroup) findViewById( R.id.ll_fd_layout_root ) );
			et_fd_connection_name_edit = (EditText) ll_fd_layout_root_edit.findViewById(R.id.et_fd_connection_name);
			et_fd_host_name_edit = (EditText) ll_fd_layout_root_edit.findViewById(R.id.et_fd_host_name );
			sp_fd_connection_type_edit = (Spinner) ll_fd_layout_root_edit.findViewById(R.id.sp_fd_connection_type );
			et_fd_port_edit = (EditText) ll_fd_layout_root_edit.findViewById(R.id.et_fd_port);
			et_fd_user_edit = (EditText) ll_fd_layout_root_edit.findViewById(R.id.et_fd_user);
			et_fd_password_edit = (EditText) ll_fd_layout_root_edit.findViewById(R.id.et_fd_password);
			et_fd_working_directory_edit = (EditText) ll_fd_layout_root_edit.findViewById(R.id.et_fd_working_directory);
			btn_fd_test_connection_edit = (Button) ll_fd_layout_root_edit.findViewById(R.id.btn_fd_test_connection );
			btn_fd_test_connection_edit.setOnClickListener( onTestConnetionEditClickListener );	
	        
	        // The two arrays feed initEntryValue, which must run before either initSpinner call
	        // reads entryValues.
	        SpinnerEntryArray = getResources().getStringArray(R.array.connections_type_map_array_entries);
	        SpinnerValueArray = getResources().getStringArray(R.array.connections_type_map_array_value);
	        
	        initEntryValue();
	         
	        // Passing "" selects position 0, so each spinner starts on the first type and the
	        // matching field holds entryValues[0].value.
	        sp_fd_connection_type_create_current_connection_type = initSpinner(sp_fd_connection_type_create, "");
			sp_fd_connection_type_create.setOnItemSelectedListener(new CustomSpinnerOnItemSelectedListener());  
			
	        sp_fd_connection_type_edit_current_connection_type = initSpinner(sp_fd_connection_type_edit, "");
			sp_fd_connection_type_edit.setOnItemSelectedListener(new CustomSpinnerOnItemSelectedListener()); 
	        
	
			// The id stored by onPause; refreshList turns it back into a row position, and 0 or an
			// unknown id selects the first row.
			int l_id = cc
					.getIntConfigurationsByName(CygnusConfigurations.CONST_FTP_VIEW_POSITION);
	
			list_db_connections = new ArrayList<DBConnections>();
	
			// The list must exist before refreshList, which clears and refills it.
			refreshList(l_id);	        
	        
		
			AppMethods.SaveLogOnEvent(4, "CygnusFtpsList-onCreate");
		}
		catch(Exception io)
		{
		}
			
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		try
		{

		// Reattaches main_Handler_refresh only once per restart or restore, so test results reach
		// this instance after it returns from the background.
		if (is_attach == true) 
		{
			is_attach = false;
			((CygnusApplication) getApplication()).attach(this, main_Handler_refresh);
			
		}


		AppMethods.SaveLogOnEvent(4, "CygnusFtpsList-onResume");
		}
		catch(Exception e)
		{
		}
		
	}

	@Override
	protected void onStart() {
		
		try{
		AppMethods.SaveLogOnEvent(4, "CygnusFtpsList-onStart");
		}
		catch(Exception e)
		{
		}
		super.onStart();
	}

	@Override
	protected void onRestart() {
		try
		{
		// Marks that onResume must reattach the refresh handler; onRestart precedes onStart and
		// onResume.
		is_attach = true;

		AppMethods.SaveLogOnEvent(4, "CygnusFtpsList-onRestart");
		}
		catch(Exception e)
		{
		}
		super.onRestart();
	}

	@Override
	protected void onPause() {
		try{
		// Stores the selected row's id rather than its position, so the selection survives rows
		// being added or removed; an empty list gives id 0.
		long l_id = getIdFromListByPosition(currentConnectionPosition);
		cc.setIntConfigurationsByName(
						CygnusConfigurations.CONST_FTP_VIEW_POSITION,
						(int) l_id);
		
		AppMethods.SaveLogOnEvent(4,
						"CygnusFtpsList-onPause=" + l_id);		
		}
		catch(Exception e)
		{
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		try
		{
		AppMethods.SaveLogOnEvent(4, "CygnusFtpsList-onStop");
		}
		catch(Exception e)
		{
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		try
		{
		AppMethods.SaveLogOnEvent(4, "CygnusFtpsList-onDestroy");
		}
		catch(Exception e)
		{
		}
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try
		{
		// Runs between onStart and onResume, so the flag is already set when onResume checks it.
		is_attach = true;
		AppMethods.SaveLogOnEvent(4,
							"CygnusFtpsList-onRestoreInstanceState");
		}
		catch(Exception e)
		{
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Detaches this activity from the application before state is saved, pairing with the reattach
	 * in onResume.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try
		{
		((CygnusApplication) getApplication()).detach(this);
		AppMethods.SaveLogOnEvent(4,
							"CygnusFtpsList-onSaveInstanceState");
		}
		catch(Exception e)
		{
		}
		super.onSaveInstanceState(outState);
	}

	// **************************************************************

	private void refreshList(long l_id_connection) 
	{
		// Reloads every stored connection, then converts the wanted id to a position; for example
		// id 7 at index 2 selects row 2, while id 0 skips the lookup and selects row 0.
		list_db_connections.clear();
		list_db_connections.addAll(CygnusDBApp.getDataManager().getAllDBConnections());
		int i_pos = 0;
		if (l_id_connection > 0) 
		{
			i_pos = getPositionFromListById(l_id_connection);
		}
		fillListView(i_pos);
	}

	// --------------------------------------------------------
	
	private void initEntryValue() 
	{
		// Unequal arrays throw; called from onCreate, that exception ends its setup early.
		if ( SpinnerEntryArray.length != SpinnerValueArray.length ) {
            throw new RuntimeException("Entry and value arrays are of unequal lenght");
        }
		
        entryValues = new EntryValue[SpinnerEntryArray.length];
        for (int i = 0; i < SpinnerEntryArray.length; i++) {
          entryValues[i] = new EntryValue(SpinnerEntryArray[i], SpinnerValueArray[i]);
        }
     
	}
	
	// --------------------------------------------------------
	
	private String initSpinner(Spinner spinner, String connection_type) {
		// A non-empty type is matched against the values; no match leaves position 0 but returns
		// "", while an empty type returns the first value. With no entries at all, entryValues[0]
		// throws.
		String s_return = "";
        int i_cur_pos = 0;
        if ( !connection_type.equals("")  ) {
          for (int i = 0; i < SpinnerEntryArray.length; i++) {
            if (connection_type.equals(entryValues[i].value)) {
              i_cur_pos = i;
              s_return = entryValues[i].value;
              break;
            }
          }
        } else {
        	s_return = entryValues[i_cur_pos].value;
        }
        // Standard ArrayAdapter, with entry-value objects.
        ArrayAdapter<EntryValue> entryValuesAdapter = new ArrayAdapter<EntryValue>(this,
                android.R.layout.simple_spinner_item, entryValues);
        entryValuesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter shows EntryValue.toString, which is the label, while lookups use value.
        spinner.setAdapter(entryValuesAdapter);
        
        spinner.setSelection(i_cur_pos);
        
        return s_return;
 	}  	
	
	// --------------------------------------------------------
	
	private int getIndexSpinner(Spinner spinner, String connection_type) 
	{
		// Returns the position whose value equals connection_type, or 0 when none matches; the
		// spinner argument is not read.
		int i_return = 0;
        for (int i = 0; i < SpinnerEntryArray.length; i++) 
        {
          if (connection_type.equals(entryValues[i].value)) 
          {
            i_return = i;
            break;
          }
        }
        return i_return;
	}	

	// --------------------------------------------------------

	private void fillListView(int l_position_in_list) {
		// A new adapter is built on every refresh and wired to this activity's row, edit and
		// delete listeners, which read each row's position from the clicked view's tag.
		adapter = new FtpDataAdapter(this.getApplicationContext(),R.layout.ftp_data_row, list_db_connections);
						adapter.setOnItemRowClickListener( onItemRowClickListener );
						adapter.setOnItemDeleteClickListener(onItemDeleteClickListener);
						adapter.setOnItemEditClickListener(onItemEditClickListener);
						adapter.setNotifyOnChange(true);
						lv_acfl_list.setAdapter(adapter);
						if (s_mode.equals("1")) 
						{
							if (list_db_connections.size() > 0) 
							{
								btn_acfl_ChooseConnection.setEnabled(true);
							} 
							else 
							{
								btn_acfl_ChooseConnection.setEnabled(false);
							}
						}
						if (s_mode.equals("2")) 
						{
							btn_acfl_ChooseConnection.setEnabled(false);
							btn_acfl_ChooseConnection.setVisibility(View.GONE);
						}

		// The adapter's selection is mirrored into currentConnectionPosition, which onPause, Choose,
		// edit and delete all read.
		adapter.setSelectedPosition( l_position_in_list );
		currentConnectionPosition = adapter.getSelectedPosition();
		lv_acfl_list.setSelection( l_position_in_list );
	}
	

	// --------------------------------------------------------
	private int GetPortService(String s_port) {
		// Blank text gives 0, and any exception thrown while converting also gives 0, so callers
		// always get a number.
		int i_return = 0;
		try {
				if (s_port.equals("")) 
				{
							i_return = 0;
				} 
				else 
				{
							i_return = AppMethods.StrToInt(s_port);
				}

		} catch (Exception e) {
		}
		return i_return;
	}

	// --------------------------------------------
	private int currentConnectionPosition = 0;

	/**
	 * The row's view tag holds its list position; it becomes the current connection and the
	 * adapter highlights it.
	 */
	private View.OnClickListener onItemRowClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{

		currentConnectionPosition = (Integer) v.getTag();

		adapter.setSelectedPosition(currentConnectionPosition);
		}
	};

	// ----------------------------------------------------------
	private View.OnClickListener onChooseClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			try
			{
				Intent resultIntent = new Intent();
				
				// With no connections getNameFromListByPosition returns "", so an empty name can
				// be returned to the caller.
				String s_name = getNameFromListByPosition(currentConnectionPosition);
				
				resultIntent.putExtra("result_name", s_name);
				resultIntent.putExtra("result_CygnusActivePanel", i_CygnusActivePanel);
				
				setResult(Activity.RESULT_OK, resultIntent);  
					
				// The caller receives result_name and result_CygnusActivePanel through
				// onActivityResult.
				finish();	
				
			}
			catch(Exception e)
			{    		
				
			}
		}
	};

	// ----------------------------------------------------------
	private View.OnClickListener onTestConnetionCreateClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			try {
					// Testing needs both a host and a connection name; otherwise toast code 2 is
					// shown and nothing is sent.
					if (    !et_fd_host_name_create.getText().toString().equals("") 
						&& !et_fd_connection_name_create.getText().toString().equals("")) 
					{
						int i_port = GetPortService(et_fd_port_create.getText().toString());
						// Builds an unsaved record from the form, with the password in plain text,
						// so settings can be tried before they are stored.
						CygnusFtpDataRecord cfdr = new CygnusFtpDataRecord(
									et_fd_connection_name_create.getText().toString(),									   
									et_fd_host_name_create.getText().toString(),
									i_port, // port
									et_fd_user_create.getText().toString(),
									et_fd_password_create.getText().toString(),
									"",
									null,
									et_fd_working_directory_create.getText().toString(),
									"/",
									false,
									true,
									null,
									1, // create
									CygnusAsyncFtp.i_no_operation_ftp_01_connect_and_disconnect,
									CygnusAsyncFtp.i_ftp_mode_01_ask_when_list);
						// The 1 passed here is the code main_Handler_refresh's arg1 checks to
						// update the create dialog's test button.
						AppMethods.FtpConn(
									    CygnusDBApp,
									    CygnusFtpsList.this,
									    false,
									    1, // create
										CygnusAsyncFtp.i_no_operation_ftp_01_connect_and_disconnect,
										CygnusAsyncFtp.i_ftp_mode_01_ask_when_list,
										et_fd_connection_name_create.getText().toString(),
										main_Handler_refresh,
										cfdr,
										false,
										true,
										et_fd_working_directory_create.getText().toString(),
										"/",
										null,
										null,
										null,
										null,
										true);				
						
					} 
					else 
					{
							AppMethods
									.showToastService(
											main_Activity,
											2,
													"");
					}
					

			} catch (Exception e) 
			{
			}
		}
	};
	// ----------------------------------------------------------
	private View.OnClickListener onTestConnetionEditClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) {

			try {
					// Same validation as the create test; the code 2 below routes the result to
					// the edit dialog's button instead.
					if (!et_fd_host_name_edit.getText().toString().equals("") 
						&& !et_fd_connection_name_edit.getText().toString().equals("")) 
					{
						int i_port = GetPortService(et_fd_port_edit.getText().toString());
						
						CygnusFtpDataRecord cfdr = new CygnusFtpDataRecord(
									et_fd_connection_name_edit.getText().toString(),									   
									et_fd_host_name_edit.getText().toString(),
									i_port, // port
									et_fd_user_edit.getText().toString(),
									et_fd_password_edit.getText().toString(),
									"",
									null,
									et_fd_working_directory_edit.getText().toString(),
									"/",
									false,
									true,
									null,
									2,
									CygnusAsyncFtp.i_no_operation_ftp_01_connect_and_disconnect, // test connection only, without data operations
									CygnusAsyncFtp.i_ftp_mode_01_ask_when_list);
						AppMethods.FtpConn(
									    CygnusDBApp,
									    main_Activity,
									    false,
									    2, // edit
										CygnusAsyncFtp.i_no_operation_ftp_01_connect_and_disconnect,
										CygnusAsyncFtp.i_ftp_mode_01_ask_when_list,
										et_fd_connection_name_edit.getText().toString(),
										main_Handler_refresh,
										cfdr,
										false,
										true,
										et_fd_working_directory_edit.getText().toString(),
										"/",
										null,
										null,
										null,
										null,
										true);				

					} 
					else 
					{
						AppMethods
									.showToastService(
											main_Activity,
											2,
													"");
					}
			} 
			catch (Exception e) 
			{
			}
		}
	};
	// ----------------------------------------------------------
	private View.OnClickListener onCreateClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{

		try {

					// The create dialog opens only while no connection is stored; with one or
					// more, AppMethods.showBuyPro is called instead.
					boolean show_dialog = false;
					// The create form is reused across openings, so every field and the test
					// button's label are reset first.
					et_fd_connection_name_create.setText("");
					et_fd_connection_name_create.requestFocus();

					et_fd_host_name_create.setText("");
					sp_fd_connection_type_create.setSelection(0);
					et_fd_port_create.setText("");
					et_fd_user_create.setText("");
					et_fd_password_create.setText("");
					et_fd_working_directory_create.setText("");
					btn_fd_test_connection_create.setText( getResources().getString(R.string.ftp_test_connection_title) );
					
								    		  
					    	if ((CygnusDBApp.getDataManager().getAllDBConnections().size()) < 1) 
					    	{
								     show_dialog = true;
				        	} 

					
					if (show_dialog) 
					{
					    		displayDialog(DIALOG_CREATE);	
					}
					else
					{
								AppMethods.showBuyPro(CygnusFtpsList.this);
					}


				    } catch (Exception e) {
				}
		}
	};

	// --------------------------------------------------------
	private View.OnClickListener onItemDeleteClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) {

			try {
				// Selects the tapped row before showing the confirmation, because
				// deleteCurrentConnection deletes whatever currentConnectionPosition points at.
				currentConnectionPosition = (Integer) v.getTag();
				adapter.setSelectedPosition(
						currentConnectionPosition);

				displayDialog(DIALOG_DELETE);
			} catch (Exception e) {
			}
		}
	};

	// ------------------------------------------------------------
	private View.OnClickListener onItemEditClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			try 
			{
				currentConnectionPosition = (Integer) v.getTag();
				adapter.setSelectedPosition(currentConnectionPosition);
	
				// The row position is mapped to the stored id, which then keys each data-manager
				// lookup below.
				long l_id = getIdFromListByPosition(currentConnectionPosition);
	
				// -- fill fields --
				et_fd_connection_name_edit.setText(
						CygnusDBApp.getDataManager().getDBConnections(l_id).getName());
				et_fd_connection_name_edit.requestFocus();
				et_fd_host_name_edit.setText(
						CygnusDBApp.getDataManager().getDBConnections(l_id).getServer());
				et_fd_port_edit.setText(
						AppMethods.LongToStr(CygnusDBApp.getDataManager().getDBConnections(l_id).getPort()));
				et_fd_user_edit.setText(
						CygnusDBApp.getDataManager().getDBConnections(l_id).getUser());
				// Stored passwords are encrypted with CygnusCrypto.encrypt_v2 in CheckConnection,
				// so the form shows the decrypted text and a save encrypts it again.
				et_fd_password_edit
									.setText(CygnusCrypto.decrypt_v2(
												CygnusCrypto.getKey(),
												CygnusDBApp.getDataManager().getDBConnections(l_id).getPassword()));
				et_fd_working_directory_edit.setText(
						CygnusDBApp.getDataManager().getDBConnections(l_id).getWorkingDirectory());
	
				btn_fd_test_connection_edit.setText( getResources().getString(R.string.ftp_test_connection_title) );
				
		        // The stored type id is turned into its type name and matched against spinner
		        // values; a name with no match selects the first type while this field keeps the
		        // stored name.
		        long l_id_connection_type = CygnusDBApp.getDataManager().getDBConnections(l_id).getConnectionsTypeId();
		        sp_fd_connection_type_edit_current_connection_type = CygnusDBApp.getDataManager().getDBConnectionsType(l_id_connection_type).getName();  
		        
		        sp_fd_connection_type_edit.setSelection( 
		        		getIndexSpinner(sp_fd_connection_type_edit, sp_fd_connection_type_edit_current_connection_type) );
	
				// The edit dialog is built once and reuses ll_fd_layout_root_edit, so the fields
				// filled above are what it shows.
				displayDialog(DIALOG_EDIT);
				
			} catch (Exception e) 
			{
			}
		}
	};

	// --------------------------------------------------------------------------------------
	public final Handler main_Handler_refresh = new Handler() 
	{
		// Decides from what (201 or 202) which result label to show and from arg1 which form's
		// test button gets it: 1 for create and 2 for edit, the codes the two test listeners pass
		// to AppMethods.FtpConn.
		@Override
		public void handleMessage(Message msg) 
		{
			int what = msg.what;
			int arg1 = msg.arg1;

			// test connection succeeded
			if (what == 201) 
			{
				if (arg1 == 1) 
				{
					btn_fd_test_connection_create.setText( getResources().getString(R.string.ftp_operations_test_ok) );
				}
				if (arg1 == 2) 
				{
					btn_fd_test_connection_edit.setText( getResources().getString(R.string.ftp_operations_test_ok) );
				}				
			}
			// test connection failed
			if (what == 202) 
			{
				if (arg1 == 1) 
				{
					btn_fd_test_connection_create.setText( getResources().getString(R.string.ftp_operations_test_error) );

				}
				if (arg1 == 2) 
				{
					btn_fd_test_connection_edit.setText( getResources().getString(R.string.ftp_operations_test_error) );

				}				
			}
			
		}
	};
	// ****************************************************************
	// -- show dialog --
	public void displayDialog(final int i_dialog_id) 
	{
		// Posting defers showDialog until the current handler finishes; Activity.showDialog calls
		// onCreateDialog only the first time an id is shown and reuses that dialog afterwards.
		try 
		{

			main_Handler_dialog.post(new Runnable() 
			{
				@Override
				public void run() 
				{
						showDialog( i_dialog_id );
				}
			});
		} catch (Exception e) 
		{
		}
	}

	// --------------------------------------------
	// create dialog by id
	@Override
	protected Dialog onCreateDialog(int id) {

		// An unknown id, or an exception while building, returns null.
		Dialog d_return = null;

		switch (id) 
		{
			case DIALOG_EDIT:
			{
				try 
				{
					d_return = getEditDialog();

				} catch (Exception e) 
				{
				}
				break;
			}
			case DIALOG_CREATE:
			{
				try
				{
					d_return = getCreateDialog();

				} catch (Exception e) 
				{
				}
				break;
			}
			case DIALOG_DELETE:
			{
				try
				{
					d_return = getDeleteDialog();

				} catch (Exception e) 
				{
				}
				break;
			}
		}

		return d_return;
	}

	// -----------------------------------------------------------------
	private long getIdFromListByPosition(int i_position) 
	{
			// Returns 0 for an empty list; otherwise i_position must be within the list or get
			// throws.
			long l_return = 0;
			if (list_db_connections.size() > 0) 
			{
				DBConnections db_connections = list_db_connections.get(i_position);
				l_return = db_connections.getId();
			}

			return l_return;
	}

	// -----------------------------------------------------------------
	private String getNameFromListByPosition(int i_position) 
	{
		// Same bounds rule as the id lookup, returning "" when the list is empty.
		String s_return = "";
		if (list_db_connections.size() > 0) 
		{
			DBConnections db_connections = list_db_connections.get(i_position);
			s_return = db_connections.getName();
		}

		return s_return;
		
}

	// -----------------------------------------------------------------
	private int getPositionFromListById(long i_id) {
		// A linear search returning the first index with that id, or 0 when none matches.
		int i_return = 0;
		if (list_db_connections.size() > 0) {
			for (int i = 0; i < list_db_connections.size(); i++) {
				DBConnections db_connections = list_db_connections.get(i);
				if (db_connections.getId() == i_id) {
					i_return = i;
					break;
				}
			}
		}
		return i_return;
	}

	/**
	 * Builds the edit dialog around the shared edit form; OK saves through updateCurrentConnection
	 * and Cancel just closes.
	 */
	private Dialog getEditDialog() {
		dialog_universal = new Dialog(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.ftp_operations_edit_connection));

		builder.setView(ll_fd_layout_root_edit);
		builder.setPositiveButton( getResources().getString(R.string.button_ok),
							new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which) 
							{
								updateCurrentConnection();
								// updateCurrentConnection already rebuilds the adapter through
								// refreshList, so this notifies the adapter current after that
								// save.
								adapter.notifyDataSetChanged();
							}
				});

		builder.setNegativeButton(getResources().getString(R.string.button_cancel), null);

		dialog_universal = builder.create();

		return dialog_universal;
	}

	// ---------------------------------------------
	private Dialog getDeleteDialog() 
	{
		// The Yes button deletes the connection at currentConnectionPosition, set by the delete
		// listener just before this dialog is shown.
		dialog_delete = new Dialog(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.ftp_operations_are_you_sure));
		builder.setMessage(getResources().getString(R.string.ftp_operations_want_to_delete_connection));

		builder.setPositiveButton(getResources().getString(R.string.button_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// delete currentConnection
						deleteCurrentConnection();
						adapter.notifyDataSetChanged();
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.button_no), null);

		dialog_delete = builder.create();

		return dialog_delete;
	}

	// --------------------------------------------------------------------
	private Dialog getCreateDialog() 
	{
				// Add saves the form through addNewConnection; the empty Cancel listener only
				// closes the dialog.
				dialog_universal = new Dialog(this);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);


				builder.setTitle(getResources().getString(R.string.ftp_operations_create_new_connection));

				builder.setView(ll_fd_layout_root_create);

				builder.setPositiveButton(getResources().getString(R.string.button_add),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								addNewConnection();
								adapter.notifyDataSetChanged();
							}
						});

				builder.setNegativeButton(
						getResources().getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) 
							{
							}
						});

				dialog_universal = builder.create();
			

		return dialog_universal;
	}	
	
	// --------------------------------------------------------------------
	private void joinToCreateDialog(LayoutInflater inflater, String s_source)
	{
		// Inflates a separate form instance for create and wires its test button; the field texts
		// come from the two s_ftp_dialog_create_ strings.
		ll_fd_layout_root_create = inflater.inflate(R.layout.ftp_data, (ViewGroup) findViewById( R.id.ll_fd_layout_root ) );
		et_fd_connection_name_create = (EditText) ll_fd_layout_root_create.findViewById(R.id.et_fd_connection_name);
		et_fd_connection_name_create.setText(s_ftp_dialog_create_connection_name);
		
		et_fd_host_name_create = (EditText) ll_fd_layout_root_create.findViewById(R.id.et_fd_host_name );
		et_fd_host_name_create.setText(s_ftp_dialog_create_host_name);
		
		sp_fd_connection_type_create = (Spinner) ll_fd_layout_root_create.findViewById(R.id.sp_fd_connection_type );
		
		et_fd_port_create = (EditText) ll_fd_layout_root_create.findViewById(R.id.et_fd_port);
		et_fd_user_create = (EditText) ll_fd_layout_root_create.findViewById(R.id.et_fd_user);
		et_fd_password_create = (EditText) ll_fd_layout_root_create.findViewById(R.id.et_fd_password);
		et_fd_working_directory_create = (EditText) ll_fd_layout_root_create.findViewById(R.id.et_fd_working_directory);
		btn_fd_test_connection_create = (Button) ll_fd_layout_root_create.findViewById(R.id.btn_fd_test_connection);
		btn_fd_test_connection_create.setOnClickListener( onTestConnetionCreateClickListener );
		
	}
	
	// --------------------------------------------------------------------
	private DBConnections CheckConnection
							(
									long l_id,
									String connection_type_name,
									String connection_name,
									String host_name,
									int port,
									String user,
									String password,
									String working_directory

							) 
	{

		// Returns a filled record ready to save, or null after showing a toast: code 2 for a blank
		// name or host, 3 for a port above 65535, 4 for a name clash.
		DBConnections db_connections = null;
		boolean b_data_is_ok = true;
		try {

			/* -- check data -- */
			if (connection_name.equals("") || host_name.equals("")) 
			{
				b_data_is_ok = false;
				AppMethods.showToastService(main_Activity,
											2,
														"");
			}
			/* port */
			if (port > 65535) 
			{
				b_data_is_ok = false;
				AppMethods.showToastService(main_Activity,
												3,
												"");
			}
			if (b_data_is_ok) 
			{
				
				long l_id_connection_type = CygnusDBApp.getDataManager().findDBConnectionsType(connection_type_name).getId();
				
				// Connection names must be unique, so the name is looked up to find which record,
				// if any, already owns it.
				DBConnections db_connections_find = CygnusDBApp.getDataManager().findDBConnections(connection_name);
				
				long l_id_connection = 0;
				if ( db_connections_find != null )
				{
					l_id_connection = db_connections_find.getId();
				}
				
                // Accepted cases: a new record with an unused name (0, 0); an edit that keeps its
                // own name (5, 5); an edit renamed to an unused name (0, 5). Adding a taken name,
                // or renaming 5 to a name owned by 7, fails.
                if ( ( ( l_id_connection == 0 ) && (l_id == 0) ) ||
                	 ( ( l_id_connection == l_id ) && (l_id_connection > 0) ) ||
               		 ( l_id_connection == 0 ) && (l_id > 0)	)
				{
							db_connections = new DBConnections();
							// Id 0 is used for a new record; a positive id marks the record being
							// edited.
							db_connections.setId(l_id);
							db_connections.setConnectionsTypeId(l_id_connection_type);
							db_connections.setName(connection_name);
							db_connections.setServer(host_name);
							
							if ( port == 0 )
							{
								db_connections.setPort(0);
							}
							else
							{
								db_connections.setPort(port);
							}
							
							
							db_connections.setUser(user);
							// Only the encrypted form of the password goes into the record.
							db_connections.setPassword(
									CygnusCrypto.encrypt_v2(CygnusCrypto.getKey(), password));
							db_connections.setWorkingDirectory(working_directory);							
				}
				else
				{
							AppMethods.showToastService(main_Activity,
									4,
									connection_name);	
				}
				
			}

		} 
		catch (Exception e) 
		{
		}

		return db_connections;
	}

	// --------------------------------------------------------------------
	private void addNewConnection() 
	{

		try {

						// Id 0 tells CheckConnection this is a new record.
						DBConnections db_connections = CheckConnection(
										0,
										sp_fd_connection_type_create_current_connection_type,
										et_fd_connection_name_create.getText().toString(),
										et_fd_host_name_create.getText().toString(),
										GetPortService(et_fd_port_create.getText().toString()),
										et_fd_user_create.getText().toString(),
										et_fd_password_create.getText().toString(),
										et_fd_working_directory_create.getText().toString()
								);
	
						if (db_connections != null) 
						{
							// The id returned by the save lets refreshList select the new row.
							long l_id = CygnusDBApp.getDataManager().saveDBConnections(db_connections);
							
							refreshList(l_id);
	
							AppMethods.showToastService(this,
									1,
									"");
	
						}

		} catch (Exception e) 
		{
		}

	}

	// -------------------------------------------------------------
	private void deleteCurrentConnection() 
	{

		try {
						// Only the id is needed for the delete, so the record holds nothing else;
						// refreshList(0) then selects the first remaining row.
						long l_id = getIdFromListByPosition(currentConnectionPosition);
						
						DBConnections db_conne = new DBConnections();
						db_conne.setId(l_id);
						CygnusDBApp.getDataManager().deleteDBConnections(db_conne);
					
						refreshList(0);

						AppMethods.showToastService(this,
								1,
								"");


		} catch (Exception e) 
		{
		}
	}

	// --------------------------------------------------------------------
	private void updateCurrentConnection() {
		try {
			// Passing the row's own id lets CheckConnection accept the unchanged name and makes
			// the save update that record.
			long l_id = getIdFromListByPosition(currentConnectionPosition);

			DBConnections db_connections = CheckConnection(
					l_id,
					sp_fd_connection_type_edit_current_connection_type,
					et_fd_connection_name_edit.getText().toString(),
					et_fd_host_name_edit.getText().toString(),
					GetPortService(et_fd_port_edit.getText().toString()),
					et_fd_user_edit.getText().toString(),
					et_fd_password_edit.getText().toString(),
					et_fd_working_directory_edit.getText().toString()
				);
			
			if ( db_connections != null) {
	
				CygnusDBApp.getDataManager().saveDBConnections(db_connections);

				refreshList(l_id);

				AppMethods.showToastService(this,
						1,
						"");
			}
			
		} catch (Exception e) {
		}

	}

	// --------------------------------------------------------------------
	
	private static class EntryValue
	{
        /**
         * Label shown in the spinner and value used to look up the connection type; toString
         * returns the label so the stock ArrayAdapter displays it.
         */
        final String entry;
        final String value;

        EntryValue(String entry, String value) {
          this.entry = entry;
          this.value = value;
        }

        @Override
        public String toString() {
          return this.entry;
        }

        public String getEntry() {
          return this.entry;
        }

        public String getValue() {
          return this.value;
        }
    }	
		
	// --------------------------------------------------------------------
	public class CustomSpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener 
	{
		  /**
		   * One listener class serves both spinners and tells them apart by the parent view,
		   * copying the picked position's value into that spinner's field.
		   */
		  @Override
		  public void onItemSelected(AdapterView<?> parent, View view, int pos,
		      long id) 
		  {
			  if (parent == sp_fd_connection_type_create )
			  {
				  sp_fd_connection_type_create_current_connection_type = entryValues[pos].value;
			  }
			  if (parent == sp_fd_connection_type_edit )
			  {
				  sp_fd_connection_type_edit_current_connection_type = entryValues[pos].value;
			  }			  
			
			
		  }
		 
		  @Override
		  public void onNothingSelected(AdapterView<?> parent) 
		  {
		  } 
	 }
	
	// --------------------------------------------------------------------	
	public static String getSpinnerValue(Spinner spinner) 
	{
      // Returns null when nothing is selected; the cast needs the spinner's adapter to hold
      // EntryValue items, as initSpinner sets up.
      EntryValue entryValue = (EntryValue) spinner.getSelectedItem();
      return entryValue != null ? entryValue.getValue() : null;
    }	

	// --------------------------------------------------------------------
	public static String getSpinnerEntry(Spinner spinner) 
	{
      // Same as getSpinnerValue but returns the display label.
      EntryValue entryValue = (EntryValue) spinner.getSelectedItem();
      return entryValue != null ? entryValue.getEntry() : null;
    }	
	
}
