/*
 * Keeps one static, process-wide stack of activities. BaseFragmentActivity pushes onto it in
 * onCreate and removes itself through finishActivity in onDestroy. The helpers finish the top
 * entry, one instance, every instance of a class, or all entries, optionally exiting the process.
 * Two further helpers read the system's top activity name and relaunch MainActivity before killing
 * the process.
 */
package com.valretro.pdaunity.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 类描述：Activity管理
 */
public class ActivityManagerUtils {

    /**
     * 存放Activity的堆栈实例
     */
    private static Stack<Activity> sActivityStack = new Stack<>();

    /**
     * 添加Activity到堆栈
     */
    public static void addActivity(Activity activity) {
        // No duplicate check: pushing the same activity twice leaves two entries.
        sActivityStack.push(activity);
    }

    /**
     * 获取当前的Activity(堆栈中最后一个压入的)
     */
    public static Activity currentActivity() {
        // lastElement throws NoSuchElementException when the stack is empty.
        return sActivityStack.lastElement();
    }

    /**
     * 结束当前Activity(堆栈中最后一个压入的)
     */
    public static void finishCurrentActivity() {
        // pop throws EmptyStackException on an empty stack.
        Activity activity = sActivityStack.pop();
        activity.finish();
    }

    /**
     * 结束指定的Activity
     */
    public static void finishActivity(Activity activity) {
        // Activities that are already destroyed are removed from the stack but not finished again.
        if (activity != null) {
            // 从自定义集合中取出当前Activity
            sActivityStack.remove(activity);
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束指定类的Activity
     */
    public static void finishActivity(Class<?> cls) {
        // 遍历副本，避免遍历时移除元素
        for (Activity activity : new ArrayList<>(sActivityStack)) {
            // Exact class match only, so instances of subclasses of cls are not finished.
            if (activity.getClass().equals(cls))
                ActivityManagerUtils.finishActivity(activity);
        }
    }

    /**
     * 结束所有Activity
     */
    public static void finishAllActivity(Context context) {
        for (Activity activity : sActivityStack) {
            if (activity != null) {
                activity.finish();
            }
        }
        sActivityStack.clear();
        // The stack is cleared first, then the whole process exits with status 0, so no code after
        // this call runs.
        System.exit(0);
    }

    /**
     * 结束所有Activity 不退出程序
     */
    public static void finishAllActivity() {
        for (Activity activity : sActivityStack) {
            if (activity != null) {
                activity.finish();
            }
        }
        // Same as the overload above, but the process keeps running with an empty stack.
        sActivityStack.clear();
    }

    public static String getTopActivity(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Asks for at most one task, and get(0) throws if the list is empty. On Android 5.0 and
        // later this call only reports the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        return tasks.get(0).topActivity.getClassName();
    }

    public static void restApp(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The start request is handed to the system before the current process is killed, so
        // MainActivity comes up in a new process.
        Process.killProcess(Process.myPid());
    }
}
