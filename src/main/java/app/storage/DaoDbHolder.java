/*
 * Opens one named SQLite database through the DaoMaster helper on the application context and
 * keeps a DaoMaster for each of its writable and readable handles, with one DAO session built on
 * the writable handle.
 */
package app.storage;

import android.database.sqlite.SQLiteOpenHelper;

import com.h3vod.data.db.DaoMaster;
import com.h3vod.data.db.DaoSession;
import com.utils.AppMain;

public class DaoDbHolder implements DbHandle {
    public DaoMaster readableMaster;
    public DaoMaster writableMaster;
    public String dbName;
    public DaoSession session;

    public DaoDbHolder(String mName) {
        this.dbName = mName;
        SQLiteOpenHelper helper = new DaoMaster.DevOpenHelper(AppMain.ctx(), mName, null);
        // Both handles are opened here in the constructor, so creating or upgrading the database
        // happens on the calling thread.
        writableMaster = new DaoMaster(helper.getWritableDatabase());
        readableMaster = new DaoMaster(helper.getReadableDatabase());
        session = writableMaster.newSession();
        readableMaster.newSession();
    }


    @Override
    public String toString() {
        return String.format("GeenDaoDB[%s]", dbName);
    }
}
