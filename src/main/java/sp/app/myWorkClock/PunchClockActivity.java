/*
 * Main punch-clock screen: it shows whether a work period is open, lets the user punch in or out
 * either now or at a picked date and time, and shows worked totals for the day, the pay period and
 * the month. refreshTotals reads the open record and the last 32 days of records from WorkDatabase
 * into currentRecord and the three duration fields. updateUi then draws them, adding the open
 * period's elapsed time, and reposts itself every five seconds through refreshHandler until
 * onPause. Static date and number formats are shared, and updateTimeFormats switches the active
 * ones between 24-hour and 12-hour patterns from preferences. Menu items start other screens or
 * run database backup, restore and e-mail.
 */
package sp.app.myWorkClock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import sp.app.utils.TimeFrame;
import sp.app.utils.TimeFrames;
import sp.app.utils.UiUtils;

public class PunchClockActivity extends Activity {
	
	/**
	 * These are the base patterns; updateTimeFormats repoints only activeDateTimeFormat and
	 * activeTimeFormat at them, so display code that formats through the active pair follows the
	 * 24-hour preference.
	 */
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat dateTimeFormat12h = new SimpleDateFormat("yyyy-MM-dd h:mm a");
	private static SimpleDateFormat timeFormat12h = new SimpleDateFormat("h:mm a");
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The active pair starts in 24-hour mode; onCreate and every returning result call
	 * updateTimeFormats, which replaces it according to the preference.
	 */
	public static SimpleDateFormat activeDateTimeFormat = dateTimeFormat;
	public static SimpleDateFormat activeTimeFormat = timeFormat;
	/**
	 * These are default-locale number formats, set up below to exactly two fraction digits with no
	 * grouping, so 1234.5 renders as 1234.50 with the locale's decimal separator.
	 */
	public static NumberFormat decimalFormat = NumberFormat.getInstance();
	public static NumberFormat hoursFormat = NumberFormat.getInstance();
	/**
	 * The US locale makes a preference string such as "30" parse the same whatever the device
	 * locale is; it is used for the backup reminder interval.
	 */
	public static NumberFormat usNumberFormat = NumberFormat.getInstance(Locale.US);
	static {
		// Both formats get identical settings; formatDuration formats its decimal hours with
		// hoursFormat.
		decimalFormat.setGroupingUsed(false);
		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setMinimumFractionDigits(2);
		
		hoursFormat.setGroupingUsed(false);
		hoursFormat.setMaximumFractionDigits(2);
		hoursFormat.setMinimumFractionDigits(2);
	}
	
	/**
	 * Returning true makes the inflated menu appear.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		
		return true;
	}
	
	/**
	 * Request codes tell onActivityResult what to reload: 2 (settings) and 4 (jobs) also reload
	 * the job spinner, while 1 and 3 only redraw. An unmatched id returns false, so the system may
	 * handle it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = false;
		
		switch (item.getItemId()) {
		case R.id.add_record:
			startActivityForResult(new Intent(this, EditWorkTimeActivity.class), 1);
			handled = true;
			break;
		case R.id.manage_records:
			startActivityForResult(new Intent(this, ViewHistoryActivity.class), 1);
			handled = true;
			break;
		case R.id.settings:
			startActivityForResult(new Intent(this, PreferencesActivity.class), 2);
			handled = true;
			break;
		case R.id.reports:
			startActivityForResult(new Intent(this, ReportsActivity.class), 3);
			handled = true;
			break;
		case R.id.help:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-help.example/android/MyWorkClock/")));
			handled = true;
			break;
		case R.id.backup:
			WorkDatabase.backupDatabase(this, true);
			handled = true;
			break;
		case R.id.restore:
			restoreBackup();
			handled = true;
			break;
		case R.id.backup_and_email:
			backupAndEmail();
			handled = true;
			break;
		case R.id.manage_jobs:
			// With multiple jobs off, the single-job editor opens on project id 0; otherwise the
			// full job list opens.
			Intent projectsIntent;
			if (preferences.getBoolean(getString(R.string.pref_multiple_jobs_key), false)) {
				projectsIntent = new Intent(this, ProjectsManagementActivity.class);
			} else {
				projectsIntent = new Intent(this, ProjectManagementActivity.class);
				projectsIntent.putExtra("EXTRA_PROJECT_ID", 0);
			}
			startActivityForResult(projectsIntent, 4);
			handled = true;
			break;
		}
		
		return handled;
	}
	
	/**
	 * backupDatabase returns the written file's path, or null, and only a non-null result is
	 * e-mailed. The recipients come from the default-recipient preference, which is empty by
	 * default.
	 */
	final void backupAndEmail() {
		String backupFile = WorkDatabase.backupDatabase(this, true);
		if (backupFile != null) {
			sp.app.utils.ShareUtils.sendEmail(this,
					sp.app.utils.ShareUtils.toEmailArray(preferences.getString(getString(R.string.pref_default_email_recipient_key), "")), getString(R.string.app_name) + " " + getString(R.string.backup),
					backupFile);
		}
	}
	
