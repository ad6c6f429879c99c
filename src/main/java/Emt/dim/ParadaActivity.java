/*
 * Shows live arrivals for one stop. onCreate reads the stop number and optional name from the
 * intent and starts a thread that calls Parada.getLlegadas, which stores the results in the static
 * Parada.llegadas and broadcasts ACTION_LLEGADAS. The receiver, registered on the application
 * context between onResume and onPause, hides the spinner and calls dibujaInfo, which builds the
 * arrivals table and hands each row's clock view and time to Timers; onDestroy stops those timers.
 * A broadcast sent while the screen is paused is not received, so the table is then not drawn.
 */
package Emt.dim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

public class ParadaActivity extends SherlockActivity {
	receiver_principal receiver = new receiver_principal();
	Parada parada;
	/**
	 * Receives the clock views and times from dibujaInfo and is stopped in onDestroy.
	 */
	Timers t=new Timers();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setLogo(R.drawable.icon);
		setSupportProgressBarIndeterminateVisibility(false);

		setContentView(R.layout.parada);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			parada = new Parada(extras.getString("numParada"), "");
			String nombre = extras.getString("nomParada");
			if (nombre != null)
				getSupportActionBar().setTitle(LineaActivity.toUpperFirst(nombre));

		}
		try {
			setSupportProgressBarIndeterminateVisibility(true);
			// getLlegadas sends its broadcast through this context, and the application context
			// outlives the activity if the fetch ends after the screen closes.
			final Context c = getApplicationContext();
			Runnable r = new Runnable() {
				public void run() {
					try {
						parada.getLlegadas(c);
					} catch (Exception e) {
						e.printStackTrace();
						// Failures surface on the worker thread, so the spinner and toast are
						// posted to the UI thread, which owns the views.
						runOnUiThread(new Runnable() {
							public void run() {
								setSupportProgressBarIndeterminateVisibility(false);
								toast("Connection error!");
							}
						});
					}
				}
			};
			new Thread(r).start();

		} catch (Exception e) {
			// Only failures creating or starting the thread reach here; fetch errors are caught
			// inside run and shown from there.
			toast("Connection error!");
			e.printStackTrace();
		}
	}

	public void dibujaInfo() {
		TableLayout table = (TableLayout) findViewById(R.id.tableLayout1);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		String[][] ll = Parada.llegadas;
		if (ll != null) {
			if (ll.length != 0) {
				TextView[] views=new TextView[ll.length];
				int[] times=new int[ll.length];

				View r = layoutInflater.inflate(R.layout.row, null);
				((TextView) r.findViewById(R.id.distance)).setText("");
				TextView numLinea = (TextView) r.findViewById(R.id.numero_linea);
				numLinea.setText("Nº Bus");
				numLinea.setBackgroundColor(Color.TRANSPARENT);
				((TextView) r.findViewById(R.id.nombre_linea)).setText("Dirección");
				((TextView) r.findViewById(R.id.reloj)).setText("Llega en...");
				table.addView(r);
				
				for (int i = 0; i < ll.length; i++) {

					View view = layoutInflater.inflate(R.layout.row, null);
					TextView numLinea1 = (TextView) view.findViewById(R.id.numero_linea);
					numLinea1.setText("" + ll[i][0]);
					TextView nombreLinea = (TextView) view.findViewById(R.id.nombre_linea);
					nombreLinea.setText("" + ll[i][1]);
					TextView reloj = (TextView) view.findViewById(R.id.reloj);
					views[i]=reloj;
					// "999999" marks an arrival with no time, and -1 is passed to Timers for it;
					// otherwise the trimmed text is parsed as an int, so " 120 " gives 120.
					if (ll[i][2].contains("999999")) times[i]=-1;
					else times[i]=Integer.parseInt(ll[i][2].trim());
					TextView distance = (TextView) view.findViewById(R.id.distance);
					// The same marker leaves the distance blank; "350" shows as "~350 m".
					if (ll[i][3].contains("999999"))
						distance.setText("");
					else
						distance.setText("~" + ll[i][3].trim() + " m");

					table.addView(view);
				}
				// views[i] and times[i] refer to the same arrival row.
				t.setTimers(views, times,this);

			} else {

				// An empty result, including the initial zero-length table, shows this notice
				// instead of rows.
				LinearLayout l = (LinearLayout) findViewById(R.id.linearLayout1);
				TextView aviso = new TextView(this);
				aviso.setText("Ningún autobús en los próximos minutos");
				aviso.setTextSize(30);
				l.addView(aviso);
			}
		}

	}
	protected void onDestroy() {
		super.onDestroy();
		t.stopTimers();
	}
	

	public void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so the receiver is active only while the
		// screen is visible; the two calls must stay paired or unregisterReceiver throws.
		getApplicationContext().registerReceiver(receiver,
				new IntentFilter("ACTION_LLEGADAS"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		getApplicationContext().unregisterReceiver(receiver);

	}

	public class receiver_principal extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// onReceive runs on the main thread, so the views can be changed directly.
			setSupportProgressBarIndeterminateVisibility(false);
			dibujaInfo();
		}

	}
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	       onBackPressed();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

}
