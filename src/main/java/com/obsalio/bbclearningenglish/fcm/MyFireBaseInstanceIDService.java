/*
 * Firebase token-refresh callback that, whenever the instance ID token changes, asks Firebase for
 * the current token.
 */
package com.obsalio.bbclearningenglish.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFireBaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public final void onTokenRefresh() {
	    FirebaseInstanceId.getInstance().getToken();
    }
}