	/**
	 * Lists every file in the backup folder on external storage as a pick list, sorted with
	 * FileAgeComparator. A missing folder, or a listing that returns null, ends in the "no
	 * backups" toast instead of an empty dialog.
	 */
	private void restoreBackup() {
		
		File backupDirectory = new File(Environment.getExternalStorageDirectory(), "My Work Clock/Backup/DB/");
		File[] backups;
		ArrayList<File> allFiles;
		if (backupDirectory.exists()) {
			backups = backupDirectory.listFiles();
			if (backups == null) backups = new File[0];
			allFiles = new ArrayList<File>();
			for (File file : backups) {
				allFiles.add(file);
			}
			Collections.sort(allFiles, new FileAgeComparator());
		} else {
			allFiles = new ArrayList<File>();
		}
		
		if (allFiles.size() == 0) {
			Toast.makeText(this, getString(R.string.no_backups_found), Toast.LENGTH_LONG).show();
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.restore);
		String[] backupNames = new String[allFiles.size()];
		int index = 0;
		for (File file : allFiles) {
			backupNames[index++] = file.getName();
		}
		// The listener gets the same sorted list the names came from, so the tapped position
		// indexes the matching file.
		builder.setAdapter(new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, backupNames), new RestoreBackupListener(this, allFiles));
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
	
