/*
 * Builds the start screen: loads the bus lines from the XML asset "Lineas" and the stop names from
 * the asset "paradas", lists the lines, and wires two autocomplete search boxes. Tapping a listed
 * line opens LineaActivity with its index in the static lineas list, which LineaActivity reads
 * back. Choosing a line suggestion passes its file name instead, and choosing a stop suggestion
 * opens ParadaActivity with that text as the stop number. Both loaders must run before
 * initBuscadores because they fill the arrays its adapters wrap.
 */
package Emt.dim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Window;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class EMTActivity extends SherlockActivity {

	
	/**
	 * Shared with LineaActivity, which looks a line up by the list index sent in the intent, so
	 * the order here must match the on-screen list.
	 */
	public static ArrayList<Linea> lineas=new ArrayList<Linea>();
	private static String[] nombresParadas;
	private static String[] nombresLineas;
	Context myContext;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock);
		 // Window features must be requested before the content view is set, so this comes ahead
		 // of setContentView.
		 requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);  
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setLogo(R.drawable.icon);	
		setSupportProgressBarIndeterminateVisibility(false);
	    setContentView(R.layout.main);
	    myContext=this;
		// Reset before loading because cargaLineas appends, and the static list would otherwise
		// keep entries from an earlier creation of this activity.
		lineas= new ArrayList<Linea>();
		cargaLineas();
		cargaParadas();
		initBuscadores();
		ListView list = (ListView)findViewById(R.id.listViewLineas);
		list.setAdapter(new CustomAdapter(this,android.R.layout.simple_list_item_1,lineas));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        //On click function
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        		Intent i = new Intent(EMTActivity.this, LineaActivity.class);
        		i.putExtra("position", arg2);
        		startActivity(i);
        }
		});
	
	}
	
	/**
	 * Inicializo los buscadores con autocompletar
	 */
	private void initBuscadores() {
		//Buscador de lineas
		AutoCompleteTextView buscLineas=(AutoCompleteTextView)findViewById(R.id.multiAutoCompleteTextView1);
		ArrayAdapter<String> aaLineas = new ArrayAdapter<String>(getSupportActionBar().getThemedContext(),R.layout.sherlock__dropdown_item,nombresLineas);
		buscLineas.setAdapter(aaLineas);
		buscLineas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	        		Intent i = new Intent(myContext, LineaActivity.class);
	        		// The suggestion text is a Linea.file value from nombresLineas, which
	        		// LineaActivity then uses as both the line's name and its asset file.
	        		i.putExtra("file", ((TextView)arg1).getText());
	        		startActivity(i);	
		    }});
		buscLineas.setOnFocusChangeListener(new OnFocusChangeListener() {			
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)((AutoCompleteTextView)v).setText("");	
			}
		});
		
		//Buscador paradas
		AutoCompleteTextView buscParadas =(AutoCompleteTextView)findViewById(R.id.multiAutoCompleteTextView2);
		ArrayAdapter<String> aaParadas = new ArrayAdapter<String>(getSupportActionBar().getThemedContext(),R.layout.sherlock__dropdown_item,nombresParadas);
		buscParadas.setAdapter(aaParadas);
		buscParadas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        		Intent i = new Intent(myContext, ParadaActivity.class);
        		i.putExtra("numParada", ((TextView)arg1).getText());
        		startActivity(i);
		    }});
		buscParadas.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)((AutoCompleteTextView)v).setText("");	
			}
		});
	}
	
	private void cargaParadas() {
		InputStream is= null;
		try {
			is = this.getAssets().open("paradas");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			// Stops are taken as the space-separated tokens of the first line only, so a first
			// line "1 2 3" yields three suggestions.
			nombresParadas=br.readLine().trim().split(" ");
			br.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	private void cargaLineas() {
		InputStream is= null;
		try {
			is = this.getAssets().open("Lineas");
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
		SAXBuilder builder = new SAXBuilder(false);
		Document doc=null;
		try {
			// If the asset failed to open, is stays null and the build fails; the exception is
			// printed, doc stays null and nothing is loaded.
			doc = builder.build(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (doc!=null){
			List<Element> lin = doc.getRootElement().getChildren("L");
			nombresLineas= new String[lin.size()];
			// Each L element becomes a Linea, and nombresLineas[i] takes that line's file value,
			// so the search suggestions list file names, not display names.
			for (int i=0;i<lin.size();i++){
				lineas.add(new Linea(lin.get(i), this));
				nombresLineas[i]=lineas.get(i).file;
			}				
		}
	}

	

}
