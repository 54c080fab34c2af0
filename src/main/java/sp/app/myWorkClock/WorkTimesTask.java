package sp.app.myWorkClock;

import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Shows a non-cancelable progress dialog while a subclass works in the background. It then
 * dismisses the dialog and refreshes the list on the UI thread.
 */
abstract class WorkTimesTask extends AsyncTask {
    protected ViewHistoryActivity activity;
    protected ProgressDialog progressDialog;
    protected int projectId;
    final ViewHistoryActivity hostActivity;

    @Override
    protected void onPostExecute(Object obj) {
        progressDialog.dismiss();
        activity.refreshList();
    }

    public WorkTimesTask(ViewHistoryActivity hostActivity, ViewHistoryActivity activity, int projectId) {
        super();
        this.hostActivity = hostActivity;
        this.activity = activity;
        this.projectId = projectId;
    }

    @Override
    protected void onPreExecute() {
        // The dialog belongs to activity, the same object that is refreshed afterwards.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.setMessage(activity.getString(R.string.working));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
