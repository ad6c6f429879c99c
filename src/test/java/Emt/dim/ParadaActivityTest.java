/*
 * Tests for the stop screen against an in-process HttpServer bound to loopback. The server answers
 * according to the idStop in the query. Stop 103 gets two arrivals, 500 gets status 500, 501 gets
 * a body that is not XML, and any other stop gets an empty <Arrives>. Each request waits on the
 * resumed latch until open() has finished setup. The tests then poll the main looper with
 * waitUntil before reading the table, the notice or the toast, and @After tears down whatever
 * activity is still open.
 */
package Emt.dim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The stop screen against the test's own arrivals server on 127.0.0.1, which holds its answer until
 * the activity is resumed (the receiver is registered in onResume).
 */
@RunWith(RobolectricTestRunner.class)
public class ParadaActivityTest {

	/**
	 * Builds one <Arrive> element, with the time in seconds and the distance in metres as given,
	 * and PositionTypeBus always set to 1.
	 */
	private static String arrive(String line, String destination, String time, String distance) {
		return "<Arrive><idLine>" + line + "</idLine><Destination>" + destination + "</Destination><TimeLeftBus>" + time
				+ "</TimeLeftBus><DistanceBus>" + distance + "</DistanceBus><PositionTypeBus>1</PositionTypeBus></Arrive>";
	}

	private HttpServer server;
	private final CountDownLatch resumed = new CountDownLatch(1);
	private ActivityController<ParadaActivity> controller;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back further down to build the
		// base URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/geo/servicegeo.asmx/getArriveStop", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			// The trailing "&" stops, for example, idStop=5010 from matching 501. It also means a
			// match happens only when idStop is followed by another parameter. The 999999 arrival
			// is the case shown as "DESC." with no distance.
			String body = query.contains("idStop=501&") ? "Service unavailable" : "<Arrives>" + (query.contains("idStop=103&")
					? arrive("27", "ESTACION NORTE", "125", "350") + arrive("12", "UNIVERSIDAD", "999999", "999999") : "")
					+ "</Arrives>";
			try {
				// The handler thread blocks here until open() counts the latch down. With a count
				// of 1, every later request in the same test passes straight through.
				resumed.await();
			} catch (InterruptedException e) {
				// The exception is wrapped because the handler may throw only IOException.
				throw new RuntimeException(e);
			}
			byte[] bytes = body.getBytes("UTF-8");
			// Stop 500 gets an error status with an empty <Arrives> body. The length is sent
			// exactly, so no chunked encoding is used.
			exchange.sendResponseHeaders(query.contains("idStop=500&") ? 500 : 200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
		// The servidor property holds this server's base URL for requests made during the test.
		System.setProperty("servidor", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		// Tests that tear the activity down themselves set controller to null, so it is not
		// destroyed twice.
		if (controller != null)
			controller.pause().stop().destroy();
		server.stop(0);
		System.clearProperty("servidor");
	}

	private ParadaActivity open(Intent intent) {
		controller = Robolectric.buildActivity(ParadaActivity.class, intent).setup();
		// The count goes down only after setup has resumed the activity, which releases any
		// response being held.
		resumed.countDown();
		return controller.get();
	}

	private static Intent stop(String number) {
		return new Intent(RuntimeEnvironment.getApplication(), ParadaActivity.class).putExtra("numParada", number);
	}

	/** Runs the main looper until done holds or time runs out. */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// The loop runs at most 500 times 10 ms, about 5 s. It does not fail on a timeout, so
		// callers assert afterwards.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void waitFor(TextView view, String text) throws InterruptedException {
		waitUntil(() -> view.getText().toString().equals(text));
		assertEquals(text, view.getText().toString());
	}

