/*
 * Robolectric tests of the home-screen widgets `Widget` and `Widget1x1`, created through the
 * shadow widget manager. `press` clicks the punch button in a widget's current view, and `text`
 * reads its labels. `startedMinutesAgo` moves the open record back in time so that refreshed
 * totals and income are computed. `launch()` runs before each test. The tests cover punching from
 * a widget, label fit, job and daily totals, the confirmation screen, and refreshes triggered from
 * the main screen.
 */
package sp.app.myWorkClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sp.app.myWorkClock.AppTestSupport.*;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.text.Layout;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import sp.app.utils.TimeFrames;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow keeps the view last set for each widget id, so reads reflect the app's latest
     * widget update.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void acceptTheLicence()
    {
        launch();
    }

    private String text(int widgetId, int viewId)
    {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /**
     * Presses the widget's button as the home screen does.
     */
    private void press(int widgetId)
    {
        widgets.getViewFor(widgetId).findViewById(R.id.buttonPunch).performClick();
        idle();
    }

    /**
     * Moves the open record's start back; the database change refreshes the widgets.
     */
    private static void startedMinutesAgo(long minutes)
    {
        WorkTime running = openRecord();
        running.setStartTime(new Date(System.currentTimeMillis() - minutes * MINUTE));
        // `updateRecord` saves the new start time, and `idle` lets the resulting widget refresh
        // run before any read.
        updateRecord(running);
        idle();
    }

    @Test
    public void buttonsPunchInAndOutWithIncome()
    {
        // Both widget sizes are checked in turn, each punching in and out once, so two records
        // exist at the end.
        int[] ids = {widgets.createWidget(Widget.class, R.layout.widget_punched_out),
            widgets.createWidget(Widget1x1.class, R.layout.widget_1x1_punched_out)};
        for (int id : ids)
        {
            assertEquals(string(R.string.punch_in), text(id, R.id.buttonPunch));
            press(id);
            assertNotNull(openRecord());
            assertEquals(string(R.string.punch_out), text(id, R.id.buttonPunch));
            startedMinutesAgo(60);

            press(id);
            assertNull(openRecord());
            // One hour at the default job's rate of 10 gives 10.0 income.
            assertEquals(10.0, allRecords().get(0).getIncome(), 0.001);
            assertEquals(string(R.string.punch_in), text(id, R.id.buttonPunch));
        }
        assertEquals(2, allRecords().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void oneByOneLabelStandsWholeInsideItsButton()
    {
        int id = widgets.createWidget(Widget1x1.class, R.layout.widget_1x1_punched_out);
        // The 1×1 widget is laid out as an exact 72 dp square, converted to pixels with the
        // display density.
        int size = View.MeasureSpec.makeMeasureSpec(
            Math.round(72 * app.getResources().getDisplayMetrics().density), View.MeasureSpec.EXACTLY);
        for (int label : new int[] {R.string.punch_in, R.string.punch_out})
        {
            View view = widgets.getViewFor(id);
            view.measure(size, size);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            TextView button = (TextView) view.findViewById(R.id.buttonPunch);
            String text = button.getText().toString();
            assertEquals(string(label), text);
            Layout layout = button.getLayout();
            for (int line = 0; line < layout.getLineCount(); line++)
            {
                int end = layout.getLineEnd(line);
                // Every line must end at the end of the text or right after a space, so no word is
                // split across lines.
                assertTrue(text + " broken at " + end, end == text.length() || text.charAt(end - 1) == ' ');
            }
            // The label's height must fit inside the button after its top and bottom padding.
            assertTrue(layout.getHeight() <= button.getHeight() - button.getTotalPaddingTop() - button.getTotalPaddingBottom());
            press(id);
        }
    }

    @Test
    public void fourByOneShowsTheJobAndItsTimeAtWorkWithTodaysTotal()
    {
        // Default job "1" is the second job, so punching in from the widget records on it.
        preferences().edit().putBoolean(string(R.string.pref_multiple_jobs_key), true)
            .putString(string(R.string.pref_default_job_key), "1").commit();
        addJob("Second", 10);
        Date dayStart = TimeFrames.getDayStart(Calendar.getInstance(), 0);
        // Earlier today there are 30 minutes on the second job and 60 minutes on the other job.
        addRecord(new Date(dayStart.getTime() + MINUTE), 30, 1, "");
        addRecord(new Date(dayStart.getTime() + MINUTE), 60, 0, "other job");
        int id = widgets.createWidget(Widget.class, R.layout.widget_punched_out);

        press(id);
        startedMinutesAgo(90);
        assertEquals("Second", text(id, R.id.textViewWidgetLabel));
        // With today's total on, the widget shows 90 running minutes plus the earlier 30 on the
        // same job, or 2.00; the 60 minutes on the other job are left out.
        assertEquals("2.00", text(id, R.id.time_at_work));

        preferences().edit().putBoolean(
            string(R.string.pref_widget_display_total_work_time_today_key), false).commit();
        startedMinutesAgo(90);
        // With the total off, only the running record's 90 minutes show, as 1.50.
        assertEquals("1.50", text(id, R.id.time_at_work));
    }

    @Test
    public void confirmationScreenPunchesOnlyWhenConfirmed()
    {
        preferences().edit().putBoolean(
            string(R.string.pref_widget_require_confirmation_on_punch_key), true).commit();
        int id = widgets.createWidget(Widget.class, R.layout.widget_punched_out);

        // Each press opens the confirmation activity without punching. Cancelling first leaves no
        // open record, and confirming second punches in; both buttons finish the activity.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE})
        {
            press(id);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(WidgetConfirmationActivity.class.getName(), started.getComponent().getClassName());
            WidgetConfirmationActivity confirmation =
                Robolectric.buildActivity(WidgetConfirmationActivity.class, started).setup().get();
            assertNull(openRecord());

            clickButton(latestDialog(), button);
            assertTrue(confirmation.isFinishing());
        }
        assertNotNull(openRecord());
        assertEquals(string(R.string.punch_out), text(id, R.id.buttonPunch));
    }

    @Test
    public void punchOnTheMainScreenRefreshesBothWidgets()
    {
        int large = widgets.createWidget(Widget.class, R.layout.widget_punched_out);
        int small = widgets.createWidget(Widget1x1.class, R.layout.widget_1x1_punched_out);

        // A punch-in on the main screen must switch both widget sizes to the punch-out label.
        Robolectric.buildActivity(PunchClockActivity.class).setup().get().findViewById(R.id.buttonPunchIn).performClick();
        idle();

        assertEquals(string(R.string.punch_out), text(large, R.id.buttonPunch));
        assertEquals(string(R.string.punch_out), text(small, R.id.buttonPunch));
    }
}
