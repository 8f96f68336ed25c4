/*
 * Pairs an array of permission strings with an integer position. Both are set in the constructor,
 * and the getters return the stored values themselves.
 */
package com.obsalio.bbclearningenglish.appintro;

public class PermissionObject {
    String[] permissions;
    int position;

    public PermissionObject(String[] permissions, int position) {
        this.permissions = permissions;
        this.position = position;
    }

    public String[] getPermission() {
        return permissions;
    }

    public int getPosition() {
        return position;
    }
}
