/*
 * A TableLayout that builds all its rows at once from an AssetCursorAdapter's cursor instead of
 * recycling views. setAdapter registers an observer that only logs data changes and then adds one
 * row per cursor position. Later cursor changes therefore neither add nor remove rows on their
 * own.
 */
package com.allaria.util;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TableLayout;

public class CursorTableLayout extends TableLayout  {
	 
    private final static String tag = CursorTableLayout.class.getName();
 
    private AssetCursorAdapter cursorAdapter;
 
    public CursorTableLayout(Context context) {
        super(context);
    }
 
    public CursorTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    /**
     * A null adapter leaves the table unchanged; since nothing is removed here, each further call
     * appends another full set of rows.
     */
    public void setAdapter(AssetCursorAdapter cursorAdapter) {
        this.cursorAdapter = cursorAdapter;
        if (this.cursorAdapter != null) {
        	cursorAdapter.registerDataSetObserver(dataSetObserver);
            addViewsFromAdaptor();
        }
    }
 
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            Log.i(tag, "DataSetObserver onChanged!");
        }
 
        @Override
        public void onInvalidated() {
            super.onInvalidated();
            Log.i(tag, "DataSetObserver onInvalidated!");
        }
    };
 
    private void addViewsFromAdaptor() {
        if (cursorAdapter != null) {
            Cursor cursor = cursorAdapter.getCursor();
            cursor.moveToFirst();
            // The loop runs while moveToPosition succeeds: three rows add positions 0, 1 and 2,
            // then moveToPosition(3) returns false; an empty cursor adds none.
            for (int i = 0; cursor.moveToPosition(i); i++) {
            	
                View itemRowView = cursorAdapter.newView(getContext(), cursor,this);
                // newView also populates the row with data from the cursor.
                addView(itemRowView);
            }
        }
    }
}
