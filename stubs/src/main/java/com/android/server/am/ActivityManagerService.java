// Stand-in for the system server's com.android.server.am.ActivityManagerService, which no app-side jar
// holds: only the type the compat layer casts the activity manager's service to.
package com.android.server.am;

public class ActivityManagerService {
    private ActivityManagerService() {
    }
}
