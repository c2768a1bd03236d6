package br.com.pelralia.API.models;

import br.com.pelralia.utils.DateUtils;
import br.ixtevan.reflectiondatabase.exception.QueryException;
import br.ixtevan.reflectiondatabase.helpers.DaoHelper;
import br.ixtevan.reflectiondatabase.model.DaoModel;
import br.ixtevan.reflectiondatabase.model.PrimaryKey;
import br.ixtevan.reflectiondatabase.model.WHERE_COMPARATION;
import br.ixtevan.reflectiondatabase.queries.Select;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stored redeem code. validationDate marks it as used, and onServer records whether that use
 * came from the server.
 */
public class PromotionRedeem extends DaoModel {

    @PrimaryKey
    public String id;
    public String redeemCode;
    public Date expirationDate;
    public Date validationDate;
    public Integer onServer;
    public String promotionId;

    /**
     * Resgate a partir do servidor
     *
     * @param json JSON do resgate do servidor
     * @return resgate
     * @throws JSONException caso erro ao fazer parser
     */
    public static PromotionRedeem redeemFromServer(JSONObject json) throws JSONException {
        PromotionRedeem redeem = new PromotionRedeem();

        redeem.id = json.getString("id");
        redeem.redeemCode = json.getString("code");

        // The expiry goes through setTo6 before it is stored; valid() and the queries below
        // compare against that stored value.
        redeem.expirationDate = DateUtils.setTo6(DateUtils.dateFromString(json.getString("expiration")));

        // Validation counts only when the key exists, is not null and is not empty. Only such a
        // server-validated redeem is marked onServer 1.
        if (json.has("validation") && !json.isNull("validation") && json.getString("validation").length() > 0) {
            redeem.validationDate = DateUtils.dateFromString(json.getString("validation"));
            redeem.onServer = 1;
        } else {
            redeem.onServer = 0;
        }

        redeem.promotionId = json.getJSONObject("promotion").getString("id");

        return redeem;
    }

    /**
     * Resgate disponível para promoção
     *
     * @param promotion promoção referente ao resgate
     * @return resgate
     */
    public static PromotionRedeem availableCupom(Promotion promotion) {
        try {
            // Compares calendar days through SQLite date(), so an unused redeem expiring later today
            // still matches. Returns null when none matches or the query fails.
            PromotionRedeem redeem = Select.from(PromotionRedeem.class)
                    .where("promotionId", promotion.id, WHERE_COMPARATION.EQUAL)
                    .whereRaw(String.format("date(expirationDate) >= date('%s')",
                            DaoHelper.dateToString(new Date())))
                    .whereRaw("validationDate is null")
                    .limit(1)
                    .executeForFirst();

            return redeem;
        } catch (QueryException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Lista de resgates disponíveis válidos
     *
     * @return lista de resgates
     */
    public static ArrayList<PromotionRedeem> availableList() {
        try {
            // Lists unused redeems whose expiry day is today or later. Returns null, not an empty
            // list, when the query fails.
            ArrayList<PromotionRedeem> redeems = Select.from(PromotionRedeem.class)
                    .whereRaw(String.format("date(expirationDate) >= date('%s')",
                            DaoHelper.dateToString(new Date())))
                    .whereRaw("validationDate is null")
                    .execute();

            return redeems;
        } catch (QueryException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Lista de resgates já usados
     *
     * @return lista de resgates usados
     */
    public static ArrayList<PromotionRedeem> usedList() {
        try {
            ArrayList<PromotionRedeem> redeems = Select.from(PromotionRedeem.class)
                    .whereRaw("validationDate is not null")
                    .execute();

            return redeems;
        } catch (QueryException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Resgates usados ainda não enviados ao servidor
     *
     * @return lista de resgates usados offline
     */
    public static ArrayList<PromotionRedeem> usedListOffline() {
        try {
            ArrayList<PromotionRedeem> redeems = Select.from(PromotionRedeem.class)
                    .whereRaw("validationDate is not null and onServer == 0")
                    .execute();

            return redeems;
        } catch (QueryException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Verifica se o resgate ainda é válido
     *
     * @return se o resgate é válido
     */
    public boolean valid() {
        // A used redeem is never valid. Otherwise it stays valid while the start of today is not
        // after the expiry.
        if (validationDate != null)
            return false;

        Date startOfToday = DateUtils.startOfDay(new Date());
        return startOfToday.getTime() <= expirationDate.getTime();
    }

    /**
     * Promoção do resgate
     *
     * @return promoção do resgate
     */
    public Promotion promotion() {
        // Looks up the stored Promotion by promotionId; returns null when it is absent or on a
        // query error.
        try {
            Promotion promotion = Select.from(Promotion.class)
                    .where("id", promotionId, WHERE_COMPARATION.EQUAL)
                    .limit(1)
                    .executeForFirst();

            return promotion;
        } catch (QueryException e) {
            e.printStackTrace();
        }

        return null;
    }
}
