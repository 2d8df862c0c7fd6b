/*
 * Walks the first-start registration and then a registered user's home by touches at the centre of
 * each control instead of performClick, so a control that is hidden, 0 px or out of the window
 * gets noted. Every tap first checks the whole current screen with look, scrolls the control into
 * view, sends a down and an up at its centre, then draws twenty frames so drawers and view
 * animations run. Problems are collected in faults instead of failing at once, so a single run
 * lists them all, and the test asserts at the end that the list is empty. next asserts which
 * screen was started last and opens it, so the taps must come in the order the screens open.
 */
package it.brilavik.golife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import it.brilavik.golife.firstaccess.FirstAccess1;
import it.brilavik.golife.firstaccess.FirstAccess1Test;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.main.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The ways in from the start, by touch, on a phone of 360 x 740 dp: each control the code uses has a size and lies on the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class WalkFromStartTest {

    /**
     * Entries of the form screen/control followed by the problem; filled by tap and check and read
     * only by the final assertion.
     */
    private final List<String> faults = new ArrayList<>();

    @Test
    public void eachWayInFromTheStartIsReachedByTouch() {
        // On a fresh install the launcher starts the tutorial screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity screen = next("TutorialActivity");
        tap(screen, R.id.tutorial_button);
        screen = next("FirstAccess1");
        ((TextView) screen.findViewById(R.id.firstaccess1_name_edittext)).setText("Marco");
        tap(screen, R.id.firstaccess1_birthday_edittext);
        FirstAccess1Test.pickBirthDate((FirstAccess1) screen, 1990);
        tap(screen, R.id.firstaccess1_image_male);
        tap(screen, R.id.firstaccess1_next_finish_button);
        screen = next("FirstAccess2");
        // Height and weight each open a dialog; its button1, the positive button, is touched
        // through the dialog's own window.
        for (int field : new int[]{R.id.firstaccess2_altezza_edittext, R.id.firstaccess2_peso_edittext}) {
            tap(screen, field);
            // dialog() is called twice here and returns the same topmost showing dialog both
            // times.
            tap(dialog().getWindow().getDecorView(), dialog().findViewById(android.R.id.button1));
        }
        tap(screen, R.id.firstaccess2_next_finish_button);
        screen = next("FirstAccess3");
        tap(screen, R.id.firstaccess3_regular_textview);
        tap(screen, R.id.firstaccess3_loose_weight_checkbox);
        tap(screen, R.id.firstaccess3_next_finish_button);
        screen = next("ContrattoActivity");
        // The accept button is touched four times, as the contract screen starts the next screen
        // only after that many accepts.
        for (int clause = 1; clause <= 4; clause++) tap(screen, R.id.contratto_footer_accetto_button);
        // The requirements screen is only checked; the walk through registration ends there.
        look(next("SystemRequirementsActivity"));

        // the start of a registered user: the home, its drawer, buttons, panels, tabs and calendar
        Robolectric.buildActivity(MainActivity.class).setup();
        // Now registered, the launcher opens the home instead of the tutorial.
        CoreActivity home = (CoreActivity) next("CoreActivity");
        // A second of main-looper time lets the home's posted work run before its tutorial
        // overlay's close icon is touched.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(home, R.id.tutorial_go_life_icon_close);
        // Opens the drawer; each entry below starts its screen while home stays the activity
        // touched.
        tap(home, R.id.core_toolbar_menu_icon);
        int[] entries = {R.id.core_nav_drawer_statistics_layout, R.id.core_nav_drawer_devices_layout, R.id.core_nav_drawer_settings_layout, R.id.nav_drawer_nome_click};
        String[] opens = {"StatsActivity", "DevicesActivity", "SettingsActivity", "UserProfileActivity"};
        for (int i = 0; i < entries.length; i++) {
            tap(home, entries[i]);
            look(next(opens[i]));
        }
        tap(home, R.id.core_activity_btn_more);
        look(next("AddNewWorkout"));
        tap(home, R.id.core_activity_btn_start_workout);
        look(next("InProgressWorkout"));
        // Pairs of a button and the panel it must show; after each pair, text_reset is touched so
        // the next button starts from the same home.
        int[][] panels = {{R.id.core_activity_btn_water, R.id.core_acivity_layout_water}, {R.id.core_activity_btn_moon, R.id.core_activity_layout_sleep},
                {R.id.linear_layout, R.id.core_fragment_layout_balanced}};
        for (int[] panel : panels) {
            tap(home, panel[0]);
            assertTrue(home.findViewById(panel[1]).isShown());
            tap(home, R.id.text_reset);
        }
        tap(home, R.id.core_activity_btn_meal);
        tap(home, R.id.choose_meal_ll_2);
        look(next("YourMealActivity"));
        // Back returns to home from the meal choice before the tabs are touched.
        home.onBackPressed();
        for (int tab = 0; tab < 3; tab++) {
            // A TabLayout's first child holds the tab views; touching tab n must set the home's
            // pager to item n.
            tap(home, ((ViewGroup) ((TabLayout) home.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(tab));
            assertEquals(tab, home.viewPager.getCurrentItem());
        }
        tap(home, R.id.core_toolbar_icon_calendar);
        look(home);
        assertTrue(home.findViewById(R.id.fragment_calendar_grid).isShown());
        // Comparing with an empty list makes a failure print every fault found.
        assertEquals(new ArrayList<String>(), faults);
    }

    private static Dialog dialog() {
        List<Dialog> shown = new ArrayList<>();
        // getShownDialogs also keeps dialogs already dismissed, so only those still showing count;
        // the last one is the newest, and with none the get throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) shown.add(dialog);
        return shown.get(shown.size() - 1);
    }

    /** Opens the screen the app started last, which must be the one named. */
    private static Activity next(String name) {
        Intent intent = AppRun.nextStarted();
        // Matching the end with a leading dot means a name such as FirstAccess1 can't match a
        // class that merely ends in those letters.
        assertTrue(name + " not opened", intent != null && intent.getComponent().getClassName().endsWith("." + name));
        // Cleared so the following call sees only screens started after this one.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        return AppRun.open(intent);
    }

    private void look(Activity screen) {
        // Runs pending layout and posted work so sizes and positions are final before they are
        // checked.
        ShadowLooper.idleMainLooper();
        View root = screen.getWindow().getDecorView();
        check(root, root, screen.getClass().getSimpleName());
    }

    private void tap(Activity screen, View control) {
        // The whole screen is checked before every tap, so each state the walk passes through is
        // checked.
        look(screen);
        tap(screen.getWindow().getDecorView(), control);
    }

    private void tap(Activity screen, int id) {
        tap(screen, screen.findViewById(id));
    }

    /** Touches the middle of a control as a finger does, after scrolling it into view. */
    private void tap(View root, View control) {
        // Cleared before the touch so next() sees only what this tap starts.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        // Asks the parents, such as scroll views, to bring the whole control on screen; the idle
        // lets the scroll take effect.
        control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()));
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        control.getLocationInWindow(at);
        // For example, a control at 20,100 that is 80 by 40 px is touched at 60,120.
        float x = at[0] + control.getWidth() / 2f, y = at[1] + control.getHeight() / 2f;
        // A control that fails is noted but still touched, so the walk goes on and later steps
        // show what the touch did.
        if (!control.isShown() || control.getWidth() == 0 || control.getHeight() == 0 || x >= root.getWidth() || y >= root.getHeight()) {
            faults.add(name(control) + " can't be touched");
        }
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart reach the view under that point as a click.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(root);
    }

    /** A second of the screen drawn frame by frame, as a phone does: drawing moves the drawer and runs the view animations. */
    private static void frames(View root) {
        // An offscreen bitmap the size of the root; the root must already be laid out, since
        // createBitmap throws on a 0 width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 20 frames of 50 ms make one second.
        for (int frame = 0; frame < 20; frame++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }

    /** Notes each control (it answers a click) or text shown that is 0 px, or off the screen where nothing scrolls it in. */
    private void check(View view, View root, String screen) {
        // Invisible or fully transparent views are skipped together with everything under them.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) return;
        // Only views that answer clicks or show non-empty text are measured; plain containers are
        // walked but not judged.
        if (view.hasOnClickListeners() || view instanceof TextView && ((TextView) view).length() > 0) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // A 0 px view gets this one fault only, since the bounds test is in the else branch.
            if (view.getWidth() == 0 || view.getHeight() == 0) faults.add(screen + "/" + name(view) + " is 0 px");
            else if (!scrolls(view) && (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > root.getWidth() || at[1] + view.getHeight() > root.getHeight()))
                faults.add(screen + "/" + name(view) + " is off the screen");
        }
        // Children of a closed drawer are not walked, as they lie off the screen until it opens.
        if (view instanceof ViewGroup && !closedDrawer(view)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) check(((ViewGroup) view).getChildAt(i), root, screen);
        }
    }

    private static String name(View view) {
        // A view without an id has View.NO_ID, which is -1, so it is named by its class instead.
        return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
    }

    private static boolean scrolls(View view) {
        // Climbs the parents until it reaches the view root, which is not a View.
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof ScrollView || parent instanceof NestedScrollView || parent instanceof HorizontalScrollView || parent instanceof AbsListView
                    || parent instanceof RecyclerView || parent instanceof ViewPager) return true;
        }
        return false;
    }

    private static boolean closedDrawer(View view) {
        // A drawer child has a non-zero gravity in its DrawerLayout params while the main content
        // has none, so the content is never taken for a closed drawer.
        return view.getParent() instanceof DrawerLayout && ((DrawerLayout.LayoutParams) view.getLayoutParams()).gravity != 0
                && !((DrawerLayout) view.getParent()).isDrawerOpen(view);
    }
}
