/*
 * Maps SrcName2Oth entities to SRC_NAME2_OTH rows and back for greenDAO. bindValues writes the two
 * text columns into an insert or update statement, and readEntity and readKey rebuild them from a
 * cursor. The key methods tell greenDAO that the key is the source text itself and not the SQLite
 * row id.
 */
package com.h3vod.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.models.vod.datas.SrcName2Oth;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SRC_NAME2_OTH" (written by hand in the form of greenDAO's generated DAOs). The source text
 * is the primary key, so a name is stored once and an insert of a known name fails.
 */
public class SrcName2OthDao extends AbstractDao<SrcName2Oth, String> {

    public static final String TABLENAME = "SRC_NAME2_OTH";

    /** Properties of entity SrcName2Oth; ordinals are the column order. */
    public static class Properties {
        /**
         * Ordinal 0 and the pk flag make SRC_NAME both the first column and the key; the bind
         * position is always the ordinal plus one.
         */
        public final static Property SrcName = new Property(0, String.class, "srcName", true, "SRC_NAME");
        public final static Property EnName = new Property(1, String.class, "enName", false, "EN_NAME");
    }

    public SrcName2OthDao(DaoConfig config) {
        super(config);
    }

    public SrcName2OthDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SRC_NAME2_OTH\" (" +
                "\"SRC_NAME\" TEXT PRIMARY KEY NOT NULL ," +
                "\"EN_NAME\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SRC_NAME2_OTH\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SrcName2Oth entity) {
        // Clearing resets every position to NULL, so a null field binds nothing and stores NULL. A
        // null srcName thus meets the NOT NULL key and the statement fails, rather than reusing a
        // value left in the statement by the previous entity.
        stmt.clearBindings();
        String srcName = entity.getSrcName();
        if (srcName != null) {
            stmt.bindString(1, srcName);
        }
        String enName = entity.getEnName();
        if (enName != null) {
            stmt.bindString(2, enName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SrcName2Oth entity) {
        stmt.clearBindings();
        String srcName = entity.getSrcName();
        if (srcName != null) {
            stmt.bindString(1, srcName);
        }
        String enName = entity.getEnName();
        if (enName != null) {
            stmt.bindString(2, enName);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor row; with offset 2,
        // SRC_NAME is read from column 2 and EN_NAME from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public SrcName2Oth readEntity(Cursor cursor, int offset) {
        return new SrcName2Oth(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    public void readEntity(Cursor cursor, SrcName2Oth entity, int offset) {
        entity.setSrcName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEnName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    /**
     * The row id SQLite returns is ignored because the key is the text the entity already carries,
     * so the entity is left unchanged.
     */
    @Override
    protected final String updateKeyAfterInsert(SrcName2Oth entity, long rowId) {
        return entity.getSrcName();
    }

    @Override
    public String getKey(SrcName2Oth entity) {
        return entity != null ? entity.getSrcName() : null;
    }

    @Override
    public boolean hasKey(SrcName2Oth entity) {
        // Unlike getKey, this expects a non-null entity; a null srcName means the entity cannot be
        // stored.
        return entity.getSrcName() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
