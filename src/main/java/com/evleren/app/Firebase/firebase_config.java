/*
 * Holds the shared names for Firebase nodes and messaging topics. The two topic names are built
 * from Information.globalFirebaseMode and the operator company id when this class is initialised,
 * so later changes to those fields do not change them.
 */
package com.evleren.app.Firebase;

import com.evleren.app.Module.Information;

public class firebase_config {
    public static int NOTIFICATION_ID = 100;
    public static final String ONLINE_USERS = "ONLINE_USERS";
    public static final String GLOBAL_USER  = "onlineUser";
    public static final String GLOBAL_CREDIT  = "globalCredit";
    public static final String GLOBAL_REQUEST  = "globalRequest";
    public static final String TOPIC_GLOBAL = Information.globalFirebaseMode + "_global";
    public static final String TOPIC_OPERATOR = Information.globalFirebaseMode + "_" + Information.globalOperatorCompanyID;
}
