/*
 * Builds a timesheet from the activities stored in the local database and shows it as view rows.
 * It sums the hours per activity type and adds a total, then shows status counts of assets for
 * each downloaded work queue. onCreate reads the intent extras, then calls calculateTime to fill
 * the timesheet map, then display to turn that map into rows. countStatus writes the four counter
 * fields, and display reads them straight after for one queue at a time. Leaving the screen works
 * only through the action bar back item, which first clears all tables when the Logout extra is
 * "1".
 */
package com.allaria;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaria.objects.activity;
import com.allaria.objects.asset;
import com.allaria.objects.configs;
import com.allaria.objects.dropdown;
import com.allaria.objects.workqueue;
import com.allaria.util.DatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TimesheetActivity extends Activity {
		
	private DatabaseHelper myDbHelper;
	/**
	 * Activity type name mapped to hours accumulated for it; calculateTime fills it and display
	 * reads it.
	 */
	private HashMap <String, Double> timesheet;
	/**
	 * Value of the "Logout" intent extra; calculateTime compares it with "0" and the back menu
	 * action compares it with "1".
	 */
	private String logoutExtra;
	private configs userConfigs;
	
	/**
	 * Counters for one work queue at a time; countStatus resets and fills them, and display reads
	 * them right after that call.
	 */
	private int active;
	private int total;
	private int completed;
	private int CGE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timesheet);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		
		logoutExtra = getIntent().getStringExtra("Logout");
		userConfigs = (configs)getIntent().getSerializableExtra("userConfigs");
		myDbHelper = DatabaseHelper.getInstance(this);
		
		timesheet = new HashMap<String, Double>();
		
		// Must run before display, which only shows what is in the timesheet map by then.
		calculateTime();
		
		display();
	}
	
	/**
	 * Each activity lasts from its own timestamp to the next activity's timestamp, and that span
	 * is credited to the earlier activity's type. For example, a start at 08:00:00 followed by one
	 * at 09:20:00 gives 80 minutes, which is 1.333 hours and is stored as 1.33.
	 */
	public void calculateTime (){
		
		//grab dropdowns for activity type
		ArrayList<dropdown> dropdownActivities = myDbHelper.getDropdownColumnsWithFilter(userConfigs.getClientID(), "ActivityType");
	 	String format = "yyyyMMddHHmmss";
		
		//initialize timesheet HashMap with Dropdowns
		for(dropdown dd : dropdownActivities){
			// Seeding every dropdown description with 0.0 makes each type show in display even
			// with no time logged; activity types that match no description get their own key
			// through the catch below.
			timesheet.put(dd.getFieldDescription(), 0.0);
		}
		
		//grab all activities
		ArrayList<activity> activitiesList = myDbHelper.getAllActivities();
		
		// Stops one short of the end so that element i+1 always exists; an empty or one-element
		// list runs no pairs. The span is taken in list order, so a later timestamp before an
		// earlier one would subtract hours.
		for(int i =0; i<activitiesList.size()-1; i++){
			try {
				activity startActivity = activitiesList.get(i);
				activity endActivity = activitiesList.get(i+1);
				
				SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
				Date startTime = formatter.parse(startActivity.getSrcDTLT());
				Date endTime = formatter.parse(endActivity.getSrcDTLT());
				long diffInMilliseconds = endTime.getTime() - startTime.getTime();
				double hours = diffInMilliseconds/(1000.0*60*60);
				// Rounds to two decimals: 1.3333 hours becomes 133 and then 1.33.
				double hoursRounded = Math.round(hours*100);
				hours = hoursRounded/100;

				try{
					// For a type not yet in the map, get returns null, and unboxing it in the
					// addition throws NullPointerException; the catch then stores the hours as the
					// first value.
					timesheet.put(startActivity.getActivityType(), timesheet.get(startActivity.getActivityType())+hours);
				}
				catch(NullPointerException e2){
					timesheet.put(startActivity.getActivityType(), hours);}
				
			} catch (ParseException e) {
				// A timestamp that fails to parse skips only this pair; the loop carries on with
				// the next.
				e.printStackTrace();
			}
		}
		
		//adds last activity to time if mobile isn't logged out and has logged any
		if(logoutExtra.equals("0") && !activitiesList.isEmpty()){
			double hours = 0;
			try {
				SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
				Date startTime = formatter.parse(activitiesList.get(activitiesList.size()-1).getSrcDTLT());
				// Formatting and reparsing the current time drops milliseconds, so both ends have
				// whole-second precision like the stored timestamps.
				Date endTime = formatter.parse(formatter.format(new Date()));
				long diffInMilliseconds = endTime.getTime() - startTime.getTime();
				hours = diffInMilliseconds/(1000.0*60*60);
				double hoursRounded = Math.round(hours*100);
				hours = hoursRounded/100;

			} 
			catch (ParseException e) {}

			try{
				timesheet.put(activitiesList.get(activitiesList.size()-1).getActivityType(), timesheet.get(activitiesList.get(activitiesList.size()-1).getActivityType())+hours);
			}
			catch(NullPointerException e2){timesheet.put(activitiesList.get(activitiesList.size()-1).getActivityType(), hours);}
		
		}
	}
	
	/**
	 * Lists one row per timesheet entry, then a total row, then a block for each downloaded work
	 * queue. Map iteration order decides the row order of the types.
	 */
	public void display(){
		LinearLayout parent = (LinearLayout)findViewById(R.id.parentLinear);
		double totalTime = 0;
		//iterate through hashmap, display       Key: hours and minutes
		for (Map.Entry<String, Double> entry : timesheet.entrySet()) {
			// These four types get no row and are left out of the total.
			if(!entry.getKey().equals("Login") && !entry.getKey().equals("Logout") && !entry.getKey().equals("TaskoutLogout") && !entry.getKey().equals("Admin")){
				totalTime = totalTime +entry.getValue();
				//get format hours and minutes
				String[] time = Double.toString(entry.getValue()).split("\\.");
				String hours = time[0];
				double number = Double.parseDouble("0."+time[1]);
				// The cast truncates: 1.33 hours gives 0.33 times 60, which is 19.8, shown as 19
				// minutes.
				int minutes = (int)(60*number);

				LinearLayout timesheetRow = new LinearLayout(this);
				timesheetRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				timesheetRow.setOrientation(LinearLayout.HORIZONTAL);
				timesheetRow.setGravity(Gravity.CENTER);

				//create TextView
				TextView timesheetText = new TextView(this);
				timesheetText.setText(entry.getKey()+": ");
				timesheetText.setTextSize(22);
				timesheetText.setTextColor(getResources().getColor(R.color.black));
				timesheetText.setLayoutParams(new  LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

				//create TextView
				TextView timesheetText2 = new TextView(this);
				timesheetText2.setText(hours+" hour(s) and "+minutes+" minute(s)");
				timesheetText2.setTextSize(22);
				timesheetText2.setTextColor(getResources().getColor(R.color.DarkOliveGreen));
				timesheetText2.setLayoutParams(new  LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

				timesheetRow.addView(timesheetText);
				timesheetRow.addView(timesheetText2);

				parent.addView(timesheetRow);
			}
			
		}
		
		// The total is formatted the same way; it is the sum of values already rounded to two
		// decimals.
		String[] time = Double.toString(totalTime).split("\\.");
		String hours = time[0];
		double number = Double.parseDouble("0."+time[1]);
		int minutes = (int)(60*number);
		
		LinearLayout timesheetRow = new LinearLayout(this);
		timesheetRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		timesheetRow.setOrientation(LinearLayout.HORIZONTAL);
		timesheetRow.setGravity(Gravity.CENTER);
		// Top padding sets the total row apart from the rows for each type.
		timesheetRow.setPadding(0, 20, 0, 0);

		//create TextView
		TextView timesheetText = new TextView(this);
		timesheetText.setText("Total Time: ");
		timesheetText.setTextSize(22);
		timesheetText.setTextColor(getResources().getColor(R.color.black));
		timesheetText.setLayoutParams(new  LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

		//create TextView
		TextView timesheetText2 = new TextView(this);
		timesheetText2.setText(hours+" hour(s) and "+minutes+" minute(s)");
		timesheetText2.setTextSize(22);
		timesheetText2.setTextColor(getResources().getColor(R.color.DarkOliveGreen));
		timesheetText2.setLayoutParams(new  LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

		timesheetRow.addView(timesheetText);
		timesheetRow.addView(timesheetText2);

		parent.addView(timesheetRow);
		
		
        ArrayList<workqueue> workqueues = myDbHelper.getAllWorkQueues();
        ArrayList<asset> assets = myDbHelper.getAllAssets();
        
        // Work queue blocks go into a separate container from the timesheet rows.
        LinearLayout scrollViewLinear = (LinearLayout)findViewById(R.id.scrollViewLinear);
        
        //create a row for each downloaded work queue
        for(workqueue wq : workqueues){
        	// Queues whose downloaded flag is anything but "1" are not shown.
        	if(wq.getDownloaded().equals("1")){
		        //count status for this WQ
		        countStatus(assets, wq);
		        
		        //Create WorkQueue linear
		        LinearLayout wqLinear = new LinearLayout(this);
		        wqLinear.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		        wqLinear.setOrientation(LinearLayout.HORIZONTAL);
		        wqLinear.setPadding(0, 25, 0, 0);

		        //Create left side linear
		        LinearLayout wqLinear2 = new LinearLayout(this);
		        // The width is in pixels, so both the left column (queue name) and the right
		        // column (counts) are a fixed 300 pixels wide.
		        wqLinear2.setLayoutParams(new LayoutParams(300,LayoutParams.WRAP_CONTENT));
		        wqLinear2.setOrientation(LinearLayout.VERTICAL);
		        wqLinear2.setPadding(50, 0, 0, 0);

		        //Create right side linear
		        LinearLayout wqLinear3 = new LinearLayout(this);
		        wqLinear3.setLayoutParams(new LayoutParams(300,LayoutParams.WRAP_CONTENT));
		        wqLinear3.setOrientation(LinearLayout.VERTICAL);

		        //worqueue text
		        TextView wqText = new TextView(this);
		        wqText.setText(wq.getDisplayWorkQueue());
		        wqText.setTextSize(22);
		        wqText.setTextColor(getResources().getColor(R.color.black));
		        wqText.setLayoutParams(new  LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

		        wqLinear2.addView(wqText);

		        //ACTIVE TEXT
		        TextView wqText2 = new TextView(this);
		        wqText2.setText("Active: ");
		        wqText2.setTextSize(22);
		        wqText2.setTextColor(getResources().getColor(R.color.black));
		        wqText2.setLayoutParams(new  LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

		        //ACTIVE NUMBER
		        TextView wqText3 = new TextView(this);
		        // Holds the count for this queue only, because countStatus reset the fields just
		        // before.
		        wqText3.setText(Integer.toString(active));
		        wqText3.setTextSize(22);
		        wqText3.setTextColor(getResources().getColor(R.color.green));
		        wqText3.setLayoutParams(new  LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

		        //create active linear
		        LinearLayout wqLinear4 = new LinearLayout(this);
		        wqLinear4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		        wqLinear4.setOrientation(LinearLayout.HORIZONTAL);

		        wqLinear4.addView(wqText2);
		        wqLinear4.addView(wqText3);
		        wqLinear3.addView(wqLinear4);

		        //COMPLETED TEXT
		        TextView wqText4 = new TextView(this);
		        wqText4.setText("Completed: ");
		        wqText4.setTextSize(22);
		        wqText4.setTextColor(getResources().getColor(R.color.black));
		        wqText4.setLayoutParams(new  LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

		        //COMPLETED NUMBER
		        TextView wqText5 = new TextView(this);
		        wqText5.setText(Integer.toString(completed));
		        wqText5.setTextSize(22);
		        wqText5.setTextColor(getResources().getColor(R.color.green));
		        wqText5.setLayoutParams(new  LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

		        //create completed linear
		        LinearLayout wqLinear5 = new LinearLayout(this);
		        wqLinear5.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		        wqLinear5.setOrientation(LinearLayout.HORIZONTAL);
		        wqLinear5.setPadding(0, 10, 0, 0);

		        wqLinear5.addView(wqText4);
		        wqLinear5.addView(wqText5);
		        wqLinear3.addView(wqLinear5);

		        //CGE TEXT
		        TextView wqText6 = new TextView(this);
		        wqText6.setText("CGE: ");
		        wqText6.setTextSize(22);
		        wqText6.setTextColor(getResources().getColor(R.color.black));
		        wqText6.setLayoutParams(new  LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));


		        //CGE NUMBER
		        TextView wqText7 = new TextView(this);
		        wqText7.setText(Integer.toString(CGE));
		        wqText7.setTextSize(22);
		        wqText7.setTextColor(getResources().getColor(R.color.green));
		        wqText7.setLayoutParams(new  LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

		        //create CGE linear
		        LinearLayout wqLinear6 = new LinearLayout(this);
		        wqLinear6.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		        wqLinear6.setOrientation(LinearLayout.HORIZONTAL);
		        wqLinear6.setPadding(0, 10, 0, 0);

		        wqLinear6.addView(wqText6);
		        wqLinear6.addView(wqText7);
		        wqLinear3.addView(wqLinear6);

		        //TOTAL Text
		        TextView wqText8 = new TextView(this);
		        wqText8.setText("Total: ");
		        wqText8.setTextSize(22);
		        wqText8.setTypeface(null, Typeface.BOLD);
		        wqText8.setTextColor(getResources().getColor(R.color.black));
		        wqText8.setLayoutParams(new  LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		        
		        //TOTAL Number
		        TextView wqText9 = new TextView(this);
		        wqText9.setText(Integer.toString(total));
		        wqText9.setTextSize(22);
		        wqText9.setTextColor(getResources().getColor(R.color.green));
		        wqText9.setTypeface(null, Typeface.BOLD);
		        wqText9.setLayoutParams(new  LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

		        //create total linear
		        LinearLayout wqLinear7 = new LinearLayout(this);
		        wqLinear7.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		        wqLinear7.setOrientation(LinearLayout.HORIZONTAL);
		        wqLinear7.setPadding(0, 10, 0, 0);

		        wqLinear7.addView(wqText8);
		        wqLinear7.addView(wqText9);
		        wqLinear3.addView(wqLinear7);

		        //add left and right linears to the work queue linear
		        wqLinear.addView(wqLinear2);
		        wqLinear.addView(wqLinear3);
		        
		        scrollViewLinear.addView(wqLinear);
        	}
		}
	}
	
	/**
	 * An asset belongs to the queue when its survey type joined with its map grid equals the
	 * queue's display name; for example, "X" and "12" match "X12". Any status other than "Active"
	 * or "Completed" counts as CGE, and every matching asset adds to total, so total equals active
	 * plus completed plus CGE.
	 */
	public void countStatus(ArrayList<asset> assets, workqueue wq){
		// Without the reset, counts from the previous queue would carry into this one.
		resetCount();
				
		for(asset a : assets){
			if((a.getSurveyType()+a.getMapGrid()).equals(wq.getDisplayWorkQueue())){
				if(a.getStatusType().equals("Active")){
					active++;
				}
				else if(a.getStatusType().equals("Completed")){
					completed++;
				}
				else{
					CGE++;
				}
				total++;
			}
		}
		
	}
	
	/**
	 * Zeroes all four counters so that countStatus starts from zero for each queue.
	 */
	public void resetCount(){
		active =0;
		completed=0;
		CGE=0;
		total=0;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.timesheet_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = false;
		switch (item.getItemId()) {
	    case R.id.action_back:
	    	// With the Logout extra at "1", all tables are cleared before the screen closes.
	    	if(logoutExtra.equals("1")){
				myDbHelper.clearAllTables();
			}
	    	finish();
	    		retVal = true;
	        break;
	    // Items other than back get the default handling, which decides the return value.
	    default:retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}
	/**
	 * Left empty and super is not called, so the hardware back button does nothing; only the
	 * action bar back item closes this screen.
	 */
	@Override
	public void onBackPressed() {
	 	//back button is disabled
	}
}
