/*
 * Robolectric tests of the reports screen, opened from the main screen's menu, reading its output
 * table back as space-joined strings. `open` and `summary` condense the table to three things: the
 * number of periods, the newest period's start and the oldest period's row. `addTwoJobsDay` seeds
 * one day of work split over two jobs. The tests step through each spinner position of the
 * time-frame list and check that the chosen frame is remembered. They also cover the per-job
 * columns in landscape, filtering to one job, and the CSV and HTML attachments that are sent.
 */
package sp.app.myWorkClock;

import static java.util.Calendar.APRIL;
import static java.util.Calendar.MARCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sp.app.myWorkClock.AppTestSupport.addJob;
import static sp.app.myWorkClock.AppTestSupport.addRecord;
import static sp.app.myWorkClock.AppTestSupport.date;
import static sp.app.myWorkClock.AppTestSupport.idle;
import static sp.app.myWorkClock.AppTestSupport.launch;
import static sp.app.myWorkClock.AppTestSupport.openFromMenu;
import static sp.app.myWorkClock.AppTestSupport.preferences;
import static sp.app.myWorkClock.AppTestSupport.selectJob;
import static sp.app.myWorkClock.AppTestSupport.selectMenuItem;
import static sp.app.myWorkClock.AppTestSupport.sentAttachment;
import static sp.app.myWorkClock.AppTestSupport.string;

