/*
 * ArrayAdapter that draws each DBConnections entry as a row with a name text and edit and delete
 * buttons. The caller sets three click listeners, and each row's views pass their clicks on to
 * them. Every clickable view is tagged with its row position, so one shared listener can tell
 * which row was hit. setSelectedPosition stores the highlighted row and triggers a redraw. getView
 * then colours that row cyan and resets every other row.
 */
package eu.valriza.cygnus;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import eu.valriza.cygnusdb.DBConnections;

import java.util.List;

public class FtpDataAdapter extends ArrayAdapter<DBConnections>
{
	// Properties
	private Context context;
	private int resourceId;
	private List<DBConnections> db_connections;
	private View.OnClickListener onItemRowClickListener;
	private View.OnClickListener onItemEditClickListener;
	private View.OnClickListener onItemDeleteClickListener;
	/**
	 * -1 means no row is highlighted, because no list position equals it.
	 */
	private int selectedPosition = -1;
	
	// Constructor
	public FtpDataAdapter(Context con_context, int i_resourceId,List<DBConnections> l_db_connections) 
	{
		super(con_context, i_resourceId,l_db_connections);
		this.context = con_context;
		this.resourceId = i_resourceId;
		this.db_connections = l_db_connections;
	}
	
	public void setSelectedPosition(int pos)
	{
		// notifyDataSetChanged makes the list call getView again, so the highlight moves to the
		// new row.
		selectedPosition = pos;
		// inform the view of this change
		notifyDataSetChanged();
	}

	public int getSelectedPosition() 
	{		
		return selectedPosition;
	}
	
	
	/**
	 * A recycled convertView is reused as is. Listeners, colours, text and tags are all set again
	 * on each call, so nothing from the row's previous position carries over.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{	
		//View
		View ftp_data_row = convertView;
		
		//View is null, then inflate the layout
		if (ftp_data_row == null) 
		{
			// LayoutInflater
			LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Inflate
			ftp_data_row = layoutInflater.inflate(this.resourceId, null, true);
		} 
		
		//Text name
		TextView tvDisplayName = (TextView) ftp_data_row.findViewById(R.id.tv_fdr_DisplayName);
		
		//ImageButton Edit
		ImageButton ibEditConnection = (ImageButton) ftp_data_row.findViewById(R.id.ib_fdr_Edit);
		
		//ImageButton Delete
		ImageButton ibDeleteConnection = (ImageButton) ftp_data_row.findViewById(R.id.ib_fdr_Delete);
				
		//On item row click listner
		tvDisplayName.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The field is read at click time, so a listener set after the row was drawn still
				// gets clicks; while it is null, clicks are ignored.
				if (onItemRowClickListener != null) 
				{
					onItemRowClickListener.onClick(v);
				}
			}
		});
		
		//On item edit
		ibEditConnection.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (onItemEditClickListener != null) 
				{
					onItemEditClickListener.onClick(v);
				}
			}
		});
		
		//On item delete
		ibDeleteConnection.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (onItemDeleteClickListener != null) 
				{
					onItemDeleteClickListener.onClick(v);
				}
			}
		});
		
		
		// Both branches set both colours because a recycled row may still carry the highlight from
		// another position.
		if (selectedPosition == position)
		{	
			tvDisplayName.setBackgroundColor(Color.CYAN);
			tvDisplayName.setTextColor(Color.BLACK);
		}
		else
		{	
			tvDisplayName.setBackgroundColor(Color.TRANSPARENT);
			tvDisplayName.setTextColor(Color.WHITE);
		}
					
		//Population
		DBConnections db_conn = db_connections.get(position);
		
		//Set name
		tvDisplayName.setText(db_conn.getName());
		
		//Store the row position in each view
		tvDisplayName.setTag(Integer.valueOf(position));
		// With these tags a listener can read ((Integer) v.getTag()) to find which connection to
		// edit or delete.
		ibEditConnection.setTag(Integer.valueOf(position));
		ibDeleteConnection.setTag(Integer.valueOf(position));
		
		//Return
		return ftp_data_row;
	}
	
	/**
	 * The three setters can be called before or after rows are drawn, because the forwarding
	 * listeners read the fields only when a click happens.
	 */
	public void setOnItemRowClickListener(View.OnClickListener onItemRowClickListner) 
	{
		onItemRowClickListener = onItemRowClickListner;
	}
	
	public void setOnItemDeleteClickListener(View.OnClickListener onItemDeleteClickListner) 
	{
		onItemDeleteClickListener = onItemDeleteClickListner;
	}
		
	public void setOnItemEditClickListener(View.OnClickListener onItemEditClickListener) 
	{
		this.onItemEditClickListener = onItemEditClickListener;
	}
}
