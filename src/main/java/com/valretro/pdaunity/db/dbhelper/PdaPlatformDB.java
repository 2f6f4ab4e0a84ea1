/*
 * Keeps the local pdaPlatform table on the application's shared SQLiteDatabase: insertBatch adds
 * rows in one transaction, delete clears the whole table, and queryByTypeCode reads balconyNo
 * values for a carport type code. The two writes are independent, so replacing the table's
 * contents takes delete followed by insertBatch.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.center.PdaPlatform;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class PdaPlatformDB {
    /**
     * All inserts share one transaction: if any row fails, setTransactionSuccessful is skipped,
     * endTransaction rolls back the rows already inserted, and false is returned.
     */
    public static boolean insertBatch(List<PdaPlatform> list){
        SQLiteDatabase db=PdaApplication.getInstance().getSQLiteDatabase();
        try{
            db.beginTransaction();
            for(PdaPlatform pdaPlatform:list){
                String sql="insert into pdaPlatform(vehicleModeCode,vehicleModeName,carportTypeCode,balconyNo,upDownBalcony,balconyHeight,outBalcony) values(?,?,?,?,?,?,?)";
                db.execSQL(sql,new Object[]{pdaPlatform.getVehicleModeCode(),pdaPlatform.getVehicleModeName(),pdaPlatform.getCarportTypeCode(),pdaPlatform.getBalconyNo(),
                        pdaPlatform.getUpDownBalcony(),pdaPlatform.getBalconyHeight(),pdaPlatform.getOutBalcony()});
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            Log.i("PdaPlatformDB."+Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
            return false;
        }finally {
            db.endTransaction();
        }
        return true;
    }

    public static boolean delete(){
        try{
            String sql="delete from pdaPlatform";
            PdaApplication.getInstance().getSQLiteDatabase().execSQL(sql);
            return true;
        }catch (Exception e){
            Log.i("PdaPlatformDB."+Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }
        return false;
    }

    public static List<PdaPlatform> queryByTypeCode(String carportTypeCode){
        List<PdaPlatform> list=new ArrayList<PdaPlatform>();
        // Rows with carportTypeCode 3 match for every argument, so argument "1" returns rows coded
        // 1 or 3. Only balconyNo is read, which leaves the other fields of each returned
        // PdaPlatform unset.
        String sql="select balconyNo from pdaPlatform where carportTypeCode = 3 or carportTypeCode=?";
        Cursor cursor=null;
        try{
            cursor=PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sql,new String[]{carportTypeCode});
            while(cursor.moveToNext()){
                PdaPlatform pdaPlatform=new PdaPlatform();
                pdaPlatform.setBalconyNo(cursor.getString(cursor.getColumnIndexOrThrow("balconyNo")));
                list.add(pdaPlatform);
            }
        }catch (Exception e){
            Log.i("PdaPlatformDB."+Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return list;
    }
}
