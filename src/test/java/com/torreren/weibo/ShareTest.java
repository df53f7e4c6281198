/*
 * Drives the sharing screens under Robolectric, with Portal.start run before every test. Each test
 * opens an activity from an intent, clicks its buttons and checks toasts, intent extras and the
 * posts that PortalServer records. compose chains the chooser, the sign-in screen and the compose
 * screen by taking the intent each one started. send clicks send and then waits for an exact
 * toast, because the post runs off the main thread.
 */
package com.torreren.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.torreren.Portal;
import com.weibo.net.Weibo;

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
public class ShareTest {

	@Before
	public void portal() throws Exception {
		Portal.start();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setClass fills in the component, so callers only supply extras; setup() takes the
		// activity through create, start and resume, so its views can be found.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	private static Activity next(Activity from) {
		// Robolectric hands back the intent that the last startActivity recorded and removes it
		// from the queue; if nothing was started, the next line fails on null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			// A screen class that cannot be loaded fails the test instead of being skipped.
			throw new AssertionError(e);
		}
	}

	/** From the chooser through the sign-in screen to the compose screen. */
	private static Activity compose(Class<? extends ShowActivity> chooser, int button) throws Exception {
		// The compose screen must receive these extras under its own keys: id becomes programId
		// and type becomes programType.
		Activity show = open(chooser, new Intent().putExtra("name", "分享").putExtra("programname", "新闻联播")
				.putExtra("customerId", "9").putExtra("id", "42").putExtra("type", "video"));
		show.findViewById(button).performClick();
		Activity signIn = next(show);
		Portal.followSignIn((WebView) signIn.findViewById(R.id.webView));
		return next(signIn);
	}

	private static void send(Activity compose, String toast) throws Exception {
		// Clearing toasts first stops a toast from an earlier send, with the same text, from
		// ending the wait early.
		ShadowToast.reset();
		compose.findViewById(R.id.send).performClick();
		Portal.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tencentSignInHandsTheTokenAndExtrasOnAndThePostIsKept() throws Exception {
		// ShowActivity leads to SendContentActivity and ShowVideoActivity leads to
		// SendVideoContentActivity, and each puts a different host in the shared link.
		for (Class<? extends ShowActivity> chooser : java.util.List.of(ShowActivity.class, ShowVideoActivity.class)) {
			Activity compose = compose(chooser, R.id.qq);
			assertEquals(chooser == ShowActivity.class ? SendContentActivity.class : SendVideoContentActivity.class, compose.getClass());
			Intent in = compose.getIntent();
			assertEquals("42|video|新闻联播|9", in.getStringExtra("programId") + "|" + in.getStringExtra("programType") + "|"
					+ in.getStringExtra("name") + "|" + in.getStringExtra("customerId"));
			assertNotNull(((OAuthV2) in.getSerializableExtra("oauth")).getAccessToken());
			send(compose, "分享成功");
			assertTrue(compose.isFinishing());
			assertTrue(PortalServer.tencentPosts.get(PortalServer.tencentPosts.size() - 1)
					.endsWith("观看《新闻联播》，想与你分享！" + (chooser == ShowActivity.class ? "http://s.tvshare.example" : "http://share.example")
							+ "/wapts/su.jsp?pId=42&pt=video"));
		}
	}

	@Test
	public void sinaPostFromEachComposeScreenIsKept() throws Exception {
		for (Class<? extends ShowActivity> chooser : java.util.List.of(ShowActivity.class, ShowVideoActivity.class, ShowAudioActivity.class)) {
			// Counting first lets the test require exactly one new post per screen, whatever
			// earlier loop runs or tests left behind.
			int before = PortalServer.sinaPosts.size();
			Activity compose = compose(chooser, R.id.sina);
			send(compose, "分享成功");
			// The screen may finish after the toast appears, so this waits rather than asserting
			// at once.
			Portal.await(compose::isFinishing);
			assertEquals(before + 1, PortalServer.sinaPosts.size());
		}
	}

	@Test
	public void refusedPostsShowTheirFailure() throws Exception {
		// These credentials were never given a token, and the Tencent screen shows only a generic
		// failure.
		send(open(SendContentActivity.class, new Intent().putExtra("oauth", new OAuthV2("torreren", "http://x.example/"))), "分享失败，稍后重试");
		// A token the server never issued makes the Sina screen show the provider's error text
		// after the colon.
		Weibo.getInstance().setAccessToken("not-issued");
		send(open(SendSinaContentActivity.class, new Intent()), "分享失败:invalid_access_token");
		// With the server out of reach, the error text varies, so only the prefix is checked on
		// each Sina screen.
		Portal.unreachable();
		for (Class<? extends Activity> sina : java.util.List.of(SendSinaContentActivity.class, SendSinaVideoContentActivity.class, SendSinaAudioContentActivity.class)) {
			ShadowToast.reset();
			open(sina, new Intent()).findViewById(R.id.send).performClick();
			// String.valueOf turns a missing toast into "null", so the check stays false instead
			// of throwing.
			Portal.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败:"));
		}
	}

	@Test
	public void wordingFollowsProgramType() {
		// Each pair is a programType and the verb expected in the prefilled text; for example,
		// "book" gives "我正在#山东网络台#阅读《书》，想与你分享！".
		for (String[] c : new String[][] { { "book", "阅读" }, { "liveVideo", "观看" }, { "audio", "收听" } }) {
			Activity compose = open(SendContentActivity.class, new Intent().putExtra("oauth", new OAuthV2("a", "b"))
					.putExtra("programType", c[0]).putExtra("name", "书"));
			assertEquals("我正在#山东网络台#" + c[1] + "《书》，想与你分享！", ((EditText) compose.findViewById(R.id.editText1)).getText().toString());
		}
	}

	@Test
	public void emptyTextIsRefused() {
		// Each compose screen refuses empty text with a toast and stays open; the Tencent and Sina
		// screens word the toast differently.
		Activity tencent = open(SendContentActivity.class, new Intent().putExtra("oauth", new OAuthV2("a", "b")));
		((EditText) tencent.findViewById(R.id.editText1)).setText("");
		tencent.findViewById(R.id.send).performClick();
		assertEquals("请输入分享内容！", ShadowToast.getTextOfLatestToast());
		Activity sina = open(SendSinaVideoContentActivity.class, new Intent());
		((EditText) sina.findViewById(R.id.editText1)).setText("");
		sina.findViewById(R.id.send).performClick();
		assertEquals("请输入分享内容", ShadowToast.getTextOfLatestToast());
		assertFalse(tencent.isFinishing() || sina.isFinishing());
	}
}
