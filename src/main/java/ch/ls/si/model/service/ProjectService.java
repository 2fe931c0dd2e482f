/*
 * Sends create, edit and paged list requests for projects through SIRequestBuilder and reports
 * every outcome to the registered ProjectServicable delegates. Request bodies and responses are
 * converted with Gson builders that share one set of type adapters, and each write uses an
 * exclusion strategy for create or for edit. A single busy flag is shared by all request kinds.
 * While it is set, a new start call does nothing unless it is a forced list refresh. Every
 * completion path of the response handlers clears the flag again.
 */
package ch.ls.si.model.service;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.api.exclusion_stategy.CreatingExclusionStrategy;
import ch.ls.core.api.exclusion_stategy.EditingExclusionStrategy;
import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.model.response.ResponseId;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.model.serializer.LocalDateSerializer;
import ch.ls.core.utils.NoNullSet;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.model.Client;
import ch.ls.si.model.Project;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.serializer.ClientIdSerializer;
import ch.ls.si.model.serializer.ClientSerializer;
import ch.ls.si.model.serializer.ProjectStatusDeserializer;
import ch.ls.si.utilities.exceptions.StatusNotSetException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;

import org.joda.time.LocalDate;

public final class ProjectService {
    /**
     * Delegates that are notified of results and errors; createForDelegate puts the one given
     * delegate into this set.
     */
    private NoNullSet<ProjectServicable> mCallback;

    /**
     * Set before a request is built and cleared in each onResult, onError and onCancelled path;
     * while it is true the start methods return without sending anything.
     */
    private boolean   mIsRunning;

    public static ProjectService createForDelegate(ProjectServicable callback) {
        ProjectService ps = new ProjectService();
        ps.mCallback = new NoNullSet<ProjectServicable>();
        ps.mCallback.add(callback);
        return ps;
    }

    /**
     * Casts the argument to Project, so any other Serializable fails with ClassCastException. On
     * success the server-assigned id is written into this same object before the delegates see it.
     */
    public void startRequestCreateProject(Serializable obj) {
        if (!mIsRunning) {
            mIsRunning = true;
            final Project proj = (Project) obj;
            final SIRequestBuilder b = SIRequestBuilder.create();
            b.setMethod(RequestMethod.POST);
            b.setEndpoint("project/add");
            b.addCallback(new Responsable() {

                @Override
                public void onResult(ResponseInfo error, String result) {
                    GsonBuilder gbuilder = getGsonBuilder();
                    Gson gson = gbuilder.create();
                    // The body is decoded as ResponseId even in onResult, and its own error flag
                    // decides whether the delegates get onError or onProjectUpdated.
                    ResponseId respId = gson.fromJson(result, ResponseId.class);
                    if (respId.isError()) {
                        for (ProjectServicable servicable : mCallback) {
                            servicable.onError(error, result);
                        }
                    } else {
                        // If the server answers with id 42, proj.getId() becomes 42, so a later
                        // startRequestEditProject on the same object takes the edit branch instead
                        // of creating it again.
                        proj.setId(respId.getId());
                        try {
                            // Marks the status as needing a list reload; a project without a
                            // status throws here, and the exception is swallowed so the delegates
                            // are still notified.
                            proj.getStatus().shouldReloadList(true);
                        } catch (StatusNotSetException e) {
                        }

                        for (ProjectServicable servicable : mCallback) {
                            servicable.onProjectUpdated(proj);
                        }
                    }

                    // Cleared only after the delegates have run, so a new request started from
                    // inside onProjectUpdated is ignored because the flag is still set.
                    mIsRunning = false;
                }

                @Override
                public void onError(ResponseInfo resApi, String result) {
                    for (ProjectServicable servicable : mCallback) {
                        servicable.onError(resApi, result);
                    }
                    mIsRunning = false;
                }

                @Override
                public void onCancelled(ResponseInfo error) {
                    mIsRunning = false;
                }
            });

            setCreatingBodyParams(proj, b);
            b.build().execute();
        }
    }

