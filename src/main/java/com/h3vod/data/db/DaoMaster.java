package com.h3vod.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the VOD schema: the same five tables in every database file opened with it (written by hand in
 * the form of greenDAO's generated master).
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this makes a DevOpenHelper drop and recreate every table on the next open, losing
     * all stored rows.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates the tables of all DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        VODKindDao.createTable(db, ifNotExists);
        VODMovieDao.createTable(db, ifNotExists);
        VODMovieUrlDao.createTable(db, ifNotExists);
        VODMovieDetailDao.createTable(db, ifNotExists);
        SrcName2OthDao.createTable(db, ifNotExists);
    }

    /** Drops the tables of all DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        VODKindDao.dropTable(db, ifExists);
        VODMovieDao.dropTable(db, ifExists);
        VODMovieUrlDao.dropTable(db, ifExists);
        VODMovieDetailDao.dropTable(db, ifExists);
        SrcName2OthDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Every DAO that DaoSession uses must be registered here, as the session reads each config
        // by class.
        registerDaoClass(VODKindDao.class);
        registerDaoClass(VODMovieDao.class);
        registerDaoClass(VODMovieUrlDao.class);
        registerDaoClass(VODMovieDetailDao.class);
        registerDaoClass(SrcName2OthDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With the default scope, a row loaded twice by key within one session gives the same
        // entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the schema in a new database file. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // This runs only for a new file, so the tables are created without IF NOT EXISTS.
            createAllTables(db, false);
        }
    }

    /** On a schema upgrade drops all tables and creates them again. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
