/*
 * Opens the app's SQLite database through one lazily created, process-wide helper and builds or
 * upgrades its schema from SQL text kept in string resources. onCreate runs the full create
 * script. onUpgrade walks each version from oldVersion + 1 up to newVersion and fetches that
 * step's script from getUpdateSql. Both hand their script to execPerStatement, which runs it one
 * statement at a time, logs and skips "already exists" style errors, and rethrows any other error.
 * Downgrades are only logged.
 */
package com.valretro.pdaunity.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.Objects;

public class DataBaseHelper extends SQLiteOpenHelper {
    /**
     * Database file name handed to SQLiteOpenHelper, which creates or opens this file in the app's
     * databases directory.
     */
    private static final String name = "valretroPda.db";

    /**
     * Schema version; raising it makes SQLiteOpenHelper call onUpgrade, and every version up to
     * the new value needs a case in getUpdateSql or the upgrade throws.
     */
    private static final int version = 18;
    /**
     * Application context, so the long-lived singleton never holds on to an Activity; used only to
     * read the SQL string resources.
     */
    private final Context mContext;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed helper
     * to other threads.
     */
    private static volatile DataBaseHelper dataBaseHelper;

    private DataBaseHelper(Context context) {
        // A null context fails here with NullPointerException before any helper state is set.
        super(Objects.requireNonNull(context).getApplicationContext(), name, null, version);
        this.mContext = context.getApplicationContext();
    }

    /**
     * 获取实例
     *
     * @param context 上下文
     * @return 实例引用
     */
    public static DataBaseHelper getInstance(Context context) {
        // Once the instance exists, the context passed by later callers is ignored.
        if (dataBaseHelper == null) {
            synchronized (DataBaseHelper.class) {
                if (dataBaseHelper == null) {
                    dataBaseHelper = new DataBaseHelper(context);
                }
            }
        }
        return dataBaseHelper;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        final String createSql;
        try {
            // A missing or unreadable resource is turned into SQLiteException, so opening the
            // database fails instead of leaving an empty schema.
            createSql = mContext.getResources().getString(R.string.create_table_sql);
        } catch (Exception e) {
            Log.e("create_table_sql resource missing: " + e);
            throw new SQLiteException("create_table_sql resource missing: " + e.getMessage());
        }
        execPerStatement(sqLiteDatabase, createSql, "onCreate");
    }

    /**
     * 不支持降级，仅记录日志
     *
     * @param sqLiteDatabase 数据库连接
     * @param oldVersion     当前版本号
     * @param newVersion     新版本号
     */
    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.w(String.format("当前版本：%d 新版本：%d", oldVersion, newVersion));
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.w(String.format("当前版本：%d 新版本：%d", oldVersion, newVersion));
        // Example: oldVersion 15 and newVersion 18 run the scripts for 16, 17 and 18 in that
        // order; SQLiteOpenHelper wraps this in a transaction, so a rethrown error rolls back
        // every step and leaves the stored version unchanged.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            execPerStatement(sqLiteDatabase, getUpdateSql(i), "onUpgrade v" + i);
        }
    }

    /**
     * 按 ';' 拆分后逐条执行多语句，可忽略的重复错误不中断后续语句，其他错误向上抛出。
     */
    private void execPerStatement(SQLiteDatabase db, String sql, String tag) {
        // A null or empty script is a no-op.
        if (TextUtils.isEmpty(sql)) return;
        // 去除换行
        String normalized = sql.replace("\n", "");
        // String.split drops trailing empty pieces, so "A;;B;" gives "A", "", "B"; the empty
        // middle piece is skipped below.
        String[] stmts = normalized.split(";");
        for (String stmt : stmts) {
            if (TextUtils.isEmpty(stmt)) continue;
            String s = stmt.trim();
            if (s.replace(" ", "").isEmpty()) continue; // 纯空白跳过
            try {
                db.execSQL(s);
            } catch (SQLiteException ex) {
                // 列已存在等可忽略错误跳过，不中断后续语句
                if (isDuplicatableSchemaError(ex)) {
                    Log.w(tag + " skip duplicate: " + s + " -> " + ex.getMessage());
                } else {
                    Log.e(tag + " failed on stmt: " + s + " -> " + ex);
                    // Rethrowing stops the remaining statements of this script and of any later
                    // versions.
                    throw ex;
                }
            }
        }
    }

    /**
     * Case N returns the script that brings the schema to version N; version 1 has no case because
     * onCreate builds it.
     */
    private String getUpdateSql(int version) {
        switch (version) {
            case 2:
                return mContext.getResources().getString(R.string.update_12);
            case 3:
                return mContext.getResources().getString(R.string.update_23);
            case 4:
                return mContext.getResources().getString(R.string.update_34);
            case 5:
                return mContext.getResources().getString(R.string.update_45);
            case 6:
                return mContext.getResources().getString(R.string.update_56);
            case 7:
                return mContext.getResources().getString(R.string.update_67);
            case 8:
                return mContext.getResources().getString(R.string.update_78);
            case 9:
                return mContext.getResources().getString(R.string.update_89);
            case 10:
                return mContext.getResources().getString(R.string.update_910);
            case 11:
                return mContext.getResources().getString(R.string.update_1011);
            case 12:
                return mContext.getResources().getString(R.string.update_1112);
            case 13:
                return mContext.getResources().getString(R.string.update_1213);
            case 14:
                return mContext.getResources().getString(R.string.update_1314);
            case 15:
                return mContext.getResources().getString(R.string.update_14_15);
            case 16:
                return mContext.getResources().getString(R.string.update_15_16);
            case 17:
                return mContext.getResources().getString(R.string.update_16_17);
            case 18:
                return mContext.getResources().getString(R.string.update_17_18);

            // Reached for any version without a script, such as 1 or anything above 18, which
            // aborts the upgrade.
            default:
                throw new IllegalStateException("missing update sql for version " + version);
        }
    }

    /**
     * Matches on SQLite's message text ("duplicate column name" or "already exists"), so re-adding
     * an existing column or table is tolerated; a null message counts as a real error.
     */
    private boolean isDuplicatableSchemaError(SQLiteException ex) {
        String msg = ex.getMessage();
        if (msg == null) return false;
        return msg.contains("duplicate column name") || msg.contains("already exists");
    }
}
