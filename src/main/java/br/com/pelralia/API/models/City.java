package br.com.pelralia.API.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A city the promotions are listed for. Keys: id, cidade, estado.
 */
public class City {

    public String id;
    public String name;
    public String state;

    public City(JSONObject city) throws JSONException {
        this.id = city.getString("id");
        this.name = city.getString("cidade");
        this.state = city.getString("estado");
    }

    /**
     * Nome de exibição, por exemplo "Juiz de Fora - MG"
     *
     * @return nome da cidade com o estado
     */
    public String cityName() {
        return String.format("%s - %s", name, state);
    }

    /**
     * JSON da cidade, com as mesmas chaves lidas pelo construtor
     *
     * @return JSON da cidade
     */
    public JSONObject toJson() {
        JSONObject city = new JSONObject();

        try {
            city.put("id", id);
            city.put("cidade", name);
            city.put("estado", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return city;
    }
}
