/*
 * Sets up app-wide services at process start: the BLE manager, a background job, the preference
 * cache and a default Realm configuration.
 */
package global.trackster.Activity;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import sdk.ble.support.BleManager;
import storage.prefs.cache.core.PreferenceCache;
import global.trackster.Service.JobService;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class BaseApplication extends MultiDexApplication {

    private void initRealm() {
        Realm.init(getApplicationContext());
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        // When the stored schema no longer matches the models, the database is deleted and
        // recreated instead of migrated, so saved data is lost.
        builder.deleteRealmIfMigrationNeeded();
        Realm.setDefaultConfiguration(builder.build());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so secondary dex classes load before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BleManager.getInstance().init(getApplicationContext());
        JobService.enqueueJob(getApplicationContext());
        PreferenceCache.init(getApplicationContext());
        initRealm();
        MultiDex.install(this);

    }
}