    /**
     * A project whose id is 0 has not been created yet, so it is sent to the create path instead.
     * For example, a fresh Project with id 0 ends up POSTed to project/add.
     */
    public void startRequestEditProject(Serializable obj) {
        if (!mIsRunning) {
            mIsRunning = true;
            final Project proj = (Project) obj;
            if (proj.getId() == 0) {
                // release the running flag so the create request can start
                mIsRunning = false;
                startRequestCreateProject(proj);
            } else {
                final SIRequestBuilder b = SIRequestBuilder.create();
                b.setMethod(RequestMethod.POST);
                b.setEndpoint("project/edit");
                b.addCallback(new Responsable() {

                    @Override
                    public void onResult(ResponseInfo error, String result) {

                        for (ProjectServicable servicable : mCallback) {
                            servicable.onProjectUpdated(proj);
                        }
                        // The edit response body is not parsed; any onResult counts as success and
                        // the unchanged local object is passed on.
                        mIsRunning = false;
                    }

                    @Override
                    public void onError(ResponseInfo resApi, String result) {
                        for (ProjectServicable servicable : mCallback) {
                            servicable.onError(resApi, result);
                        }
                        mIsRunning = false;
                    }

                    @Override
                    public void onCancelled(ResponseInfo error) {
                        mIsRunning = false;
                    }
                });
                // The numeric id goes into the path parameter as text, e.g. id 7 becomes "7".
                b.addPathParam("id", String.valueOf(proj.getId()));
                setEditBodyParams(proj, b);
                b.build().execute();
            }
        }
    }

    /**
     * Serializes with CreatingExclusionStrategy plus the shared adapters, so the client is written
     * through ClientIdSerializer.
     */
    private void setCreatingBodyParams(Project proj, SIRequestBuilder b) {
        GsonBuilder gb = new GsonBuilder();
        gb.setExclusionStrategies(new CreatingExclusionStrategy());
        ProjectService.registerTypeAdapters(gb);
        b.setBodyParams(gb.create().toJson(proj));
    }

    private void setEditBodyParams(Project proj, SIRequestBuilder b) {
        GsonBuilder gb = new GsonBuilder();
        gb.setExclusionStrategies(new EditingExclusionStrategy());
        ProjectService.registerTypeAdapters(gb);
        b.setBodyParams(gb.create().toJson(proj));
    }

    /**
     * Decodes the saved JSON snapshot and copies its fields back into the live object in place; a
     * null project or snapshot makes it a no-op.
     */
    public void rollback(Project project, String oldState)
    {
        if(oldState == null || project == null)
            return;

        @SuppressWarnings("unchecked")
        Class<? extends Project> classOf = (Class<? extends Project>) project.getClass();
        Project oldDoc = ProjectService.getGsonBuilder().create().fromJson(oldState, classOf);
        ProjectService.updateShallow(project, oldDoc);
    }

    /**
     * Copies fields from projectNew into projectOld. If projectNew has no client or no status, its
     * getter throws, the exception is swallowed, and projectOld keeps its own value for that
     * field.
     */
    public static void updateShallow(Project projectOld, Project projectNew) {
        projectOld.setId(projectNew.getId());
        projectOld.setName(projectNew.getName());
        try {
            projectOld.setClient(projectNew.getClient());
        } catch (ClientNotSetException e1) {
            // nothing
        }
        projectOld.setDescription(projectNew.getDescription());
        projectOld.setEstimate(projectNew.getEstimate());
        projectOld.setCostPerHour(projectNew.getCostPerHour());
        try {
            projectOld.setStatus(projectNew.getStatus());
        } catch (StatusNotSetException e1) {
            // nothing
        }
        projectOld.setStart(projectNew.getStart());
    }

    /**
     * Shared by request bodies, the rollback decoding and the response parsing, so all of them
     * read and write these three types the same way.
     */
    public static void registerTypeAdapters(GsonBuilder gb) {
        // for reading/writing we use client's ids
        gb.registerTypeAdapter(Client.class, new ClientIdSerializer());
        gb.registerTypeAdapter(Project.Status.class, new ProjectStatusDeserializer());
        gb.registerTypeAdapter(LocalDate.class, new LocalDateSerializer());
    }

    /**
     * Returns a new builder on every call, so callers can add adapters or strategies without
     * affecting anyone else.
     */
    public static GsonBuilder getGsonBuilder() {
        GsonBuilder builder = new GsonBuilder();
        registerTypeAdapters(builder);
        return builder;
    }

    public interface ProjectServicable extends ContextEnabled {
        public void onProjectUpdated(Project doc);

