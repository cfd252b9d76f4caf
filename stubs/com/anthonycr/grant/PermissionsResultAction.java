// Stand-in for the Grant library (com.anthonycr.grant): the callback of a permission request.
package com.anthonycr.grant;

public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
