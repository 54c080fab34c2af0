package sp.app.myWorkClock;

import android.content.DialogInterface;

import java.util.Date;

final class WidgetConfirmListener implements DialogInterface.OnClickListener {
    final WidgetConfirmationActivity activity;

    WidgetConfirmListener(WidgetConfirmationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // With no workTime on the activity, calls clockIn at the current time. Otherwise
        // it clocks out now. Either way the activity finishes afterwards.
        if (activity.workTime == null)
            WorkTime.clockIn(activity, new Date(), true);
        else
            WorkTime.clockOut(activity, new Date(), true);
        dialog.dismiss();
        activity.finish();
    }
}
