/*
 * Copies a bundled database out of the app's assets into the databases directory on first run,
 * then removes a same-named file from the app's private files area. The asset is chosen from
 * Common.URL_TYPE. migrateDB stores the context in a static field before calling migrate and then
 * deleteOldDB, so those two rely on being called through it. initDatabase is separate: it opens
 * the writable database through the DataBaseHelper singleton.
 */
package com.valretro.pdaunity.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valretro.pdaunity.utils.common.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MigrateDBUtil {
    private static final String TAG = "MigrateDBUtil";
    private static Context mContext;
    public static void migrateDB(Context context){
        mContext = context;
        migrate();
        deleteOldDB();
    }

    private static void migrate() {
        String packageName = mContext.getApplicationContext().getPackageName();
        File dir = new File("/data/data/" + packageName + "/databases");
        // The copy happens only when the databases directory is missing; if it already exists,
        // nothing is copied.
        if (!dir.exists()) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // URL_TYPE 0 or 2 selects station.db; any other value selects stationOfficial.db.
                if (Common.URL_TYPE == 0 || Common.URL_TYPE == 2) {
                    is = mContext.getAssets().open("station.db");
                } else {
                    is = mContext.getAssets().open("stationOfficial.db");
                }
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir.getPath() + File.separator + "kyPdaUnity.db");
                file.createNewFile();
                fos = new FileOutputStream(file);
                int bytesReads;
                // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                byte[] buffer = new byte[1024];
                while ((bytesReads = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesReads);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Removes the partial file and then the directory, so a later call sees no
                // directory and tries the copy again.
                new File(dir, "kyPdaUnity.db").delete();
                dir.delete();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }
    /**
     * Each call returns the connection from the same helper instance.
     */
    public static SQLiteDatabase initDatabase(Context context) {
        return DataBaseHelper.getInstance(context).getWritableDatabase();
    }


    /**
     * Context.deleteFile works on the app's files directory, not on assets or the databases
     * directory, and does nothing when the file is absent.
     */
    private static void deleteOldDB(){
        if (Common.URL_TYPE == 0 || Common.URL_TYPE == 2) {
            mContext.deleteFile("station.db");
        } else {
            mContext.deleteFile("stationOfficial.db");
        }
    }

}
