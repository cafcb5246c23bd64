package com.branoro;

import android.content.Context;

/**
 * What the organization part needs from the application (the Application implements it): its
 * context, the signed-in user's credentials and the app's contact access list.
 */
public interface IOrgContext {
    Context getApplicationContext();

    /** The signed-in user's access token, sent with every organization request. */
    String getAccessToken();

    /** The signed-in user's employee id. */
    String getEmpId();

    /** The app key of this app on the platform. */
    String getBaseAppKey();

    /** The contact access list the platform granted the app; the tree is filtered by it. */
    String getContactAccessList();

}
