/*
 * Launches the app from its manifest's launch intent, steps through every guide page, taps into
 * the main screen and opens four of its tabs. At each stop `show` saves a screenshot and prints
 * the screen's visible texts. `Ui.server()` runs first so the screens' requests get replies. The
 * `tabs` and `names` arrays are paired by index, so they must keep the same length and order.
 */
package com.bm.maotouying;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of a start: sends the manifest's launch intent, shows the guide pages, taps through to the
 * main screen and its tabs, saves a PNG of each screen under target/screens and prints its visible texts.
 * Run with: mvn -o test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        Ui.server();
        // The first activity is resolved from the launch intent's component, not named in code, so
        // the run follows whatever the manifest marks as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bm.maotouying");
        final Activity guide = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        final ViewPager pages = (ViewPager) guide.findViewById(R.id.customviewpager);
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            pages.setCurrentItem(i, false);
            // A jump without smooth scrolling still leaves a layout pending. Waiting for it to
            // clear makes the shot show the page just selected.
            Ui.until(() -> !pages.isLayoutRequested());
            show(guide, "guide-" + (i + 1));
        }
        // `StartTest.currentPage` supplies the view on the last guide page whose tap starts the
        // main activity; `Ui.next` then returns that activity.
        Ui.click(StartTest.currentPage(pages));
        final Activity main = Ui.next(guide);
        // The home screen fills in from server replies. Requiring the heading text and more than
        // 12 texts keeps the shot from catching a half-filled screen.
        Ui.until(() -> Ui.text(main, "猜你喜欢") != null && Ui.texts(main.getWindow().getDecorView()).size() > 12);
        show(main, "home");
        int[] tabs = {R.id.tv_tab_fenlei, R.id.rl_tab_fabu, R.id.tv_tab_shaihuo, R.id.tv_tab_my};
        String[] names = {"category", "publish", "show-goods", "my"};
        for (int i = 0; i < tabs.length; i++) {
            Ui.click(main.findViewById(tabs[i]));
            // A fixed pause gives the tab time to start its work before the layout check below is
            // polled.
            Thread.sleep(1500);
            Ui.until(() -> false == main.isFinishing() && main.getWindow().getDecorView().isLayoutRequested() == false);
            show(main, names[i]);
            System.out.println("toast: " + Ui.toast());
        }
    }

    private static void show(Activity screen, String name) {
        long end = System.currentTimeMillis() + 2000;
        // The condition only turns true once two seconds have passed, so `Ui.until` serves here as
        // a timed wait before the shot.
        Ui.until(() -> System.currentTimeMillis() > end);
        System.out.println("== " + Ui.shot(screen, name) + " (" + screen.getClass().getSimpleName() + ")");
        System.out.println(Ui.texts(screen.getWindow().getDecorView()));
    }
}
