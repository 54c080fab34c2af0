/*
 * Helpers for Android screens: filling a table with text rows, parsing a typed number, and filling
 * and selecting spinner entries. loadJobSpinner reads projects from the database, can drop
 * inactive ones and prepend a merged entry, then calls selectById to restore the earlier choice,
 * so its spinner items must be Project objects. showNoProjectError shows a one-button alert whose
 * button only dismisses it.
 */
package sp.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;

import sp.app.myWorkClock.R;
import sp.app.myWorkClock.WorkDatabase;
import sp.app.myWorkClock.Project;

public final class UiUtils {

    /**
     * Clears the table first, so each call replaces the old content. A null header adds no header
     * row; the header uses the light background and data rows use white.
     */
    public static void fillTable(TableLayout table, List<? extends List<String>> data,
                                 List<String> header) {
        Context context = table.getContext();
        table.removeAllViews();
        if (header != null) {
            table.addView(createRow(context, android.R.color.background_light, header));
        }
        for (int i = 0; i < data.size(); i++) {
            table.addView(createRow(context, android.R.color.white, data.get(i)));
        }
    }

    private static TableRow createRow(Context context, int background,
                                      List<String> arrays) {
        TableRow tableRow = new TableRow(context);
        tableRow.setBackgroundResource(background);
        for (String text : arrays) {
            // A lone "-0" is shown as "0"; other text, such as "-0.00", is left as it is.
            if (text.equals("-0"))
                text = "0";
            TextView cell = new TextView(context);
            cell.setText(text);
            cell.setBackgroundResource(background);
            cell.setTextColor(context.getResources().getColor(android.R.color.black));
            tableRow.addView(cell);
        }
        return tableRow;
    }

    /**
     * Returns 0 for a null view, blank text, or text that neither parser accepts. The locale
     * parser must consume the whole token, or Double.parseDouble is tried instead.
     */
    public static double readNumber(TextView view) {
        double d = 0;
        if (view != null) {
            String token = view.getText().toString().trim();
            if (!"".equals(token)) {
                NumberFormat nf = NumberFormat.getInstance();
                nf.setMaximumFractionDigits(2);
                nf.setMinimumFractionDigits(2);
                nf.setGroupingUsed(false);
                try {
                    // Text the local format stops short of, such as "1.5" where the comma is the
                    // decimal separator, goes to the fallback.
                    ParsePosition position = new ParsePosition(0);
                    // parse returns null when nothing at the start matches, and the exception from
                    // calling doubleValue on it also reaches the fallback.
                    d = nf.parse(token, position).doubleValue();
                    if (position.getIndex() < token.length()) {
                        throw new ParseException(token, position.getIndex());
                    }
                } catch (Exception e) {
                    try {
                        d = Double.parseDouble(token);
                    } catch (Exception e2) {
                    }
                }
            }
        }
        return d;
    }

    /**
     * Negative ids select nothing, such as the -1 of the All entry or of an empty cache. Otherwise
     * the first project with that id is selected. Every item must be a Project for the cast to
     * succeed.
     */
    public static void selectById(Spinner spinner, int projectId) {
        if (projectId >= 0) {
            for (int i = 0; i < spinner.getCount(); i++) {
                int curJobId = ((Project) spinner.getItemAtPosition(i)).getProjectId();
                if (projectId == curJobId) {
                    spinner.setSelection(i, true);
                    break;
                }
            }
        }
    }

    /**
     * A null text matches a null item; otherwise text is compared with each item's toString and
     * the first match wins. With no match, the selection is unchanged.
     */
    public static void selectByText(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            Object object = spinner.getItemAtPosition(i);
            if (text == null && object == null) {
                spinner.setSelection(i);
                break;
            }
            if (object != null &&
                    text != null && text.equals(object.toString())) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    public static void fillFromArray(Spinner spinner, int arrayId) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                spinner.getContext(), android.R.layout.simple_spinner_item,
                spinner.getContext().getResources().getStringArray(arrayId));
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }

    public static void loadJobSpinner(SharedPreferences pref, Spinner projectSpinner,
                                      boolean showAll, boolean filterByActiveOnly) {
        // cache current item if any
        int projectId = -1;
        // Before the first adapter exists there is no selection to keep, so projectId stays -1 and
        // the later selectById restores nothing.
        if (projectSpinner.getAdapter() != null) {
            Project selectedProject = (Project) projectSpinner.getSelectedItem();
            // record selected item by id to reset it again
            projectId = selectedProject.getProjectId();
        }

        ArrayList<Project> projects;

        // The database is closed in finally, so it is released even if getProjects throws.
        WorkDatabase db = new WorkDatabase(projectSpinner.getContext());
        try {
            projects = db.getProjects();
        } finally {
            db.closeDatabase();
        }

        if (filterByActiveOnly) {
            // remove disabled projects
            for (int i = projects.size() - 1; i >= 0; i--) {
                if (!projects.get(i).getActive()) {
                    projects.remove(i);
                }
            }
        }

        // With projects A and B left, the spinner lists All, A, B, and All carries id -1.
        if (showAll) {
            // add All element
            Project allProject = Project.mergeProjects(projects);
            allProject.setName(projectSpinner.getContext().getString(R.string.jobs_all));
            allProject.setProjectId(-1);
            projects.add(0, allProject);
        }

        ArrayAdapter<Project> projectAdapter = new ArrayAdapter<>(
                projectSpinner.getContext(), android.R.layout.simple_spinner_item,
                projects.toArray(new Project[0]));
        projectAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        projectSpinner.setAdapter(projectAdapter);

        // restore cached selected project after adapter change
        selectById(projectSpinner, projectId);

        // select first element only for single jobs mode
        if (!pref.getBoolean(projectSpinner.getContext().getString(R.string.pref_multiple_jobs_key), false))
            projectSpinner.setSelection(0, true);
    }

    /**
     * The dialog can be closed with the back button or with OK, whose listener dismisses it.
     */
    public static void showNoProjectError(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.at_least_one_project_should_be_enabled_after_deletion);
        builder.setTitle(R.string.error);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new DismissDialogClickListener());
        builder.show();
    }
}
