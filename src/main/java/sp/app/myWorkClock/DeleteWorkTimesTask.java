/*
 * Background task that deletes each record in an inclusive date range, limited to one project
 * unless projectId is -1. It expects a start and end Calendar, and WorkTimesTask wraps it with the
 * progress dialog and the list refresh.
 */
package sp.app.myWorkClock;

import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

final class DeleteWorkTimesTask extends WorkTimesTask {
    @Override
    protected final Object doInBackground(Object... params) {
        return deleteWorkTimes((Calendar[])params);
    }

    public DeleteWorkTimesTask(ViewHistoryActivity activity, int projectId) {
        super(activity, projectId);
    }

    private Void deleteWorkTimes(Calendar... params) {
        final Calendar startDate = params[0];
        final Calendar endDate = params[1];
        final Date start = startDate.getTime();
        final Date end = endDate.getTime();

        // Moves end to the last millisecond of its day so that day is included. An end at midnight
        // becomes 23:59:59.999 of the same day.
        end.setTime((end.getTime() + DateUtils.DAY_IN_MILLIS) - 1);

        WorkDatabase db = null;
        try {
            db = new WorkDatabase(activity);
            Iterator iterator = db.getWorkTimesBetween(start, end).iterator();
            while (iterator.hasNext()) {
                final WorkTime workTime = (WorkTime)iterator.next();
                if (projectId == -1 || workTime.getJobId() == projectId)
                    db.deleteWorkTime(workTime.getRecordId());
            }
        } finally {
            if (db != null)
                db.closeDatabase();
        }
        return null;
    }
}
