package sc.gov.cbm.firecast;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Substituto (stand-in) do serviço de geocodificação do aparelho, que o Robolectric não tem (o
 * Geocoder real espera e falha): devolve as coordenadas que o teste registrou para cada endereço,
 * ou nenhum resultado.
 */
@Implements(Geocoder.class)
public class GeocoderDeTeste {

    public static final Map<String, double[]> enderecos = new HashMap<>();

    @Implementation
    protected List<Address> getFromLocationName(String endereco, int maximo) {
        List<Address> resultado = new ArrayList<>();
        double[] coordenadas = enderecos.get(endereco);
        if (coordenadas != null) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(coordenadas[0]);
            address.setLongitude(coordenadas[1]);
            resultado.add(address);
        }
        return resultado;
    }
}