import android.os.Environment;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest
{
    private static ReportsActivity open()
    {
        return openFromMenu(launch(), R.id.reports, ReportsActivity.class);
    }

    /**
     * Joins the text of every cell in the given row with single spaces and no leading space; every
     * child of the row is cast to TextView.
     */
    private static String cells(TableLayout table, int row)
    {
        TableRow cells = (TableRow) table.getChildAt(row);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < cells.getChildCount(); i++)
        {
            text.append(i == 0 ? "" : " ").append(((TextView) cells.getChildAt(i)).getText());
        }
        return text.toString();
    }

    /**
     * The number of periods, the start of the newest one, then the cells of the oldest one.
     */
    private static String summary(ReportsActivity activity)
    {
        TableLayout table = (TableLayout) activity.findViewById(R.id.tableOutput);
        // Row 0 is the header, so the remaining children are one row per period; rows run newest
        // first, so row 1 holds the newest start and the last row the oldest period.
        int periods = table.getChildCount() - 1;
        // Taking the first word of row 1 keeps only its start date. For example, frame 0 over the
        // records below gives "4 2025-04-14 " followed by the oldest row "2025-03-03 2025-03-03
        // 1.50 15.00".
        return periods + " " + cells(table, 1).split(" ")[0] + " " + cells(table, periods);
    }

    /**
     * One hour on job 0 and two on a second job paying 20, on Monday 3 March 2025.
     */
    private static int addTwoJobsDay()
    {
        // Multiple jobs must be on before the second job is added; its income of 20 per hour makes
        // the day's total 1 h × 10 + 2 h × 20 = 50.00.
        preferences().edit().putBoolean(string(R.string.pref_multiple_jobs_key), true).commit();
        int second = addJob("Second", 20);
        addRecord(date(2025, MARCH, 3, 9, 0), 60, 0, "");
        addRecord(date(2025, MARCH, 3, 13, 0), 120, second, "");
        return second;
    }

    @Test
    public void eachTimeFrameListsOneRowPerPeriodAndIsRemembered()
    {
        // Mondays 3 and 17 March and 14 April 2025, and Wednesday 5 March.
        addRecord(date(2025, MARCH, 3, 9, 0), 60, 0, "");
        // Together with the 60 minutes above, 3 March holds 1.5 hours, so every frame's oldest row
        // starting on or before 3 March carries at least that.
        addRecord(date(2025, MARCH, 3, 14, 0), 30, 0, "");
        addRecord(date(2025, MARCH, 5, 9, 0), 120, 0, "");
        addRecord(date(2025, MARCH, 17, 9, 0), 60, 0, "");
        addRecord(date(2025, APRIL, 14, 9, 0), 60, 0, "");
        // One entry per spinner position, 0 to 6. The oldest rows span 1, 7 and 14 days, then 1–15
        // March, 28 days from 17 February, a month and a year. The year's 5.50 is all 5.5 hours;
        // March's 4.50 excludes April's hour.
        String[] expected = {
            "4 2025-04-14 2025-03-03 2025-03-03 1.50 15.00",
            "3 2025-04-14 2025-03-03 2025-03-09 3.50 35.00",
            "3 2025-04-14 2025-03-03 2025-03-16 3.50 35.00",
            "3 2025-04-01 2025-03-01 2025-03-15 3.50 35.00",
            "3 2025-04-14 2025-02-17 2025-03-16 3.50 35.00",
            "2 2025-04-01 2025-03-01 2025-03-31 4.50 45.00",
            "1 2025-01-01 2025-01-01 2025-12-31 5.50 55.00" };
        PunchClockActivity main = launch();
        ReportsActivity activity = openFromMenu(main, R.id.reports, ReportsActivity.class);
        Spinner frames = (Spinner) activity.findViewById(R.id.spinnerSelectTimeFrame);
        // The header is checked before any selection, so it reflects the initial frame.
        assertEquals("Start End Hours Income", cells((TableLayout) activity.findViewById(R.id.tableOutput), 0));

        for (int frame = 0; frame < expected.length; frame++)
        {
            frames.setSelection(frame);
            // Running the main looper lets the selection listener rebuild the table before
            // `summary` reads it.
            idle();
            assertEquals("frame " + frame, expected[frame], summary(activity));
        }
        // Position 3 is left selected so that reopening the screen can prove the choice is stored.
        frames.setSelection(3);
        idle();

        // A new reports activity from the same main screen must restore position 3 and rebuild the
        // same table.
        activity = openFromMenu(main, R.id.reports, ReportsActivity.class);
        frames = (Spinner) activity.findViewById(R.id.spinnerSelectTimeFrame);
        assertEquals(3, frames.getSelectedItemPosition());
        assertEquals(expected[3], summary(activity));
    }

    @Test
    @Config(qualifiers = "land")
    public void allJobsInLandscapeShowHoursPerJobAndOneJobOnlyItsRecords()
    {
        // In landscape the header gains one "(Hours)" column per job, and the totals row splits
        // 3.00 hours into 1.00 and 2.00.
        int second = addTwoJobsDay();
        ReportsActivity activity = open();
        TableLayout table = (TableLayout) activity.findViewById(R.id.tableOutput);

        assertEquals("Start End Hours Income Default\n(Hours) Second\n(Hours)", cells(table, 0));
        assertEquals("1 2025-03-03 2025-03-03 2025-03-03 3.00 50.00 1.00 2.00", summary(activity));

        // Filtering to the second job removes the job columns and leaves its 2 hours at 20, giving
        // 40.00.
        selectJob((Spinner) activity.findViewById(R.id.spinnerJob), second);
        assertEquals("Start End Hours Income", cells(table, 0));
        assertEquals("1 2025-03-03 2025-03-03 2025-03-03 2.00 40.00", summary(activity));
    }

    @Test
    public void sendCsvAndHtmlAttachTheReportWithHoursPerJob() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // `sentAttachment` later checks that the send intent goes to this recipient.
        preferences().edit().putString(string(R.string.pref_default_email_recipient_key), "boss@example.com").commit();
        addTwoJobsDay();
        ReportsActivity activity = open();
        // Portrait: no job columns on screen.
        assertEquals("1 2025-03-03 2025-03-03 2025-03-03 3.00 50.00", summary(activity));

        // The CSV is produced under a German default locale, yet the expected text keeps "3.00",
        // so the export must not use locale decimal commas; US is restored right after the send.
        Locale.setDefault(Locale.GERMANY);
        selectMenuItem(activity, R.id.send_csv);
        Locale.setDefault(Locale.US);
        // The CSV adds first punch-in and last punch-out columns: 09:00 from the first record and
        // 15:00 from 13:00 plus 120 minutes.
        assertEquals("\"Start\",\"End\",\"Hours\",\"Income\",\"First punch in\",\"Last punch out\","
            + "\"Default (Hours)\",\"Second (Hours)\"\n"
            + "2025-03-03,2025-03-03,3.00,50.00,2025-03-03 09:00:00,2025-03-03 15:00:00,1.00,2.00\n",
            sentAttachment(activity, "boss@example.com", "data.csv"));

        selectMenuItem(activity, R.id.send_html);
        String html = sentAttachment(activity, "boss@example.com", "data.html");
        // The HTML table must end with the same row as the CSV, in the same column order.
        assertTrue(html, html.contains("<th>Default (Hours)</th><th>Second (Hours)</th></tr>\n"
            + "<tr><td>2025-03-03</td><td>2025-03-03</td><td>3.00</td><td>50.00</td><td>2025-03-03 09:00:00</td>"
            + "<td>2025-03-03 15:00:00</td><td>1.00</td><td>2.00</td></tr>\n</table>"));
    }
}
