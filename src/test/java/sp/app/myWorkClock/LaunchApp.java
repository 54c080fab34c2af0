/*
 * Launches the app's manifest launcher activity under Robolectric on a 360x640 dp xhdpi screen
 * with native graphics, and saves a PNG of what it shows. launch finds that activity through the
 * package manager, sets it up, drains the main looper and hands it to screenshot. screenshot draws
 * the window, then each still-showing dialog over a dimming layer, and writes the file.
 */
package sp.app.myWorkClock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a launcher does: `mvn -q test -Dtest=LaunchApp`. The launcher activity comes
 * from the manifest; what its screen shows, dialogs on top, is written to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp
{
    @Test
    public void launch() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Idling the main looper runs anything posted during setup, so the drawing below sees the
        // screen after that work.
        shadowOf(Looper.getMainLooper()).idle();

        File file = new File("target/launch.png").getAbsoluteFile();
        screenshot(activity, file);
        System.out.println("Screen of " + launcher.getSimpleName() + ": " + file);
    }

    /**
     * Draws the activity's window and, centred on it, every dialog that is showing.
     */
    static void screenshot(Activity activity, File file) throws Exception
    {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. At xhdpi, a density of 2, a decor
        // filling the configured 360x640 dp screen is 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            // getShownDialogs also keeps dialogs that were dismissed after showing, so those are
            // skipped.
            if (!dialog.isShowing())
            {
                continue;
            }
            View view = dialog.getWindow().getDecorView();
            // Each dialog decor is measured and laid out here, capped at 90% of the bitmap by
            // integer arithmetic: 720 * 9 / 10 = 648 wide and 1280 * 9 / 10 = 1152 high at most.
            view.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth() * 9 / 10, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(bitmap.getHeight() * 9 / 10, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            canvas.save();
            // The offset centres the dialog: a 600-pixel-wide dialog on 720 pixels starts at (720
            // - 600) / 2 = 60. save and restore keep this shift from adding up across dialogs.
            canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
            // The fill ignores the translation and covers the whole clip, so it dims everything
            // drawn so far before this dialog is painted.
            canvas.drawARGB(0x80, 0, 0, 0);
            view.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
