/*
 * Maps VODKind entities to the VODKIND table and back for greenDAO. bindValues fills an insert or
 * update statement in column order, through two overloads, one for the Database wrapper and one
 * for the raw SQLiteStatement, that must stay identical. readEntity rebuilds an entity from a
 * cursor, either as a new object or into an existing one, and updateKeyAfterInsert writes the id
 * SQLite assigned back into the entity. The Properties ordinals, the CREATE TABLE column order,
 * the bind positions and the cursor offsets all follow one order, so a new column must go in the
 * same place in each.
 */
package com.h3vod.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.models.vod.datas.VODKind;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VODKIND" (written by hand in the form of greenDAO's generated DAOs).
 */
public class VODKindDao extends AbstractDao<VODKind, Long> {

    public static final String TABLENAME = "VODKIND";

    /** Properties of entity VODKind; ordinals are the column order. */
    public static class Properties {
        /**
         * Id is a boxed Long so an entity can lack an id before insert; the other numeric fields
         * are primitive ints and are never null.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Kid = new Property(1, int.class, "kid", false, "KID");
        public final static Property Pid = new Property(2, int.class, "pid", false, "PID");
        public final static Property Sort = new Property(3, int.class, "sort", false, "SORT");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property UiPageIndex = new Property(5, int.class, "uiPageIndex", false, "UI_PAGE_INDEX");
        public final static Property UiPageTotalNum = new Property(6, int.class, "uiPageTotalNum", false, "UI_PAGE_TOTAL_NUM");
        public final static Property CachePageIndex = new Property(7, int.class, "cachePageIndex", false, "CACHE_PAGE_INDEX");
        public final static Property CachePageMod = new Property(8, int.class, "cachePageMod", false, "CACHE_PAGE_MOD");
        public final static Property CachePageTotalNum = new Property(9, int.class, "cachePageTotalNum", false, "CACHE_PAGE_TOTAL_NUM");
        public final static Property TotalMovieNum = new Property(10, int.class, "totalMovieNum", false, "TOTAL_MOVIE_NUM");
    }

    public VODKindDao(DaoConfig config) {
        super(config);
    }

    public VODKindDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the table; ids are never reused (AUTOINCREMENT). */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NAME is the only nullable data column; all the int columns are NOT NULL, which is why
        // readEntity reads them with getInt and no null check.
        db.execSQL("CREATE TABLE " + constraint + "\"VODKIND\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"KID\" INTEGER NOT NULL ," +
                "\"PID\" INTEGER NOT NULL ," +
                "\"SORT\" INTEGER NOT NULL ," +
                "\"NAME\" TEXT," +
                "\"UI_PAGE_INDEX\" INTEGER NOT NULL ," +
                "\"UI_PAGE_TOTAL_NUM\" INTEGER NOT NULL ," +
                "\"CACHE_PAGE_INDEX\" INTEGER NOT NULL ," +
                "\"CACHE_PAGE_MOD\" INTEGER NOT NULL ," +
                "\"CACHE_PAGE_TOTAL_NUM\" INTEGER NOT NULL ," +
                "\"TOTAL_MOVIE_NUM\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VODKIND\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VODKind entity) {
        // Clearing first matters because a statement can be reused: an unbound position then holds
        // NULL, not the previous entity's value. A null id thus leaves _id NULL and SQLite picks
        // the next id above the largest ever used, while a set id, say 7, is stored as 7.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are always bound, so an unset count is stored as 0 and never as NULL.
        stmt.bindLong(2, entity.getKid());
        stmt.bindLong(3, entity.getPid());
        stmt.bindLong(4, entity.getSort());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        stmt.bindLong(6, entity.getUiPageIndex());
        stmt.bindLong(7, entity.getUiPageTotalNum());
        stmt.bindLong(8, entity.getCachePageIndex());
        stmt.bindLong(9, entity.getCachePageMod());
        stmt.bindLong(10, entity.getCachePageTotalNum());
        stmt.bindLong(11, entity.getTotalMovieNum());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VODKind entity) {
        // Same bindings as the overload above, for the raw SQLiteStatement path; a change to one
        // must be made in both.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getKid());
        stmt.bindLong(3, entity.getPid());
        stmt.bindLong(4, entity.getSort());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        stmt.bindLong(6, entity.getUiPageIndex());
        stmt.bindLong(7, entity.getUiPageTotalNum());
        stmt.bindLong(8, entity.getCachePageIndex());
        stmt.bindLong(9, entity.getCachePageMod());
        stmt.bindLong(10, entity.getCachePageTotalNum());
        stmt.bindLong(11, entity.getTotalMovieNum());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column of _id; with offset 0, _id is column 0 and TOTAL_MOVIE_NUM
        // column 10.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VODKind readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order; only _id and NAME can come back null.
        return new VODKind(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getInt(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getInt(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.getInt(offset + 5),
                cursor.getInt(offset + 6),
                cursor.getInt(offset + 7),
                cursor.getInt(offset + 8),
                cursor.getInt(offset + 9),
                cursor.getInt(offset + 10));
    }

    /**
     * Overwrites every field of an existing entity in place, with the same column mapping as the
     * constructor call above.
     */
    @Override
    public void readEntity(Cursor cursor, VODKind entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKid(cursor.getInt(offset + 1));
        entity.setPid(cursor.getInt(offset + 2));
        entity.setSort(cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUiPageIndex(cursor.getInt(offset + 5));
        entity.setUiPageTotalNum(cursor.getInt(offset + 6));
        entity.setCachePageIndex(cursor.getInt(offset + 7));
        entity.setCachePageMod(cursor.getInt(offset + 8));
        entity.setCachePageTotalNum(cursor.getInt(offset + 9));
        entity.setTotalMovieNum(cursor.getInt(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(VODKind entity, long rowId) {
        // After an insert the entity carries the id SQLite chose, so a later update or delete of
        // the same object targets that row. The returned id is the key greenDAO files the entity
        // under.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VODKind entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(VODKind entity) {
        // True once the entity has been inserted or loaded; a new entity with a null id has no key
        // yet. Unlike getKey, this expects a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
