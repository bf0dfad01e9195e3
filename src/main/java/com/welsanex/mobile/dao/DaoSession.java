/*
 * Builds one greenDAO session over an open SQLite database and hands out its Page and Media DAOs.
 * Each DAO keeps its own identity scope, and clear() empties both so that later loads read from
 * the database again.
 */
package com.welsanex.mobile.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig pageDaoConfig;
    private final DaoConfig mediaDaoConfig;

    private final PageDao pageDao;
    private final MediaDao mediaDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope out of the shared config in the map. The map
        // must hold entries for both DAO classes, or get returns null and this line throws.
        pageDaoConfig = daoConfigMap.get(PageDao.class).clone();
        pageDaoConfig.initIdentityScope(type);

        mediaDaoConfig = daoConfigMap.get(MediaDao.class).clone();
        mediaDaoConfig.initIdentityScope(type);

        pageDao = new PageDao(pageDaoConfig, this);
        mediaDao = new MediaDao(mediaDaoConfig, this);

        registerDao(Page.class, pageDao);
        registerDao(Media.class, mediaDao);
    }

    public void clear() {
        pageDaoConfig.getIdentityScope().clear();
        mediaDaoConfig.getIdentityScope().clear();
    }

    public PageDao getPageDao() {
        return pageDao;
    }

    public MediaDao getMediaDao() {
        return mediaDao;
    }

}
