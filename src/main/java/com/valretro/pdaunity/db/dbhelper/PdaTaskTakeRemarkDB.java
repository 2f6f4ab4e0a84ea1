/*
 * Keeps a history of free-text remarks keyed only by their text. saveLabel adds a row without
 * checking for duplicates. Keeping each text once therefore depends on testing queryRemarkByValue
 * first and calling updateCreateTimeByValue instead when the count is above 0. queryRemarkList
 * reads the texts back in createTime order, and deleteRemark drops a text from the history.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.base.RemarkItemModel;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access to the pdaTaskTakeRemark table, the remarks typed on the task photo screen. Each
 * remark text is kept once; using it again only refreshes its createTime, so the newest remarks
 * come first in the history. Errors are logged and returned as false, 0 or an empty list.
 */
public class PdaTaskTakeRemarkDB {

    /**
     * 保存备注
     *
     * @param remark        备注内容
     * @param createOrgCode 当前网点
     * @param createUserCode 当前用户
     */
    public static boolean saveLabel(String remark, String createOrgCode, String createUserCode) {
        try {
            // Org and user are stored, but no query here filters on them, so every remark on the
            // device appears in the same history.
            PdaApplication.getInstance().getSQLiteDatabase().execSQL("insert into pdaTaskTakeRemark(remark,createOrgCode,createUserCode,createTime) values(?,?,?,?)",
                    new Object[]{remark, createOrgCode, createUserCode, SystemClockUtils.getInstance().getServerTime()});
            return true;
        } catch (Exception e) {
            logError(e);
            return false;
        }
    }

    /**
     * 备注出现的条数，0 表示不存在
     */
    public static int queryRemarkByValue(String remark) {
        Cursor cursor = null;
        int count = 0;
        try {
            // count(Id) always returns one row, with 0 when nothing matches. The starting value of
            // 0 remains only when the query fails.
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery("select count(Id) count from pdaTaskTakeRemark where remark = ?", new String[]{remark});
            if (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 更新备注时间为当前服务器时间
     */
    public static boolean updateCreateTimeByValue(String remark) {
        try {
            // Updates every row with this text, so any duplicates all move to the top of the
            // history together.
            PdaApplication.getInstance().getSQLiteDatabase().execSQL("update pdaTaskTakeRemark set createTime = ? where remark = ?",
                    new Object[]{SystemClockUtils.getInstance().getServerTime(), remark});
            return true;
        } catch (Exception e) {
            logError(e);
            return false;
        }
    }

    /**
     * 最近使用的备注，最新在前，最多 limit 条
     */
    public static List<RemarkItemModel> queryRemarkList(int limit) {
        List<RemarkItemModel> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The limit is bound as a string and SQLite converts it. A negative limit gives no
            // upper bound, so -1 returns all remarks.
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery("select remark from pdaTaskTakeRemark order by createTime desc limit ?", new String[]{String.valueOf(limit)});
            while (cursor.moveToNext()) {
                RemarkItemModel item = new RemarkItemModel();
                item.setName(cursor.getString(cursor.getColumnIndexOrThrow("remark")));
                list.add(item);
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 删除备注
     */
    public static boolean deleteRemark(String remark) {
        try {
            // Removes every row with this text. A text with no match still returns true.
            PdaApplication.getInstance().getSQLiteDatabase().execSQL("delete from pdaTaskTakeRemark where remark = ?", new Object[]{remark});
            return true;
        } catch (Exception e) {
            logError(e);
            return false;
        }
    }

    private static void logError(Exception e) {
        // Index 3 selects the caller of logError, the same way the dispatch waybill helper does.
        Log.e(String.format("%s.%s:%s", "PdaTaskTakeRemarkDB", Thread.currentThread().getStackTrace()[3].getMethodName(), ExceptionMessageUtils.errorTrackSpace(e)));
    }
}
