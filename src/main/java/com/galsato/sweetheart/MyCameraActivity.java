/*
 * Activity that, on creation, builds a SurfaceView without adding it to any layout.
 */
package com.galsato.sweetheart;

import android.os.Bundle;
import android.view.SurfaceView;

public class MyCameraActivity extends BaseActivity{
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         SurfaceView sv = new SurfaceView(this);
     }
}
