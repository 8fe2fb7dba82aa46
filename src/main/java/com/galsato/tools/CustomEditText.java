/*
 * An EditText that adds no behavior; it has only the constructor used for XML inflation.
 */
package com.galsato.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The chat's message box.
 */
public class CustomEditText extends EditText {

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
