// Stand-in for the Acp permission library (com.mylhyl.acp.Acp), not served by the registry.
// request() checks the permissions; missing ones are requested through the current Activity (its
// ActivityResultRegistry), after a rationale dialog for permissions refused before. onGranted runs
// when all are granted; otherwise a denied dialog (close / open settings) leads to onDenied.
package com.mylhyl.acp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Acp {

    private static final AtomicInteger REQUEST_SEQ = new AtomicInteger();

    private final Context context;

    private Acp(Context context) {
        this.context = context;
    }

    /**
     * @param context the Activity that asks (needed to show the system permission request)
     */
    public static Acp getInstance(Context context) {
        // Returns a new object on every call here, whereas the library keeps one shared instance.
        return new Acp(context);
    }

    public void request(final AcpOptions options, final AcpListener listener) {
        final List<String> denied = denied(options.permissions);
        if (denied.isEmpty()) {
            listener.onGranted();
            return;
        }
        // A context that is not a ComponentActivity gets onDenied at once in this stub, with no
        // request shown. The library instead asks through its own activity, so any context works
        // there.
        if (!(context instanceof ComponentActivity)) {
            listener.onDenied(denied);
            return;
        }
        final ComponentActivity activity = (ComponentActivity) context;
        boolean rationale = false;
        for (String p : denied) {
            rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
        }
        if (rationale && options.rationalMessage != null) {
            new AlertDialog.Builder(activity)
                    .setMessage(options.rationalMessage)
                    .setCancelable(false)
                    .setPositiveButton(options.rationalBtn, (dialog, which) -> ask(activity, denied, options, listener))
                    .show();
        } else {
            ask(activity, denied, options, listener);
        }
    }

    private void ask(final ComponentActivity activity, List<String> permissions,
                     final AcpOptions options, final AcpListener listener) {
        final List<ActivityResultLauncher<String[]>> holder = new ArrayList<>();
        ActivityResultLauncher<String[]> launcher = activity.getActivityResultRegistry().register(
                "acp#" + REQUEST_SEQ.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    holder.get(0).unregister();
                    List<String> stillDenied = denied(options.permissions);
                    if (stillDenied.isEmpty()) {
                        listener.onGranted();
                    } else {
                        showDenied(activity, stillDenied, options, listener);
                    }
                });
        holder.add(launcher);
        launcher.launch(permissions.toArray(new String[0]));
    }

    private void showDenied(final ComponentActivity activity, final List<String> denied,
                            AcpOptions options, final AcpListener listener) {
        if (options.deniedMessage == null || activity.isFinishing()) {
            listener.onDenied(denied);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(options.deniedMessage)
                .setCancelable(false)
                .setNegativeButton(options.deniedCloseBtn, (dialog, which) -> listener.onDenied(denied))
                .setPositiveButton(options.deniedSettingBtn, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                    listener.onDenied(denied);
                })
                .show();
    }

    private List<String> denied(String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        return denied;
    }
}
