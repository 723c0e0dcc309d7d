/*
 * Maps VODMovie entities to the VODMOVIE table and back for greenDAO. bindValues fills a statement
 * in column order, readEntity rebuilds an entity from a cursor row, and updateKeyAfterInsert
 * stores the assigned id in the entity. The two boolean flags have no SQLite type of their own and
 * are kept as 0 or 1 in INTEGER columns. Properties, CREATE TABLE, the bind positions and the
 * cursor offsets all share one column order.
 */
package com.h3vod.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.models.vod.datas.VODMovie;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VODMOVIE" (written by hand in the form of greenDAO's generated DAOs).
 */
public class VODMovieDao extends AbstractDao<VODMovie, Long> {

    public static final String TABLENAME = "VODMOVIE";

    /** Properties of entity VODMovie; ordinals are the column order. */
    public static class Properties {
        /**
         * Ordinals are the bind positions minus one: IsFav, ordinal 7, binds at position 8 and is
         * read at offset + 7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Kid = new Property(1, int.class, "kid", false, "KID");
        public final static Property Pid = new Property(2, int.class, "pid", false, "PID");
        public final static Property Mid = new Property(3, int.class, "mid", false, "MID");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Img = new Property(5, String.class, "img", false, "IMG");
        public final static Property PlayPos = new Property(6, int.class, "playPos", false, "PLAY_POS");
        public final static Property IsFav = new Property(7, boolean.class, "isFav", false, "IS_FAV");
        public final static Property IsHistory = new Property(8, boolean.class, "isHistory", false, "IS_HISTORY");
    }

    public VODMovieDao(DaoConfig config) {
        super(config);
    }

    public VODMovieDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the table. Ids are never reused (AUTOINCREMENT): movies of data.db are inserted into oth.db with
     * their data.db id.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TITLE and IMG are the only nullable data columns; the flags are INTEGER NOT NULL, so
        // every row holds 0 or 1 in each.
        db.execSQL("CREATE TABLE " + constraint + "\"VODMOVIE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"KID\" INTEGER NOT NULL ," +
                "\"PID\" INTEGER NOT NULL ," +
                "\"MID\" INTEGER NOT NULL ," +
                "\"TITLE\" TEXT," +
                "\"IMG\" TEXT," +
                "\"PLAY_POS\" INTEGER NOT NULL ," +
                "\"IS_FAV\" INTEGER NOT NULL ," +
                "\"IS_HISTORY\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VODMOVIE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VODMovie entity) {
        // Clearing first leaves each unbound position NULL instead of the previous entity's value.
        // A null id therefore lets SQLite assign one, while a set id is written as given and the
        // row keeps that number.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getKid());
        stmt.bindLong(3, entity.getPid());
        stmt.bindLong(4, entity.getMid());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(6, img);
        }
        stmt.bindLong(7, entity.getPlayPos());
        // true binds 1 and false binds 0; readEntity maps any nonzero value back to true.
        stmt.bindLong(8, entity.getIsFav() ? 1L : 0L);
        stmt.bindLong(9, entity.getIsHistory() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VODMovie entity) {
        // Same bindings as the overload above, for the raw SQLiteStatement path; both must change
        // together.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getKid());
        stmt.bindLong(3, entity.getPid());
        stmt.bindLong(4, entity.getMid());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(6, img);
        }
        stmt.bindLong(7, entity.getPlayPos());
        stmt.bindLong(8, entity.getIsFav() ? 1L : 0L);
        stmt.bindLong(9, entity.getIsHistory() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VODMovie readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order. getShort(...) != 0 turns the stored 1 or 0 back into
        // a boolean, so a stray 2 would also read as true.
        return new VODMovie(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getInt(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getInt(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.getInt(offset + 6),
                cursor.getShort(offset + 7) != 0,
                cursor.getShort(offset + 8) != 0);
    }

    /**
     * Overwrites each field of an existing entity, with the same mapping as the constructor call
     * above.
     */
    @Override
    public void readEntity(Cursor cursor, VODMovie entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKid(cursor.getInt(offset + 1));
        entity.setPid(cursor.getInt(offset + 2));
        entity.setMid(cursor.getInt(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPlayPos(cursor.getInt(offset + 6));
        entity.setIsFav(cursor.getShort(offset + 7) != 0);
        entity.setIsHistory(cursor.getShort(offset + 8) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(VODMovie entity, long rowId) {
        // Writes the id SQLite returned back into the entity, so updating the same object
        // afterwards hits the inserted row. When the id was set before insert, rowId equals it,
        // because _id is SQLite's row id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VODMovie entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(VODMovie entity) {
        // A new entity with a null id has no key; unlike getKey, this expects a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
