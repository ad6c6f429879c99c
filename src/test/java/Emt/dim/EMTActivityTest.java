/*
 * Robolectric tests for the main screen and the line screen, using the app's own assets. Each test
 * gets the main activity from a field and drives it through its list, its two search boxes or
 * intents built by hand. The tests then check the intent that was started and the LineaActivity
 * screen built from it. The rows and stopRows helpers flatten each list row into one "a|b|c"
 * string, so a whole list can be checked with a single assertEquals. The pick helper types into a
 * search box, waits for its suggestions and returns the intent that completing the first one
 * starts.
 */
package Emt.dim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen and the line screen, with the app's own assets. */
@RunWith(RobolectricTestRunner.class)
public class EMTActivityTest {

	/**
	 * JUnit makes a new instance for each test, so every test starts from a fresh main activity
	 * that has been through the full setup lifecycle.
	 */
	private final EMTActivity main = Robolectric.buildActivity(EMTActivity.class).setup().get();

	/** The texts of the views with these ids in each row of the list, joined by "|". */
	private static List<String> rows(ListView list, int... ids) {
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing a null convertView makes the adapter build a new row view each time, so
			// reading row i cannot change a row that was already read.
			View row = adapter.getView(i, null, list);
			StringBuilder text = new StringBuilder();
			// For example, the ids nombre_linea, numparada and position give "Plaza Mayor|101|1".
			// The separator goes only before the second and later texts.
			for (int id : ids)
				text.append(text.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
			texts.add(text.toString());
		}
		return texts;
	}

	private static List<String> stopRows(LineaActivity linea) {
		// Only listIda is read, because the Vuelta tab is expected to show its stops in this same
		// list view.
		return rows((ListView) linea.findViewById(R.id.listIda), R.id.nombre_linea, R.id.numparada, R.id.position);
	}

	/** Focuses a search box (which clears it), types text, and picks the first suggestion. */
	private Intent pick(int box, String text, String... suggestions) throws InterruptedException {
		AutoCompleteTextView view = (AutoCompleteTextView) main.findViewById(box);
		// Setting some text and then moving focus away and back checks that regaining focus
		// empties the box.
		view.setText("old search");
		view.clearFocus();
		view.requestFocus();
		assertEquals("", view.getText().toString());
		view.setText(text);
		// Suggestions are filtered off the main thread, so this polls in 10 ms steps for at most
		// about 5 s. On a timeout the assertEquals below reports the mismatch.
		for (int i = 0; i < 500 && view.getAdapter().getCount() != suggestions.length; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++)
			shown.add((String) view.getAdapter().getItem(i));
		assertEquals(Arrays.asList(suggestions), shown);
		// The dropdown is shown and the looper is idled before the selection is set, so
		// performCompletion completes with row 0.
		view.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		view.setListSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		view.performCompletion();
		// This is null if nothing was started, and callers then fail on getComponent.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void listShowsEveryLineCapitalised() {
		assertEquals(Arrays.asList("Hospital - Universidad", "Plaza Mayor - Estacion Norte", "Estacion Norte - Barrio Alto",
				"Circular"), rows((ListView) main.findViewById(R.id.listViewLineas), R.id.nombre_linea));
	}

	@Test
	public void tapOnLineOpensItsIdaStops() {
		shadowOf((ListView) main.findViewById(R.id.listViewLineas)).performItemClick(1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The position extra is the index of the clicked row in the line list.
		assertEquals(1, intent.getIntExtra("position", -1));
		LineaActivity linea = Robolectric.buildActivity(LineaActivity.class, intent).setup().get();
		assertEquals("Plaza Mayor - Estacion Norte", linea.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("Plaza Mayor|101|1", "Calle Ancha|102|2", "Mercado Central|103|3", "Estacion Norte|104|4"),
				stopRows(linea));
	}

	@Test
	public void lineOpenedAgainKeepsItsStopsAndStalePositionFinishes() {
		// Building two activities from the same intent checks that the second still lists the same
		// three stops.
		Intent intent = new Intent(main, LineaActivity.class).putExtra("position", 3);
		Robolectric.buildActivity(LineaActivity.class, intent).setup();
		LineaActivity again = Robolectric.buildActivity(LineaActivity.class, intent).setup().get();
		assertEquals(Arrays.asList("Plaza Mayor|101|1", "Mercado Central|103|2", "Parque Del Rio|202|3"), stopRows(again));
		// Position 4 is past the four lines in the main list, which are indexes 0 to 3, so the
		// activity is expected to finish itself.
		intent.putExtra("position", 4);
		assertTrue(Robolectric.buildActivity(LineaActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void tabsSwitchBetweenDirections() {
		// Here the line is chosen by its "file" extra rather than by a list position.
		Intent intent = new Intent(main, LineaActivity.class).putExtra("file", "27");
		LineaActivity linea = Robolectric.buildActivity(LineaActivity.class, intent).setup().get();
		ActionBar bar = linea.getSupportActionBar();
		assertEquals("Ida", bar.getTabAt(0).getText());
		// Selecting tab 1 replaces what listIda shows with the Vuelta stops, and selecting tab 0
		// again brings back the Ida stops.
		bar.selectTab(bar.getTabAt(1));
		assertEquals("Vuelta", bar.getTabAt(1).getText());
		assertEquals(Arrays.asList("Estacion Norte|105|1", "Mercado Central|106|2", "Calle Ancha - San Juan|107|3", "Plaza Mayor|108|4"),
				stopRows(linea));
		bar.selectTab(bar.getTabAt(0));
		assertEquals("Plaza Mayor|101|1", stopRows(linea).get(0));
	}

	@Test
	public void lineSuggestionOpensThatFile() throws InterruptedException {
		Intent intent = pick(R.id.multiAutoCompleteTextView1, "27", "27");
		assertEquals(LineaActivity.class.getName(), intent.getComponent().getClassName());
		LineaActivity linea = Robolectric.buildActivity(LineaActivity.class, intent).setup().get();
		assertEquals("27", linea.getSupportActionBar().getTitle());
		assertEquals("Plaza Mayor|101|1", stopRows(linea).get(0));
	}

	@Test
	public void stopSuggestionOpensThatStop() throws InterruptedException {
		// The text "30" gives four stop suggestions. The first one is picked, so the intent
		// carries "301".
		Intent intent = pick(R.id.multiAutoCompleteTextView2, "30", "301", "302", "303", "304");
		assertEquals(ParadaActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("301", intent.getStringExtra("numParada"));
	}

	@Test
	public void namesAreCapitalisedWordByWord() {
		// The input is trimmed and each word is capitalised, and a bare dash gets a space on each
		// side.
		assertEquals("Plaza De Castilla", LineaActivity.toUpperFirst(" PLAZA DE CASTILLA "));
		assertEquals("Sol - Sevilla", LineaActivity.toUpperFirst("SOL - SEVILLA"));
		assertEquals("Sol - Sevilla", LineaActivity.toUpperFirst("SOL-SEVILLA"));
	}

	@Test
	public void favouriteNeedsTheFileBetweenSpaces() {
		Linea linea = new Linea("Plaza Mayor - Estacion Norte", "27", main);
		// The favourites string here ends in "27" with no space after it, so it is not a match.
		// The next string contains " 27 ", so it is.
		linea.setFavorito(" 127 44 27");
		assertFalse(linea.favorito);
		linea.setFavorito(" 12 27 44 ");
		assertTrue(linea.favorito);
	}
}
