/*
 * Runs one scripted session on the app's screens as a single Robolectric test. It opens the
 * activity named by the properties and performs each step. After the start and after every step it
 * lets the main looper and background replies run and follows screens opened or finished. It then
 * prints the top screen's texts, the latest toast and, where there is a VideoView, its player
 * state, with a PNG of the screen. screens, controllers and requests are stacks kept the same
 * height, top screen first, and native graphics mode makes the views draw real pixels.
 */
package com.torreren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import io.vov.vitamio.R;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: does the device's part under Robolectric. Properties: port (the portal stand-in),
 * activity (class name), extras ("key=value;..."), steps ("tap:id;type:id=text;pick:n;wait:ms;signin"),
 * media (length in ms of every address played). Run as the README says, with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	private final Deque<Activity> screens = new ArrayDeque<>();
	private final Deque<ActivityController<? extends Activity>> controllers = new ArrayDeque<>();
	/**
	 * The request code each screen was opened with; the first screen gets -1, so its finish hands
	 * no result down.
	 */
	private final Deque<Integer> requests = new ArrayDeque<>();

	@Test
	public void run() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		// HttpURLConnection sends through this proxy, so requests for the portal's host name go to
		// whatever listens on the local port named by port, 8089 by default.
		System.setProperty("http.proxyPort", System.getProperty("port", "8089"));
		// 125000 ms, two minutes and five seconds, unless media says otherwise.
		int length = Integer.getInteger("media", 125000);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// A streamed address pauses once to buffer, as a network stream does, and reports it.
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(length, 300);
			info.scheduleBufferUnderrunAtOffset(500, 200);
			return info;
		});

		Class<? extends Activity> start = Class.forName(System.getProperty("activity")).asSubclass(Activity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), start);
		// For example "id=42;type=video" gives two String extras; each pair splits at its first
		// '=', so a value may hold '=', and a pair without one is skipped.
		for (String pair : System.getProperty("extras", "").split(";")) {
			if (pair.contains("=")) {
				intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
		}
		open(start, intent);
		requests.push(-1);
		settle(500);
		report(0, "start");
		String[] steps = System.getProperty("steps", "").split(";");
		for (int i = 0; i < steps.length; i++) {
			// Once every screen has closed, the remaining steps are skipped and print nothing.
			if (steps[i].isEmpty() || screens.isEmpty()) {
				continue;
			}
			step(steps[i]);
			settle(500);
			// Numbered from 1, so screen-0.png shows the start and screen-n.png follows step n.
			report(i + 1, steps[i]);
		}
	}

	private void step(String step) throws Exception {
		String verb = step.substring(0, step.indexOf(':') < 0 ? step.length() : step.indexOf(':'));
		// For "type:editText=hi" the verb is type and arg is editText=hi; "signin" has no ':', so
		// arg is empty.
		String arg = step.substring(Math.min(step.length(), verb.length() + 1));
		switch (verb) {
		case "tap":
			find(arg).performClick();
			break;
		case "type":
			((TextView) find(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
			break;
		case "pick": {
			ListView list = (ListView) screens.peek().findViewById(android.R.id.list);
			int n = Integer.parseInt(arg);
			// Item n is clicked with the list's n-th child view, counted among the rows currently
			// laid out.
			list.performItemClick(list.getChildAt(n), n, list.getItemIdAtPosition(n));
			break;
		}
		case "wait":
			settle(Integer.parseInt(arg));
			break;
		case "signin":
			Portal.followSignIn((WebView) find("webView"));
			break;
		default:
			throw new IllegalArgumentException("unknown step " + step);
		}
	}

	private void open(Class<? extends Activity> cls, Intent intent) {
		// setup runs the start-up lifecycle through resume; controller and activity are pushed
		// together so both stacks keep the same top.
		controllers.push(Robolectric.buildActivity(cls, intent).setup());
		screens.push(controllers.peek().get());
	}

	private View find(String idName) throws Exception {
		// The id is looked up by name in R.id; a name that is not there throws
		// NoSuchFieldException.
		int id = R.id.class.getField(idName).getInt(null);
		for (View root : roots()) {
			View v = root.findViewById(id);
			// roots puts the top screen's own window first, so its view wins over a popup's view
			// with the same id.
			if (v != null && v.isShown()) {
				return v;
			}
		}
		throw new IllegalArgumentException("no view " + idName + " on screen");
	}

	/** Lets time pass on the main looper while replies come in, and follows screens opened or closed. */
	private void settle(int ms) throws InterruptedException {
		// Taken in 20 ms rounds, 25 rounds for 500 ms. Each round advances the looper clock 20 ms
		// and sleeps 20 ms of real time, so HttpConnection threads can post their callbacks before
		// the next round.
		for (int t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
			follow();
		}
	}

	private void follow() {
		if (screens.isEmpty()) {
			return;
		}
		ShadowActivity top = shadowOf(screens.peek());
		// At most one newly started screen is taken per round.
		ShadowActivity.IntentForResult next = top.getNextStartedActivityForResult();
		if (next != null) {
			try {
				Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
				// The current top is paused before the new screen goes through setup.
				controllers.peek().pause();
				open(cls, next.intent);
				requests.push(next.requestCode);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		// Every finished screen on top is popped in one round, so screens that close together
		// unwind at once.
		while (!screens.isEmpty() && screens.peek().isFinishing()) {
			Activity done = screens.pop();
			controllers.pop();
			int request = requests.pop();
			System.out.println("closed " + done.getClass().getSimpleName());
			// Only a screen opened with a request code of zero or more passes its result code and
			// data down.
			if (!screens.isEmpty() && request >= 0) {
				shadowOf(screens.peek()).receiveResult(new Intent(done, done.getClass()), shadowOf(done).getResultCode(),
						shadowOf(done).getResultIntent());
			}
			if (!screens.isEmpty()) {
				controllers.peek().resume();
			}
		}
	}

	private List<View> roots() {
		// A copy of the window manager's private list of root views, so the removals below leave
		// it untouched.
		List<View> roots = new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
		roots.removeIf(v -> !v.isShown());
		if (!screens.isEmpty()) {
			// Only the top screen's windows, its popups included.
			roots.removeIf(v -> v.getApplicationWindowToken() != screens.peek().getWindow().getDecorView().getApplicationWindowToken());
			// The decor view is moved to the front, and is added back even if the hidden-view
			// filter dropped it.
			roots.remove(screens.peek().getWindow().getDecorView());
			roots.add(0, screens.peek().getWindow().getDecorView());
		}
		return roots;
	}

	private void report(int n, String step) throws Exception {
		System.out.println("== " + n + " " + step + " -> "
				+ (screens.isEmpty() ? "(all closed)" : screens.peek().getClass().getSimpleName()));
		if (screens.isEmpty()) {
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		View decor = screens.peek().getWindow().getDecorView();
		// At least 1 by 1, as createBitmap rejects a zero size before the decor is laid out.
		Bitmap shot = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		// Roots are drawn in order onto one canvas, the screen first and its popups over it.
		for (View root : roots()) {
			texts(root);
			root.draw(canvas);
		}
		System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		View vv = screens.peek().findViewById(R.id.vv);
		if (vv instanceof com.torreren.videoplayer.VideoView) {
			com.torreren.videoplayer.VideoView player = (com.torreren.videoplayer.VideoView) vv;
			System.out.println("   player: " + (player.isPlaying() ? "playing" : "not playing") + " at " + player.getCurrentPosition()
					+ " ms, view " + vv.getLayoutParams().width + "x" + vv.getLayoutParams().height);
		}
		String file = "target/screen-" + n + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture: " + file);
	}

	private void texts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Views without an id print with an empty name.
			String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
			System.out.println("   " + name + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
