package Emt.dim;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * A stop, with numero and nombre; arrivals fetched from the remote service go into the static
 * llegadas table.
 */
public class Parada{

	String numero = "", nombre = "";
	/**
	 * Shared by all instances and holds the latest fetch, one row per bus: idLine, destination,
	 * time left, distance, position type.
	 */
	public static String[][] llegadas = new String[0][0];

	public Parada(String num, String nom){
		this.numero = num;
		this.nombre = nom;
	}

	public Parada(Element el){
		this.numero = el.getAttributeValue("n");
		this.nombre = el.getAttributeValue("d");
	}
	
	/**
	 * Retorna la lista de llegadas de las paradas
	 * 
	 * @param context
	 * @return lista con las llegadas de las paradas
	 * @throws Exception
	 */
	public String[][] getLlegadas(Context context) throws Exception {
		// A blocking network call; it must run off the UI thread, as ParadaActivity does.
		String resp = GetWebPage
				.getPage(System.getProperty("servidor", "https://servicios.emtmadrid.es:8443") + "/geo/servicegeo.asmx/getArriveStop?idClient=YOUR_CLIENT_ID&passKey=YOUR_PASS_KEY&idStop="
						+ this.numero + "&statistics=&cultureInfo=");
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(resp.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this catch is not expected to run.
			e.printStackTrace();
		}
		SAXBuilder builder = new SAXBuilder(false);
		// No resolver entidades externas de la respuesta remota
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document doc = null;
		try {
			doc = builder.build(is);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		if (doc != null) {
			List<Element> llegadas = doc.getRootElement().getChildren("Arrive");
			// Replaced only when the response parses; otherwise the previous table stays and the
			// parse error is thrown to the caller.
			Parada.llegadas = new String[llegadas.size()][5];
			for (int i = 0; i < llegadas.size(); i++) {
				Element temp = llegadas.get(i);
				Parada.llegadas[i][0] = temp.getChildText("idLine");
				Parada.llegadas[i][1] = LineaActivity.toUpperFirst(temp.getChildText("Destination"));
				Parada.llegadas[i][2] = temp.getChildText("TimeLeftBus");
				Parada.llegadas[i][3] = temp.getChildText("DistanceBus");
				Parada.llegadas[i][4] = temp.getChildText("PositionTypeBus");
			}
			// Sent only after the table is filled, so receivers reading llegadas see the new rows;
			// no broadcast goes out when parsing fails.
			context.sendBroadcast(new Intent("ACTION_LLEGADAS"));
			return Parada.llegadas;
		}
		return null;

	}

}
