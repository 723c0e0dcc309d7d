/*
 * Maps VODMovieDetail entities to the VODMOVIE_DETAIL table for greenDAO. texts gathers the text
 * values in bind order, serializing the page titles on the way, and both bindValues overloads walk
 * that array and bind PLAY_URL_NUM on their own. readEntity builds a fresh entity through the
 * in-place overload, so the read mapping lives in one method, and readTitles parses the titles
 * back into a list. After an insert, the assigned row id is written back into the entity.
 */
package com.h3vod.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.models.vod.datas.VODMovieDetail;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "VODMOVIE_DETAIL" (written by hand in the form of greenDAO's generated DAOs). The episode
 * group titles are kept as a JSON array in one TEXT column.
 */
public class VODMovieDetailDao extends AbstractDao<VODMovieDetail, Long> {

    public static final String TABLENAME = "VODMOVIE_DETAIL";

    /** Properties of entity VODMovieDetail; ordinals are the column order. */
    public static class Properties {
        /**
         * Ordinals are cursor offsets and bind positions minus one: PageTitles, ordinal 11, is
         * read at offset + 11 and bound at 12.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Area = new Property(2, String.class, "area", false, "AREA");
        public final static Property Language = new Property(3, String.class, "language", false, "LANGUAGE");
        public final static Property Year = new Property(4, String.class, "year", false, "YEAR");
        public final static Property Director = new Property(5, String.class, "director", false, "DIRECTOR");
        public final static Property Actor = new Property(6, String.class, "actor", false, "ACTOR");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property ImgUrl = new Property(8, String.class, "imgUrl", false, "IMG_URL");
        public final static Property Duration = new Property(9, String.class, "duration", false, "DURATION");
        public final static Property PlayUrlNum = new Property(10, int.class, "playUrlNum", false, "PLAY_URL_NUM");
        public final static Property PageTitles = new Property(11, String.class, "pageTitles", false, "PAGE_TITLES");
    }

    /**
     * Gson is thread-safe, so one shared instance serves every read and write of every DAO
     * instance without locking.
     */
    private static final Gson GSON = new Gson();

    public VODMovieDetailDao(DaoConfig config) {
        super(config);
    }

    public VODMovieDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only PLAY_URL_NUM is NOT NULL; every text column, PAGE_TITLES included, may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"VODMOVIE_DETAIL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"TITLE\" TEXT," +
                "\"AREA\" TEXT," +
                "\"LANGUAGE\" TEXT," +
                "\"YEAR\" TEXT," +
                "\"DIRECTOR\" TEXT," +
                "\"ACTOR\" TEXT," +
                "\"CONTENT\" TEXT," +
                "\"IMG_URL\" TEXT," +
                "\"DURATION\" TEXT," +
                "\"PLAY_URL_NUM\" INTEGER NOT NULL ," +
                "\"PAGE_TITLES\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VODMOVIE_DETAIL\"");
    }

    /** The text values in column order 2..12 (null where unset); the int column 11 is bound apart. */
    private static String[] texts(VODMovieDetail entity) {
        // The array index plus 2 is the bind position. Index 9 is a null placeholder for
        // PLAY_URL_NUM in column 11, which keeps the titles at index 10 and so at position 12;
        // dropping it would shift the JSON onto column 11. A null list stays null and stores NULL,
        // while an empty list becomes the text [].
        List<String> pageTitles = entity.getPageTitles();
        return new String[]{entity.getTitle(), entity.getArea(), entity.getLanguage(), entity.getYear(),
                entity.getDirector(), entity.getActor(), entity.getContent(), entity.getImgUrl(),
                entity.getDuration(), null, pageTitles == null ? null : GSON.toJson(pageTitles)};
    }

    private static List<String> readTitles(Cursor cursor, int index) {
        // The TypeToken carries the generic List<String> type that List.class alone would lose. A
        // NULL column gives a null list and [] an empty one, so null and empty both survive a
        // round trip; malformed JSON makes fromJson throw.
        return cursor.isNull(index) ? null
                : GSON.<List<String>>fromJson(cursor.getString(index), new TypeToken<List<String>>() {}.getType());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VODMovieDetail entity) {
        // Clearing first makes each skipped null position, and _id when the id is null, bind NULL
        // rather than the last entity's value; with a null id SQLite assigns the next one.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String[] texts = texts(entity);
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 2, texts[i]);
            }
        }
        // Bound after the loop, into the position the loop's null placeholder left untouched.
        stmt.bindLong(11, entity.getPlayUrlNum());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VODMovieDetail entity) {
        // Same binding as the overload above, for the raw statement; keep both in step.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String[] texts = texts(entity);
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 2, texts[i]);
            }
        }
        stmt.bindLong(11, entity.getPlayUrlNum());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VODMovieDetail readEntity(Cursor cursor, int offset) {
        // Builds an empty entity and fills it through the overload below, so a new column needs
        // only that method changed on the read side.
        VODMovieDetail entity = new VODMovieDetail();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VODMovieDetail entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setArea(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLanguage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setYear(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDirector(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setActor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setImgUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDuration(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPlayUrlNum(cursor.getInt(offset + 10));
        // offset + 11 is PAGE_TITLES; with offset 0, the JSON text is read from column 11.
        entity.setPageTitles(readTitles(cursor, offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(VODMovieDetail entity, long rowId) {
        // The id SQLite assigned goes back into the entity, so later updates of this object target
        // the inserted row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VODMovieDetail entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(VODMovieDetail entity) {
        // A null id means the entity has not been inserted yet; unlike getKey, this expects a
        // non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
