/*
 * Fills each asset row view from the current cursor row, showing house number, street and
 * apartment, and builds a full asset record from every listed column. Each bound view gets a tag
 * list holding the AssetUID and the cursor position, and getView reads that tag to shade the last
 * clicked asset grey and every other row white. A row click stores its AssetUID in the shared
 * clicked field and hands the view, record and position to the listener from setListener. That
 * listener has to be set before any row is clicked or auto-clicked through previousRow. newView
 * inflates and binds in one step.
 */
package com.allaria.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allaria.R;
import com.allaria.objects.asset;

import java.util.ArrayList;

public class AssetCursorAdapter extends CursorAdapter {
	CursorCallBackListener mListener;
	/**
	 * Row view whose tag's first item is compared with each newly bound asset's UID; on a match
	 * the new row is clicked automatically, which re-selects the earlier choice.
	 */
	View previousRow;
	
	public AssetCursorAdapter(Context context, Cursor c, int flags, View previousrow) {
		super(context, c, flags);
		previousRow = previousrow;
	}
	

	public void setListener (CursorCallBackListener listener) {
		mListener = listener;			
	}
	
	// AssetUID of the last clicked row; getView highlights the row that matches it.
	String clicked = "";
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)   {
		// CursorAdapter's getView calls newView or bindView, and both set the tag, so the cast
		// below finds a list whose first item is the AssetUID.
		View v = super.getView(position, convertView, parent);
		ArrayList<String> rowElements = (ArrayList<String>) v.getTag();
		// Recycled views keep their old colour, so it is set again on every call: with clicked
		// "A7", only the row tagged "A7" turns grey and all others turn white.
		if(rowElements.get(0).equals(clicked))
			v.setBackgroundColor(Color.GRAY);

		else
			v.setBackgroundColor(Color.WHITE);

		return v;
	}
	@Override
	public void bindView(View view, final Context context, final Cursor cursor) {
		
		// Find fields to populate in inflated template
		String streetName = cursor.getString(cursor.getColumnIndex("Street1")); 
		String houseNumber = cursor.getString(cursor.getColumnIndex("HouseNumber"));
		String aptSuiteNumber = cursor.getString(cursor.getColumnIndex("AptSuite"));
		TextView house = (TextView) view.findViewById(R.id.tableHouseNumber);
		// A column holding the text "null" is shown as blank rather than printed.
		if (!houseNumber.equals("null"))
			house.setText(houseNumber);
		else house.setText("");
		
		TextView street = (TextView) view.findViewById(R.id.tableStreet);
		if (!streetName.equals("null"))
			street.setText(streetName);
		else 
			street.setText("");
		
		TextView aptsuite = (TextView) view.findViewById(R.id.tableAptSuite);
		if (!aptSuiteNumber.equals("null"))
			aptsuite.setText(aptSuiteNumber);
		else 
			aptsuite.setText("");
		// Final so that the click listener below can capture it; a new record per bind means a
		// click hands over the data as it was when this row was bound.
		final asset assetRecord = new asset();
		
		assetRecord.setAssetUID(cursor.getString(cursor.getColumnIndex("AssetUID")));
		assetRecord.setClientID(cursor.getString(cursor.getColumnIndex("ClientID")));
		assetRecord.setSourceID(cursor.getString(cursor.getColumnIndex("SourceID")));
		assetRecord.setModifiedUserID(cursor.getString(cursor.getColumnIndex("ModifiedUserID")));
		assetRecord.setSrcDTLT(cursor.getString(cursor.getColumnIndex("SrcDTLT")));
		assetRecord.setSrcDTGMT(cursor.getString(cursor.getColumnIndex("SrcDTGMT")));
		assetRecord.setSrcOpenDTLT(cursor.getString(cursor.getColumnIndex("SrcOpenDTLT")));
		assetRecord.setSrcClosedDTLT(cursor.getString(cursor.getColumnIndex("SrcClosedDTLT")));
		assetRecord.setGPSSentence(cursor.getString(cursor.getColumnIndex("GPSSentence")));
		assetRecord.setLatitude(cursor.getString(cursor.getColumnIndex("Latitude")));
		assetRecord.setLongitude(cursor.getString(cursor.getColumnIndex("Longitude")));
		assetRecord.setPhotoMeter(cursor.getString(cursor.getColumnIndex("Photo1")));
		assetRecord.setSurveyType(cursor.getString(cursor.getColumnIndex("SurveyType")));
		assetRecord.setMapGrid(cursor.getString(cursor.getColumnIndex("MapGrid")));
		assetRecord.setHouseNumber(cursor.getString(cursor.getColumnIndex("HouseNumber")));
		assetRecord.setStreet1(cursor.getString(cursor.getColumnIndex("Street1")));
		assetRecord.setStreet2(cursor.getString(cursor.getColumnIndex("Street2")));
		assetRecord.setAptSuite(cursor.getString(cursor.getColumnIndex("AptSuite")));
		assetRecord.setCity(cursor.getString(cursor.getColumnIndex("City")));
		assetRecord.setZIP(cursor.getString(cursor.getColumnIndex("ZIP")));
		assetRecord.setState(cursor.getString(cursor.getColumnIndex("State")));
		assetRecord.mAssetName = cursor.getString(cursor.getColumnIndex("AssetName"));
		assetRecord.setAssetIDNumber(cursor.getString(cursor.getColumnIndex("AssetIDnumber")));
		assetRecord.mAssetIDNumberCorrectionFlag = cursor.getString(cursor.getColumnIndex("AssetIDNumberCorrectionFlag"));
		assetRecord.setAssetLocationCode(cursor.getString(cursor.getColumnIndex("AssetLocationCode")));
		assetRecord.setAssetLocationCorrectionFlag(cursor.getString(cursor.getColumnIndex("AssetLocationCorrectionFlag")));
		assetRecord.setNewAssetFlag(cursor.getString(cursor.getColumnIndex("NewAssetFlag")));
		assetRecord.setNonAssetLocationFlag(cursor.getString(cursor.getColumnIndex("NonAssetLocationFlag")));
		assetRecord.setCGEFlag(cursor.getString(cursor.getColumnIndex("CGEFlag")));
		assetRecord.setInspectFlag(cursor.getString(cursor.getColumnIndex("InspectFlag")));
		assetRecord.setACFlag(cursor.getString(cursor.getColumnIndex("ACFlag")));
		assetRecord.setLeakIndicationFlag(cursor.getString(cursor.getColumnIndex("LeakIndicationFlag")));
		assetRecord.setStatusType(cursor.getString(cursor.getColumnIndex("StatusType")));
		assetRecord.setComments(cursor.getString(cursor.getColumnIndex("Comments")));
		assetRecord.setSortOrder(cursor.getString(cursor.getColumnIndex("SortOrder")));
		assetRecord.setOtherIndicationFlag(cursor.getString(cursor.getColumnIndex("OtherIndicationFlag")));
		assetRecord.mAccountNo = cursor.getString(cursor.getColumnIndex("Account_No"));
		assetRecord.mAssetStatus = cursor.getString(cursor.getColumnIndex("Asset_Status"));
		assetRecord.mAssetType = cursor.getString(cursor.getColumnIndex("Asset_Type"));
		assetRecord.mArea = cursor.getString(cursor.getColumnIndex("Area"));
		assetRecord.mReadSeq = cursor.getString(cursor.getColumnIndex("Read_Seq"));
		assetRecord.mLastKnownRead = cursor.getString(cursor.getColumnIndex("Last_Known_Read"));
		assetRecord.mLastKnownReadDate = cursor.getString(cursor.getColumnIndex("Last_Known_Read_Date"));
		assetRecord.mAvgDailyConsumption = cursor.getString(cursor.getColumnIndex("Avg_Daily_Consumption"));

		// Tag layout: index 0 is the AssetUID and index 1 is the bind-time cursor position as
		// text; getView and the previousRow check read only index 0.
		ArrayList<String> tags = new ArrayList<String>();
		tags.add(assetRecord.getAssetUID());
		tags.add(Integer.toString(cursor.getPosition()));
		view.setTag(tags);
		
		  view.setOnClickListener(new View.OnClickListener() {  
			
		    		public void onClick(View v) {
		    			// The grey shading follows the next time getView runs for each row.
		    			clicked = assetRecord.getAssetUID();
		    			// The position is read when the click happens, so it reports wherever the
		    			// shared cursor is then, while the tag keeps the position from bind time.
		    			mListener.callback(v, assetRecord,cursor.getPosition());
			    }
		  });
		  // performClick runs the listener above, so a match both sets clicked and fires the
		  // callback for the re-selected asset.
		  if ((previousRow != null) && ((ArrayList<String>) previousRow.getTag()).get(0).equals((assetRecord.getAssetUID())))
				  view.performClick();
		}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// attachToRoot is false because the caller adds the row itself, as CursorTableLayout does
		// with addView.
		View view = LayoutInflater.from(context).inflate(R.layout.asset_row, parent,false);
		// Binding here lets callers that use newView directly, such as CursorTableLayout, get rows
		// that are already filled.
		bindView(view, context, cursor);
		return view;
	}
	
	

}
