package com.bm.maotouying;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Drives the app's screens in Robolectric against the server stand-in, as a user would. */
public final class Ui {
    public static final int PORT = Integer.getInteger("server.port", 18011);

    private Ui() {
    }

    public static void server() {
        StubServer.ensureStarted(PORT);
    }

    /**
     * Runs the main looper, where network replies arrive, until the condition holds (15 s at most); its clock
     * moves on with the real one, so delayed work such as drawing passes and timers runs too.
     */
    public static boolean until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                if (condition.call()) {
                    return true;
                }
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the login screen, as every login gate does; returns the user id the app stored. */
    public static String login(String phone, String password) {
        final Activity screen = start(com.bm.maotouying.activity.LoginActivity.class, new Intent());
        ((android.widget.EditText) screen.findViewById(R.id.ed_phone)).setText(phone);
        ((android.widget.EditText) screen.findViewById(R.id.ed_password)).setText(password);
        click(screen.findViewById(R.id.bt_dl_log));
        if (!until(() -> screen.isFinishing())) {
            throw new AssertionError("login failed: " + toast());
        }
        return (String) com.bm.maotouying.util.SpUtils.get(screen, "userid", "");
    }

    /** Posts a web method straight to the server stand-in, to set up state outside the job under test. */
    public static org.json.JSONObject call(String service, String method, String... kv) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(kv[i]).append('=')
                        .append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + PORT
                    + "/" + service + "WebService.asmx/" + method).openConnection();
            c.setDoOutput(true);
            try (java.io.OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
                return new org.json.JSONObject(in.useDelimiter("\\A").next());
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen that the given one started last, created and shown. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen started from " + from.getClass().getSimpleName());
        }
        try {
            return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A finger's tap: the view scrolled into sight, its window drawn as a screen shows it (which ends scrolls and
     * page changes under way), then a touch down and up at its centre, sent to the window.
     */
    public static void click(View view) {
        if (!view.isShown()) {
            throw new AssertionError("not on the screen: " + view);
        }
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        View window = view.getRootView();
        draw(window);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        if (x < 0 || y < 0 || x >= window.getWidth() || y >= window.getHeight()) {
            throw new AssertionError("out of the screen at " + x + "," + y + ": " + view);
        }
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    /** Hands the result of a finished child screen back to the screen that started it for a result. */
    public static void back(Activity parent, Activity child) {
        if (!child.isFinishing()) {
            throw new AssertionError("still open: " + child.getClass().getSimpleName());
        }
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        until(() -> true);
    }

    /** The list's row at the position as the screen shows it, the list scrolled to it first as a finger would. */
    public static View row(android.widget.AdapterView<?> list, int position) {
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static void tapRow(android.widget.AdapterView<?> list, int position) {
        click(row(list, position));
    }

    /** The visible view whose text is exactly the given text, or null. */
    public static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view showing the text on the screen, not on a page scrolled beside it (a pager's other pages); or null. */
    public static TextView shown(View root, String text) {
        if (!(root instanceof ViewGroup) || root.getVisibility() != View.VISIBLE) {
            return text(root, text);
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getRight() > group.getScrollX() && child.getLeft() < group.getScrollX() + group.getWidth()) {
                TextView found = shown(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView text(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }

    /** The visible texts of a screen, in layout order. */
    public static List<String> texts(View root) {
        List<String> all = new ArrayList<String>();
        collect(root, all);
        return all;
    }

    private static void collect(View view, List<String> all) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            all.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Draws the window as a screen shows it: a first pass starts images' fade-in and scrolls under way, which the
     * second, later pass shows complete.
     */
    private static Bitmap draw(View root) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves a PNG of the screen under target/screens. */
    public static File shot(Activity activity, String name) {
        Bitmap bitmap = draw(activity.getWindow().getDecorView());
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file;
    }
}
