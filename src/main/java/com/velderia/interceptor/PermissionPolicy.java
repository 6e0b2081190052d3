/*
 * Maps a client app uid to the Permission its requests receive.
 */
package com.velderia.interceptor;

public interface PermissionPolicy {

    Permission permissionFor(int appUid);
}
