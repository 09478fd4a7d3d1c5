/*
 * Stand-in for RxPermissions' result type (com.tbruyelle.rxpermissions2.Permission, not served by
 * Maven Central): one permission name and whether it was granted.
 */
package com.tbruyelle.rxpermissions2

class Permission(
    @JvmField val name: String,
    @JvmField val granted: Boolean,
    @JvmField val shouldShowRequestPermissionRationale: Boolean = false
)
