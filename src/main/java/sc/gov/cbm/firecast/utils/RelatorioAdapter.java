package sc.gov.cbm.firecast.utils;

import android.content.Context;
import android.graphics.Color;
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
 * Classe que faz a adaptação dos dados de relatorio recebidos no formato JSON,
 * para exibir os dados corretamente em cada uma das linhas do ListView que as exibe.
 */
public class RelatorioAdapter extends ArrayAdapter<JSONObject>{

	private LayoutInflater inflater;
	private ArrayList<JSONObject> listRelatorio;
	
	public RelatorioAdapter(Context context, int textViewResourceId, ArrayList listRelatorio){
		super(context, textViewResourceId, listRelatorio);
		this.listRelatorio = listRelatorio;
		
		inflater = (LayoutInflater) context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		Log.v("ConvertView", String.valueOf(position));
		// A fresh row is inflated every time, so the colours and visibility set below never carry
		// over to another position.
		View v = inflater.inflate(R.layout.fr_pg_relatorio_cidades, parent, false);
		
		JSONObject relatorio = listRelatorio.get(position);
		
		TextView tvViatura = (TextView) v.findViewById(R.id.tv_viatura_relatorio_dados);
		TextView tvCidade = (TextView) v.findViewById(R.id.tv_cidade_relatorio_dados);
		TextView tvHoraInicio = (TextView) v.findViewById(R.id.tv_inicio_relatorio_dados);
		TextView tvHoraFim = (TextView) v.findViewById(R.id.tv_fim_relatorio_dados);
		TextView tvStatus = (TextView) v.findViewById(R.id.tv_status_dados);
		
		// One missing key skips every later field and both colour rules; the row is still
		// returned.
		try {
			tvViatura.setText(relatorio.getString("viatura"));
			tvCidade.setText(relatorio.getString("cidade"));
			tvHoraInicio.setText(relatorio.getString("hora_inicio"));
			tvHoraFim.setText(relatorio.getString("hora_fim"));
			tvStatus.setText(relatorio.getString("status"));
			
			// getString gives "null" for a JSON null end time, which is read as a patrol still
			// running and shown in green.
			if (tvHoraFim.getText().equals("null")){
				tvHoraFim.setText("ATIVA");
				tvHoraFim.setTextColor(Color.parseColor("#ff669900")); // verde
				tvViatura.setTextColor(Color.parseColor("#ff669900"));
				tvCidade.setTextColor(Color.parseColor("#ff669900"));
				tvHoraInicio.setTextColor(Color.parseColor("#ff669900"));
			}
			// This is checked after the end-time rule, so status OCORRENCIA overrides the green.
			// With a null hora_fim the row shows just "OCORRÊNCIA" in yellow.
			if (tvStatus.getText().equals("OCORRENCIA")){
				tvHoraFim.setText("OCORR\u00caNCIA" + (relatorio.isNull("hora_fim") ? "" : " " + relatorio.getString("hora_fim")));
				tvHoraFim.setTextColor(Color.parseColor("#f7b32c")); // amarelo
				tvViatura.setTextColor(Color.parseColor("#f7b32c"));
				tvCidade.setTextColor(Color.parseColor("#f7b32c"));
				tvHoraInicio.setTextColor(Color.parseColor("#f7b32c"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// "null" indica que a pesquisa não retornou dados
		if (tvViatura.getText().equals("null")){
			tvHoraFim.setVisibility(View.INVISIBLE);
			tvViatura.setVisibility(View.INVISIBLE);
			tvCidade.setVisibility(View.INVISIBLE);
			tvHoraInicio.setVisibility(View.INVISIBLE);
		}
		
		return v;
	}
	
	private class ViewHolder{
		TextView tvViatura;
		TextView tvCidade;
		TextView tvHoraInicio;
		TextView tvHoraFim;
		TextView tvStatus;
	}
	
}
