/*
 * Robolectric tests that start the app from its launcher intent, tap through the guide pager's
 * last page and then check the main screen's tabs against the local server. Each test calls
 * launch, which returns the main screen started by the guide. The login test logs in through the
 * login screen before launching, so the stored user id is already present when the tabs load.
 */
package com.bm.maotouying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bm.maotouying.activity.ChannelActivity;
import com.bm.maotouying.activity.LoginActivity;
import com.bm.maotouying.activity.MainActivity;
import com.bm.maotouying.view.ImageGuidanceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test's network calls reach a running server on Ui.PORT.
        Ui.server();
    }

    /** Taps through the guide pages from the launcher; the home tab then shows the server's goods. */
    static Activity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bm.maotouying");
        Activity guide = Ui.start(ChannelActivity.class, launch);
        final ImageGuidanceView pages = (ImageGuidanceView) guide.findViewById(R.id.customviewpager);
        assertEquals(3, pages.getAdapter().getCount());
        // Jumps to the last of the three pages without animation; the pager must finish its layout
        // before currentPage can find that page.
        pages.setCurrentItem(2, false);
        Ui.until(() -> !pages.isLayoutRequested());
        // Tapping the last page finishes the guide, and Ui.next then builds the screen it started
        // from the recorded intent.
        Ui.click(currentPage(pages));
        assertTrue(guide.isFinishing());
        return Ui.next(guide);
    }

    static View currentPage(ViewGroup pages) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scroll offset. For
            // example, a child at left 960 is the shown page when scrollX is 960.
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                return pages.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void launcherGuideOpensHomeTab() {
        final Activity main = launch();
        assertTrue(main instanceof MainActivity);
        assertTrue(Ui.until(() -> Ui.text(main, "Gucci 经典双G手提包") != null));
        assertNotNull(Ui.text(main, "猜你喜欢"));
    }

    @Test
    public void loggedOutMyTabAsksToLogInAndDoubleBackLeaves() {
        Activity main = launch();
        Ui.click(main.findViewById(R.id.tv_tab_my));
        assertEquals("您还未登录，请先登录！", Ui.toast());
        // Robolectric only records the started intent, so the test compares its class name instead
        // of opening the login screen.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        final Activity shown = main;
        Ui.click(main.findViewById(R.id.tv_tab_fenlei));
        assertTrue(Ui.until(() -> Ui.text(shown, "包袋") != null));

        // The first back press only shows the toast, and the second press, sent right after it,
        // finishes the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再次点击返回退出程序", Ui.toast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void loggedInMyTabShowsTheUser() {
        // Logging in first stores the user id, so the "my" tab shows the user's name instead of
        // the login prompt.
        Ui.login("13800000001", "123456");
        final Activity main = launch();
        Ui.click(main.findViewById(R.id.tv_tab_my));
        assertTrue(Ui.until(() -> Ui.text(main, "小明") != null));
    }
}
