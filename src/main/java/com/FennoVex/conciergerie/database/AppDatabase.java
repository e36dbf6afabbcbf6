/*
 * The signed-in user's encrypted Room database: apartments and their stays, cached JSON snapshots
 * and the offline write queue. One database is open at a time; getInstance reopens when another
 * file name (another user) is asked for, and closeInstance closes it at sign-out. The file is
 * opened through SQLCipher with the passphrase SqlCipherKeyProvider keeps for that file name.
 */
package com.FennoVex.conciergerie.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.FennoVex.conciergerie.util.SqlCipherKeyProvider;

import net.zetetic.database.sqlcipher.SupportOpenHelperFactory;

/** Base de données chiffrée de l'utilisateur connecté. */
@Database(entities = {AppartementEntity.class, LocationEntity.class, OfflineOperation.class,
        ScheduleSnapshot.class}, version = 1, exportSchema = false)
@TypeConverters(DateConverter.class)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;
    private static String instanceName;

    static {
        // sqlcipher-android loads no engine by itself.
        System.loadLibrary("sqlcipher");
    }

    public abstract AppartementDao appartementDao();

    public abstract LocationDao locationDao();

    public abstract OfflineOperationDao offlineOperationDao();

    public abstract ScheduleSnapshotDao scheduleSnapshotDao();

    /**
     * The passphrase is fetched (or created) before Room creates the file, as SqlCipherKeyProvider
     * refuses to create one for an existing file.
     */
    public static synchronized AppDatabase getInstance(Context context, String name) {
        if (instance != null && name.equals(instanceName)) {
            return instance;
        }
        closeInstance();
        byte[] key = SqlCipherKeyProvider.getKey(context, name);
        instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, name)
                .openHelperFactory(new SupportOpenHelperFactory(key))
                .build();
        instanceName = name;
        return instance;
    }

    /** Does nothing when no database is open. */
    public static synchronized void closeInstance() {
        if (instance != null) {
            instance.close();
        }
        instance = null;
        instanceName = null;
    }
}
