/*
 * Background task that recomputes income for each record in an inclusive date range, limited to
 * one project unless projectId is -1. It writes back only records whose income changed. It takes
 * the same start and end Calendars as DeleteWorkTimesTask and relies on WorkTimesTask for the
 * progress dialog and the refresh.
 */
package sp.app.myWorkClock;

import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

final class RecalculateIncomeTask extends WorkTimesTask {
    @Override
    protected final Object doInBackground(Object... objects) {
        return recalculateIncome((Calendar[]) objects);
    }

    public RecalculateIncomeTask(ViewHistoryActivity activity, int projectId) {
        super(activity, projectId);
    }

    private Void recalculateIncome(Calendar... params) {
        final Calendar startDate = params[0];
        final Calendar endDate = params[1];
        final Date start = startDate.getTime();
        final Date end = endDate.getTime();

        // Extends end by one day minus a millisecond so records on the last picked day are
        // included.
        end.setTime((end.getTime() + DateUtils.DAY_IN_MILLIS) - 1);

        WorkDatabase db = null;
        try {
            db = new WorkDatabase(activity);
            Iterator iterator = db.getWorkTimesBetween(start, end).iterator();
            while (iterator.hasNext()) {
                final WorkTime workTime = (WorkTime)iterator.next();
                if (projectId == -1 || workTime.getJobId() == projectId) {
                    final double oldIncome = workTime.getIncome();
                    WorkTime.updateIncome(activity, workTime);
                    // Exact comparison skips the database write whenever the recomputed value is
                    // identical.
                    if (oldIncome != workTime.getIncome())
                        db.updateWorkTime(workTime);
                }
            }
        } finally {
            if (db != null)
                db.closeDatabase();
        }
        return null;
    }
}
