package com.galsato.tools;

/**
 * The socket's JSON bodies: a holder to its JSON text and back.
 */
public class JSON {

	public static String toJSON(MessageHolder holder) {
		throw new UnsupportedOperationException("Message service, chat socket and the native network library");
	}

	public static String toJSON(MemorizeHolder holder) {
		throw new UnsupportedOperationException("Message service, chat socket and the native network library");
	}

	public static MemorizeHolder toMemorizeHolder(String json) {
		throw new UnsupportedOperationException("Message service, chat socket and the native network library");
	}
}
