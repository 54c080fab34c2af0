/*
 * Base for the history background jobs. onPreExecute shows a non-cancelable progress dialog,
 * subclasses do the work in doInBackground, and onPostExecute dismisses the dialog and refreshes
 * the activity's list. progressDialog is assigned only in onPreExecute.
 */
package sp.app.myWorkClock;

import android.app.ProgressDialog;
import android.os.AsyncTask;

abstract class WorkTimesTask extends AsyncTask {
    protected ViewHistoryActivity activity;
    protected ProgressDialog progressDialog;
    protected int projectId;

    @Override
    protected void onPostExecute(Object obj) {
        progressDialog.dismiss();
        activity.refreshList();
    }

    public WorkTimesTask(ViewHistoryActivity activity, int projectId) {
        super();
        this.activity = activity;
        this.projectId = projectId;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.setMessage(activity.getString(R.string.working));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
