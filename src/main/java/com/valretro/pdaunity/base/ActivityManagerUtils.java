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
    public static void addActivity(Activity paramActivity) {
        // The stack keeps strong references. Each pushed activity stays reachable until it is
        // removed, which BaseFragmentActivity.onDestroy does through finishActivity.
        sActivityStack.push(paramActivity);
    }

    /**
     * 获取当前的Activity(堆栈中最后一个压入的)
     */
    public static Activity currentActivity() {
        // lastElement() throws NoSuchElementException when the stack is empty.
        Activity localActivity = sActivityStack.lastElement();
        return localActivity;
    }

    /**
     * 结束当前Activity(堆栈中最后一个压入的)
     */
    public static void finishCurrentActivity() {
        // pop() throws EmptyStackException when the stack is empty.
        Activity localActivity = sActivityStack.pop();
        localActivity.finish();
    }

    /**
     * 结束指定的Activity
     */
    public static void finishActivity(Activity paramActivity) {
        // Activities that are already destroyed are removed from the stack but not finished again.
        if (paramActivity != null) {
            // 从自定义集合中取出当前Activity
            sActivityStack.remove(paramActivity);
            if (!paramActivity.isDestroyed() && !paramActivity.isFinishing()) {
                paramActivity.finish();
            }
        }
    }

    /**
     * 结束指定类的Activity
     */
    public static void finishActivity(Class<?> paramClass) {
        // 遍历副本，避免遍历时移除元素
        for (Activity localActivity : new ArrayList<>(sActivityStack)) {
            if (localActivity.getClass().equals(paramClass))
                ActivityManagerUtils.finishActivity(localActivity);
        }
    }

    /**
     * 结束所有Activity
     */
    public static void finishAllActivity(Context paramContext) {
        for (Activity localActivity : sActivityStack) {
            if (localActivity != null) {
                localActivity.finish();
            }
        }
        // The stack is cleared before the process exits with status 0.
        sActivityStack.clear();
        System.exit(0);
    }

    /**
     * 结束所有Activity 不退出程序
     */
    public static void finishAllActivity() {
        for (Activity localActivity : sActivityStack) {
            if (localActivity != null) {
                localActivity.finish();
            }
        }
        sActivityStack.clear();
    }

    public static String getTopActivity(Context paramContext) {
        ActivityManager localActivityManager = (ActivityManager) paramContext.getSystemService("activity");

        // Only the top task is requested. get(0) throws if the list comes back empty.
        List<ActivityManager.RunningTaskInfo> localList = localActivityManager.getRunningTasks(1);
        return ((ActivityManager.RunningTaskInfo) localList.get(0)).topActivity.getClassName();
    }

    public static void restApp(Context paramContext) {
        Intent localIntent = new Intent(paramContext, MainActivity.class);
        // NEW_TASK lets a non-activity context start the activity. The start request is issued
        // before this process is killed.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        paramContext.startActivity(localIntent);
        Process.killProcess(Process.myPid());
    }
}