	/**
	 * Only settings (2) and job management (4) can change the job list, so only they reload the
	 * spinner. Totals are not recomputed here; onResume, which runs after a result is delivered,
	 * does that.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		if (requestCode == 4 || requestCode == 2) {
			UiUtils.loadJobSpinner(preferences, jobSpinner, false, true);
		}
		
		updateTimeFormats(this);
		updateUi();
	}
	
	/**
	 * Reads the 24-hour preference (default on) and repoints the shared active formats; with it
	 * off, 14:05 shows in the "h:mm a" pattern, e.g. 2:05 PM.
	 */
	public static void updateTimeFormats(Context context) {
		
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_use_24hour_format_key), true)) {
			activeDateTimeFormat = dateTimeFormat;
			activeTimeFormat = timeFormat;
		} else {
			activeDateTimeFormat = dateTimeFormat12h;
			activeTimeFormat = timeFormat12h;
		}
	}
	
	/**
	 * currentRecord is the open work period, or null when punched out. refreshTotals and punchIn
	 * set it, and it decides which controls updateUi enables.
	 */
	WorkTime currentRecord;
	/**
	 * These are seconds of finished work counted by refreshTotals. The open period is left out of
	 * them; updateUi adds it when drawing.
	 */
	long todayDuration, weekDuration, monthDuration;
	View timeInLayout, descriptionLayout, jobsLayout;
	Button punchInButton, punchOutButton, addPunchInButton, addPunchOutButton, descriptionBrowseButton, lunchBreakButton;
	LinearLayout lunchBreakLayout;
	Spinner jobSpinner, lunchBreakSpinner;
	TextView statusView, todayView, thisWeekView, thisWeekLabel, thisMonthView;
	EditText descriptionField;
	SharedPreferences preferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		VersionChecker.showVersionDialogIfNew(this);
		Eula.showEulaIfNeeded(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		final String appName = getString(R.string.app_name);
		
		//AppRater
		SharedPreferences appRaterPrefs = getSharedPreferences("apprater", 0);
		
		// Rating prompt bookkeeping: each launch increments launch_count and the first launch
		// stores date_firstlaunch. The prompt appears once there are at least 10 launches and 20
		// days have passed since the first one, so the 10th launch on day 25 shows it. The same
		// editor is handed to the dialog and committed afterwards, so the updated counts are saved
		// either way.
		if (!appRaterPrefs.getBoolean("dontshowagain", false)) {
			SharedPreferences.Editor editor = appRaterPrefs.edit();
			long launch_count = appRaterPrefs.getLong("launch_count", 0) + 1;    
			editor.putLong("launch_count", launch_count);
			Long date_firstLaunch = appRaterPrefs.getLong("date_firstlaunch", 0); 
			if (date_firstLaunch == 0) {
				date_firstLaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", date_firstLaunch);
			} 
			if (launch_count >= 10 && (System.currentTimeMillis() >= date_firstLaunch + (20 * DateUtils.DAY_IN_MILLIS))) {
				sp.app.utils.RateDialog.showRateDialog(this, editor, appName);
			}	
			editor.commit();
		}
		// The formats are set before any view shows a time.
		updateTimeFormats(this);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		timeInLayout = findViewById(R.id.time_in_layout);
		punchInButton = (Button)findViewById(R.id.buttonPunchIn);
		punchOutButton = (Button)findViewById(R.id.buttonPunchOut);
		addPunchInButton = (Button)findViewById(R.id.buttonAddPunchIn);
		addPunchOutButton = (Button)findViewById(R.id.buttonAddPunchOut);
		statusView = (TextView)findViewById(R.id.status);
		todayView = (TextView)findViewById(R.id.today);
		thisWeekView = (TextView)findViewById(R.id.this_week);
		thisWeekLabel = (TextView)findViewById(R.id.this_week_text);
		thisMonthView = (TextView)findViewById(R.id.this_month);

		addPunchInButton.setOnClickListener(new AddPunchInClickListener(this));
		addPunchOutButton.setOnClickListener(new AddPunchOutClickListener(this));
		punchInButton.setOnClickListener(new PunchInClickListener(this));
		punchOutButton.setOnClickListener(new PunchOutClickListener(this));
		
		descriptionLayout = findViewById(R.id.descriptionLayout);
		descriptionField = (EditText)findViewById(R.id.description);
		descriptionBrowseButton = (Button)findViewById(R.id.buttonDescriptionBrowse);
		descriptionBrowseButton.setOnClickListener(new DescriptionBrowseClickListener(this));
		
		jobsLayout = findViewById(R.id.jobsLayout);
		jobSpinner = (Spinner)findViewById(R.id.spinnerJob);
		jobSpinner.setOnItemSelectedListener(new RefreshOnSelectListener(this));
		
		// TYPE_NULL keeps the soft keyboard from opening when the field gains focus; input is left
		// to the touch listener set next.
		descriptionField.setInputType(InputType.TYPE_NULL);
		descriptionField.setOnTouchListener(new TouchInputListener(this));
		
		lunchBreakLayout = (LinearLayout)findViewById(R.id.layoutLunchBreak);
		lunchBreakButton = (Button)findViewById(R.id.buttonLunchBreak);
		lunchBreakButton.setOnClickListener(new LunchBreakListener(this));
		
		lunchBreakSpinner = (Spinner)findViewById(R.id.spinnerLunchBreak);
		lunchBreakSpinner.setOnItemSelectedListener(new LunchBreakSelectedListener(this));
		
		// Selects the spinner entry whose value equals the lunch-break length preference (default
		// "30"). The loop does not stop early, so if values repeat the last match wins; with no
		// match, the spinner keeps its first entry.
		String lunchBreakDefaultValue = preferences.getString(getString(R.string.pref_lunch_break_length_value), "30");
		String[] lunchBreakDurations = getResources().getStringArray(R.array.lunchBreakValues);
		for (int counter=0; counter<lunchBreakDurations.length; counter++) {
			if (lunchBreakDurations[counter].equals(lunchBreakDefaultValue)) {
				lunchBreakSpinner.setSelection(counter);
			}
		}
		
		// The spinner must be filled before the default job can be matched against its items.
		UiUtils.loadJobSpinner(preferences, jobSpinner, false, true);
		
		//Select the default job
		WorkDatabase database = new WorkDatabase(this);
		// Selects the spinner item whose project id equals WorkTime.findDefaultJobId. The finally
		// block closes the database even if the lookup throws.
		try {
			int jobId = WorkTime.findDefaultJobId(this, database);
			for (int counter=0; counter<jobSpinner.getCount(); counter++) {
				Project project = (Project)jobSpinner.getItemAtPosition(counter);
				if (project.getProjectId() == jobId) {
					jobSpinner.setSelection(counter);
				}
			}
		} finally {
			database.closeDatabase();
		}
		
		// The reminder interval is parsed as a US number and truncated to whole days, so "7.5"
		// gives 7, and zero or less turns the reminder off. When no backup time is stored yet, the
		// first pass only records now, so the first reminder comes a full interval later.
		try {
			String reminderValue = preferences.getString(getString(R.string.pref_backup_by_email_reminder_key), "30");
			Number numberFormat = usNumberFormat.parse(reminderValue);
			long reminderDays = numberFormat.intValue();
			
			if (reminderDays > 0) {
				Date today = new Date();
				long now = today.getTime();
				long lastBackup = preferences.getLong(getString(R.string.pref_backup_by_email_reminder_last_backup_key), 0l);
				if (lastBackup == 0) {
					preferences.edit().putLong(getString(R.string.pref_backup_by_email_reminder_last_backup_key), now).commit();
				} else {
					// Elapsed whole days, rounded down: with an interval of 30 and 45.9 days
					// elapsed, days is 45 and the dialog shows; at 29.9 days it is 29 and nothing
					// shows.
					long days = (now-lastBackup) / DateUtils.DAY_IN_MILLIS;
					if (days >= reminderDays) {
						// The dialog is built in code with three buttons (back up, snooze and no),
						// and each listener receives the activity and the dialog.
						final Dialog backupDialog = new Dialog(this);
						backupDialog.setTitle(R.string.back_reminder_dialog_title);
						
						LinearLayout backupLayout = new LinearLayout(this);
						backupLayout.setOrientation(LinearLayout.VERTICAL);
						
						TextView t1 = new TextView(this);
						t1.setText(R.string.back_reminder_dialog_text);
						t1.setWidth(240);
						t1.setPadding(4, 0, 4, 10);
						backupLayout.addView(t1);
						
						Button btnYes = new Button(this);
						btnYes.setText(R.string.back_reminder_dialog_yes);
						btnYes.setOnClickListener(new BackupReminderBackupListener(this, backupDialog));
						backupLayout.addView(btnYes);
						
						Button snooze = new Button(this);
						snooze.setText(R.string.back_reminder_dialog_snnoze);
						snooze.setOnClickListener(new BackupReminderSnoozeListener(this, backupDialog));
						backupLayout.addView(snooze);
						
						Button noSchedulingUntilNext = new Button(this);
						noSchedulingUntilNext.setText(R.string.back_reminder_dialog_no);
						noSchedulingUntilNext.setOnClickListener(new BackupReminderDismissListener(this, backupDialog));
						backupLayout.addView(noSchedulingUntilNext);
						
						backupDialog.setContentView(backupLayout);
						backupDialog.show();
					}
				}
			}
			
		} catch (ParseException e) {
			// A value that does not parse as a number skips the reminder for this launch; the
			// stack trace is printed and startup carries on.
			e.printStackTrace();
		}
	}
	
	/**
	 * Any Throwable from the analytics tracker is swallowed, so tracking can never break the
	 * lifecycle call.
	 */
	@Override
	public void onStart() {
	   super.onStart();
	   try {
		   EasyTracker.getInstance().activityStart(this);
	   } catch (Throwable ignore) {}
	}
	
	/**
	 * This pairs with onStart and swallows errors the same way.
	 */
	@Override
	public void onStop() {
	  super.onStop();
	  try {
		  EasyTracker.getInstance().activityStop(this);
	  } catch (Throwable ignore) {}
	}
	
	/**
	 * The database is re-read each time the screen comes to the front, and the redraw also
	 * restarts the five-second refresh that onPause stopped.
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		refreshTotals();
		updateUi();
	}
	
	/**
	 * Copies the description field and the selected job into the open record, touching the
	 * database only when either differs from the stored value. With no open record it does
	 * nothing; it relies on the job spinner having a selected item.
	 */
	final void saveRecord() {
		
		if (currentRecord != null) {
			String description = descriptionField.getText().toString();
			Project project = (Project)jobSpinner.getSelectedItem();
			if (!description.equals(currentRecord.getDescription()) || project.getProjectId() != currentRecord.getJobId()) {
				currentRecord.setDescription(description);
				currentRecord.setJobId(project.getProjectId());
				
				WorkDatabase database = new WorkDatabase(this);
				try {
					database.updateWorkTime(currentRecord);
				} finally {
					database.closeDatabase();
				}
			}
		}
	}
	
	/**
	 * Reloads currentRecord and recomputes the three totals from scratch, from records of the last
	 * 32 days.
	 */
	final void refreshTotals() {
		
		boolean multipleJobsEnabled = preferences.getBoolean(getString(R.string.pref_multiple_jobs_key), false);
		
		//Check for an active session
		ArrayList<WorkTime> periods;
		WorkDatabase database = new WorkDatabase(this);
		try {
			currentRecord = database.getOpenWorkTime();
			// The field and spinner take the open record's stored values, so saveRecord's later
			// comparison starts from what is in the database.
			if (currentRecord != null) {
				descriptionField.setText(currentRecord.getDescription());
				
				ArrayAdapter adapter = (ArrayAdapter)jobSpinner.getAdapter();
				for (int counter=0; counter<adapter.getCount(); counter++) {
					Project project = (Project)adapter.getItem(counter);
					if (currentRecord.getJobId() == project.getProjectId()) {
						jobSpinner.setSelection(counter);
						break;
					}
				}
			} else {
				descriptionField.setText("");
			}
			
			// 32 days back reaches past the start of any period counted below, the longest being a
			// month.
			Date oldestRecord = new Date();
			oldestRecord.setTime(oldestRecord.getTime() - 32 * DateUtils.DAY_IN_MILLIS);
			periods = database.getWorkTimesSince(oldestRecord);
			
		} finally {
			database.closeDatabase();
		}
		
		// The period starts depend on the selected job's settings; the label under the middle
		// total follows its pay period.
		Project selectedProject = (Project)jobSpinner.getSelectedItem();
		Calendar today = Calendar.getInstance();
		Date monthStart = TimeFrames.getDayOfMonthStart(today, selectedProject.getFirstHourOfDay(), selectedProject.getFirstDayOfMonth());
		Date dayStart = TimeFrames.getDayStart(today, selectedProject.getFirstHourOfDay());
		Date weekStart;
		// Bi-weekly and four-weekly periods count from the first day of the week plus the job's
		// shift, twice-a-month uses the start of the current half-month range, and any other pay
		// period uses the plain week start.
		if (selectedProject.getPayPeriod() == TimeFrame.BiWeekly) {
			weekStart = TimeFrames.getBiWeekStart(today, selectedProject.getFirstHourOfDay(), selectedProject.getFirstDayOfWeek(), selectedProject.getBiWeekShift());
			thisWeekLabel.setText(R.string.this_bi_week);
		} else if (selectedProject.getPayPeriod() == TimeFrame.TwiceAMonth) {
			Date[] halfMonthRange = TimeFrames.getHalfMonthRange(today, selectedProject.getFirstHourOfDay());
			weekStart = halfMonthRange[0];
			thisWeekLabel.setText(R.string.this_twice_a_month);
		} else if (selectedProject.getPayPeriod() == TimeFrame.FourWeekly) {
			weekStart = TimeFrames.getFourWeekStart(today, selectedProject.getFirstHourOfDay(), selectedProject.getFirstDayOfWeek(), selectedProject.getFourWeekShift());
			thisWeekLabel.setText(R.string.this_4_weeks);
		} else {
			weekStart = TimeFrames.getWeekStart(today, selectedProject.getFirstHourOfDay(), selectedProject.getFirstDayOfWeek());
			thisWeekLabel.setText(R.string.this_week);
		}
		
		int selectedJobId = ((Project)jobSpinner.getSelectedItem()).getProjectId();
		
		monthDuration = 0;
		weekDuration = 0;
		todayDuration = 0;
		
		// Only finished records count. With multiple jobs off, every job's records count;
		// otherwise only the selected job's do. A record adds its whole duration to each period
		// whose start it strictly follows, so one started two days ago counts toward week and
		// month but not today.
		for (WorkTime workTime : periods) {
			if (!workTime.isRunning()) {
				if (!multipleJobsEnabled || (workTime.getJobId()==selectedJobId)) {
					if (workTime.getStartTime().after(dayStart)) {
						todayDuration += workTime.getDurationSeconds();
					}
					if (workTime.getStartTime().after(weekStart)) {
						weekDuration += workTime.getDurationSeconds();
					}
					if (workTime.getStartTime().after(monthStart)) {
						monthDuration += workTime.getDurationSeconds();
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		
		// Pending description or job edits are saved before leaving. The queued refresh is removed
		// so the screen stops redrawing while it is hidden.
		super.onPause();
		
		saveRecord();
		
		refreshHandler.removeMessages(1);
	}
	
	final void updateUi() {
		
		// Removing any pending message before posting keeps a single refresh queued. Because the
		// handler calls updateUi again, the screen redraws every five seconds while visible. Only
		// stored totals are read here, so refreshTotals must run first for them to be current.
		refreshHandler.removeMessages(1);
		Message message = new Message();
		message.what = 1;
		refreshHandler.sendMessageDelayed(message, 5 * 1000);
		
		boolean lunchBreakEnabled = preferences.getBoolean(getString(R.string.pref_display_lunch_break_controls_key), false);
		if (!lunchBreakEnabled) {
			lunchBreakLayout.setVisibility(View.GONE);
		} else {
			lunchBreakLayout.setVisibility(View.VISIBLE);
		}
		
		boolean multipleJobsEnabled = preferences.getBoolean(getString(R.string.pref_multiple_jobs_key), false);
		if (multipleJobsEnabled) {
			jobsLayout.setVisibility(View.VISIBLE);
		} else {
			jobsLayout.setVisibility(View.GONE);
		}
		// When punched out, only the punch-in controls are enabled, and the totals show the
		// finished work alone.
		if (currentRecord == null) {
			lunchBreakButton.setEnabled(false);
			lunchBreakSpinner.setEnabled(false);
			
			punchInButton.setEnabled(true);
			punchOutButton.setEnabled(false);
			addPunchInButton.setEnabled(true);
			addPunchOutButton.setEnabled(false);
			
			timeInLayout.setVisibility(View.GONE);
			
			statusView.setText(getString(R.string.punched_out));
			statusView.setTextColor(getResources().getColor(R.color.status_not_working));
			
			todayView.setText(PunchClockActivity.formatDuration(this, null, null, todayDuration));
			thisWeekView.setText(PunchClockActivity.formatDuration(this, null, null, this.weekDuration));
			thisMonthView.setText(PunchClockActivity.formatDuration(this, null, null, this.monthDuration));
			
		} else {
			boolean showDescription = preferences.getBoolean(getString(R.string.pref_enable_task_description_key), false);
			
			lunchBreakButton.setEnabled(true);
			lunchBreakSpinner.setEnabled(true);
			punchInButton.setEnabled(false);
			punchOutButton.setEnabled(true);
			addPunchInButton.setEnabled(false);
			addPunchOutButton.setEnabled(true);
			
			timeInLayout.setVisibility(View.VISIBLE);
			
			if (showDescription) {
				descriptionLayout.setVisibility(View.VISIBLE);
				if (preferences.getBoolean(getString(R.string.pref_enable_task_description_selection_key), true)) {
					descriptionBrowseButton.setVisibility(View.VISIBLE);
				} else {
					descriptionBrowseButton.setVisibility(View.GONE);
				}
				
			} else {
				descriptionLayout.setVisibility(View.GONE);
			}
			
			statusView.setText(getString(R.string.punched_in));
			statusView.setTextColor(getResources().getColor(R.color.status_working));
			
			TextView startTimeView = (TextView)findViewById(R.id.work_start_time);
			TextView timeAtWorkView = (TextView)findViewById(R.id.time_at_work);
			
			Date today = new Date();
			
			startTimeView.setText(activeTimeFormat.format(currentRecord.getStartTime()));
			// The open period's elapsed time, from its start to now, is added to each stored total
			// because refreshTotals left running records out. For example, 3600 s already worked
			// today plus 30 open minutes shows 1.50 in decimal mode.
			timeAtWorkView.setText(PunchClockActivity.formatDuration(this, currentRecord.getStartTime(), today, 0));
			
			todayView.setText(PunchClockActivity.formatDuration(this, currentRecord.getStartTime(), today, todayDuration));
			thisWeekView.setText(PunchClockActivity.formatDuration(this, currentRecord.getStartTime(), today, this.weekDuration));
			thisMonthView.setText(PunchClockActivity.formatDuration(this, currentRecord.getStartTime(), today, this.monthDuration));
		}
	}
	
	/**
	 * This overload formats the span alone, with no extra seconds.
	 */
	public static String formatDuration(Context context, Date startTime, Date endTime) {
		return formatDuration(context, startTime, endTime, 0L);
	}
	
	/**
	 * Sums otherSeconds and the whole seconds between the two dates; the span counts only when
	 * both dates are non-null. With the work-time-in-hours preference on, the result is hours and
	 * zero-padded minutes: 5430 s is 90 min, giving "1:30". Otherwise it is decimal hours with two
	 * places: 5430 s is about 1.508, giving "1.51".
	 */
	public static String formatDuration(Context context, Date startTime, Date endTime, long otherSeconds) {
		
		long diff = otherSeconds;
		if (startTime != null && endTime != null) {
			long start = startTime.getTime();
			long end = endTime.getTime();
			diff += ((end - start) / 1000l);
		}
		
		String result;
		
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_display_work_time_in_hours_key), false)) {
			// Integer division drops leftover seconds, so 5459 s still gives 90 % 60 = 30 minutes
			// and 1 hour, shown as "1:30".
			int minutes = (int)(diff/60 % 60);
			int hours = (int)(diff/3600);
			
			String minuteString;
			
			if (minutes < 10) {
				minuteString = ":0" + Integer.toString(minutes);
			} else {
				minuteString = ":" + Integer.toString(minutes);
			}
			
			result = Integer.toString(hours) + minuteString;
		} else {
			double hours = diff / 3600.0;
			result = hoursFormat.format(hours);
		}
		
		return result;
	}
	
	/**
	 * A Handler built with no Looper binds to the constructing thread, the activity's UI thread.
	 * Every message triggers a redraw, whatever its what value is.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			updateUi();
		}
	};
	
	/**
	 * These static entry points forward to the instance dialog; true means punch in and false
	 * means punch out.
	 */
	static void showAddPunchInDialog(PunchClockActivity activity) {
		activity.showAddTimeDialog(true);
	}
	
	static void showAddPunchOutDialog(PunchClockActivity activity) {
		activity.showAddTimeDialog(false);
	}
	
	/**
	 * The pickers start at the current date and time, in 24-hour or 12-hour mode per the
	 * preference. OK hands the inflated layout and the punch-in flag to DateTimeSetListener.
	 */
	private void showAddTimeDialog(boolean punchIn) {
		
		boolean is24h = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.pref_use_24hour_format_key), true);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.time_date_view, null);
		TimePicker timePicker = (TimePicker)layout.findViewById(R.id.time_picker);
		DatePicker datePicker = (DatePicker)layout.findViewById(R.id.date_picker);
		
		Calendar calendar = Calendar.getInstance();
		timePicker.setIs24HourView(is24h);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		
		builder.setView(layout);
		if (punchIn) {
			builder.setTitle(R.string.add_punch_in);
		} else {
			builder.setTitle(R.string.add_punch_out);
		}
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.cancel, new DismissDialogListener(this));
		builder.setPositiveButton(R.string.ok, new DateTimeSetListener(this, layout, punchIn));
		builder.show();
	}
	
	static void punchInNow(PunchClockActivity activity) {
		activity.punchIn(new Date(), true);
	}
	
	static void startWorkPeriod(PunchClockActivity activity, Date timestamp) {
		activity.punchIn(timestamp, false);
	}
	
	/**
	 * applyRounding is true when called from punchInNow and false when called from startWorkPeriod.
	 */
	final void punchIn(Date timestamp, boolean applyRounding) {
		
		// The record returned by WorkTime.clockIn becomes the open record directly, so updateUi
		// shows it without a reload.
		currentRecord = WorkTime.clockIn(this, timestamp, applyRounding);
		hideKeyboard();
		updateUi();
	}
	
	static void punchOutNow(PunchClockActivity activity) {
		activity.punchOut(new Date(), true);
	}
	
	static void stopWorkPeriod(PunchClockActivity activity, Date timestamp) {
		activity.punchOut(timestamp, false);
	}
	
	/**
	 * Pending description and job edits are saved first, so they land in the record before it is
	 * closed. refreshTotals then re-reads the open record and the totals, which now include the
	 * finished period.
	 */
	final void punchOut(Date timestamp, boolean applyRounding) {
		saveRecord();
		WorkTime.clockOut(this, timestamp, applyRounding);
		refreshTotals();
		hideKeyboard();
		updateUi();
	}
	
	private void hideKeyboard() {
		// Hiding the keyboard needs a window token, taken from the focused view; with nothing
		// focused the step is skipped.
		InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null) {
			inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
