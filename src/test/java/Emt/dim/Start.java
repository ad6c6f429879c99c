package Emt.dim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android does, in Robolectric: the manifest's launcher activity, then prints the
 * action bar's title and each row of its list. Run it with: mvn -q test -Dtest=Start
 * With -Dparada=N it then opens stop N, as its search box does, and prints what that screen shows
 * once the arrivals are in, or the error it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		SherlockActivity activity = (SherlockActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println(activity.getSupportActionBar().getTitle());
		ListAdapter rows = ((ListView) activity.findViewById(R.id.listViewLineas)).getAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			System.out.println("  " + ((TextView) rows.getView(i, null, null).findViewById(R.id.nombre_linea)).getText());

		String stop = System.getProperty("parada");
		if (stop == null)
			return;
		ActivityController<ParadaActivity> parada = Robolectric.buildActivity(ParadaActivity.class,
				new Intent(activity, ParadaActivity.class).putExtra("numParada", stop)).setup();
		ViewGroup screen = (ViewGroup) parada.get().findViewById(R.id.linearLayout1);
		ViewGroup table = (ViewGroup) parada.get().findViewById(R.id.tableLayout1);
		for (int i = 0; i < 50 && table.getChildCount() == 0 && screen.getChildCount() == 1
				&& ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Parada " + stop);
		for (int i = 0; i < table.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) table.getChildAt(i);
			StringBuilder line = new StringBuilder(" ");
			for (int j = 0; j < row.getChildCount(); j++)
				line.append(" ").append(((TextView) row.getChildAt(j)).getText());
			System.out.println(line);
		}
		if (screen.getChildCount() > 1)
			System.out.println("  " + ((TextView) screen.getChildAt(1)).getText());
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("  " + ShadowToast.getTextOfLatestToast());
		parada.pause().stop().destroy();
	}
}
