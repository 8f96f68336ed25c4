// Stand-in for Play services' GoogleApiAvailability, under the name the app calls (no registry serves it):
// services are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class c {
    public static c a() {
        return new c();
    }

    /** isGooglePlayServicesAvailable: 0 is SUCCESS */
    public int a(Context context) {
        return 0;
    }

    /** isUserResolvableError */
    public boolean a(int errorCode) {
        return false;
    }

    /** getErrorDialog */
    public static Dialog a(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener listener) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
    }
}
