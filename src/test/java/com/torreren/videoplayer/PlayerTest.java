/*
 * Robolectric tests of the four player screens (VideoPlayerActivity, VideoViewDemo,
 * AudioPlayerActivity and AudioViewDemo), with ShadowMediaPlayer doing the playback. The
 * in-process PortalServer answers favourites, visits, comments and the programme list, and the
 * tests inspect its recorded collections, visits and comments. Each test opens a screen through
 * player, which builds it with fixed extras and lets 300 ms of main-looper time pass. popup, text
 * and icon then read the screen's controls. Portal replies come on background threads, so those
 * checks wait with Portal.await rather than idle.
 */
package com.torreren.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torreren.Portal;

import io.vov.vitamio.R;

import java.time.Duration;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private static final String URL = "http://media.example/vod/42/0.mp4";
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * 3725000 ms is 3725 s, one hour two minutes five seconds, hence the 01:02:05 duration. The
	 * provider reads this field on every call, so a test can change it before opening a screen.
	 */
	private int length = 3725000;

	@Before
	public void portal() throws Exception {
		Portal.start();
		// Every source reports length milliseconds and prepares after 100 ms of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(length, 100));
	}

	private <T extends Activity> ActivityController<T> player(Class<T> screen, String type) {
		return player(screen, type, "-1", "42");
	}

	private <T extends Activity> ActivityController<T> player(Class<T> screen, String type, String scid, String id) {
		Intent intent = new Intent(context, screen).putExtra("url", URL).putExtra("name", "新闻联播").putExtra("id", id)
				.putExtra("customerId", "9").putExtra("type", type).putExtra("scid", scid);
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		// 300 ms covers the 100 ms preparation, so the stream is prepared when player returns.
		idle(300);
		return controller;
	}

	private static void idle(int ms) {
		// Only advances the main looper's clock; it does not wait for replies from background
		// threads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(View root, int id) {
		// Searches from the top of the given view's tree, so any view of that window can be
		// passed.
		return ((TextView) root.getRootView().findViewById(id)).getText().toString();
	}

	private static View popup(Activity player, int id) {
		// The screen keeps these controls under the view held in its extralView field, read here
		// by reflection.
		return ((View) ReflectionHelpers.getField(player, "extralView")).findViewById(id);
	}

	private static int icon(View button) {
		// The resource id the button's current drawable was made from, compared with R.drawable
		// ids.
		return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void videoShowsItsDurationAndTheProgressMoves() {
		VideoPlayerActivity video = player(VideoPlayerActivity.class, "video").get();
		assertEquals("01:02:05", text(popup(video, R.id.duration), R.id.duration));
		assertEquals(View.GONE, video.findViewById(R.id.layout4).getVisibility());
		idle(2000);
		// After 2000 ms of looper time the played-time label reads 00:00:02 with its trailing
		// slash.
		assertEquals("00:00:02/", text(popup(video, R.id.has_played), R.id.has_played));
		VideoPlayerActivity live = player(VideoPlayerActivity.class, "liveVideo").get();
		// For the liveVideo type the duration label shows dashes instead.
		assertEquals("--:--:--", text(popup(live, R.id.duration), R.id.duration));
	}

	@Test
	public void completionWithAnEmptyPlayListFinishes() {
		// A 1000 ms stream ends within the 1500 ms idle, and with an empty play list the screen
		// finishes.
		length = 1000;
		VideoPlayerActivity video = player(VideoPlayerActivity.class, "video").get();
		idle(1500);
		assertTrue(video.isFinishing());
	}

	@Test
	public void favouriteIsAddedThenRemoved() throws Exception {
		VideoPlayerActivity video = player(VideoPlayerActivity.class, "video").get();
		View favourite = popup(video, R.id.button2);
		favourite.performClick();
		Portal.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.yscb, icon(favourite));
		favourite.performClick();
		Portal.await(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.scb, icon(favourite));
		// The add followed by the removal leaves the server's collections empty.
		assertTrue(PortalServer.collections.isEmpty());
	}

	@Test
	public void aRefusedRemovalKeepsTheFavouriteInEveryPlayer() throws Exception {
		for (Class<? extends Activity> screen : List.of(VideoPlayerActivity.class, VideoViewDemo.class, AudioPlayerActivity.class, AudioViewDemo.class)) {
			boolean video = screen == VideoPlayerActivity.class || screen == VideoViewDemo.class;
			// scid 77 opens each screen holding a favourite. Each of the two taps asks for a
			// removal that the server refuses, so the second tap shows that the first left the
			// favourite in place.
			View favourite = popup(player(screen, video ? "video" : "audio", "77", "42").get(), video ? R.id.button2 : R.id.sc);
			for (int tap = 0; tap < 2; tap++) {
				// Cleared so that await waits for this tap's toast, not the previous one.
				ShadowToast.reset();
				favourite.performClick();
				Portal.await(() -> ShadowToast.getTextOfLatestToast() != null);
				assertEquals("取消收藏失败", ShadowToast.getTextOfLatestToast());
			}
		}
		assertTrue(PortalServer.collections.isEmpty());
	}

	@Test
	public void backPostsTheLastVisitResetsThePositionAndFinishes() throws Exception {
		VideoPlayerActivity video = player(VideoPlayerActivity.class, "video").get();
		idle(3000);
		// A saved position of 3000 under playedTime42, which the back button must reset to 0.
		video.getSharedPreferences("torreren", 0).edit().putInt("playedTime42", 3000).commit();
		int before = PortalServer.visits.size();
		popup(video, R.id.back).performClick();
		assertTrue(video.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
		assertEquals(0, video.getSharedPreferences("torreren", 0).getInt("playedTime42", -1));
		// The visit is posted in the background after the screen has finished, so it is awaited.
		Portal.await(() -> PortalServer.visits.size() > before);
		assertEquals("42", PortalServer.visits.get(before).get("programId"));
		ActivityController<AudioPlayerActivity> audio = player(AudioPlayerActivity.class, "audio");
		idle(3000);
		popup(audio.get(), R.id.audioback).performClick();
		// The audio key is checked only after pause, stop and destroy, so the reset must outlast
		// the screen's teardown.
		audio.pause().stop().destroy();
		assertEquals(0, video.getSharedPreferences("torreren", 0).getInt("audioplayedTime42", -1));
	}

	@Test
	public void pauseKeepsThePositionAndTheNextOpenResumesThere() {
		ActivityController<VideoPlayerActivity> first = player(VideoPlayerActivity.class, "video");
		idle(3000);
		first.pause();
		// Pausing stores the position, at least 3000 ms after the idle, under playedTime42.
		int saved = first.get().getSharedPreferences("torreren", 0).getInt("playedTime42", 0);
		assertTrue(saved >= 3000);
		// The key carries the programme id, so programme 43 does not start at 42's saved position,
		// while reopening 42 does.
		VideoView other = (VideoView) player(VideoPlayerActivity.class, "video", "-1", "43").get().findViewById(R.id.vv);
		assertTrue(other.getCurrentPosition() < 3000);
		VideoView second = (VideoView) player(VideoPlayerActivity.class, "video").get().findViewById(R.id.vv);
		assertTrue(second.getCurrentPosition() >= saved);
	}

	@Test
	public void theListShowsThePortalsEntriesAndATapPlaysTheChosenOne() throws Exception {
		VideoPlayerActivity video = player(VideoPlayerActivity.class, "video").get();
		popup(video, R.id.button1).performClick();
		Intent started = shadowOf(video).getNextStartedActivity();
		// The list screen is built from the intent the player started and filled from the server's
		// reply; entry 1 is then chosen.
		VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, started).setup().get();
		ListView entries = (ListView) list.findViewById(android.R.id.list);
		Portal.await(() -> entries.getAdapter() != null && entries.getAdapter().getCount() == 2);
		entries.performItemClick(null, 1, 1);
		assertTrue(list.isFinishing());
		// Handing the list's result to the player makes it open the chosen entry's address.
		shadowOf(video).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		VideoView vv = (VideoView) video.findViewById(R.id.vv);
		assertEquals(DataSource.toDataSource(context, Uri.parse("http://media.example/vod/42/2.mp4")),
				shadowOf(vv.player).getDataSource());
	}

	@Test
	public void audioPlayPauseAndShareDriveThePage() {
		AudioPlayerActivity audio = player(AudioPlayerActivity.class, "audio").get();
		WebView page = (WebView) popup(audio, R.id.webView3);
		// Play and pause reach the audio page as javascript: URLs; sharing stops the audio, and a
		// cancelled share result starts it again.
		popup(audio, R.id.pause).performClick();
		assertEquals("javascript:stopAudio()", shadowOf(page).getLastLoadedUrl());
		popup(audio, R.id.pause).performClick();
		assertEquals("javascript:playAudio()", shadowOf(page).getLastLoadedUrl());
		popup(audio, R.id.fx).performClick();
		assertEquals("javascript:stopAudio()", shadowOf(page).getLastLoadedUrl());
		Intent share = shadowOf(audio).getNextStartedActivity();
		shadowOf(audio).receiveResult(share, Activity.RESULT_CANCELED, null);
		assertEquals("javascript:playAudio()", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void theVideoIsFittedToTheScreen() {
		VideoPlayerActivity video = player(VideoPlayerActivity.class, "video").get();
		VideoView vv = (VideoView) video.findViewById(R.id.vv);
		int screenWidth = video.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = video.getWindowManager().getDefaultDisplay().getHeight();
		// The listener VideoView registered, read from the platform MediaPlayer field and called
		// directly with chosen sizes.
		MediaPlayer.OnVideoSizeChangedListener sized = ReflectionHelpers.getField(vv.player, "mOnVideoSizeChangedListener");
		// A video four screens wide and one screen high is fitted to the width; on a 480 by 800
		// screen the 1920 by 800 video becomes 480 by 200.
		sized.onVideoSizeChanged(vv.player, screenWidth * 4, screenHeight);
		assertEquals(screenWidth + "x" + screenHeight / 4, vv.getLayoutParams().width + "x" + vv.getLayoutParams().height);
		// Twice as high as the screen, the video is fitted to the height instead: 480 by 1600
		// becomes 240 by 800.
		sized.onVideoSizeChanged(vv.player, screenWidth, screenHeight * 2);
		assertEquals(screenWidth / 2 + "x" + screenHeight, vv.getLayoutParams().width + "x" + vv.getLayoutParams().height);
	}

	@Test
	public void doPostSendsTheFormAndTheReplyTextIsJoined() throws Exception {
		int before = PortalServer.comments.size();
		// doPost posts straight to the server's port and returns the reply as a stream.
		java.io.InputStream reply = new VideoPlayerActivity().doPost("http://127.0.0.1:" + Portal.port + "/ajax/DealRequest.do",
				List.of(new BasicNameValuePair("cls", "Commit_add"), new BasicNameValuePair("content", "好")));
		assertTrue(new String(reply.readAllBytes(), "UTF-8").contains("<code>100</code>"));
		assertEquals("好", PortalServer.comments.get(before).get("content"));
		BasicHttpResponse response = new BasicHttpResponse(new org.apache.http.message.BasicStatusLine(
				org.apache.http.HttpVersion.HTTP_1_1, 200, "OK"));
		response.setEntity(new StringEntity("<result>\n<code>100</code>\n</result>"));
		// getResponseText joins the body's lines without their line breaks.
		assertEquals("<result><code>100</code></result>", AudioPlayerActivity.getResponseText(response));
	}

	@Test
	public void vitamioScreensPrepareAndAnInfoWhilePlayingHidesTheLoadingRow() {
		VideoViewDemo video = player(VideoViewDemo.class, "liveVideo").get();
		assertEquals("--:--:--", text(popup(video, R.id.duration), R.id.duration));
		VideoView vv = (VideoView) video.findViewById(R.id.vv);
		// A buffering-end info while paused leaves the loading row shown; the same info while
		// playing hides it.
		vv.pause();
		shadowOf(vv.player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertEquals(View.VISIBLE, video.findViewById(R.id.layout4).getVisibility());
		vv.start();
		shadowOf(vv.player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertEquals(View.GONE, video.findViewById(R.id.layout4).getVisibility());
		AudioViewDemo audio = player(AudioViewDemo.class, "liveAudio").get();
		assertEquals("--:--:--", text(popup(audio, R.id.audioduration), R.id.audioduration));
		// AudioViewDemo loads its page from the app's html assets.
		assertEquals("file:///android_asset/html/bb.html", shadowOf((WebView) popup(audio, R.id.webView3)).getLastLoadedUrl());
	}

	@Test
	public void playbackErrorsShowTheirMessages() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(length, 100);
			// Every stream fails with MEDIA_ERROR_UNKNOWN 500 ms into playback.
			info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return info;
		});
		VideoPlayerActivity player = player(VideoPlayerActivity.class, "video").get();
		VideoViewDemo video = player(VideoViewDemo.class, "liveVideo").get();
		AudioViewDemo audio = player(AudioViewDemo.class, "liveAudio").get();
		idle(1000);
		// Both video screens put the same text in their load view; the audio screen toasts and
		// finishes instead.
		assertEquals("加载超时，请返回重试！", text(player.findViewById(R.id.load), R.id.load));
		assertEquals("加载超时，请返回重试！", text(video.findViewById(R.id.load), R.id.load));
		assertEquals("与服务器连接超时", ShadowToast.getTextOfLatestToast());
		assertTrue(audio.isFinishing());
	}

	@Test
	public void vitamioFavouritesAndBackGoToThePortal() throws Exception {
		for (Class<? extends Activity> screen : List.of(VideoViewDemo.class, AudioViewDemo.class)) {
			// Both screens are opened with liveVideo, and the removal toast is matched by its
			// prefix only.
			Activity player = player(screen, "liveVideo").get();
			View favourite = popup(player, screen == VideoViewDemo.class ? R.id.button2 : R.id.sc);
			favourite.performClick();
			Portal.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
			favourite.performClick();
			Portal.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("取消收藏"));
			assertTrue(PortalServer.collections.isEmpty());
			int before = PortalServer.visits.size();
			popup(player, screen == VideoViewDemo.class ? R.id.back : R.id.audioback).performClick();
			assertTrue(player.isFinishing());
			Portal.await(() -> PortalServer.visits.size() > before);
		}
	}

	@Test
	public void vitamioPlayButtonsPauseAndPlayAgain() {
		for (Activity player : List.of(player(VideoViewDemo.class, "video").get(), player(AudioViewDemo.class, "audio").get())) {
			// VideoViewDemo's button3 and AudioViewDemo's pause each toggle playback and swap the
			// play and pause icons.
			View button = popup(player, player instanceof VideoViewDemo ? R.id.button3 : R.id.pause);
			VideoView vv = (VideoView) player.findViewById(R.id.vv);
			button.performClick();
			assertTrue(!vv.isPlaying() && icon(button) == R.drawable.play);
			button.performClick();
			assertTrue(vv.isPlaying() && icon(button) == R.drawable.pause);
		}
	}

	@Test
	public void vitamioDoubleTapsSwitchToTheFittedSize() {
		VideoViewDemo video = player(VideoViewDemo.class, "video").get();
		for (int twice = 0; twice < 2; twice++) {
			long t = android.os.SystemClock.uptimeMillis();
			for (int i = 0; i < 4; i++) {
				// Events 60 ms apart at 10,10 alternate ACTION_DOWN (0) and ACTION_UP (1), making
				// two taps, one double tap. Two rounds a second apart leave the view at the
				// screen's width.
				video.onTouchEvent(android.view.MotionEvent.obtain(t, t + i * 60, i % 2 == 0 ? 0 : 1, 10, 10, 0));
			}
			idle(1000);
		}
		View vv = video.findViewById(R.id.vv);
		assertEquals(video.getWindowManager().getDefaultDisplay().getWidth(), vv.getLayoutParams().width);
	}

	@Test
	public void vitamioVideoPlaysTheAddressChosenFromTheList() {
		VideoViewDemo video = player(VideoViewDemo.class, "liveVideo").get();
		popup(video, R.id.button1).performClick();
		Intent started = shadowOf(video).getNextStartedActivity();
		// VideoViewDemo asks the list for function program, and a CHOOSE_URL result switches the
		// player to that address.
		assertEquals("program", started.getStringExtra("function"));
		shadowOf(video).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("CHOOSE_URL", "http://media.example/live/42/evening.mp4"));
		VideoView vv = (VideoView) video.findViewById(R.id.vv);
		assertEquals(DataSource.toDataSource(context, Uri.parse("http://media.example/live/42/evening.mp4")),
				shadowOf(vv.player).getDataSource());
	}
}
