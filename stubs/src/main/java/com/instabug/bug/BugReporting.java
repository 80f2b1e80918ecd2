// Stand-in for the Instabug SDK's BugReporting (not served here): records the allowed report
// types and the last requested report; no report screen is shown and nothing is sent.
package com.instabug.bug;

public class BugReporting {

    private static int[] reportTypes = new int[0];
    private static Integer lastReportType;

    private BugReporting() {
    }

    public static synchronized void setReportTypes(int... types) {
        reportTypes = types.clone();
    }

    public static synchronized void show(int reportType) {
        lastReportType = reportType;
    }
}
