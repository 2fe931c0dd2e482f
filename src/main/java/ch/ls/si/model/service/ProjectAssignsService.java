/*
 * An AssignService whose createForDelegate builds an instance and registers the delegate through
 * the inherited addCallback.
 */
package ch.ls.si.model.service;

public class ProjectAssignsService extends AssignService {

    public static ProjectAssignsService createForDelegate(AssignServiceable delegate) {
        ProjectAssignsService pas = new ProjectAssignsService();
        pas.addCallback(delegate);
        return pas;
    }
}
