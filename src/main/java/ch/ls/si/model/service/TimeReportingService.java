package ch.ls.si.model.service;

import android.support.annotation.NonNull;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.api.exclusion_stategy.CreatingExclusionStrategy;
import ch.ls.core.api.exclusion_stategy.EditingExclusionStrategy;
import ch.ls.core.api.response.APIResponse;
import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.model.response.ResponseId;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.model.serializer.LocalDateSerializer;
import ch.ls.core.model.serializer.LocalTimeDeserializer;
import ch.ls.core.utils.NoNullSet;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.model.ReportingDate;
import ch.ls.si.model.SIUser;
import ch.ls.si.model.Time;
import ch.ls.si.session.UserProfileManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Every request reports to all delegates in the static set. Each instance's mIsRunning flag lets
 * that instance run only one delete, update or create at a time.
 */
public class TimeReportingService {

    private String TAG = TimeReportingService.class.getSimpleName();
    /**
     * The set is static, so a delegate added through any instance gets callbacks from every
     * instance's requests. A delegate whose screen is gone is dropped when the next one is added.
     */
    private static NoNullSet<TimeReportingServiceDelegate> mCallback;
    private boolean mIsRunning;

    /**
     * Simple callback interface for all callbacks implemented associated with this call
     */
    public interface TimeReportingServiceDelegate extends ContextEnabled {
        void onTimesFetched(@NonNull Pageable pageable, @NonNull List<Time> times);

        void onTimeDeleted(@NonNull Time t);

        void onTimeUpdated(@NonNull Time t);

        void onTimeCreated(@NonNull Time t);
    }

    private TimeReportingService() {}

    /**
     * Opens a connection to the server to fetch all service called times from the server using the given year, month and day filter from the pageable object. Passes all
     * fetched times to the
     * pageable.
     *
     * @param pagerable Pagerable with the year + month + day filter.
     */
    public void requestTimeList(@NonNull final ReportingDate pagerable, boolean passUserId) {
        // Unlike the other requests, this one does not check mIsRunning first. It sets the flag,
        // so a delete, update or create started before the list arrives is ignored.
        mIsRunning = true;
        String filter = getFilter(pagerable, passUserId);
        SIRequestBuilder rb = SIRequestBuilder.create();
        rb.setMethod(RequestMethod.GET);
        rb.setEndpoint("time/list");

        rb.addPathParam("filter", filter);
        // Only the first page of at most 100 times is requested, sorted by date in ascending
        // order.
        rb.addPathParam("limit", "100");
        rb.addPathParam("page", "1");
        rb.addPathParam("sort", "date");
        rb.addPathParam("sorttype", "asc");


        rb.addCallback(new TimeListResponseHandler(pagerable));

        rb.setMethod(RequestMethod.GET);
        rb.build().execute();
    }

    /**
     * Default GSON builder for the service.
     * <p/>
     * Builds with no exclusions, registers all type adapters required for TimeReportingService.
     *
     * @return GsonBuilder instance with all type adapters registered.
     */
    public static GsonBuilder getGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(LocalTime.class, new LocalTimeDeserializer());
        gsonBuilder.registerTypeAdapter(LocalDate.class, new LocalDateSerializer());

