// Stand-in for Firebase Remote Config's record of loaded defaults, under the name the app calls (no registry
// serves it).
package com.google.android.gms.internal;

public class zzfam {
    private final int resourceId;
    private final long version;

    public zzfam(int resourceId, long version) {
        this.resourceId = resourceId;
        this.version = version;
    }

    public int getResourceId() {
        return resourceId;
    }

    public long zzcnk() {
        return version;
    }
}
