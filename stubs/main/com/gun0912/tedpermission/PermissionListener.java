/*
 * Stand-in for TedPermission's PermissionListener (com.gun0912.tedpermission, the 1.x/2.x API that
 * this app calls; the registry serves only 3.x, in another form): told whether the permissions
 * were granted.
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {
	void onPermissionGranted();

	void onPermissionDenied(ArrayList<String> deniedPermissions);
}
