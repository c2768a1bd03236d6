/*
 * Defines the local SQLite database holding promotions and redemptions for the reflection database
 * manager. A fresh install creates both tables through dbV1, while an install at version 1 drops
 * and recreates both through dbV2, discarding their rows. Table structure is taken from the model
 * classes passed to the manager.
 */
package br.com.pelralia.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.pelralia.API.models.Promotion;
import br.com.pelralia.API.models.PromotionRedeem;
import br.ixtevan.reflectiondatabase.ReflectionDatabaseManager;

public class SqlHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "PELRALIA_DB";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs with the old
     * and new numbers.
     */
    private static final int SCHEMA = 2;

    public SqlHelper(Context context) {
        super(context, DB_NAME, null, SCHEMA);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.dbV1(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 databases are rebuilt; from version 2 on this method changes nothing.
        if (oldVersion < 2) {
            this.dbV2(db);
        }
    }

    private void dbV1(SQLiteDatabase db) {
        ReflectionDatabaseManager.createTable(Promotion.class, db);
        ReflectionDatabaseManager.createTable(PromotionRedeem.class, db);
    }

    private void dbV2(SQLiteDatabase db) {
        // Each table is dropped before it is created again, so rows stored under the old layout
        // are lost.
        ReflectionDatabaseManager.dropTable(Promotion.class, db);
        ReflectionDatabaseManager.createTable(Promotion.class, db);
        ReflectionDatabaseManager.dropTable(PromotionRedeem.class, db);
        ReflectionDatabaseManager.createTable(PromotionRedeem.class, db);
    }
}
