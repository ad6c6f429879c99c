/*
 * Shows the stops of one bus line in two action-bar tabs, Ida and Vuelta, that share a single
 * ListView. onCreate picks the Linea either by its index in EMTActivity.lineas or, when started
 * from the search box, by building a new Linea from the file name. dibujaParadas then loads its
 * stops, wraps each direction's list in a CustomAdapterParadas and adds the tabs, and
 * onTabSelected swaps the adapter and click handler. Tapping a stop opens ParadaActivity with its
 * number and name; toUpperFirst is the name formatter the other screens also call.
 */
package Emt.dim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

public class LineaActivity extends SherlockActivity implements ActionBar.TabListener {

	Linea linea;
	ArrayAdapter<Parada> adapterVuelta;
	ArrayAdapter<Parada> adapterIda;
	/**
	 * Stays -1 when the line was chosen by file name rather than from the list.
	 */
	int position=-1;
	Context myContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock);
		 requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);  
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	    getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setLogo(R.drawable.icon);	
		setSupportProgressBarIndeterminateVisibility(false);
		myContext=this;
	    setContentView(R.layout.linea);
	    Bundle extras = getIntent().getExtras();
		// Any failure here, such as an index outside lineas or missing extras leaving linea null
		// at setTitle, closes the screen before dibujaParadas runs.
		try{
			if (extras != null) {
				if(extras.containsKey("position")){
					position =  extras.getInt("position");
					linea=EMTActivity.lineas.get(position);	    			
				}else{
					String file=extras.getString("file");
					linea= new Linea(file, file, this);
				}

			}
			getSupportActionBar().setTitle(linea.getNombre());
		}catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}

		dibujaParadas();
	}
	/**
	 * Pone en mayúscula la primera letra de cada palabra del nombre
	 */
	public static String toUpperFirst(String st){
		// Trace for "LINEA 1 -CIRCULAR": lowercased to "linea 1 -circular"; " - " is joined to "-"
		// and then every "-" padded to " - ", giving "linea 1  - circular"; double spaces
		// collapse; the split gives linea, 1, -, circular; the result is "Linea 1 - Circular".
		String[] ar=st.trim().toLowerCase().replaceAll(" - ","-").replaceAll("-", " - ").replaceAll("  ", " ").split(" ");
		StringBuffer fin = new StringBuffer();
		fin.append(" ");
		for (int i=0; i<ar.length;i++){
			String resto=ar[i].substring(1);
			char letra=ar[i].charAt(0);
			letra=Character.toUpperCase(letra);
			fin.append(letra);
			fin.append(resto);
			fin.append(" ");
		}
		return fin.toString().trim();
	}
	
	private void dibujaParadas() {
			// Stops are loaded before the adapters are built because the adapters wrap linea.ida
			// and linea.vuelta directly.
			linea.cargar();
			adapterIda=new CustomAdapterParadas(this,android.R.layout.simple_list_item_1,linea.ida);
			adapterVuelta=new CustomAdapterParadas(this,android.R.layout.simple_list_item_1,linea.vuelta);
			getSupportActionBar().removeAllTabs();
			 // Tags 1 and 2 tell onTabSelected which direction a tab shows; the action bar selects
			 // the first tab added, which fills the list with Ida.
			 ActionBar.Tab newTab = getSupportActionBar().newTab();
			newTab.setTag(new Integer(1));
			newTab.setText("Ida");
			newTab.setTabListener(this);
			getSupportActionBar().addTab(newTab);
			newTab = getSupportActionBar().newTab();
			newTab.setTag(new Integer(2));
			newTab.setText("Vuelta");
			newTab.setTabListener(this);
			getSupportActionBar().addTab(newTab);
	}
	
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		ListView list = (ListView)findViewById(R.id.listIda);
		switch(((Integer)tab.getTag())) {
		case 1:
			list.setAdapter(adapterIda);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {         		
			        		Intent i = new Intent(myContext, ParadaActivity.class);
			        		// The adapter wraps the same list, so the clicked row index is also
			        		// the index into linea.ida.
			        		i.putExtra("numParada", linea.idaGet(arg2).numero);
			        		i.putExtra("nomParada", linea.idaGet(arg2).nombre);
			        		startActivity(i);

			        }
				});
			break;
		case 2:
			list.setAdapter(adapterVuelta);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {       		
		        		Intent i = new Intent(myContext, ParadaActivity.class);
		        		i.putExtra("numParada", linea.vueltaGet(arg2).numero);
		        		i.putExtra("nomParada", linea.vueltaGet(arg2).nombre);
		        		startActivity(i);
	
		        }
		});
			break;
		}

	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {

		

	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {

		

	}
	
	@Override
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
