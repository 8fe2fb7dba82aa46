package com.galsato.tools;

public class AppConfig {

	/**
	 * The address of host as IP text, for MessageMoudle's connect.
	 */
	public static String GetInetAddress(String host) {
		throw new UnsupportedOperationException("Message service, chat socket and the native network library");
	}

	/**
	 * The folder the app keeps its images in, without a trailing slash.
	 */
	public static String getImgDirectory() {
		throw new UnsupportedOperationException("Message service, chat socket and the native network library");
	}
}