	private static String cell(TableLayout table, int row, int id) {
		return ((TextView) table.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void tapOnStopOpensItsArrivals() throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineaActivity.class).putExtra("file", "27");
		LineaActivity linea = Robolectric.buildActivity(LineaActivity.class, intent).setup().get();
		// Row 2 of the Ida list for file 27 is stop 103. The intent carries the raw uppercase
		// name, and the title shows it capitalised.
		shadowOf((ListView) linea.findViewById(R.id.listIda)).performItemClick(2);
		intent = shadowOf(linea).getNextStartedActivity();
		assertEquals("103", intent.getStringExtra("numParada"));
		assertEquals("MERCADO CENTRAL", intent.getStringExtra("nomParada"));

		ParadaActivity parada = open(intent);
		assertEquals("Mercado Central", parada.getSupportActionBar().getTitle());
		TableLayout table = (TableLayout) parada.findViewById(R.id.tableLayout1);
		waitUntil(() -> table.getChildCount() > 0);
		// The table holds one header row plus one row for each of the two arrivals.
		assertEquals(3, table.getChildCount());
		assertEquals("Nº Bus|Dirección|Llega en...", cell(table, 0, R.id.numero_linea) + "|" + cell(table, 0, R.id.nombre_linea)
				+ "|" + cell(table, 0, R.id.reloj));
		// The 350 m distance is shown as "~350 m", while the 999999 arrival shows an empty
		// distance and "DESC.".
		assertEquals("27|Estacion Norte|~350 m", cell(table, 1, R.id.numero_linea) + "|" + cell(table, 1, R.id.nombre_linea)
				+ "|" + cell(table, 1, R.id.distance));
		assertEquals("12|Universidad|", cell(table, 2, R.id.numero_linea) + "|" + cell(table, 2, R.id.nombre_linea)
				+ "|" + cell(table, 2, R.id.distance));
		waitFor((TextView) table.getChildAt(2).findViewById(R.id.reloj), "DESC.");
	}

	@Test
	public void noBusesShowsNotice() throws InterruptedException {
		// Stop 304 gets an empty <Arrives>, and the notice is expected as the layout's second
		// child.
		LinearLayout layout = (LinearLayout) open(stop("304")).findViewById(R.id.linearLayout1);
		waitUntil(() -> layout.getChildCount() > 1);
		assertEquals("Ningún autobús en los próximos minutos", ((TextView) layout.getChildAt(1)).getText().toString());
	}

	@Test
	public void failedFetchShowsConnectionError() throws InterruptedException {
		// Both an error status and a non-XML body must lead to the same toast. It is reset on each
		// pass so the first toast cannot satisfy the second wait.
		for (String number : new String[] { "500", "501" }) {
			ShadowToast.reset();
			open(stop(number));
			waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("Connection error!", ShadowToast.getTextOfLatestToast());
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	@Test
	public void timeLeftCountsDownUntilDestroyed() throws InterruptedException {
		TableLayout table = (TableLayout) open(stop("103")).findViewById(R.id.tableLayout1);
		waitUntil(() -> table.getChildCount() > 0);
		TextView clock = (TextView) table.getChildAt(1).findViewById(R.id.reloj);
		// The clock must step from 02:04 to 02:03 over more than 500 ms of real time. After
		// destroy it must not change during a further 1.5 s.
		waitFor(clock, "02:04");
		long start = System.currentTimeMillis();
		waitFor(clock, "02:03");
		assertTrue(System.currentTimeMillis() - start > 500);
		controller.pause().stop().destroy();
		controller = null;
		shadowOf(Looper.getMainLooper()).idle();
		String last = clock.getText().toString();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(last, clock.getText().toString());
	}

	@Test
	public void upGoesBack() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineaActivity.class).putExtra("file", "27");
		LineaActivity linea = Robolectric.buildActivity(LineaActivity.class, intent).setup().get();
		// The home item must be handled and must finish the line screen and the stop screen alike.
		assertTrue(shadowOf(linea).clickMenuItem(android.R.id.home));
		assertTrue(linea.isFinishing());
		ParadaActivity parada = open(stop("304"));
		assertTrue(shadowOf(parada).clickMenuItem(android.R.id.home));
		assertTrue(parada.isFinishing());
	}

	@Test
	public void timesAreWrittenAsClock() {
		// Hours are not padded. For example, 125 s is 2 min 5 s, giving "02:05", and 3725 s is 1 h
		// 2 min 5 s, giving "1:02:05".
		assertEquals("05", Timers.calculaString(5));
		assertEquals("02:05", Timers.calculaString(125));
		assertEquals("1:02:05", Timers.calculaString(3725));
	}
}
