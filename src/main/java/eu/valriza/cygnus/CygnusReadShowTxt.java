/*
 * Shows one of two screens, chosen by the "mode" string extra of the launching intent. With "1" it
 * fills a file-details layout with six text values copied straight from intent extras. With "2" it
 * shows a text file whose path is the "file" extra: the path becomes the title and the file's
 * lines are appended to the body. Any other mode sets no content view, and readTxt relies on
 * onCreate having bound tv_body first.
 */
package eu.valriza.cygnus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CygnusReadShowTxt extends Activity {
	
	/**
	 * Holds the "mode" extra. Both checks below run one after the other, but only "1" and "2"
	 * select a layout.
	 */
	private String 			s_mode							= "";
	
	// txt show
	private LinearLayout		llReadShowTxt					= null;
	
	/**
	 * Root of the details layout; the value views are looked up inside it rather than in the whole
	 * window.
	 */
	private LinearLayout		llDataShowTxt					= null;		
	private TextView			tv_title						= null;
	private TextView			tv_body							= null;
	
	// data file show
	private TextView			tv_data_file_value				= null;
	private TextView			tv_data_file_directory_value	= null;
	private TextView			tv_data_file_size_value			= null;
	private TextView			tv_data_file_date_value			= null;
	private TextView			tv_data_file_type_value			= null;	
	private TextView			tv_data_file_permissions_value	= null;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		Intent i = getIntent();
		
		s_mode = i.getStringExtra("mode");
			
		if (s_mode.equals("1")){
			setContentView(R.layout.data_file_show);
			llDataShowTxt = (LinearLayout) findViewById(R.id.ll_data_show_txt);
			tv_data_file_value = (TextView)llDataShowTxt.findViewById(R.id.tv_data_file_value);
			tv_data_file_directory_value = (TextView)llDataShowTxt.findViewById(R.id.tv_data_file_directory_value);
			tv_data_file_size_value = (TextView)llDataShowTxt.findViewById(R.id.tv_data_file_size_value);
			tv_data_file_date_value = (TextView)llDataShowTxt.findViewById(R.id.tv_data_file_date_value);
			tv_data_file_type_value = (TextView)llDataShowTxt.findViewById(R.id.tv_data_file_type_value);
			tv_data_file_permissions_value = (TextView)llDataShowTxt.findViewById(R.id.tv_data_file_permissions_value);
			
			// data file show
			tv_data_file_value.setText(i.getStringExtra("data_file_value"));			
			// Each field shows the extra of the same name exactly as sent, with no parsing or
			// formatting here, so the sender decides how size, date and permissions read.
			tv_data_file_directory_value.setText(i.getStringExtra("data_file_directory_value"));						
			tv_data_file_size_value.setText(i.getStringExtra("data_file_size_value"));						
			tv_data_file_date_value.setText(i.getStringExtra("data_file_date_value"));						
			tv_data_file_type_value.setText(i.getStringExtra("data_file_type_value"));						
			tv_data_file_permissions_value.setText(i.getStringExtra("data_file_permissions_value"));
		}
		
		if (s_mode.equals("2")){
			setContentView(R.layout.txt_file_show);
			llReadShowTxt = (LinearLayout) findViewById(R.id.ll_read_show_txt);		
			tv_title = (TextView)llReadShowTxt.findViewById(R.id.tv_title);
			tv_body = (TextView)llReadShowTxt.findViewById(R.id.tv_body);
			// The full path in "file" is both the title and the path that readTxt opens.
			tv_title.setText(i.getStringExtra("file"));
			readTxt(i.getStringExtra("file"));	
		}
	}
	
	/**
	 * Reads with BufferedReader.readLine, which strips line endings, and appends each line plus
	 * "\n" to tv_body, so a file with lines "a" and "b" shows "a\nb\n". FileReader decodes with
	 * the platform default charset. An IOException stops the loop and keeps whatever was already
	 * appended; the finally block closes both readers and ignores close failures.
	 */
	private void readTxt(String s_file){
        FileReader fr = null;        
        BufferedReader br = null;
    
        try {
        	String line;
        	line = null;         	
            fr = new FileReader(s_file); 
            br = new BufferedReader(fr);                 
            line = br.readLine();  
            while (line != null) {       
            	tv_body.append(line);
            	tv_body.append("\n");
            	line = br.readLine();    
            }                                                                
        } 
        catch (IOException e) {
            e.printStackTrace();
        } 
        finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    //ignore
                }
            }
            // Closing br also closes fr beneath it; fr gets its own close for the case where br
            // was never created.
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    //ignore
                }
            }    
        }		
	}
}
