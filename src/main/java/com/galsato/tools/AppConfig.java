package com.galsato.tools;

import android.os.Environment;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class AppConfig {

	/**
	 * The address of host as IP text, for MessageMoudle's connect. When the name does not resolve
	 * the name itself comes back, never null.
	 */
	public static String GetInetAddress(String host) {
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return host;
		}
	}

	/**
	 * The folder the app keeps its images in, without a trailing slash.
	 */
	public static String getImgDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ql/images";
	}
}
