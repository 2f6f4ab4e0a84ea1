/*
 * Stores and reads offline dispatch plans in the SQLite table pdaOfflineDispatchPlan, always
 * through the database handle that PdaApplication.getInstance().getSQLiteDatabase() returns. Plans
 * enter through insertOfflineDispatchPlan, which asks queryOfflineDispatchPlanExist about each one
 * and skips those already stored. The update methods then change taskStatus, scanType, operator or
 * upload fields of a row picked by its Id. The query methods filter rows by org, task status or
 * upload state and rebuild each row as an OfflineDispatchPlanModel, parsing frontNextOrgList back
 * from its stored JSON. Every method catches its own exceptions and logs them, so callers see
 * false, an empty or partial list, or null instead of an exception.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.center.OfflineDispatchPlanModel;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own: every member is static, and each call fetches the shared database
 * from PdaApplication. The mapping of cursor columns to model setters is repeated in each query,
 * so a new column has to be added to the insert, to every select list that should return it and to
 * each mapping loop.
 */
public class PdaOfflineDispatchPlanDB {

    /**
     * 保存待扫描原始单据列表，已存在的记录跳过
     */
    public static boolean insertOfflineDispatchPlan(List<OfflineDispatchPlanModel> list,String userCode) {
        // Stays false unless the whole batch commits, so a true result means every new plan in the
        // list was stored.
        boolean flag = false;
        // Kept in a local so that beginTransaction, setTransactionSuccessful and endTransaction
        // all run on the same database object.
        SQLiteDatabase database = PdaApplication.getInstance().getSQLiteDatabase();
        try{
            // One transaction covers the whole list. If any insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back the rows already
            // inserted in this call.
            database.beginTransaction();
            // An empty list commits nothing and returns true. A null list throws inside the try,
            // so the exception is logged, the transaction is ended without commit and the method
            // returns false.
            for (int i = 0; i < list.size(); i++) {
                OfflineDispatchPlanModel offLineDispatchPlan = list.get(i);
                // A plan counts as already stored when a row matches its dispatchNo, line, plate,
                // start, end and front-next org codes and names, and the userCode argument stored
                // as createOrgCode. Times and taskStatus are not part of that match, so a plan
                // that differs from a stored row only in those fields is skipped and the stored
                // row is not updated.
                if(queryOfflineDispatchPlanExist(offLineDispatchPlan,userCode)){
                    continue;
                }
                // The front-next org list is stored as a JSON string. A null or empty list leaves
                // the column NULL, and the readers then do not set the list on the model at all.
                String frontNextOrgListJson = null;
                if(offLineDispatchPlan.getFrontNextOrgList() != null && offLineDispatchPlan.getFrontNextOrgList().size() > 0){
                    frontNextOrgListJson = JsonUtils.toJson(offLineDispatchPlan.getFrontNextOrgList());
                }
                // Writes 18 columns with 18 placeholders. The value array below must keep the same
                // order as this column list. The model's line name goes into the carLine column.
                StringBuffer sb = new StringBuffer();
                // scanType, uploadState, uploadTime and the createUser columns are not written
                // here, so a new row starts with whatever the table definition gives those
                // columns.
                sb.append("insert into pdaOfflineDispatchPlan (dispatchNo,carLine,licensePlate,startOrgCode,startOrgName,endOrgCode,endOrgName,");
                sb.append("frontNextOrgCode,frontNextOrgName,frontNextOrgList,planStartTime,planArrivalTime,actualStartTime,actualArrivalTime,outScanTime,inScanTime,taskStatus,createOrgCode) ");
                sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                // The userCode argument is written into createOrgCode, the column every lookup in
                // this class filters by. Passing a different value here than at query time makes
                // the row invisible to those queries.
                database.execSQL(sb.toString(), new Object[]{
                        offLineDispatchPlan.getDispatchNo(),
                        offLineDispatchPlan.getLineName(),
                        offLineDispatchPlan.getLicensePlate(),
                        offLineDispatchPlan.getStartOrgCode(),
                        offLineDispatchPlan.getStartOrgName(),
                        offLineDispatchPlan.getEndOrgCode(),
                        offLineDispatchPlan.getEndOrgName(),
                        offLineDispatchPlan.getFrontNextOrgCode(),
                        offLineDispatchPlan.getFrontNextOrgName(),
                        frontNextOrgListJson,
                        offLineDispatchPlan.getPlanStartTime(),
                        offLineDispatchPlan.getPlanArrivalTime(),
                        offLineDispatchPlan.getActualStartTime(),
                        offLineDispatchPlan.getActualArrivalTime(),
                        offLineDispatchPlan.getOutScanTime(),
                        offLineDispatchPlan.getInScanTime(),
                        offLineDispatchPlan.getTaskStatus(),
                        userCode});
            }
            // Reached only after each non-duplicate plan has been inserted without an exception.
            database.setTransactionSuccessful();
            flag = true;
        }catch (Exception e){
            // The exception is swallowed after it is logged with a method name taken from the
            // current thread's stack trace. The only sign of failure the caller gets is the false
            // result.
            Log.i("PdaOfflineDispatchPlanDB."+ Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }finally {
            // Runs on success and on failure. Without the successful mark set above, ending the
            // transaction rolls back every insert made in this call.
            database.endTransaction();
        }
        return flag;
    }

    /**
     * 查询脱机派车计划是否已保存
     * @param offLineDispatchPlan
     * @param createOrgCode
     * @return
     */
    public static boolean queryOfflineDispatchPlanExist(OfflineDispatchPlanModel offLineDispatchPlan,String createOrgCode) {
        // Returns true only when the count query finds at least one matching row. Any failure
        // returns false, which insertOfflineDispatchPlan treats as "not stored yet" and so inserts
        // the plan.
        Cursor cursor = null;
        try {
            long count = 0;
            // The bind values are strings. An empty or null licence plate is replaced by "", but
            // any other null value makes rawQuery reject the bind and throw. That exception is
            // caught below, so the method returns false and the caller goes on to insert. The
            // count is aliased as "count" so it can be looked up by name.
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery("select count(dispatchNo) count from  pdaOfflineDispatchPlan  where dispatchNo=? and carLine=? and licensePlate =? and startOrgCode=? and startOrgName=? and endOrgCode=? and endOrgName =? and frontNextOrgCode =? and frontNextOrgName =?  and createOrgCode=?",
                    new String[]{offLineDispatchPlan.getDispatchNo(),offLineDispatchPlan.getLineName(),TextUtils.isEmpty(offLineDispatchPlan.getLicensePlate())?"":offLineDispatchPlan.getLicensePlate(),offLineDispatchPlan.getStartOrgCode(),offLineDispatchPlan.getStartOrgName(),offLineDispatchPlan.getEndOrgCode(),offLineDispatchPlan.getEndOrgName(),offLineDispatchPlan.getFrontNextOrgCode(),offLineDispatchPlan.getFrontNextOrgName(),createOrgCode});
            // An aggregate count always yields exactly one row, including 0 when nothing matches,
            // so this loop body runs once.
            while(cursor.moveToNext()){
                count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
            }
            // For example, one matching stored row gives count 1 and the method returns true.
            if(count > 0){
                return true;
            }
        } catch (Exception e) {
            Log.i("PdaOfflineDispatchPlanDB."+ Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }finally {
            // The cursor is closed on every path, including the early return of true above.
            if(cursor != null){
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 查询任务状态已变化且未上传的派车计划列表
     * @param createOrgCode
     * @return
     */
    public static List<OfflineDispatchPlanModel> queryOfflineDispatchPlanTaskStatusChange(String createOrgCode) {
        // Returns rows for createOrgCode with a nonzero scanType, an uploadState other than 1 and
        // a taskStatus of 25, 30, 55 or 60. An empty list means either no match or a failure that
        // was logged.
        List<OfflineDispatchPlanModel> list = new ArrayList<OfflineDispatchPlanModel>();
        Cursor cursor = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("select Id,dispatchNo,carLine,licensePlate,startOrgCode,startOrgName,endOrgCode,endOrgName,frontNextOrgCode,frontNextOrgName, ");
            sb.append("frontNextOrgList,planStartTime,planArrivalTime,actualStartTime,actualArrivalTime,");
            sb.append("outScanTime,inScanTime,scanType,taskStatus,createOrgCode,createUserCode,scanTime,operationType,uploadState,uploadTime  ");
            sb.append("from pdaOfflineDispatchPlan ");
            // In SQL a NULL compared with != gives no match, so rows whose scanType or uploadState
            // is NULL are left out, as well as rows with scanType 0 or uploadState 1.
            sb.append("where scanType != 0 and uploadState !=1 and  taskStatus in(25,30,55,60) and createOrgCode=? ");
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sb.toString(), new String[]{createOrgCode});
            while(cursor.moveToNext()){
                // getColumnIndexOrThrow throws if a column is missing from the select list. The
                // exception is caught below, and the rows mapped before it stay in the returned
                // list.
                int planId = cursor.getInt(cursor.getColumnIndexOrThrow("Id"));
                String dispatchNo = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                String carLine = cursor.getString(cursor.getColumnIndexOrThrow("carLine"));
                String licensePlate = cursor.getString(cursor.getColumnIndexOrThrow("licensePlate"));
                String startOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("startOrgCode"));
                String startOrgName = cursor.getString(cursor.getColumnIndexOrThrow("startOrgName"));
                String endOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("endOrgCode"));
                String endOrgName = cursor.getString(cursor.getColumnIndexOrThrow("endOrgName"));
                String frontNextOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("frontNextOrgCode"));
                String frontNextOrgName = cursor.getString(cursor.getColumnIndexOrThrow("frontNextOrgName"));
                String frontNextOrgList = cursor.getString(cursor.getColumnIndexOrThrow("frontNextOrgList"));
                String planStartTime = cursor.getString(cursor.getColumnIndexOrThrow("planStartTime"));
                String planArrivalTime = cursor.getString(cursor.getColumnIndexOrThrow("planArrivalTime"));
                String actualStartTime = cursor.getString(cursor.getColumnIndexOrThrow("actualStartTime"));
                String actualArrivalTime = cursor.getString(cursor.getColumnIndexOrThrow("actualArrivalTime"));
                String outScanTime = cursor.getString(cursor.getColumnIndexOrThrow("outScanTime"));
                String inScanTime = cursor.getString(cursor.getColumnIndexOrThrow("inScanTime"));
                int scanType = cursor.getInt(cursor.getColumnIndexOrThrow("scanType"));
                // taskStatus is read as text even though the filter compares it with numbers, and
                // it is stored on the model as a String.
                String taskStatus = cursor.getString(cursor.getColumnIndexOrThrow("taskStatus"));
                String userCode = cursor.getString(cursor.getColumnIndexOrThrow("createUserCode"));
                int uploadState = cursor.getInt(cursor.getColumnIndexOrThrow("uploadState"));
                // A NULL uploadTime reads back as 0 through getLong.
                long uploadTime = cursor.getLong(cursor.getColumnIndexOrThrow("uploadTime"));
                // createOrgCode, scanTime and operationType are selected but not copied into the
                // model. The operator name is not set here, unlike in the finished-plan query.
                OfflineDispatchPlanModel plan = new OfflineDispatchPlanModel();
                plan.setPlanId(planId);
                plan.setDispatchNo(dispatchNo);
                plan.setLineName(carLine);
                plan.setLicensePlate(licensePlate);
                plan.setStartOrgCode(startOrgCode);
                plan.setStartOrgName(startOrgName);
                plan.setEndOrgCode(endOrgCode);
                plan.setEndOrgName(endOrgName);
                plan.setFrontNextOrgCode(frontNextOrgCode);
                plan.setFrontNextOrgName(frontNextOrgName);
                // The JSON is parsed only when the column has text, so rows stored with a NULL
                // list keep the model's default list.
                if(!TextUtils.isEmpty(frontNextOrgList)){
                    plan.setFrontNextOrgList(JsonUtils.toList(frontNextOrgList, PdaSite.class));
                }
                plan.setPlanStartTime(planStartTime);
                plan.setPlanArrivalTime(planArrivalTime);
                plan.setActualStartTime(actualStartTime);
                plan.setActualArrivalTime(actualArrivalTime);
                plan.setOutScanTime(outScanTime);
                plan.setInScanTime(inScanTime);
                plan.setTaskStatus(taskStatus);
                plan.setScanType(scanType);
                plan.setUserCode(userCode);
                plan.setUploadState(uploadState);
                plan.setUploadTime(uploadTime);
                list.add(plan);
            }
        } catch (Exception e) {
            Log.i("PdaOfflineDispatchPlanDB."+ Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * 查询单据已完结且未上传的派车计划列表
     * @param createOrgCode
     * @return
     */
    public static List<OfflineDispatchPlanModel> queryOfflineDispatchPlanTaskStatusFinish(String createOrgCode) {
        // Same filters as the task-status-change query, but taskStatus is limited to 30 or 60, a
        // subset of that query's set. The operator name (createUserName) is also mapped into the
        // result.
        List<OfflineDispatchPlanModel> list = new ArrayList<OfflineDispatchPlanModel>();
        Cursor cursor = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("select Id,dispatchNo,carLine,licensePlate,startOrgCode,startOrgName,endOrgCode,endOrgName,frontNextOrgCode,frontNextOrgName, ");
            sb.append("frontNextOrgList,planStartTime,planArrivalTime,actualStartTime,actualArrivalTime,");
            sb.append("outScanTime,inScanTime,scanType,taskStatus,createOrgCode,createUserCode,createUserName,scanTime,operationType,uploadState,uploadTime  ");
            sb.append("from pdaOfflineDispatchPlan ");
            // Rows with scanType 0, uploadState 1, or NULL in either column are excluded for the
            // same reason as in the task-status-change query.
            sb.append("where scanType != 0 and uploadState !=1 and taskStatus in(30,60) and createOrgCode=? ");
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sb.toString(), new String[]{createOrgCode});
            while(cursor.moveToNext()){
                int planId = cursor.getInt(cursor.getColumnIndexOrThrow("Id"));
                String dispatchNo = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                String carLine = cursor.getString(cursor.getColumnIndexOrThrow("carLine"));
                String licensePlate = cursor.getString(cursor.getColumnIndexOrThrow("licensePlate"));
                String startOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("startOrgCode"));
                String startOrgName = cursor.getString(cursor.getColumnIndexOrThrow("startOrgName"));
                String endOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("endOrgCode"));
                String endOrgName = cursor.getString(cursor.getColumnIndexOrThrow("endOrgName"));
                String frontNextOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("frontNextOrgCode"));
                String frontNextOrgName = cursor.getString(cursor.getColumnIndexOrThrow("frontNextOrgName"));
                String frontNextOrgList = cursor.getString(cursor.getColumnIndexOrThrow("frontNextOrgList"));
                String planStartTime = cursor.getString(cursor.getColumnIndexOrThrow("planStartTime"));
                String planArrivalTime = cursor.getString(cursor.getColumnIndexOrThrow("planArrivalTime"));
                String actualStartTime = cursor.getString(cursor.getColumnIndexOrThrow("actualStartTime"));
                String actualArrivalTime = cursor.getString(cursor.getColumnIndexOrThrow("actualArrivalTime"));
                String outScanTime = cursor.getString(cursor.getColumnIndexOrThrow("outScanTime"));
                String inScanTime = cursor.getString(cursor.getColumnIndexOrThrow("inScanTime"));
                int scanType = cursor.getInt(cursor.getColumnIndexOrThrow("scanType"));
                String taskStatus = cursor.getString(cursor.getColumnIndexOrThrow("taskStatus"));
                String userCode = cursor.getString(cursor.getColumnIndexOrThrow("createUserCode"));
                // createUserName is the column that updateOfflineDispatchTaskStatusScanType fills
                // from its userName argument.
                String userName = cursor.getString(cursor.getColumnIndexOrThrow("createUserName"));
                int uploadState = cursor.getInt(cursor.getColumnIndexOrThrow("uploadState"));
                long uploadTime = cursor.getLong(cursor.getColumnIndexOrThrow("uploadTime"));
                OfflineDispatchPlanModel plan = new OfflineDispatchPlanModel();
                plan.setPlanId(planId);
                plan.setDispatchNo(dispatchNo);
                plan.setLineName(carLine);
                plan.setLicensePlate(licensePlate);
                plan.setStartOrgCode(startOrgCode);
                plan.setStartOrgName(startOrgName);
                plan.setEndOrgCode(endOrgCode);
                plan.setEndOrgName(endOrgName);
                plan.setFrontNextOrgCode(frontNextOrgCode);
                plan.setFrontNextOrgName(frontNextOrgName);
                if(!TextUtils.isEmpty(frontNextOrgList)){
                    plan.setFrontNextOrgList(JsonUtils.toList(frontNextOrgList, PdaSite.class));
                }
                plan.setPlanStartTime(planStartTime);
                plan.setPlanArrivalTime(planArrivalTime);
                plan.setActualStartTime(actualStartTime);
                plan.setActualArrivalTime(actualArrivalTime);
                plan.setOutScanTime(outScanTime);
                plan.setInScanTime(inScanTime);
                plan.setTaskStatus(taskStatus);
                plan.setScanType(scanType);
                plan.setUserCode(userCode);
                plan.setUserName(userName);
                plan.setUploadState(uploadState);
                plan.setUploadTime(uploadTime);
                list.add(plan);
            }
        } catch (Exception e) {
            Log.i("PdaOfflineDispatchPlanDB."+ Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Returns every row whose Id equals planId as a list, with the operator name included. The
     * list is empty when nothing matches or when a failure is logged.
     */
    public static List<OfflineDispatchPlanModel> queryOfflineDispatchPlanById(int planId) {
        List<OfflineDispatchPlanModel> list = new ArrayList<OfflineDispatchPlanModel>();
        Cursor cursor = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("select Id,dispatchNo,carLine,licensePlate,startOrgCode,startOrgName,endOrgCode,endOrgName,frontNextOrgCode,frontNextOrgName, ");
            sb.append("frontNextOrgList,planStartTime,planArrivalTime,actualStartTime,actualArrivalTime,");
            sb.append("outScanTime,inScanTime,scanType,taskStatus,createOrgCode,createUserCode,createUserName,scanTime,operationType,uploadState,uploadTime  ");
            sb.append("from pdaOfflineDispatchPlan ");
            sb.append("where  Id = ? ");
            // The int id is bound as text, and SQLite compares it against the Id column using that
            // column's affinity.
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sb.toString(), new String[]{String.valueOf(planId)});
            while(cursor.moveToNext()){
                int Id = cursor.getInt(cursor.getColumnIndexOrThrow("Id"));
                String dispatchNo = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                String carLine = cursor.getString(cursor.getColumnIndexOrThrow("carLine"));
                String licensePlate = cursor.getString(cursor.getColumnIndexOrThrow("licensePlate"));
                String startOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("startOrgCode"));
                String startOrgName = cursor.getString(cursor.getColumnIndexOrThrow("startOrgName"));
                String endOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("endOrgCode"));
                String endOrgName = cursor.getString(cursor.getColumnIndexOrThrow("endOrgName"));
                String frontNextOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("frontNextOrgCode"));
                String frontNextOrgName = cursor.getString(cursor.getColumnIndexOrThrow("frontNextOrgName"));
                String frontNextOrgList = cursor.getString(cursor.getColumnIndexOrThrow("frontNextOrgList"));
                String planStartTime = cursor.getString(cursor.getColumnIndexOrThrow("planStartTime"));
                String planArrivalTime = cursor.getString(cursor.getColumnIndexOrThrow("planArrivalTime"));
                String actualStartTime = cursor.getString(cursor.getColumnIndexOrThrow("actualStartTime"));
                String actualArrivalTime = cursor.getString(cursor.getColumnIndexOrThrow("actualArrivalTime"));
                String outScanTime = cursor.getString(cursor.getColumnIndexOrThrow("outScanTime"));
                String inScanTime = cursor.getString(cursor.getColumnIndexOrThrow("inScanTime"));
                int scanType = cursor.getInt(cursor.getColumnIndexOrThrow("scanType"));
                String taskStatus = cursor.getString(cursor.getColumnIndexOrThrow("taskStatus"));
                String userCode = cursor.getString(cursor.getColumnIndexOrThrow("createUserCode"));
                String userName = cursor.getString(cursor.getColumnIndexOrThrow("createUserName"));
                int uploadState = cursor.getInt(cursor.getColumnIndexOrThrow("uploadState"));
                long uploadTime = cursor.getLong(cursor.getColumnIndexOrThrow("uploadTime"));
                OfflineDispatchPlanModel plan = new OfflineDispatchPlanModel();
                plan.setPlanId(Id);
                plan.setDispatchNo(dispatchNo);
                plan.setLineName(carLine);
                plan.setLicensePlate(licensePlate);
                plan.setStartOrgCode(startOrgCode);
                plan.setStartOrgName(startOrgName);
                plan.setEndOrgCode(endOrgCode);
                plan.setEndOrgName(endOrgName);
                plan.setFrontNextOrgCode(frontNextOrgCode);
                plan.setFrontNextOrgName(frontNextOrgName);
                if(!TextUtils.isEmpty(frontNextOrgList)){
                    plan.setFrontNextOrgList(JsonUtils.toList(frontNextOrgList, PdaSite.class));
                }
                plan.setPlanStartTime(planStartTime);
                plan.setPlanArrivalTime(planArrivalTime);
                plan.setActualStartTime(actualStartTime);
                plan.setActualArrivalTime(actualArrivalTime);
                plan.setOutScanTime(outScanTime);
                plan.setInScanTime(inScanTime);
                plan.setTaskStatus(taskStatus);
                plan.setScanType(scanType);
                plan.setUserCode(userCode);
                plan.setUserName(userName);
                plan.setUploadState(uploadState);
                plan.setUploadTime(uploadTime);
                list.add(plan);
            }
        } catch (Exception e) {
            Log.i("PdaOfflineDispatchPlanDB."+ Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * 查询保存脱机派车单数据
     * @param planId
     * @return
     */
    public static OfflineDispatchPlanModel queryOfflineDispatchPlanByPlanId(int planId) {
        // Returns a single model, or null when no row matches or the query fails. If more than one
        // row had this Id, the last one read would win because plan is reassigned on each pass.
        OfflineDispatchPlanModel plan = null;
        Cursor cursor = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("select Id,dispatchNo,carLine,licensePlate,startOrgCode,startOrgName,endOrgCode,endOrgName,frontNextOrgCode,frontNextOrgName, ");
            sb.append("frontNextOrgList,planStartTime,planArrivalTime,actualStartTime,actualArrivalTime,");
            // Unlike queryOfflineDispatchPlanById, this select list leaves out createUserName, so
            // the returned model has no operator name set.
            sb.append("outScanTime,inScanTime,scanType,taskStatus,createOrgCode,createUserCode,scanTime,operationType,uploadState,uploadTime  ");
            sb.append("from pdaOfflineDispatchPlan ");
            sb.append("where Id = ? ");
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sb.toString(), new String[]{String.valueOf(planId)});
            while(cursor.moveToNext()){
                int Id = cursor.getInt(cursor.getColumnIndexOrThrow("Id"));
                String dispatchNo = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                String carLine = cursor.getString(cursor.getColumnIndexOrThrow("carLine"));
                String licensePlate = cursor.getString(cursor.getColumnIndexOrThrow("licensePlate"));
                String startOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("startOrgCode"));
                String startOrgName = cursor.getString(cursor.getColumnIndexOrThrow("startOrgName"));
                String endOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("endOrgCode"));
                String endOrgName = cursor.getString(cursor.getColumnIndexOrThrow("endOrgName"));
                String frontNextOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("frontNextOrgCode"));
                String frontNextOrgName = cursor.getString(cursor.getColumnIndexOrThrow("frontNextOrgName"));
                String frontNextOrgList = cursor.getString(cursor.getColumnIndexOrThrow("frontNextOrgList"));
                String planStartTime = cursor.getString(cursor.getColumnIndexOrThrow("planStartTime"));
                String planArrivalTime = cursor.getString(cursor.getColumnIndexOrThrow("planArrivalTime"));
                String actualStartTime = cursor.getString(cursor.getColumnIndexOrThrow("actualStartTime"));
                String actualArrivalTime = cursor.getString(cursor.getColumnIndexOrThrow("actualArrivalTime"));
                String outScanTime = cursor.getString(cursor.getColumnIndexOrThrow("outScanTime"));
                String inScanTime = cursor.getString(cursor.getColumnIndexOrThrow("inScanTime"));
                int scanType = cursor.getInt(cursor.getColumnIndexOrThrow("scanType"));
                String taskStatus = cursor.getString(cursor.getColumnIndexOrThrow("taskStatus"));
                String userCode = cursor.getString(cursor.getColumnIndexOrThrow("createUserCode"));
                int uploadState = cursor.getInt(cursor.getColumnIndexOrThrow("uploadState"));
                long uploadTime = cursor.getLong(cursor.getColumnIndexOrThrow("uploadTime"));
                // A fresh model is built on each row, so fields are never carried over from an
                // earlier row.
                plan = new OfflineDispatchPlanModel();
                plan.setPlanId(Id);
                plan.setDispatchNo(dispatchNo);
                plan.setLineName(carLine);
                plan.setLicensePlate(licensePlate);
                plan.setStartOrgCode(startOrgCode);
                plan.setStartOrgName(startOrgName);
                plan.setEndOrgCode(endOrgCode);
                plan.setEndOrgName(endOrgName);
                plan.setFrontNextOrgCode(frontNextOrgCode);
                plan.setFrontNextOrgName(frontNextOrgName);
                if(!TextUtils.isEmpty(frontNextOrgList)){
                    plan.setFrontNextOrgList(JsonUtils.toList(frontNextOrgList, PdaSite.class));
                }
                plan.setPlanStartTime(planStartTime);
                plan.setPlanArrivalTime(planArrivalTime);
                plan.setActualStartTime(actualStartTime);
                plan.setActualArrivalTime(actualArrivalTime);
                plan.setOutScanTime(outScanTime);
                plan.setInScanTime(inScanTime);
                plan.setTaskStatus(taskStatus);
                plan.setScanType(scanType);
                plan.setUserCode(userCode);
                plan.setUploadState(uploadState);
                plan.setUploadTime(uploadTime);
            }
        } catch (Exception e) {
            Log.i("PdaOfflineDispatchPlanDB."+ Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return plan;
    }


    /**
     * 删除历史数据，只删除搜索但未操作的记录
     */
    public static boolean deleteHistoryUnused() {
        // Deletes every row in the table with scanType 0, whatever its createOrgCode. Rows whose
        // scanType is NULL do not match = 0 and stay. The result is true whenever the statement
        // ran, including when it deleted nothing.
        boolean bResult = false;
        try {
            // updateOfflineDispatchTaskStatusScanType is the method here that sets scanType, so a
            // row keeps scanType 0 after an update only if the model it was given carries 0.
            String strSql = "delete from pdaOfflineDispatchPlan where scanType = 0";
            PdaApplication.getInstance().getSQLiteDatabase().execSQL(strSql);
            bResult = true;
        } catch (Exception e) {
            Log.i("PdaOfflineDispatchPlanDB."+ Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }
        return bResult;
    }

    /**
     * Returns true whenever the delete statement ran. execSQL does not report how many rows were
     * removed, so an Id with no row still gives true.
     */
    public static boolean deleteDispatchPlanById(int planId) {
        boolean bResult = false;
        try {
            String strSql = "delete from pdaOfflineDispatchPlan where Id = ?";
            PdaApplication.getInstance().getSQLiteDatabase().execSQL(strSql, new Object[]{planId});
            bResult = true;
        } catch (Exception e) {
            Log.i("PdaOfflineDispatchPlanDB."+ Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }
        return bResult;
    }

    /**
     * 按站点和单号查询派车单列表
     * @param queryType
     * @param siteCode
     * @param dispatchNo
     * @param createOrgCode
     * @return
     */
    public static List<OfflineDispatchPlanModel> queryOfflineDispatchList(int queryType, String siteCode, String dispatchNo,String createOrgCode) {
        // The SQL is assembled before the try block, and the placeholders must line up with the
        // argument array built below: createOrgCode, then siteCode, then dispatchNo when one is
        // given. Unlike queryOfflineDispatchListPlan, there is no uploadState filter, so uploaded
        // rows are returned too.
        StringBuffer sb = new StringBuffer();
        sb.append("select Id,dispatchNo,carLine,licensePlate,startOrgCode,startOrgName,endOrgCode,endOrgName,frontNextOrgCode,frontNextOrgName, ");
        sb.append("frontNextOrgList,planStartTime,planArrivalTime,actualStartTime,actualArrivalTime,");
        sb.append("outScanTime,inScanTime,scanType ,taskStatus,createOrgCode,createUserCode,scanTime,operationType,uploadState  ");
        sb.append("from pdaOfflineDispatchPlan ");
        // "1=1" lets every later condition begin with "and" without checking whether it is the
        // first one.
        sb.append("where 1=1 and createOrgCode=? ");
        // Only 20 selects rows by start org. Any other queryType, not just one particular value,
        // falls through to the end-org filter.
        if(queryType == 20){
            //发车
            sb.append("and startOrgCode =? ");
        }else{
            //到车
            sb.append("and endOrgCode =? ");
        }
        // With dispatchNo "D1" and queryType 20 the statement ends "and createOrgCode=? and
        // startOrgCode =? and dispatchNo = ?" and is bound with {createOrgCode, siteCode, "D1"}.
        // An empty or null dispatchNo drops the last condition and its argument.
        if(!TextUtils.isEmpty(dispatchNo)){
            sb.append("and dispatchNo = ? ");
        }

        List<OfflineDispatchPlanModel> list = new ArrayList<OfflineDispatchPlanModel>();
        Cursor cursor = null;
        try {
            String sql = sb.toString();
            // Only clears the builder after the SQL text has been copied out. The query uses the
            // saved string.
            sb.setLength(0);
            // The argument array is picked with the same emptiness test that added the dispatchNo
            // placeholder, so the number of values always matches the number of placeholders.
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sql,(!TextUtils.isEmpty(dispatchNo))?new String[]{createOrgCode,siteCode,dispatchNo}:new String[]{createOrgCode,siteCode});
            while(cursor.moveToNext()){
                int planId = cursor.getInt(cursor.getColumnIndexOrThrow("Id"));
                String dispatchNo_cursor = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                String carLine = cursor.getString(cursor.getColumnIndexOrThrow("carLine"));
                String licensePlate = cursor.getString(cursor.getColumnIndexOrThrow("licensePlate"));
                String startOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("startOrgCode"));
                String startOrgName = cursor.getString(cursor.getColumnIndexOrThrow("startOrgName"));
                String endOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("endOrgCode"));
                String endOrgName = cursor.getString(cursor.getColumnIndexOrThrow("endOrgName"));
                String frontNextOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("frontNextOrgCode"));
                String frontNextOrgName = cursor.getString(cursor.getColumnIndexOrThrow("frontNextOrgName"));
                String frontNextOrgList = cursor.getString(cursor.getColumnIndexOrThrow("frontNextOrgList"));
                String planStartTime = cursor.getString(cursor.getColumnIndexOrThrow("planStartTime"));
                String planArrivalTime = cursor.getString(cursor.getColumnIndexOrThrow("planArrivalTime"));
                String actualStartTime = cursor.getString(cursor.getColumnIndexOrThrow("actualStartTime"));
                String actualArrivalTime = cursor.getString(cursor.getColumnIndexOrThrow("actualArrivalTime"));
                String outScanTime = cursor.getString(cursor.getColumnIndexOrThrow("outScanTime"));
                String inScanTime = cursor.getString(cursor.getColumnIndexOrThrow("inScanTime"));
                String taskStatus = cursor.getString(cursor.getColumnIndexOrThrow("taskStatus"));
                int uploadState = cursor.getInt(cursor.getColumnIndexOrThrow("uploadState"));
                // uploadTime, scanType and operator fields are not mapped here, so the models keep
                // their defaults for those.
                OfflineDispatchPlanModel plan = new OfflineDispatchPlanModel();
                plan.setPlanId(planId);
                plan.setDispatchNo(dispatchNo_cursor);
                plan.setLineName(carLine);
                plan.setLicensePlate(licensePlate);
                plan.setStartOrgCode(startOrgCode);
                plan.setStartOrgName(startOrgName);
                plan.setEndOrgCode(endOrgCode);
                plan.setEndOrgName(endOrgName);
                plan.setFrontNextOrgCode(frontNextOrgCode);
                plan.setFrontNextOrgName(frontNextOrgName);
                if(!TextUtils.isEmpty(frontNextOrgList)){
                    plan.setFrontNextOrgList(JsonUtils.toList(frontNextOrgList, PdaSite.class));
                }
                plan.setPlanStartTime(planStartTime);
                plan.setPlanArrivalTime(planArrivalTime);
                plan.setActualStartTime(actualStartTime);
                plan.setActualArrivalTime(actualArrivalTime);
                plan.setOutScanTime(outScanTime);
                plan.setInScanTime(inScanTime);
                plan.setTaskStatus(taskStatus);
                plan.setUploadState(uploadState);
                list.add(plan);
            }
        } catch (Exception e) {
            Log.i("PdaOfflineDispatchPlanDB."+ Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * 计划发车列表，根据车牌和单号查询
     * @param queryType
     * @param siteCode
     * @param dispatchNo
     * @param createOrgCode
     * @return
     */
    public static List<OfflineDispatchPlanModel> queryOfflineDispatchListPlan(int queryType, String siteCode, String dispatchNo,String createOrgCode) {
        // Lists plans not yet marked uploaded (uploadState != 1) for createOrgCode. When siteCode
        // is a different site, the start and end org filters are swapped. The result is sorted by
        // taskStatus, highest first.
        List<OfflineDispatchPlanModel> list = new ArrayList<OfflineDispatchPlanModel>();
        Cursor cursor = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("select Id, dispatchNo,carLine,licensePlate,startOrgCode,startOrgName,endOrgCode,endOrgName,frontNextOrgCode,frontNextOrgName, ");
            sb.append("frontNextOrgList,planStartTime,planArrivalTime,actualStartTime,actualArrivalTime,");
            sb.append("outScanTime,inScanTime,scanType ,taskStatus,createOrgCode,createUserCode,scanTime,operationType,uploadTime,uploadState  ");
            sb.append("from pdaOfflineDispatchPlan ");
            // Rows with a NULL uploadState are excluded as well, because a != comparison with NULL
            // does not match.
            sb.append("where 1=1 and uploadState !=1  and createOrgCode=? ");
            // Arguments are collected in the same order as the placeholders they fill:
            // createOrgCode, siteCode, then dispatchNo twice when a search term is given.
            List<String> args = new ArrayList<String>();
            args.add(createOrgCode);
            // siteCode must not be null. If it is, equals throws, the exception is logged below
            // and an empty list is returned.
            if(siteCode.equals(createOrgCode)){
                if(queryType == 20){
                    //发车
                    sb.append("and startOrgCode =? ");
                }else{
                    //到车
                    sb.append("and endOrgCode =? ");
                }
            }else{
                // For example, with createOrgCode "A", siteCode "B" and queryType 20, the filter
                // becomes endOrgCode = "B". With siteCode "A" it would be startOrgCode = "A".
                if(queryType == 20){
                    //发车，查询该单位下所要中转运单的车辆信息,对应的为到车端单据列表
                    sb.append("and endOrgCode =? ");
                }else{
                    //到车，查询该单位下发出中转运单的车辆信息,对应的为发车端单据列表
                    sb.append("and startOrgCode =? ");
                }
            }
            args.add(siteCode);
            if(!TextUtils.isEmpty(dispatchNo)){
                // The search term matches either a whole dispatch number or the start of a licence
                // plate. For example, "AB1" matches dispatchNo "AB1" or any plate beginning "AB1".
                // A % or _ typed into the term acts as a LIKE wildcard.
                sb.append("and (dispatchNo =? or licensePlate like ?)");
                args.add(dispatchNo);
                args.add(dispatchNo + "%");
            }
            // The ORDER BY is appended after all filters, so it stays at the end of the statement
            // whatever conditions were added.
            sb.append(" order by taskStatus desc ");
            String sql = sb.toString();

            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            if(args.size() > 0 ){
                // The list is turned into an array in insertion order, which must follow the order
                // in which placeholders were appended above.
                String[] argsArray = args.toArray(new String[args.size()]);
                cursor = db.rawQuery(sql, argsArray);
            }else {
                cursor = db.rawQuery(sql, null);
            }


            while(cursor.moveToNext()){
                int planId = cursor.getInt(cursor.getColumnIndexOrThrow("Id"));
                String dispatchNo_cursor = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                String carLine = cursor.getString(cursor.getColumnIndexOrThrow("carLine"));
                String licensePlate = cursor.getString(cursor.getColumnIndexOrThrow("licensePlate"));
                String startOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("startOrgCode"));
                String startOrgName = cursor.getString(cursor.getColumnIndexOrThrow("startOrgName"));
                String endOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("endOrgCode"));
                String endOrgName = cursor.getString(cursor.getColumnIndexOrThrow("endOrgName"));
                String frontNextOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("frontNextOrgCode"));
                String frontNextOrgName = cursor.getString(cursor.getColumnIndexOrThrow("frontNextOrgName"));
                String frontNextOrgList = cursor.getString(cursor.getColumnIndexOrThrow("frontNextOrgList"));
                String planStartTime = cursor.getString(cursor.getColumnIndexOrThrow("planStartTime"));
                String planArrivalTime = cursor.getString(cursor.getColumnIndexOrThrow("planArrivalTime"));
                String actualStartTime = cursor.getString(cursor.getColumnIndexOrThrow("actualStartTime"));
                String actualArrivalTime = cursor.getString(cursor.getColumnIndexOrThrow("actualArrivalTime"));
                String outScanTime = cursor.getString(cursor.getColumnIndexOrThrow("outScanTime"));
                String inScanTime = cursor.getString(cursor.getColumnIndexOrThrow("inScanTime"));
                String taskStatus = cursor.getString(cursor.getColumnIndexOrThrow("taskStatus"));
                long uploadTime = cursor.getLong(cursor.getColumnIndexOrThrow("uploadTime"));
                int uploadState = cursor.getInt(cursor.getColumnIndexOrThrow("uploadState"));
                int scanType = cursor.getInt(cursor.getColumnIndexOrThrow("scanType"));
                // Operator and scanTime fields are not mapped, but scanType and uploadTime are,
                // unlike in queryOfflineDispatchList.
                OfflineDispatchPlanModel plan = new OfflineDispatchPlanModel();
                plan.setPlanId(planId);
                plan.setDispatchNo(dispatchNo_cursor);
                plan.setLineName(carLine);
                plan.setLicensePlate(licensePlate);
                plan.setStartOrgCode(startOrgCode);
                plan.setStartOrgName(startOrgName);
                plan.setEndOrgCode(endOrgCode);
                plan.setEndOrgName(endOrgName);
                plan.setFrontNextOrgCode(frontNextOrgCode);
                plan.setFrontNextOrgName(frontNextOrgName);
                if(!TextUtils.isEmpty(frontNextOrgList)){
                    plan.setFrontNextOrgList(JsonUtils.toList(frontNextOrgList, PdaSite.class));
                }
                plan.setPlanStartTime(planStartTime);
                plan.setPlanArrivalTime(planArrivalTime);
                plan.setActualStartTime(actualStartTime);
                plan.setActualArrivalTime(actualArrivalTime);
                plan.setOutScanTime(outScanTime);
                plan.setInScanTime(inScanTime);
                plan.setTaskStatus(taskStatus);
                plan.setUploadState(uploadState);
                plan.setUploadTime(uploadTime);
                plan.setScanType(scanType);
                list.add(plan);
            }
        } catch (Exception e) {
            Log.i("PdaOfflineDispatchPlanDB."+ Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * 根据不同类型（到车类型，发车类型）查询车辆站点树形
     * @param queryType	0：到车，其他：发车
     * @param key 站点编码或名称前缀
     * @param createOrgCode 操作人所属站点
     * @return
     */
    public static List<PdaSite> queryPdaStation(int queryType, String key,String createOrgCode) {
        // Returns distinct code-and-name pairs for createOrgCode whose code or name starts with
        // key. A site stored under one code with two different names appears twice.
        List<PdaSite> list = new ArrayList<PdaSite>();
        String sql = "";
        // queryType 0 lists end orgs of plans with taskStatus from 20 to 50 inclusive. Any other
        // value lists start orgs of plans with taskStatus 50 or higher, so a status of exactly 50
        // qualifies in both branches.
        if(queryType == 0){	//查询到车校验的车辆树形结构页面
            // Both statements alias their columns as orgCode and orgName, so the one mapping loop
            // below serves either branch.
            sql = "select distinct endOrgCode orgCode,endOrgName orgName from pdaOfflineDispatchPlan where createOrgCode=? and taskStatus>=20 and taskStatus<=50 and (endOrgName like ? or endOrgCode like ?)";
        }else{	//发车直接发的车辆树形结构页面
            sql = "select distinct startOrgCode orgCode,startOrgName orgName from pdaOfflineDispatchPlan where createOrgCode=? and taskStatus>=50  and (startOrgCode like ? or startOrgName like ?)";
        }
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        Cursor cursor = null;
        try {
            // The key becomes a prefix pattern: "GZ" gives "GZ%", and an empty key gives "%",
            // which matches every non-NULL code or name. A null key turns into the literal text
            // "null%" through string concatenation.
            key = key + "%";
            cursor = db.rawQuery(sql, new String[]{createOrgCode,key,key});
            while(cursor.moveToNext()){
                PdaSite site = new PdaSite();
                // getColumnIndex returns -1 for a missing column, but both statements always
                // provide these two aliases.
                String orgCode = cursor.getString(cursor.getColumnIndex("orgCode"));
                String orgName = cursor.getString(cursor.getColumnIndex("orgName"));
                site.setOrgCode(orgCode);
                site.setOrgName(orgName);
                list.add(site);
            }
        } catch (Exception e) {
            Log.i("PdaOfflineDispatchPlanDB."+ Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return list;
    }


    /**
     * Sets taskStatus, the model's scanType and the operator on the row whose Id is the model's
     * planId. The userCode argument goes to createUserCode and userName to createUserName, the
     * reverse of their order in the signature. uploadState is left unchanged.
     */
    public static boolean updateOfflineDispatchTaskStatusScanType(OfflineDispatchPlanModel offlineDispatch,String taskStatus,String userName,String userCode){
        boolean flag = false;
        String strSql = "";
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("update pdaOfflineDispatchPlan  ");
            sb.append("set taskStatus = ? ,scanType=?,createUserCode=?,createUserName=?");
            sb.append("where Id = ?");
            strSql = sb.toString();
            // A nonzero scanType written here keeps the row out of deleteHistoryUnused and makes
            // it eligible for the two upload queries, as long as its uploadState is not 1.
            PdaApplication.getInstance().getSQLiteDatabase().execSQL(strSql,
                    new Object[]{
                            taskStatus,
                            offlineDispatch.getScanType(),
                            userCode,
                            userName,
                            offlineDispatch.getPlanId()});
            // True means the statement ran. A planId with no matching row still returns true.
            flag = true;
        } catch (Exception e) {
            Log.i("PdaOfflineDispatchPlanDB."+ Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }
        return flag;
    }

    /**
     * 更新派车表任务状态和上传时间
     * @param offlineDispatch
     * @param taskStatus
     * @return
     */
    public static boolean updateOfflineDispatchTaskStatus(OfflineDispatchPlanModel offlineDispatch,String taskStatus) {
        // Sets a new taskStatus on the model's row and stamps uploadTime with the server-based
        // time from SystemClockUtils. uploadState is not touched, so this call alone does not take
        // the row out of the not-yet-uploaded queries.
        boolean flag = false;
        String strSql = "";
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("update pdaOfflineDispatchPlan  ");
            sb.append("set taskStatus = ?,uploadTime=? ");
            sb.append("where Id = ?");
            strSql = sb.toString();
            SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
            // The local is named scanTime, but its value is what gets written to the uploadTime
            // column.
            long scanTime = SystemClockUtils.getInstance().getServerLongTime();
            SystemClockUtils.getInstance().getServerTime();
            sqLiteDatabase.execSQL(strSql,
                    new Object[]{
                            taskStatus,
                            scanTime,
                            offlineDispatch.getPlanId()});
            flag = true;
        } catch (Exception e) {
            Log.i("PdaOfflineDispatchPlanDB."+ Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }
        return flag;
    }



    /**
     * 按Id更新任务上传至服务器的数据成功/失败标识
     */
    public static boolean updateOfflineDispatchUpdateState(int planId,int uploadState) {
        // Records whether the row's upload succeeded by setting uploadState, and stamps uploadTime
        // with the server-based time. Writing 1 removes the row from the task-status-change,
        // finished and planned-list queries, which all require uploadState != 1.
        boolean flag = false;
        String strSql = "";
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("update pdaOfflineDispatchPlan  ");
            sb.append("set uploadState = ?,uploadTime=? ");
            sb.append("where Id = ?");
            strSql = sb.toString();
            // Values bind in placeholder order: uploadState, then the time, then planId. A planId
            // with no row changes nothing but still returns true.
            PdaApplication.getInstance().getSQLiteDatabase().execSQL(strSql,	new Object[]{uploadState,SystemClockUtils.getInstance().getServerLongTime(),planId});
            flag = true;
        } catch (Exception e) {
            Log.i("PdaOfflineDispatchPlanDB."+ Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }
        return flag;
    }
}
