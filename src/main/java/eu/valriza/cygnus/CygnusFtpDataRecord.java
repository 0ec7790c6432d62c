/*
 * Holds one FTP connection's settings together with working state for the background FTP task:
 * client, directories, action flags, file list, panel and modes. As a Parcelable it writes only
 * server, port, user, password, type, work dir, panel, thread mode and mode. A record rebuilt from
 * a Parcel therefore has a null name, client, current dir and list, and false for both directory
 * flags. writeToParcel and the Parcel constructor must use the same field order.
 */
package eu.valriza.cygnus;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPClient;

public class CygnusFtpDataRecord implements Parcelable
{
	// Properties
	String mFtpConnectionName;					// ftp_connection_name
	String mFtpServer;	  						// ftp_server_address
	int mFtpPort;		    					// ftp_port
	String mFtpUser;		     				// ftp_user_login
	String mFtpPassword;			    		// ftp_user_password
	String mFtpType;						  	// ftp_connection_type
	FTPClient mFTPClient;						// ftp_ftpclient
	String mWorkDir;							// ftp_work_dir
	String mCurrentDir;							// current_work_dir
	boolean mChangeToParentDir;					// action_change_to_parent_dir
	boolean mChangeToWorkingDir;				// action_change_to_working_dir
	/**
	 * List of remote entries, typed by the element record nested in
	 * CygnusAsyncFtp.DoBackgroundTask.
	 */
	ArrayList<CygnusAsyncFtp.DoBackgroundTask.ElementRecordAsync> mListFtpFile; // ftp_list_paths
	int mWorkingPanel;							// ftp_working_panel
	int mThreadMode;							// thread_working_mode
	int mMode;									// mode
	
	// CREATOR
	public static final Parcelable.Creator<CygnusFtpDataRecord> CREATOR = new Parcelable.Creator<CygnusFtpDataRecord>() 
	{
		@Override
		public CygnusFtpDataRecord createFromParcel(Parcel in) 
		{
					// Delegates to the private constructor, which reads the fields back in writing
					// order.
					return new CygnusFtpDataRecord(in);
		}
		
		@Override
		public CygnusFtpDataRecord[] newArray(int size) 
		{
					// Array of nulls, as the Parcelable contract requires for newArray.
					return new CygnusFtpDataRecord[size];
		}
	};
	
	// Constructor
	public CygnusFtpDataRecord(String s_conn_name, String s_FtpServer, int i_FtpPort, String s_FtpUser, String s_FtpPassword, 
			  				   String s_FtpType, FTPClient ftp_FTPClient, String s_WorkDir, String s_CurrentDir, boolean b_ChangeToParentDir, boolean b_ChangeToWorkingDir,
			  				   ArrayList<CygnusAsyncFtp.DoBackgroundTask.ElementRecordAsync> al_ListFtpFile, int i_WorkingPanel, int i_ThreadMode, int i_Mode)
	{
		mFtpConnectionName = s_conn_name;
		mFtpServer = s_FtpServer;
		mFtpPort = i_FtpPort;
		mFtpUser = s_FtpUser;
		mFtpPassword = s_FtpPassword;
		mFtpType = s_FtpType;
		mFTPClient = ftp_FTPClient;
		mWorkDir = s_WorkDir;
		mCurrentDir = s_CurrentDir;
		mChangeToParentDir = b_ChangeToParentDir;
		mChangeToWorkingDir = b_ChangeToWorkingDir;
		mListFtpFile = al_ListFtpFile;
		mWorkingPanel = i_WorkingPanel;
		mThreadMode = i_ThreadMode;
		mMode = i_Mode;
	} 
	
	/**
	 * Reads in exactly the order writeToParcel writes. A field added to one method must go at the
	 * same position in the other, or every later value is read from the wrong slot.
	 */
	private CygnusFtpDataRecord(Parcel in) 
	{
		mFtpServer = in.readString();
		mFtpPort = in.readInt();
		mFtpUser = in.readString();
		mFtpPassword = in.readString();
		mFtpType = in.readString();
		mWorkDir = in.readString();
		mWorkingPanel = in.readInt();
		mThreadMode = in.readInt();
		mMode = in.readInt();
	}

	/**
	 * None of the written fields is a file descriptor, so no content flags are reported.
	 */
	@Override
	public int describeContents() 
	{
		//Return
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		// Connection name, client, current dir, flags and list are not written.
		out.writeString(mFtpServer);
		out.writeInt(mFtpPort);
		out.writeString(mFtpUser);
		out.writeString(mFtpPassword);
		out.writeString(mFtpType);
		out.writeString(mWorkDir);
		out.writeInt(mWorkingPanel);
		out.writeInt(mThreadMode);
		out.writeInt(mMode);
	}
}
