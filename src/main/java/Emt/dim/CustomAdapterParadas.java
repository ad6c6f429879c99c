/*
 * Supplies ListView rows for a list of Parada objects, showing a shortened stop name, the stop
 * number and the row's 1-based position; LineaActivity builds one instance per direction.
 */
package Emt.dim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomAdapterParadas extends ArrayAdapter<Parada> {

    private ArrayList<Parada> items;
    private Context contexto;
    LayoutInflater vi;

    public CustomAdapterParadas(Context context, int textViewResourceId, ArrayList<Parada> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            this.contexto = context;
            vi = (LayoutInflater)contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A new row_list_parada view is inflated only when no recycled row is passed in.
            if (v == null) {
                v = vi.inflate(R.layout.row_list_parada, null);
            }
            Parada parada = items.get(position);

            if (parada != null) {
                            TextView nombre = (TextView) v.findViewById(R.id.nombre_linea);
                            TextView numParada = (TextView) v.findViewById(R.id.numparada);
                            TextView pos = (TextView) v.findViewById(R.id.position);
                            String nombreParada=parada.nombre;
                            // Keeps the text before the first '(': "SOL (PUERTA)" becomes "SOL ",
                            // which toUpperFirst turns into "Sol"; with no '(' indexOf gives -1,
                            // substring throws, the exception is swallowed and the full name is
                            // kept.
                            try{
                            	nombreParada=nombreParada.substring(0, nombreParada.indexOf('('));
                            }catch (Exception e) {
							}                     
                            nombre.setText(LineaActivity.toUpperFirst(nombreParada));
                            numParada.setText(parada.numero);
                            // Position is zero-based, so the first stop shows "1".
                            pos.setText(""+(position+1));
            }
            return v;
    }

}
