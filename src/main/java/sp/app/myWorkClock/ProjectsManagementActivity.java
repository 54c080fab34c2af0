package sp.app.myWorkClock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sp.app.utils.UiUtils;

/**
 * The list of jobs: add a job, or tap one to edit or delete it.
 */
public class ProjectsManagementActivity extends Activity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.projects_management);

		final ListView listView = (ListView) findViewById(R.id.projectList);
		listView.setOnItemClickListener(new ProjectItemClickListener(this));
		loadProjects();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.projects_management, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.add_job) {
			// Without the extra the editor starts a new job.
			startActivityForResult(new Intent(this, ProjectManagementActivity.class), 1);
			return true;
		}
		return false;
	}

	/**
	 * The editor may have changed the jobs, whatever its result.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		loadProjects();
	}

	/**
	 * Each item is a map holding the job under "ITEM_PROJECT" and its name under "ITEM_NAME".
	 */
	final void loadProjects() {
		final ArrayList<Project> projects;
		final WorkDatabase database = new WorkDatabase(this);
		try {
			projects = database.getProjects();
		} finally {
			database.closeDatabase();
		}

		final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Project project : projects) {
			final Map<String, Object> item = new HashMap<String, Object>();
			item.put("ITEM_PROJECT", project);
			item.put("ITEM_NAME", project.getName());
			items.add(item);
		}

		final ListView listView = (ListView) findViewById(R.id.projectList);
		listView.setAdapter(new SimpleAdapter(this, items, android.R.layout.simple_list_item_1,
				new String[] { "ITEM_NAME" }, new int[] { android.R.id.text1 }));
	}

	static void showActions(final ProjectsManagementActivity activity, final Project project) {
		// ProjectActionListener matches the chosen label against these same strings.
		final ArrayList<String> options = new ArrayList<String>();
		options.add(activity.getString(R.string.edit));
		options.add(activity.getString(R.string.delete));

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(project.getName());
		builder.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.select_dialog_item, options),
				new ProjectActionListener(activity, options, project));
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	static void confirmDeleteProject(final ProjectsManagementActivity activity, final Project project) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(project.getName());
		builder.setMessage(R.string.are_you_sure_you_want_to_delete_job);
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.delete, new DeleteProjectListener(activity, project));
		builder.show();
	}

	/**
	 * Deletes the job and its records, unless no other active job would remain.
	 */
	static void deleteProject(final ProjectsManagementActivity activity, final Project project) {
		final WorkDatabase database = new WorkDatabase(activity);
		try {
			if (!otherActiveProjectExists(database, project.getProjectId())) {
				UiUtils.showNoProjectError(activity);
				return;
			}
			database.deleteProject(project.getProjectId());
		} finally {
			database.closeDatabase();
		}
		activity.loadProjects();
	}

	/**
	 * At least one job must stay active: true when a job other than the given id is.
	 */
	static boolean otherActiveProjectExists(final WorkDatabase database, final int projectId) {
		for (Object obj : database.getProjects()) {
			final Project other = (Project) obj;
			if (other.getActive() && other.getProjectId() != projectId) {
				return true;
			}
		}
		return false;
	}
}
