/*
 * Builds one DAO per VOD table over a shared Database and registers each DAO under its entity
 * class. Each DAO gets its own copy of the master's config, with a fresh identity cache of the
 * requested type. The getters hand the DAOs out, and the session's inherited generic methods find
 * them by the entity's class.
 */
package com.h3vod.data.db;

import com.models.vod.datas.SrcName2Oth;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of one database, each with its own identity scope (written by hand in the form of greenDAO's
 * generated session).
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Final and set once in the constructor, so each session owns its five DAOs and their caches
     * for its whole life.
     */
    private final VODKindDao vODKindDao;
    private final VODMovieDao vODMovieDao;
    private final VODMovieUrlDao vODMovieUrlDao;
    private final VODMovieDetailDao vODMovieDetailDao;
    private final SrcName2OthDao srcName2OthDao;

    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold a config for each of the five DAO classes, as DaoMaster's constructor
        // registers them; otherwise get returns null and the clone call fails. Cloning gives this
        // session a private copy, so initIdentityScope attaches a cache to the copy and not to the
        // master's shared config, and two sessions never share cached entities.
        DaoConfig vODKindDaoConfig = daoConfigMap.get(VODKindDao.class).clone();
        vODKindDaoConfig.initIdentityScope(type);
        DaoConfig vODMovieDaoConfig = daoConfigMap.get(VODMovieDao.class).clone();
        vODMovieDaoConfig.initIdentityScope(type);
        DaoConfig vODMovieUrlDaoConfig = daoConfigMap.get(VODMovieUrlDao.class).clone();
        vODMovieUrlDaoConfig.initIdentityScope(type);
        DaoConfig vODMovieDetailDaoConfig = daoConfigMap.get(VODMovieDetailDao.class).clone();
        vODMovieDetailDaoConfig.initIdentityScope(type);
        DaoConfig srcName2OthDaoConfig = daoConfigMap.get(SrcName2OthDao.class).clone();
        srcName2OthDaoConfig.initIdentityScope(type);

        vODKindDao = new VODKindDao(vODKindDaoConfig, this);
        vODMovieDao = new VODMovieDao(vODMovieDaoConfig, this);
        vODMovieUrlDao = new VODMovieUrlDao(vODMovieUrlDaoConfig, this);
        vODMovieDetailDao = new VODMovieDetailDao(vODMovieDetailDaoConfig, this);
        srcName2OthDao = new SrcName2OthDao(srcName2OthDaoConfig, this);

        // Maps each entity class to its DAO, so inherited calls such as insert(entity) or
        // load(Class, key) can pick the right DAO from the entity's class alone.
        registerDao(VODKind.class, vODKindDao);
        registerDao(VODMovie.class, vODMovieDao);
        registerDao(VODMovieUrl.class, vODMovieUrlDao);
        registerDao(VODMovieDetail.class, vODMovieDetailDao);
        registerDao(SrcName2Oth.class, srcName2OthDao);
    }

    public VODKindDao getVODKindDao() {
        return vODKindDao;
    }

    public VODMovieDao getVODMovieDao() {
        return vODMovieDao;
    }

    public VODMovieUrlDao getVODMovieUrlDao() {
        return vODMovieUrlDao;
    }

    public VODMovieDetailDao getVODMovieDetailDao() {
        return vODMovieDetailDao;
    }

    public SrcName2OthDao getSrcName2OthDao() {
        return srcName2OthDao;
    }
}
