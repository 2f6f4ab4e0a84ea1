/*
 * Keeps the scanned materials of dispatch plans in the local SQLite table
 * pdaTaskDispatchMaterialScan, with each row keyed by dispatch number, scan type, creating org
 * code and material number, plus the line stored as carLine. Inserts take the dispatch number,
 * line, scan type, org and user from a TaskDispatchPlan, take the per-item fields from
 * MaterialSupplies, and stamp scanTime from the server clock. The queries rebuild MaterialSupplies
 * objects that carry dispatchNo, carLine and scanType, and the MaterialSupplies-based status
 * updates then use those values as their match keys. Every method catches its exceptions and logs
 * them, then reports failure as false or as an empty or partial list.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.req.TaskLoadRepealScanData;
import com.valretro.pdaunity.model.task.MaterialSupplies;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields, and every method fetches the shared database from PdaApplication on each call. A
 * row must be inserted before a keyed update or delete can find it.
 */
public class PdaTaskDispatchMaterialScanDB {


    /**
     * 保存任务派车扫描物资
     */
    public synchronized static boolean saveMaterialScanList(TaskDispatchPlan loadPlan, List<MaterialSupplies> materialSupplies) {
        // The method is synchronized on the class object, but no other method in this class is
        // synchronized, so it is serialized only against itself. The database is fetched before
        // the try, so a failure while getting it is not caught by this method.
        SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            // Every insert of the batch runs in one transaction. If any insert throws, the catch
            // returns false and endTransaction in finally rolls back all rows, so callers never
            // see a half-saved list.
            sqLiteDatabase.beginTransaction();
            for (MaterialSupplies mateRialSupplies : materialSupplies) {
                // Null entries are skipped rather than failing the batch. An empty list commits
                // nothing and still returns true.
                if (mateRialSupplies == null) {
                    continue;
                }
                // carLine is filled from the plan's line name, and scanType, createOrgCode and
                // createUserCode also come from the plan, so every row of one call shares them.
                // These are the keys the deletes, updates and queries filter on, and scanTime is
                // the value the time-based delete compares.
                sqLiteDatabase.execSQL("insert into pdaTaskDispatchMaterialScan(" +
                                "dispatchNo,carLine,materialNo,packageTaskNo,typeName,typeCode,supplierName,sendScanPiece,arriveScanPiece,weight,volume,scanState,scanType,createOrgCode,createUserCode," +
                                "scanTime " +
                                ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{
                                loadPlan.getDispatchNo(), loadPlan.getLineName(), mateRialSupplies.getMaterialNo(),
                                mateRialSupplies.getPackageTaskNo(), mateRialSupplies.getTypeName(), mateRialSupplies.getTypeCode(), mateRialSupplies.getSupplierName(),
                                mateRialSupplies.getSendScanPiece(), mateRialSupplies.getArriveScanPiece(), mateRialSupplies.getWeight(), mateRialSupplies.getVolume(),
                                mateRialSupplies.getScanState(),
                                loadPlan.getScanType(), loadPlan.getOrgCode(), loadPlan.getUserCode(),
                                SystemClockUtils.getInstance().getServerTime()
                        });
            }
            // Marking success here lets endTransaction commit. A null loadPlan or a throwing
            // getter fails before this point, so the whole batch is rolled back.
            sqLiteDatabase.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            // Errors are only logged, with the class name, the method name from a stack frame and
            // the exception text. The caller learns of the failure only through the false result.
            Log.e(String.format("%s.%s:%s",
                    "PdaTaskDispatchMaterialScanDB",
                    Thread.currentThread().getStackTrace()[2].getMethodName(),
                    e.toString()));
            return false;
        } finally {
            // Runs on both paths: it commits when the transaction was marked successful and rolls
            // back otherwise.
            sqLiteDatabase.endTransaction();
        }
    }
    /**
     * 保存装卸车扫描物资
     */
    public static boolean saveMaterialScan(TaskDispatchPlan loadPlan, MaterialSupplies m) {
        // Uses the same column mapping as the list version, but for one item, without an explicit
        // transaction and without synchronization. A null m or loadPlan throws inside the try and
        // yields false.
        SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            sqLiteDatabase.execSQL("insert into pdaTaskDispatchMaterialScan(" +
                            "dispatchNo,carLine,materialNo,packageTaskNo,typeName,typeCode,supplierName,sendScanPiece,arriveScanPiece,weight,volume,scanState,scanType,createOrgCode,createUserCode," +
                            "scanTime " +
                            ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{
                            loadPlan.getDispatchNo(), loadPlan.getLineName(), m.getMaterialNo(),
                            m.getPackageTaskNo(), m.getTypeName(), m.getTypeCode(), m.getSupplierName(),
                            m.getSendScanPiece(), m.getArriveScanPiece(), m.getWeight(), m.getVolume(),
                            m.getScanState(),
                            loadPlan.getScanType(), loadPlan.getOrgCode(), loadPlan.getUserCode(),
                            SystemClockUtils.getInstance().getServerTime()
                    });

            return true;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s",
                    "PdaTaskDispatchMaterialScanDB",
                    Thread.currentThread().getStackTrace()[2].getMethodName(),
                    e.toString()));
            return false;
        }
    }

    /**
     * 按照派车单、类型、单位删除
     */
    public static boolean deleteTaskDispatchMaterial(TaskDispatchPlan taskLoadPlan) {
        SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            // Removes every scanned row of this dispatch for the plan's scan type and org,
            // whatever the material number or line. It uses the same three keys as
            // PdaTaskDispatchPlanDB.deleteTaskDispatchPlan, which removes the matching header.
            sqLiteDatabase.execSQL("delete from pdaTaskDispatchMaterialScan where dispatchNo =? and scanType = ? and createOrgCode = ?",
                    new Object[]{taskLoadPlan.getDispatchNo(), taskLoadPlan.getScanType(), taskLoadPlan.getOrgCode()});
            return true;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s",
                    "PdaTaskDispatchMaterialScanDB",
                    Thread.currentThread().getStackTrace()[2].getMethodName(),
                    e.toString()));
            return false;
        }
    }
    /**
     * 删除本地任务派车物资扫描数据
     */
    public static boolean deleteTaskDispatchMaterial(TaskLoadRepealScanData taskLoadPlan, String orgCode,int scanType) {
        SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            // The material number to remove comes from the repeal data's scan data, while the scan
            // type and org code are passed in separately instead of being read from a plan. Only
            // rows matching all four keys are deleted; no match deletes nothing and still returns
            // true.
            sqLiteDatabase.execSQL("delete from pdaTaskDispatchMaterialScan where dispatchNo =? and scanType = ? and createOrgCode = ? and materialNo=? ",
                    new Object[]{taskLoadPlan.getDispatchNo(), scanType, orgCode, taskLoadPlan.getScanData()});
            return true;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s",
                    "PdaTaskDispatchMaterialScanDB",
                    Thread.currentThread().getStackTrace()[2].getMethodName(),
                    e.toString()));
            return false;
        }
    }
    /**
     * 删除任务派车扫描物资
     */
    public static boolean deleteTaskDispatchMaterial(TaskDispatchPlan loadPlan, String materialNo) {
        SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            // Deletes only this one material number within the plan's dispatch, scan type and org.
            // carLine is not part of the match, unlike in the status updates.
            sqLiteDatabase.execSQL("delete from pdaTaskDispatchMaterialScan where dispatchNo =? and materialNo=? and scanType = ? and createOrgCode = ?",
                    new Object[]{loadPlan.getDispatchNo(), materialNo, loadPlan.getScanType(), loadPlan.getOrgCode()});
            return true;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s",
                    "PdaTaskDispatchMaterialScanDB",
                    Thread.currentThread().getStackTrace()[2].getMethodName(),
                    e.toString()));
            return false;
        }
    }

    /**
     * 按照扫描时间小于删除
     */
    public static boolean deleteTaskDispatchMaterialByTime(String scanTime) {
        // Here the database is fetched inside the try, so a failure to get it also returns false.
        try {
            SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
            // The stored scanTime values, written from getServerTime by the inserts, are compared
            // with the argument under SQLite comparison rules, so the argument must use the same
            // format. Rows whose time equals the cutoff are kept.
            sqLiteDatabase.execSQL("delete from pdaTaskDispatchMaterialScan where scanTime <? ", new Object[]{
                    scanTime
            });
            return true;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s",
                    "PdaTaskDispatchMaterialScanDB",
                    Thread.currentThread().getStackTrace()[2].getMethodName(),
                    e.toString()));
            return false;
        }
    }


    /**
     * Performs the same delete as the plan-based overload, with the keys given directly. The bind
     * order follows the SQL (dispatchNo, materialNo, scanType, createOrgCode), not the order of
     * the parameters.
     */
    public static boolean deleteTaskDispatchMaterial(String dispatchNo, String orgCode, int scanType, String materialNo) {
        SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            sqLiteDatabase.execSQL("delete from pdaTaskDispatchMaterialScan where dispatchNo =? and materialNo=? and scanType = ? and createOrgCode = ?",
                    new Object[]{dispatchNo, materialNo, scanType, orgCode});
            return true;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s",
                    "PdaTaskDispatchMaterialScanDB",
                    Thread.currentThread().getStackTrace()[2].getMethodName(),
                    e.toString()));
            return false;
        }
    }

    /**
     * 更改状态
     */
    public static boolean updateTaskDispatchMaterialScanStatus(TaskDispatchPlan loadPlan, String materialNo, int scanStatus) {
        try {
            SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
            // The match includes carLine, taken from the plan's line name as at insert time, so a
            // row saved under a different line name is left unchanged. Zero matching rows still
            // returns true.
            sqLiteDatabase.execSQL("UPDATE pdaTaskDispatchMaterialScan SET scanState = ?" +
                    " WHERE dispatchNo = ? AND carLine = ? AND createOrgCode = ? AND scanType = ? AND materialNo = ?" +
                    "", new Object[]{
                    scanStatus,
                    loadPlan.getDispatchNo(), loadPlan.getLineName(),
                    loadPlan.getOrgCode(), loadPlan.getScanType(), materialNo
            });
            return true;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s",
                    "PdaTaskDispatchMaterialScanDB",
                    Thread.currentThread().getStackTrace()[2].getMethodName(),
                    e.toString()));
            return false;
        }
    }

    /**
     * 更改物资状态
     */
    public static boolean updateTaskDispatchMaterialScanStatus(MaterialSupplies m, String createOrgCode, int scanStatus) {
        try {
            SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
            // The keys come from the material object itself, so it must carry dispatchNo, carLine
            // and scanType, as the objects rebuilt by the query methods do. Only createOrgCode is
            // supplied by the caller.
            sqLiteDatabase.execSQL("UPDATE pdaTaskDispatchMaterialScan SET scanState = ?" +
                    " WHERE dispatchNo = ? AND carLine = ? AND createOrgCode = ? AND scanType = ? AND materialNo = ?" +
                    "", new Object[]{
                    scanStatus,
                    m.getDispatchNo(), m.getCarLine(),
                    createOrgCode, m.getScanType(), m.getMaterialNo()
            });
            return true;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s",
                    "PdaTaskDispatchMaterialScanDB",
                    Thread.currentThread().getStackTrace()[2].getMethodName(),
                    e.toString()));
            return false;
        }
    }

    /**
     * 更改物资状态
     */
    public static boolean updateTaskDispatchMaterialScanStatus(List<MaterialSupplies> materialSupplyList, String createOrgCode, int scanStatus) {
        try {
            SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
            // Each item is updated by its own statement with no surrounding transaction. If one
            // statement fails, or an element is null, the loop stops: the earlier updates stay
            // written and the method returns false. An empty list returns true.
            for (MaterialSupplies m : materialSupplyList) {
                sqLiteDatabase.execSQL("UPDATE pdaTaskDispatchMaterialScan SET scanState = ?" +
                        " WHERE dispatchNo = ? AND carLine = ? AND createOrgCode = ? AND scanType = ? AND materialNo = ?" +
                        "", new Object[]{
                        scanStatus,
                        m.getDispatchNo(), m.getCarLine(),
                        createOrgCode, m.getScanType(), m.getMaterialNo()
                });
            }
            return true;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s",
                    "PdaTaskDispatchMaterialScanDB",
                    Thread.currentThread().getStackTrace()[2].getMethodName(),
                    e.toString()));
            return false;
        }
    }


    /**
     * Returns every scanned row of the given dispatches for one org and scan type, with all stored
     * fields except the creation and time columns. An empty result means either no rows or a
     * failure, and the caller cannot tell the two apart.
     */
    public static List<MaterialSupplies> queryTaskDispatchMaterialScan(List<TaskDispatchPlan> taskLoadPlantList, String orgCode, int scanType) {
        List<MaterialSupplies> materialSuppliesList = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuffer sbDispatchNo = new StringBuffer();
            List<String> args = new ArrayList<>();
            // Builds one placeholder per plan, comma separated, in step with args. For three plans
            // the IN list becomes ?,?,? and args starts with their three dispatch numbers in the
            // same order, before the org code and scan type are appended.
            for (int i = 0, size = taskLoadPlantList.size(); i < size; i++) {
                String dispatchNo = taskLoadPlantList.get(i).getDispatchNo();
                sbDispatchNo.append("?");
                args.add(dispatchNo);
                if (i + 1 < size) {
                    sbDispatchNo.append(",");
                }
            }
            String strDispatchNo = sbDispatchNo.toString();
            String querySql = " SELECT dispatchNo,carLine,materialNo,packageTaskNo,typeName,typeCode,supplierName,sendScanPiece,arriveScanPiece,weight,volume,scanState,scanType" +
                    "  from pdaTaskDispatchMaterialScan " +
                    " WHERE dispatchNo in( " + strDispatchNo + " ) AND createOrgCode =? AND scanType = ?";

            args.add(orgCode);
            // The scan type is passed as text because rawQuery binds only strings.
            args.add(String.valueOf(scanType));
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(querySql, args.toArray(new String[0]));

            // Rows are mapped in cursor order. Any exception, such as a missing column from
            // getColumnIndexOrThrow, stops the loop, and the rows already mapped are still
            // returned.
            while (cursor.moveToNext()) {
                String dispatchNo = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                String carLine = cursor.getString(cursor.getColumnIndexOrThrow("carLine"));
                String materialNo = cursor.getString(cursor.getColumnIndexOrThrow("materialNo"));
                String typeName = cursor.getString(cursor.getColumnIndexOrThrow("typeName"));
                String typeCode = cursor.getString(cursor.getColumnIndexOrThrow("typeCode"));
                String supplierName = cursor.getString(cursor.getColumnIndexOrThrow("supplierName"));
                int sendScanPiece = cursor.getInt(cursor.getColumnIndexOrThrow("sendScanPiece"));
                int arriveScanPiece = cursor.getInt(cursor.getColumnIndexOrThrow("arriveScanPiece"));
                String weight = cursor.getString(cursor.getColumnIndexOrThrow("weight"));
                String volume = cursor.getString(cursor.getColumnIndexOrThrow("volume"));
                int scanState = cursor.getInt(cursor.getColumnIndexOrThrow("scanState"));
                String packageTaskNo = cursor.getString(cursor.getColumnIndexOrThrow("packageTaskNo"));

                MaterialSupplies materialSupplies = new MaterialSupplies();
                materialSupplies.setDispatchNo(dispatchNo);
                materialSupplies.setCarLine(carLine);
                materialSupplies.setMaterialNo(materialNo);
                materialSupplies.setWeight(weight);
                materialSupplies.setVolume(volume);
                materialSupplies.setTypeCode(typeCode);
                materialSupplies.setTypeName(typeName);
                materialSupplies.setSupplierName(supplierName);
                materialSupplies.setSendScanPiece(sendScanPiece);
                materialSupplies.setArriveScanPiece(arriveScanPiece);
                materialSupplies.setScanState(scanState);
                // Set from the parameter rather than the row; both hold the same value because the
                // WHERE clause filters on scanType.
                materialSupplies.setScanType(scanType);
                materialSupplies.setPackageTaskNo(packageTaskNo);

                materialSuppliesList.add(materialSupplies);
            }
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s",
                    "PdaTaskDispatchMaterialScanDB",
                    Thread.currentThread().getStackTrace()[2].getMethodName(),
                    e.toString()));
        } finally {
            // Also runs when rawQuery itself failed and cursor is still null; the null check
            // covers that case.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return materialSuppliesList;
    }


    /**
     * 查询物资列表，根据条码
     */
    public static List<MaterialSupplies> queryTaskDispatchMaterialScanByMaterialNo(List<TaskDispatchPlan> taskLoadPlantList, String materialNo) {
        List<MaterialSupplies> materialSuppliesList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The org code and scan type come from the first plan only and are applied to every
            // dispatch number. An empty plan list throws here, and the method returns an empty
            // list.
            TaskDispatchPlan loadPlan = taskLoadPlantList.get(0);
            StringBuffer sbDispatchNo = new StringBuffer();
            List<String> args = new ArrayList<>();
            for (int i = 0, size = taskLoadPlantList.size(); i < size; i++) {
                String dispatchNo = taskLoadPlantList.get(i).getDispatchNo();
                sbDispatchNo.append("?");
                args.add(dispatchNo);
                if (i + 1 < size) {
                    sbDispatchNo.append(",");
                }
            }
            String strDispatchNo = sbDispatchNo.toString();
            String querySql = " SELECT dispatchNo,carLine,materialNo, typeName,typeCode,supplierName,sendScanPiece,arriveScanPiece,weight,volume,scanState,scanType" +
                    "  from pdaTaskDispatchMaterialScan " +
                    " WHERE dispatchNo in( " + strDispatchNo + " ) AND createOrgCode =? AND scanType = ? AND materialNo=? ";
            args.add(loadPlan.getOrgCode());
            args.add(String.valueOf(loadPlan.getScanType()));
            // The material number goes last, matching the final placeholder after the IN list, org
            // code and scan type.
            args.add(materialNo);
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(querySql, args.toArray(new String[0]));

            while (cursor.moveToNext()) {
                String dispatchNo = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                String carLine = cursor.getString(cursor.getColumnIndexOrThrow("carLine"));
                String typeName = cursor.getString(cursor.getColumnIndexOrThrow("typeName"));
                String typeCode = cursor.getString(cursor.getColumnIndexOrThrow("typeCode"));
                String supplierName = cursor.getString(cursor.getColumnIndexOrThrow("supplierName"));
                int sendScanPiece = cursor.getInt(cursor.getColumnIndexOrThrow("sendScanPiece"));
                int arriveScanPiece = cursor.getInt(cursor.getColumnIndexOrThrow("arriveScanPiece"));
                String weight = cursor.getString(cursor.getColumnIndexOrThrow("weight"));
                String volume = cursor.getString(cursor.getColumnIndexOrThrow("volume"));
                int scanState = cursor.getInt(cursor.getColumnIndexOrThrow("scanState"));
                // Unlike in the first query, scanType is read from the row here.
                int scanType = cursor.getInt(cursor.getColumnIndexOrThrow("scanType"));

                MaterialSupplies materialSupplies = new MaterialSupplies();
                materialSupplies.setDispatchNo(dispatchNo);
                materialSupplies.setCarLine(carLine);
                // Set from the argument, which equals the stored value because the WHERE clause
                // requires materialNo to match it.
                materialSupplies.setMaterialNo(materialNo);
                materialSupplies.setWeight(weight);
                materialSupplies.setVolume(volume);
                materialSupplies.setTypeCode(typeCode);
                materialSupplies.setTypeName(typeName);
                materialSupplies.setSupplierName(supplierName);
                materialSupplies.setSendScanPiece(sendScanPiece);
                materialSupplies.setArriveScanPiece(arriveScanPiece);
                materialSupplies.setScanState(scanState);
                materialSupplies.setScanType(scanType);
                materialSuppliesList.add(materialSupplies);
            }
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s",
                    "PdaTaskDispatchMaterialScanDB",
                    Thread.currentThread().getStackTrace()[2].getMethodName(),
                    e.toString()));
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return materialSuppliesList;
    }


    /**
     * 查询物资列表，根据条码或包号及扫描状态
     */
    public static List<MaterialSupplies> queryTaskDispatchMaterialScanByMaterialNo(List<TaskDispatchPlan> taskLoadPlantList, String materialNo, int scanState) {
        List<MaterialSupplies> materialSuppliesList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // As in the overload above, the org code and scan type come from the first plan, and
            // an empty list yields an empty result.
            TaskDispatchPlan loadPlan = taskLoadPlantList.get(0);
            StringBuffer sbDispatchNo = new StringBuffer();
            List<String> args = new ArrayList<>();
            for (int i = 0, size = taskLoadPlantList.size(); i < size; i++) {
                String dispatchNo = taskLoadPlantList.get(i).getDispatchNo();
                sbDispatchNo.append("?");
                args.add(dispatchNo);
                if (i + 1 < size) {
                    sbDispatchNo.append(",");
                }
            }
            String strDispatchNo = sbDispatchNo.toString();
            // The same scanned code matches rows either by material number or by package task
            // number, and only rows in the requested scan state are returned.
            String querySql = " SELECT dispatchNo,carLine,materialNo,packageTaskNo,typeName,typeCode,supplierName,sendScanPiece,arriveScanPiece,weight,volume,scanState,scanType" +
                    "  from pdaTaskDispatchMaterialScan " +
                    " WHERE dispatchNo in( " + strDispatchNo + " ) AND createOrgCode =? AND scanType = ? AND ( materialNo=? OR packageTaskNo =?)" +
                    "AND scanState=? ";
            args.add(loadPlan.getOrgCode());
            args.add(String.valueOf(loadPlan.getScanType()));
            args.add(materialNo);
            // The code is bound twice, once for each side of the OR. For example, two plans give
            // the args d1, d2, org, type, code, code, state, in the order of the placeholders.
            args.add(materialNo);
            args.add(String.valueOf(scanState));
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(querySql, args.toArray(new String[0]));

            while (cursor.moveToNext()) {
                String dispatchNo = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                String carLine = cursor.getString(cursor.getColumnIndexOrThrow("carLine"));
                String typeName = cursor.getString(cursor.getColumnIndexOrThrow("typeName"));
                String typeCode = cursor.getString(cursor.getColumnIndexOrThrow("typeCode"));
                String supplierName = cursor.getString(cursor.getColumnIndexOrThrow("supplierName"));
                int sendScanPiece = cursor.getInt(cursor.getColumnIndexOrThrow("sendScanPiece"));
                int arriveScanPiece = cursor.getInt(cursor.getColumnIndexOrThrow("arriveScanPiece"));
                String weight = cursor.getString(cursor.getColumnIndexOrThrow("weight"));
                String volume = cursor.getString(cursor.getColumnIndexOrThrow("volume"));
                int scanType = cursor.getInt(cursor.getColumnIndexOrThrow("scanType"));
                String packageTaskNo = cursor.getString(cursor.getColumnIndexOrThrow("packageTaskNo"));

                MaterialSupplies materialSupplies = new MaterialSupplies();
                materialSupplies.setDispatchNo(dispatchNo);
                materialSupplies.setCarLine(carLine);
                // materialNo is read from the stored column, since a row may have matched
                // through packageTaskNo instead.
                materialSupplies.setMaterialNo(cursor.getString(cursor.getColumnIndexOrThrow("materialNo")));
                materialSupplies.setWeight(weight);
                materialSupplies.setVolume(volume);
                materialSupplies.setTypeCode(typeCode);
                materialSupplies.setTypeName(typeName);
                materialSupplies.setSupplierName(supplierName);
                materialSupplies.setSendScanPiece(sendScanPiece);
                materialSupplies.setArriveScanPiece(arriveScanPiece);
                // Set from the parameter, which matches every returned row because the query
                // filters on scanState.
                materialSupplies.setScanState(scanState);
                materialSupplies.setScanType(scanType);
                materialSupplies.setPackageTaskNo(packageTaskNo);
                materialSuppliesList.add(materialSupplies);
            }
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s",
                    "PdaTaskDispatchMaterialScanDB",
                    Thread.currentThread().getStackTrace()[2].getMethodName(),
                    e.toString()));
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return materialSuppliesList;
    }
}
