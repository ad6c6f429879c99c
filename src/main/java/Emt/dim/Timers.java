/*
 * Counts a set of remaining times down once a second on a background timer and shows each one in
 * its matching view on the activity's UI thread. setTimers stores the views, times and activity,
 * then starts the timer, and stopTimers cancels it. The caller's times array is changed in place
 * on each tick.
 */
package Emt.dim;

import android.graphics.Color;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Timers {
	
	Timer timer;
	int[] times;
	String[] values;
	TextView[] views;
	ParadaActivity paradaActivity;

	
	public void stopTimers(){
		if(timer != null)
			timer.cancel();
	}
	private void TimerCount(){

		timer = new Timer();

		// counts every remaining time down once per second
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				for (int i=0; i<times.length;i++){

					if(times[i] < 0 ){
						values[i] = "DESC.";
					}
					else if(times[i]==0)
						values[i] = ">>";
					else{
						// The value is decremented before it is formatted. So 1 shows "00", and on
						// the next tick 0 shows ">>".
						times[i]--;
						values[i] = Timers.calculaString(times[i]);
					}

				}
				// The text is built on the timer thread and only applied to the views here.
				paradaActivity.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						for (int i=0; i<values.length;i++){
							views[i].setText(values[i]);
							// Views may be changed only here, on the UI thread.
							if(times[i] < 0)
								views[i].setTextColor(Color.CYAN);
						}
					}
				});

			}

		}, 0, 1000);
	}
	public void setTimers(TextView[] views, int[] times, ParadaActivity paradaActivity){
		this.views = views;
		this.times = times;
		this.paradaActivity = paradaActivity;
		// Both loops index times, values and views with the same i, so times and views must have
		// equal lengths.
		this.values = new String[views.length];
		this.TimerCount();

	}

	/**
	 * For example, 125 gives "02:05" and 3725 gives "1:02:05". Minutes are left out only when
	 * they and the hours are zero.
	 */
	public static String calculaString(int times) {
		int hours    = (times / 3600);
		int rest     = times - (hours * 3600);
		int minutes  = rest / 60;
		rest      = rest - (minutes * 60);
		int seconds  = rest;


		StringBuffer text = new StringBuffer();
		
		if(hours > 0){
			text.append(hours+":");
		}
		
		if(minutes > 0 || hours > 0){
			if(minutes < 10)
				text.append("0");
			text.append(minutes+":");
		}
		if(seconds < 10)
			text.append("0");
		text.append(seconds);
		
		return text.toString();
	}
	/**
	 * Unlike calculaString, this always shows minutes. 65 gives "01 m 05 s", and 3725 gives "1 h
	 * 02 m 05 s".
	 */
	private String calculaStringConUnidades(int times) {
		int hours    = (times / 3600);
		int rest     = times - (hours * 3600);
		int minutes  = rest / 60;
		rest      = rest - (minutes * 60);
		int seconds  = rest;

		StringBuffer text = new StringBuffer();
		if(hours > 0){
			text.append(hours+" h ");
		}

		if(minutes < 10)
			text.append("0");
		text.append(minutes+" m ");
		if(seconds < 10)
			text.append("0");
		text.append(seconds+" s");
		return text.toString();
	}
}
