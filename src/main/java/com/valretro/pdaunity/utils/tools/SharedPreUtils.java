/*
 * Reads and writes boolean, int, long and String values in one private preferences file that all
 * callers share, and each method fetches that file from the Context it is given. Each setter takes
 * an editor, puts one value and commits it. Each getter returns the stored value, or the given
 * default when the key is absent.
 */
package com.valretro.pdaunity.utils.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreUtils {

    private static final String FILE_NAME = "file_name";

    /**
     * Every method uses the same file name, so all callers share one key namespace. Reading a key
     * with a different type than it was written with throws ClassCastException.
     */
    private static SharedPreferences getSharedPerferences(Context ctx) {
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setBoolean(Context ctx,String key,boolean value){
        SharedPreferences sharedPerferences=getSharedPerferences(ctx);
        // Locking the preferences object keeps two setters from interleaving their editor work.
        // Android returns the same object for the same file name within a process, so all the
        // setters share this lock.
        synchronized (sharedPerferences){
            SharedPreferences.Editor edit=sharedPerferences.edit();
            edit.putBoolean(key,value);
            // commit writes to storage before it returns, so the calling thread waits for the
            // write to finish.
            edit.commit();
        }
    }

    public static boolean getBoolean(Context ctx,String key,boolean defValue){
        SharedPreferences sharedPerferences=getSharedPerferences(ctx);
        return sharedPerferences.getBoolean(key,defValue);
    }

    public static int getInt(Context ctx,String key,int defValue){
        SharedPreferences sharedPerferences=getSharedPerferences(ctx);
        return sharedPerferences.getInt(key,defValue);
    }

    public static void setInt(Context ctx,String key,int value){
        SharedPreferences sharedPerferences=getSharedPerferences(ctx);
        synchronized (sharedPerferences){
            SharedPreferences.Editor edit=sharedPerferences.edit();
            edit.putInt(key,value);
            edit.commit();
        }
    }

    public static long getLong(Context ctx,String key,long defValue){
        SharedPreferences sharedPerferences=getSharedPerferences(ctx);
        return sharedPerferences.getLong(key,defValue);
    }

    public static void setLong(Context ctx,String key,long value){
        SharedPreferences sharedPerferences=getSharedPerferences(ctx);
        synchronized (sharedPerferences){
            SharedPreferences.Editor edit=sharedPerferences.edit();
            edit.putLong(key,value);
            edit.commit();
        }
    }

    public static String getString(Context ctx,String key,String defValue){
        SharedPreferences sharedPerferences=getSharedPerferences(ctx);
        return sharedPerferences.getString(key,defValue);
    }

    public static void setString(Context ctx,String key,String value){
        SharedPreferences sharedPerferences=getSharedPerferences(ctx);
        synchronized (sharedPerferences){
            SharedPreferences.Editor edit=sharedPerferences.edit();
            edit.putString(key,value);
            edit.commit();
        }
    }
}
