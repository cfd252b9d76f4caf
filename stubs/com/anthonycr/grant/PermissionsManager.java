// Stand-in for the Grant library (com.anthonycr.grant): asks for missing permissions through
// Activity.requestPermissions and reports the result, which the activity forwards with
// notifyPermissionsChange, to the waiting actions.
package com.anthonycr.grant;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionsManager {

    private static final PermissionsManager INSTANCE = new PermissionsManager();

    // 等待结果的回调 -> 还未授予的权限
    private final Map<PermissionsResultAction, Set<String>> pending = new LinkedHashMap<>();

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike Grant, which first checks each permission against the app's manifest and reports
     * undeclared ones as not found, this stub asks only whether each permission is granted.
     */
    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                     PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        pending.put(action, new HashSet<>(missing));
        activity.requestPermissions(missing.toArray(new String[0]), 1);
    }

    public void notifyPermissionsChange(String[] permissions, int[] results) {
        // 回调放到遍历之后执行，回调里可以再次申请
        List<Runnable> done = new ArrayList<>();
        Iterator<Map.Entry<PermissionsResultAction, Set<String>>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<PermissionsResultAction, Set<String>> e = it.next();
            String denied = null;
            for (int i = 0; i < permissions.length && i < results.length; i++) {
                if (e.getValue().contains(permissions[i])) {
                    if (results[i] == PackageManager.PERMISSION_GRANTED) {
                        e.getValue().remove(permissions[i]);
                    } else if (denied == null) {
                        denied = permissions[i];
                    }
                }
            }
            PermissionsResultAction action = e.getKey();
            if (denied != null) {
                it.remove();
                String d = denied;
                done.add(() -> action.onDenied(d));
            } else if (e.getValue().isEmpty()) {
                it.remove();
                done.add(action::onGranted);
            }
        }
        for (Runnable r : done) {
            r.run();
        }
    }
}
