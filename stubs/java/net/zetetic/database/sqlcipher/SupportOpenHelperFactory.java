/*
 * Stand-in for SupportOpenHelperFactory of SQLCipher for Android (net.zetetic:sqlcipher-android),
 * on the class path of the tests and of the start command only, ahead of the real AAR classes.
 * The real factory needs the native SQLCipher engine, built for Android devices, which cannot load
 * on this host; this one hands the database on to the framework SQLite instead, so the file is
 * NOT encrypted. It still refuses to open without a passphrase.
 */
package net.zetetic.database.sqlcipher;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public class SupportOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {
    private final byte[] password;

    public SupportOpenHelperFactory(byte[] password) {
        this.password = password;
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        if (password == null || password.length == 0) {
            throw new IllegalArgumentException("SQLCipher passphrase missing");
        }
        return new FrameworkSQLiteOpenHelperFactory().create(configuration);
    }
}
