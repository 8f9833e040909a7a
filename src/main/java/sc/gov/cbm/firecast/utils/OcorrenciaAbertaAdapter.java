/*
 * Fills one list row per Ocorrencias_193: the constructor stores the list and a LayoutInflater,
 * and getView inflates a new row layout on every call, fetches the entry at the given position
 * from the stored list, and copies five of its fields into five TextViews. The convertView
 * argument is ignored, so rows are never recycled.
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

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.entity.Ocorrencias_193;

/**
 * Classe especializada em preencher os dados dos Textviews com os dados 
 * recebidos da Array de posições de Ocorrencias_193
 * @see Ocorrencias_193
 */
public class OcorrenciaAbertaAdapter extends ArrayAdapter<Ocorrencias_193> {
	
	private LayoutInflater inflater;
	private ArrayList<Ocorrencias_193> listOcorrencia;
	
	public OcorrenciaAbertaAdapter(Context context, int textViewResourceId,
			ArrayList listOcorrencia) {
		super(context, textViewResourceId, listOcorrencia);
		this.listOcorrencia = listOcorrencia;
		
		inflater = (LayoutInflater) context.getSystemService
		      (Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		Log.v("ConvertView", String.valueOf(position));
		// Passing parent with attachToRoot false lets the row take layout parameters from the
		// ListView without being added to it; the ListView attaches the returned view itself.
		View v = inflater.inflate(R.layout.fr_pg_ocorrencias_abertas_info, parent, false);
		
		// The position must be below the list size, or ArrayList.get throws
		// IndexOutOfBoundsException.
		Ocorrencias_193 ocorrencia = listOcorrencia.get(position);
		
		TextView tvTipoOcorrencia = (TextView) v.findViewById(R.id.tv_tipo_ocorrencia);
		TextView tvEndereco = (TextView) v.findViewById(R.id.tv_endereco_ocorrencia);
		TextView tvIdOcorrencia = (TextView) v.findViewById(R.id.tv_id_ocorrencia);
		TextView tvViatura = (TextView) v.findViewById(R.id.tv_viatura_ocorrencia);
		TextView tvData = (TextView) v.findViewById(R.id.tv_data_ocorrencia);
		
		tvTipoOcorrencia.setText(ocorrencia.getTipoOcorrencia());
		tvEndereco.setText(ocorrencia.getLogradouroOcorrencia());
		tvIdOcorrencia.setText(ocorrencia.getIdOcorrencia());
		tvViatura.setText(ocorrencia.getViatura());
		tvData.setText(ocorrencia.getGeracaoOcorrencia());
		
		return v;
	}
	
	private class ViewHolder{
		TextView tvTipoOcorrencia;
		TextView tvEndereco;
		TextView tvIdOcorrencia;
		TextView tvViatura;
		TextView tvData;
	}
}
