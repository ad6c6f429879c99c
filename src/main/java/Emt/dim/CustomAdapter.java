/*
 * Supplies ListView rows for a list of Linea objects, showing each line's name in a row_list
 * layout and reusing recycled rows.
 */
package Emt.dim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomAdapter extends ArrayAdapter<Linea> {

    private ArrayList<Linea> items;
    private Context contexto;
    LayoutInflater vi;

    public CustomAdapter(Context context, int textViewResourceId, ArrayList<Linea> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            this.contexto = context;
            // The inflater is fetched once here so getView does not look it up for every row.
            vi = (LayoutInflater)contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Android passes a previously used row as convertView when one can be recycled; a new
            // row is inflated only when none is given.
            if (v == null) {
                v = vi.inflate(R.layout.row_list, null);
            }
            Linea lin = items.get(position);

            if (lin != null) {
                            TextView nombre = (TextView) v.findViewById(R.id.nombre_linea);                 
                            if (nombre != null) {
                            nombre.setText(lin.nombre);                          
                            }
            }
            return v;
    }

}
