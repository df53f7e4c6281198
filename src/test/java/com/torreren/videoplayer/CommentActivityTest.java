/*
 * Robolectric tests of CommentActivity against the in-process portal server. Each test builds the
 * screen for customer 9, programme 42 and type video. The tests check a posted comment, the
 * refusal of an empty one, the cut to 128 characters and the unreachable-portal case, through the
 * toast text, the finishing state and what the server recorded.
 */
package com.torreren.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.torreren.Portal;

import io.vov.vitamio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
	private CommentActivity activity;

	@Before
	public void open() throws Exception {
		// Runs before every test and points the proxy back at the server, so the unreachable
		// setting of one test does not carry into the next.
		Portal.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
				.putExtra("customerId", "9").putExtra("id", "42").putExtra("type", "video");
		activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
	}

	private EditText editor() {
		return (EditText) activity.findViewById(R.id.editText);
	}

	@Test
	public void commentIsPostedAndScreenClosesOnCode100() throws Exception {
		editor().setText("好看");
		activity.findViewById(R.id.comment).performClick();
		// The reply arrives on another thread; await keeps idling the main looper until its
		// callback has finished the screen.
		Portal.await(() -> activity.isFinishing());
		assertEquals("点评成功", ShadowToast.getTextOfLatestToast());
		assertEquals("好看", PortalServer.comments.get(PortalServer.comments.size() - 1).get("content"));
		assertEquals("42", PortalServer.comments.get(PortalServer.comments.size() - 1).get("programId"));
	}

	@Test
	public void emptyCommentIsRefused() {
		activity.findViewById(R.id.comment).performClick();
		assertEquals("请输入点评内容！", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void longCommentIsCutTo128() {
		// 130 NUL characters turned into 130 x's; the editor keeps 128, and its length label reads
		// 128.
		editor().setText(new String(new char[130]).replace('\0', 'x'));
		assertEquals(128, editor().getText().length());
		assertEquals("点评内容最多输入128个字", ShadowToast.getTextOfLatestToast());
		assertEquals("128", ((android.widget.TextView) activity.findViewById(R.id.length)).getText().toString());
	}

	@Test
	public void unreachablePortalGivesTheFailToastAndCloses() throws Exception {
		// Port 1 has no listener, so the post fails, yet the screen still finishes with the fail
		// toast.
		Portal.unreachable();
		editor().setText("好看");
		activity.findViewById(R.id.comment).performClick();
		Portal.await(() -> activity.isFinishing());
		assertEquals("服务器连接异常，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
