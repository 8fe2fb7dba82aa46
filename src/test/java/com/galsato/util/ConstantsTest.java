/*
 * Runs Constants.uploadFile and Constants.getRoundedCornerBitmap against a Backend started and
 * stopped around each test. The upload test opens a session for a new account, writes 3000
 * patterned bytes to a temp file and uploads them. It checks that the reply's path lies under
 * Backend.FILES_URL, ends with the file name and holds the same bytes in the store.
 */
package com.galsato.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import backend.Backend;
import backend.Store;
import host.DeviceRunner;

/**
 * The cover upload (IndexActivity, request 690) posts the cropped file with Constants.uploadFile
 * and reads {"ret":0,"path":URL} from its answer; avatars are rounded even when none downloaded.
 */
@RunWith(DeviceRunner.class)
public class ConstantsTest {

	private static final String UPLOAD = "http://api.couple-app.example/index.php?mod=couple&act=uploadTalkImage";

	private Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = new Backend();
		backend.start();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	@Test
	public void uploadFileSendsTheFileWithTheSessionAndAnswersTheReply() throws Exception {
		Store.Account a = backend.store.addAccount("a@example.com", "A", "pw");
		String session = backend.store.openSession(a);
		byte[] data = new byte[3000];
		// i * 7 wraps when cast to byte, so the bytes vary: a cut or reordered upload would not
		// match.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		File file = File.createTempFile("qlimgusercover", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}

		JSONObject reply = new JSONObject(Constants.uploadFile(UPLOAD, file.getPath(), session, a.id));
		assertEquals(0, reply.getInt("ret"));
		String path = reply.getString("path");
		assertTrue(path, path.startsWith(Backend.FILES_URL) && path.endsWith(file.getName()));
		// The path without the FILES_URL prefix is the store's key for the file.
		assertArrayEquals(data, backend.store.file(path.substring(Backend.FILES_URL.length())));
		file.delete();
	}

	@Test
	public void roundedCornerBitmapOfNoBitmapIsNull() {
		assertNull(Constants.getRoundedCornerBitmap(null));
	}
}
