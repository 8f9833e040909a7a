/*
 * Shows destination JSON objects in a list view, filling each row's three text views from the
 * object's "sigla", "id" and "endereco" fields.
 */
package sc.gov.cbm.firecast.utils;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import sc.gov.cbm.firecast.R;

public class ListaDestinosAdapter extends ArrayAdapter<JSONObject> {

    private ArrayList<JSONObject> listDestinos;
    private LayoutInflater inflater;


    /**
     * The raw list is passed to the superclass and also kept here as the same reference, so
     * changes made through either side are seen by both.
     */
    public ListaDestinosAdapter(Context context, int textViewResourceId, ArrayList listDestinos) {
        super(context,textViewResourceId,listDestinos);
        this.listDestinos = listDestinos;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.v("ConvertView", String.valueOf(position));

        // Inflates a new row on every call and ignores convertView, so rows are never recycled.
        final View view = inflater.inflate(R.layout.fr_pg_lista_hospitais,parent, false);

        JSONObject destino = listDestinos.get(position);

        TextView nomeHospital = (TextView)view.findViewById(R.id.tv_nm_hospital);
        TextView idHospital = (TextView)view.findViewById(R.id.tv_id_hospital);
        TextView enderecoHospital = (TextView)view.findViewById(R.id.tv_endereco_hospital);

        // getString throws when a key is missing, which stops the remaining assignments. For
        // example, if "id" is absent, the name is set but the id and address keep their layout
        // defaults.
        try {
            nomeHospital.setText(destino.getString("sigla"));
            idHospital.setText(destino.getString("id"));
            enderecoHospital.setText(destino.getString("endereco"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    private class ViewHolder{
        TextView tvNomeHospital;
        TextView tvIdHospital;
        TextView tvEnderecoHospital;
    }
}
