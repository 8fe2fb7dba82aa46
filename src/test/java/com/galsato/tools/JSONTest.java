/*
 * Serializes MemorizeHolder and MessageHolder with JSON.toJSON and reads a MemorizeHolder back
 * with toMemorizeHolder. It checks that equal holders give equal text and that a round trip keeps
 * it. record() builds a holder whose content has a space and quotes and whose poi has a pipe, and
 * leaves pic unset.
 */
package com.galsato.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import host.DeviceRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The socket's JSON bodies: MemorizeFragment.checkSendStatus compares them as text. */
@RunWith(DeviceRunner.class)
public class JSONTest {

	@Test
	public void sameHolderGivesTheSameTextAndReadsBackWhole() throws Exception {
		String json = JSON.toJSON(record());
		// Two holders built apart must give identical text, since the send-status check compares
		// text.
		assertEquals(json, JSON.toJSON(record()));

		MemorizeHolder back = JSON.toMemorizeHolder(json);
		// The round trip keeps the text, leaves pic null and keeps isFailed true.
		assertEquals(json, JSON.toJSON(back));
		assertEquals("海边|24.4,118.1", back.getPoi());
		assertNull(back.getPic());
		assertEquals(true, back.getIsFailed());
	}

	@Test
	public void keysAreTheHoldersFieldNames() throws Exception {
		JSONObject record = new JSONObject(JSON.toJSON(record()));
		// Keys are the field names, so setLittlePic's value is under "littlepic".
		assertEquals("s_1.jpg", record.getString("littlepic"));
		assertEquals(12, record.getInt("id"));
		assertEquals(true, record.getBoolean("isFailed"));

		MessageHolder m = new MessageHolder();
		m.setMessage("早安");
		m.setRefer("angry.png");
		m.setOpuserid(2);
		m.setMsgid(9);
		JSONObject message = new JSONObject(JSON.toJSON(m));
		assertEquals("早安", message.getString("message"));
		assertEquals("angry.png", message.getString("refer"));
		assertEquals(2, message.getInt("opuserid"));
		assertEquals(9, message.getInt("msgid"));
		// Fields never set still appear as keys: all twelve, in this order.
		assertEquals("[dur, message, method, msgid, num, opuserid, refer, serial, sessionid, start, status, type]",
				keys(message));
	}

	private static MemorizeHolder record() {
		MemorizeHolder h = new MemorizeHolder();
		h.setMethod("AddLoveRec");
		h.setType(8);
		h.setContent("看海 \"一起\"");
		h.setPoi("海边|24.4,118.1");
		h.setLittlePic("s_1.jpg");
		h.setId(12);
		h.setUserid(1);
		h.setSessionid("abc");
		h.setIsFailed(true);
		return h;
	}

	private static String keys(JSONObject json) {
		// Collects the keys in the JSONObject's iteration order as "[a, b, ...]" text.
		java.util.List<String> keys = new java.util.ArrayList<String>();
		json.keys().forEachRemaining(keys::add);
		return keys.toString();
	}
}
