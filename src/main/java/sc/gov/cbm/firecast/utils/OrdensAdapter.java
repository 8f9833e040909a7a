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

/**
 * Classe que faz a adaptação dos dados de ordens de serviço recebidos no formato JSON,
 * para exibir os dados corretamente em cada uma das linhas do ListView que as exibe.
 */
public class OrdensAdapter extends ArrayAdapter<JSONObject>{

	private LayoutInflater inflater;
	private ArrayList<JSONObject> listOrdem;
	
	public OrdensAdapter(Context context, int textViewResourceId, ArrayList listOrdem){
		super(context, textViewResourceId, listOrdem);
		this.listOrdem = listOrdem;
		
		inflater = (LayoutInflater) context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		Log.v("ConvertView", String.valueOf(position));
		// A fresh row is inflated every time, so the visibility and text changes below never leak
		// into other positions.
		View v = inflater.inflate(R.layout.fr_pg_ordens_servico, parent, false);
		
		JSONObject ordem = listOrdem.get(position);
		
		TextView tvViatura = (TextView) v.findViewById(R.id.tv_viatura_ordem_dados);
		TextView tvNumero = (TextView) v.findViewById(R.id.tv_numero_ordem_dados);
		TextView tvArquivo = (TextView) v.findViewById(R.id.tv_arquivo_ordem_dados);
		
		// If a key is missing, the fields after it stay as the layout left them and the row is
		// still returned.
		try {
			tvViatura.setText(ordem.getString("viatura"));
			tvNumero.setText(ordem.getString("numero"));
			tvArquivo.setText(ordem.getString("link"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// "null" indica que a pesquisa não retornou dados
		if (tvViatura.getText().equals("null")){
			tvViatura.setText("A pesquisa n\u00e3o teve retorno");
			tvNumero.setVisibility(View.INVISIBLE);
		}
		
		return v;
	}
	
	private class ViewHolder{
		TextView tvViatura;
		TextView tvNumero;
		TextView tvArquivo;
	}
	
}
