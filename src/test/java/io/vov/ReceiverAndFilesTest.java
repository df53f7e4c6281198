/*
 * Covers three separate behaviours: the broadcast receiver logs each message posted to it,
 * FileUtils turns file URLs into a decoded path and name, and FileUtils.deleteDir removes a whole
 * directory tree.
 */
package io.vov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import io.vov.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReceiverAndFilesTest {

	@Test
	public void receiverLogsThePostedMessage() {
		// setPackage limits delivery to the app's own receivers.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("io.vov.vitamio.action.POST")
				.setPackage("io.vov.vitamio").putExtra("io.vov.vitamio.extra.MSG", "decoders ready"));
		// Broadcasts are delivered on the main looper, so it must run before the logs are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogs().stream()
				.anyMatch(l -> l.msg.equals("RECEIVED io.vov.vitamio.action.POST decoders ready")));
	}

	@Test
	public void pathAndNameComeFromFileUrls() {
		// The %20 is decoded to a space; the name is the last path segment.
		assertEquals("/sdcard/my clip.mp4", FileUtils.getPath("file:///sdcard/my%20clip.mp4"));
		assertEquals("my clip.mp4", FileUtils.getName("file:///sdcard/my%20clip.mp4"));
		// Blank input gives null, not an empty path.
		assertEquals(null, FileUtils.getPath("  "));
	}

	@Test
	public void deleteDirRemovesATree() throws Exception {
		File top = Files.createTempDirectory("tree").toFile();
		// Files at two depths mean deleteDir has to empty the nested directories before the top
		// one can go.
		new File(top, "a/b").mkdirs();
		Files.write(new File(top, "a/b/c.txt").toPath(), new byte[] { 1 });
		Files.write(new File(top, "d.txt").toPath(), new byte[] { 2 });
		FileUtils.deleteDir(top);
		assertFalse(top.exists());
	}
}