        return gsonBuilder;
    }

    /**
     * Creates a new instance of the TimeReportingService and adds the given delegate to it
     *
     * @param callback Delegate instance to pass the delegate callbacks to.
     * @return TimeReportingService instance with the delegate attached.
     */
    public static TimeReportingService createForDelegate(@NonNull TimeReportingServiceDelegate callback) {
        TimeReportingService trs = new TimeReportingService();
        trs.addCallback(callback);

        return trs;
    }

    private void addCallback(@NonNull TimeReportingServiceDelegate callback) {
        if (mCallback == null) {
            mCallback = new NoNullSet<>();
        }

        NoNullSet.withoutNullContexts(mCallback).add(callback);
    }

    /**
     * Requests to delete time `time` from the server.
     *
     * @param time Time to delete.
     */
    public void startRequestDeleteTime(@NonNull final Time time) {
        // While another request from this instance is pending, the call is silently dropped and no
        // delegate hears about it.
        if (!mIsRunning) {
            mIsRunning = true;
            SIRequestBuilder rb = SIRequestBuilder.create();
            rb.setMethod(RequestMethod.POST);
            rb.setEndpoint("time/delete");

            rb.addPathParam("id", String.valueOf(time.getId()));
            rb.addCallback(new Responsable() {
                @Override
                public void onResult(ResponseInfo error, String result) {
                    for (TimeReportingServiceDelegate delegate : mCallback) {
                        delegate.onTimeDeleted(time);
                    }

                    mIsRunning = false;
                }

                @Override
                public void onError(ResponseInfo resApi, String result) {
                    for (TimeReportingServiceDelegate delegate : mCallback) {
                        delegate.onError(resApi, result);
                    }

                    mIsRunning = false;
                }

                @Override
                public void onCancelled(ResponseInfo error) {
                    for (TimeReportingServiceDelegate delegate : mCallback) {
                        delegate.onError(error, null);
                    }

                    mIsRunning = false;
                }
            });

            rb.setMethod(RequestMethod.GET);
            rb.build().execute();
        }
    }

    /**
     * Builds a where filter for the times service to obtain times for year x, month y and day z. Adds the current user's id if passUserId is set.
     *
     * @return String representing the year, month and day as a server side readable filter format.
     */
    protected String getFilter(Pageable group, boolean passUserId) {
        SIUser user = UserProfileManager.getInstance().getCurrent();
        String filter = "";
        filter += "year:";
        filter += String.valueOf(group.getYear());
        filter += ";";
        filter += "month:";
        filter += String.valueOf(group.getMonth());
        filter += ";";
        filter += "day:";
        filter += String.valueOf(group.getDay());

        if (passUserId) {
            filter += ";";
            filter += "user_id:";
            filter += String.valueOf(user.getId());
        }

        return filter;
    }

    /**
     * Overwrites the old time entry.
     *
     * @param time Time to modify on the server, identified by its id.
     */
    public void startRequestUpdateTime(@NonNull final Time time) {
        if (!mIsRunning) {
            mIsRunning = true;
            SIRequestBuilder requestBuilder = SIRequestBuilder.create();

            // EditingExclusionStrategy limits which Time fields go into the edit body. The same
            // LocalTime and LocalDate adapters as getGsonBuilder are registered.
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setExclusionStrategies(new EditingExclusionStrategy());
            gsonBuilder.registerTypeAdapter(LocalTime.class, new LocalTimeDeserializer());
            gsonBuilder.registerTypeAdapter(LocalDate.class, new LocalDateSerializer());

            requestBuilder.setMethod(RequestMethod.POST);
            requestBuilder.setEndpoint("time/edit");

            requestBuilder.addPathParam("id", String.valueOf(time.getId()));
            requestBuilder.setBodyParams(gsonBuilder.create().toJson(time));
            requestBuilder.addCallback(new Responsable() {
                @Override
                public void onResult(ResponseInfo error, String result) {
                    // check the server response
                    Gson gson = TimeReportingService.getGsonBuilder().create();
                    APIResponse rid = gson.fromJson(result, APIResponse.class);

                    // Delegates hear about the update only when the server reports no error. On an
                    // error flag, only mIsRunning is cleared.
                    if (!rid.isError()) {
                        for (TimeReportingServiceDelegate delegate : mCallback) {
                            delegate.onTimeUpdated(time);
                        }
                    }

                    mIsRunning = false;
                }

                @Override
                public void onError(ResponseInfo resApi, String result) {
                    for (TimeReportingServiceDelegate delegate : mCallback) {
                        delegate.onError(resApi, result);
                    }

                    mIsRunning = false;
                }

                @Override
                public void onCancelled(ResponseInfo error) {
                    // A cancelled update clears the flag but notifies no delegate.
                    mIsRunning = false;
                }
            });

            requestBuilder.build().execute();
        }
    }


    public void startRequestCreateNewTime(@NonNull final Time time) {
        if (!mIsRunning) {
            // prepare request
            mIsRunning = true;
            SIRequestBuilder rb = SIRequestBuilder.create();
            rb.setMethod(RequestMethod.POST);
            rb.setEndpoint("time/add");

            GsonBuilder gb = new GsonBuilder();
            // CreatingExclusionStrategy decides which fields of the new Time go into the add body.
            gb.setExclusionStrategies(new CreatingExclusionStrategy());
            gb.registerTypeAdapter(LocalTime.class, new LocalTimeDeserializer());
            gb.registerTypeAdapter(LocalDate.class, new LocalDateSerializer());

            rb.setBodyParams(gb.create().toJson(time));

            rb.addCallback(new Responsable() {
                @Override
                public void onResult(ResponseInfo error, String result) {
                    // check the server response
                    Gson gson = TimeReportingService.getGsonBuilder().create();
                    // The Time object passed in is changed in place, so the caller's instance
                    // carries the server's id.
                    ResponseId rid = gson.fromJson(result, ResponseId.class);
                    if (rid.isError()) {
                        for (TimeReportingServiceDelegate delegate : mCallback) {
                            delegate.onError(error, result);
                        }
                    } else {
                        // set the id returned by the server
                        time.setId(rid.getId());

                        // The id is set before the delegates run, so they receive the time with
                        // its server-assigned id.
                        for (TimeReportingServiceDelegate delegate : mCallback) {
                            delegate.onTimeCreated(time);
                        }
                    }

                    mIsRunning = false;
                }

                @Override
                public void onError(ResponseInfo resApi, String result) {
                    for (TimeReportingServiceDelegate delegate : mCallback) {
                        delegate.onError(resApi, result);
                    }

                    mIsRunning = false;
                }

                @Override
                public void onCancelled(ResponseInfo error) {
                    // A cancelled create clears the flag but notifies no delegate.
                    mIsRunning = false;
                }
            });

            rb.build().execute();
        }
    }

    /**
     * This is an inner class so it can clear the owning service's mIsRunning flag.
     */
    private final class TimeListResponseHandler implements Responsable {
        private final ReportingDate pagerable;

        private TimeListResponseHandler(ReportingDate pagerable) {
            this.pagerable = pagerable;
        }

        @Override
        public void onResult(ResponseInfo error, String result) {
            // process response
            // set a new type for the ResponseList object
            Type type = new TypeToken<ResponseList<Time>>() {
            }.getType();
            Gson gson = TimeReportingService.getGsonBuilder().create();

            // parse the response
            ResponseList<Time> respTime = gson.fromJson(result, type);

            // add times
            List<Time> times = respTime.getItems();

            // set new list with times
            pagerable.addTimes(times);
            // The pageable is filled and marked as no longer pending before the delegates run, so
            // they see the updated state.
            pagerable.isPending(false);

            // pass times to the delegates
            for (TimeReportingServiceDelegate delegate : mCallback) {
                delegate.onTimesFetched(pagerable, times);
            }

            mIsRunning = false;
        }

        @Override
        public void onError(ResponseInfo resApi, String result) {
            for (TimeReportingServiceDelegate delegate : mCallback) {
                delegate.onError(resApi, result);
            }

            mIsRunning = false;
        }

        @Override
        public void onCancelled(ResponseInfo error) {
            for (TimeReportingServiceDelegate delegate : mCallback) {
                // Unlike the delete handler, cancellation here calls onCancelled rather than
                // onError.
                delegate.onCancelled();
            }

            mIsRunning = false;
        }
    }
}
