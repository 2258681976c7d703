/*
 * Catches the back key before the input method sees it and, on release, moves focus to the photo
 * button found inside this layout.
 */
package com.allaria.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.allaria.R;

public class CustomLinearLayout extends LinearLayout {
	
	public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public CustomLinearLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only the release is handled here; the press of back still goes to the normal pre-IME
        // dispatch.
        if (event.getKeyCode() ==  KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
               
            	// If this layout holds no such button, the lookup gives null, the exception is
            	// swallowed and the method still returns false.
            	try{
    	            ImageButton photoImageDisplayButon = (ImageButton)findViewById(
    	            		R.id.photo_image_display_button);
    	            photoImageDisplayButon.setFocusable(true);
    	            photoImageDisplayButon.setFocusableInTouchMode(true);
    	            photoImageDisplayButon.requestFocus();
            	}
            	catch(Exception e){}
           
            
                // False means the event is not consumed, so the input method and later dispatch
                // still receive the back release.
                return false;
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }
    
}
