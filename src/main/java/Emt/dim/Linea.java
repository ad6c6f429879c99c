package Emt.dim;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * A bus line: display name, the asset file with its stops, and its ida and vuelta stop lists,
 * which load on first use.
 */
public class Linea extends Activity{
		
		public ArrayList<Parada> ida = new ArrayList<Parada>();
		public ArrayList<Parada> vuelta = new ArrayList<Parada>();
		boolean favorito=false;
		String nombre="";
		String file="";
		private Activity act;
		
		/**
		 * Constructor para los favoritos
		 * @param nombre nombre de la linea
		 * @param file subfijo del xml
		 */
		public Linea(String nombre,String file,Activity act){
			this.nombre=nombre;
			this.file=file;
			this.act=act;
		}
		/**
		 * N holds the name, capitalised by toUpperFirst; D holds the asset file name.
		 */
		public Linea(Element el,Activity act) {
			this.nombre=LineaActivity.toUpperFirst(el.getAttributeValue("N"));
			this.file=el.getAttributeValue("D");
			this.act=act;
		}
		public String getNombre() {
			return nombre;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.main);
		}
		
		/**
		 * Loads the stops if this direction is still empty; pos must be within the loaded list, or
		 * get throws.
		 */
		public Parada idaGet(int pos) {
			if (ida.size()==0)cargar();
			return ida.get(pos);
		}
		
		public Parada vueltaGet(int pos) {
			if (vuelta.size()==0)cargar();
			return vuelta.get(pos);
		}
		
		public void cargar(){
			// Reads the file only while either direction is still empty, and then refills both, so a
			// line with one direction only is not appended again.
			if (ida.size()==0 || vuelta.size()==0){
				ida.clear();
				vuelta.clear();
				InputStream is=null;
				try {
					AssetManager m = this.act.getAssets();
					is = m.open(file);
				} catch (IOException e1) {
					e1.printStackTrace();
				} 			
				SAXBuilder builder = new SAXBuilder(false);
				Document doc=null;
				try {
					doc = builder.build(is);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (doc!=null){
					List<Element> sentidos = doc.getRootElement().getChildren("S");
					for (int i=0;i<sentidos.size();i++){
						Element s=sentidos.get(i);
						// Any <S> whose S attribute is not "IDA" (any case) counts as vuelta.
						if(s.getAttributeValue("S").equalsIgnoreCase("IDA")){
							List<Element> paradas=s.getChildren("P");
							for (int j=0;j<paradas.size();j++)
								ida.add(new Parada(paradas.get(j)));

						}else{
							List<Element> paradas=s.getChildren("P");
							for (int j=0;j<paradas.size();j++)
								vuelta.add(new Parada(paradas.get(j)));
						}
						
					}				
				}	
			}
		}
		public int IdaSize() {
			if (ida.size()==0)cargar();
			return ida.size();
		}
		
		public int VueltaSize() {
			if (vuelta.size()==0)cargar();
			return vuelta.size();
		}
		
		public void setFavorito(String favoritos) {
			// Needs a space on each side, so favoritos must have spaces around every entry,
			// including the first and last: " 1 27 " matches file "27".
			if (favoritos.contains(" "+file+" "))favorito=true;
		}
}