        public void onNewListFetched(ResponseList<Project> result, TabEnabled tab);

        public void onNextBatchFetched(ResponseList<Project> result, TabEnabled tab);

    }

    /**
     * Always asks for page 1. With force set, the busy flag is ignored, so a forced refresh can
     * start while another request is still running.
     */
    public void startRequestListItems(TabEnabled tab, boolean force) {
        doStartRequest(tab, 1, new RequestNewResponseHandler(tab), force, null);
    }

    public void startRequestListItems(TabEnabled tab) {
        startRequestListItems(tab, false);
    }

    /**
     * next is the page number passed straight into the list path.
     */
    public void startRequestMoreItems(TabEnabled tab, int next) {
        doStartRequest(tab, next, new RequestMoreResponseHandler(tab), false, null);
    }

    /**
     * The arguments map is passed only to the tab's filter; the callers shown here pass null.
     */
    protected void doStartRequest(TabEnabled tab, int next, Responsable callback, boolean force,
            HashMap<String, String> arguments) {
        if (!mIsRunning || force) {
            mIsRunning = true;
            // With next = 3 this yields "project/list/limit/10/page/3/sort/start/sorttype/desc".
            // Locale.US keeps the page digits ASCII whatever the device locale is.
            String link = "project"
                    + String.format(Locale.US, "/list/limit/10/page/%d/sort/start/sorttype/desc",
                            next);
            SIRequestBuilder builder = SIRequestBuilder.create();
            builder.addCallback(callback);
            builder.setEndpoint(link);
            // The filter path parameter is "status:" followed by the tab's filter text.
            String param = "status:" + tab.filterAsPathParam(arguments);
            builder.addPathParam("filter", param);
            builder.build().execute();
        }
    }

    /**
     * Common completion for list requests: it clears the busy flag and forwards errors to every
     * delegate.
     */
    protected abstract class ResponseBase implements Responsable {

        @Override
        public void onResult(ResponseInfo error, String resp) {
            mIsRunning = false;
        }

        @Override
        public void onError(ResponseInfo error, String result) {
            for (ProjectServicable servicable : mCallback) {
                servicable.onError(error, result);
            }
            mIsRunning = false;
        }

        @Override
        public void onCancelled(ResponseInfo error) {
            mIsRunning = false;
        }
    }

    /**
     * Remembers the tab so delegates know which tab the first page belongs to.
     */
    private class RequestNewResponseHandler extends ProjectResponseBase {
        private final TabEnabled _tab;

        public RequestNewResponseHandler(TabEnabled tab) {
            _tab = tab;
        }

        @Override
        protected void onResultProcessed(ResponseList<Project> cus) {
            for (ProjectServicable servicable : mCallback) {
                servicable.onNewListFetched(cus, _tab);
            }
        }
    }

    /**
     * Same as the first-page handler, but it reports through onNextBatchFetched for appended
     * pages.
     */
    private class RequestMoreResponseHandler extends ProjectResponseBase {
        private final TabEnabled _tab;

        public RequestMoreResponseHandler(TabEnabled tab) {
            _tab = tab;
        }

        @Override
        protected void onResultProcessed(ResponseList<Project> cus) {
            for (ProjectServicable servicable : mCallback) {
                servicable.onNextBatchFetched(cus, _tab);
            }
        }
    }

    private abstract class ProjectResponseBase extends ResponseBase {
        @Override
        public void onResult(ResponseInfo error, String resp) {
            // Registering ClientSerializer for Client here replaces the id-only ClientIdSerializer
            // from getGsonBuilder, so list responses decode clients with ClientSerializer.
            GsonBuilder builder = getGsonBuilder();
            builder.registerTypeAdapter(Project.Status.class, new ProjectStatusDeserializer());
            builder.registerTypeAdapter(Client.class, new ClientSerializer());
            Gson gson = builder.create();
            Type t = new TypeToken<ResponseList<Project>>() {
            }.getType();
            ResponseList<Project> cus = gson.fromJson(resp, t);
            // Delegates are notified before super.onResult clears the busy flag, so the flag is
            // still set while they handle the list.
            onResultProcessed(cus);
            super.onResult(error, resp);
        }

        protected abstract void onResultProcessed(ResponseList<Project> cus);
    }
}
