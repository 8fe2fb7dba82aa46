package com.galsato.sweetheart;

import android.app.Application;

/**
 * The app's Application, named by the manifest.
 */
public class SweetHeartApplication extends Application {
}
