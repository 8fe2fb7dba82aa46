/*
 * PopupWindow with fields for take-photo, pick-photo and cancel buttons and a title view; setTitle
 * writes to that view only when it is not null.
 */
package com.galsato.tools;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SelectPicPopupWindow extends PopupWindow {

	private Button takePhoto, pickPhoto, cancel;
	private View view;
	private TextView text;
	private String title;


	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
	}
    
    public void setTitle(String s)
    {
         if(this.text!=null)
        	 this.text.setText(s);
    }

}
