/*
 * Adds nothing to AssignService; the constructor is private, so instances come only from
 * createForDelegate, which registers the callback.
 */
package ch.ls.si.model.service;

public class TimeReportingAssignService extends AssignService {

    public static TimeReportingAssignService createForDelegate(AssignServiceable callback) {
        TimeReportingAssignService svc = new TimeReportingAssignService();
        svc.addCallback(callback);
        return svc;
    }

    private TimeReportingAssignService() {

    }
}
