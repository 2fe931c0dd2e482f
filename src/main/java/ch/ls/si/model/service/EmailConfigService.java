/*
 * Fetches a document's default e-mail settings and hands them to listeners as an EmailConfig built
 * from that document. Each new instance adds its delegate to a static set, and every response goes
 * to the whole set through getDelegates. The response is parsed with a shared, lazily created
 * GsonBuilder that registers the e-mail text deserializer for DocumentText.
 */
package ch.ls.si.model.service;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.utils.NoNullSet;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.model.DocumentText;
import ch.ls.si.model.EmailConfig;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.response.ResponseDefaultEmail;
import ch.ls.si.model.serializer.EmailDocumentTextDeserializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The delegate set is static. Every delegate added receives every response, whichever instance
 * made the request, until its screen is gone (see getDelegates).
 */
public final class EmailConfigService
{
    /**
     * Created on first use and shared, so every call returns the same builder object.
     */
    private static GsonBuilder mGsonBuilder;

    public interface EmailConfigServicable extends ContextEnabled
    {
        void onDefaultEmailConfigFetched(EmailConfig config);
    }

    private static NoNullSet<EmailConfigServicable> mDelegates;

    private EmailConfigService()
    {
    }

    /**
     * Does nothing for a null document. Otherwise it requests endpoint plus "/emaildefaults" with
     * the document id as a path parameter; for example, endpoint "x" and id 7 give
     * "x/emaildefaults" with id "7".
     */
    public void requestDefault(String endpoint, final SIDocument document)
    {
        if (document != null) {
            SIRequestBuilder builder = SIRequestBuilder.create();
            builder.addCallback(new Responsable()
            {
                @Override
                public void onCancelled(ResponseInfo error)
                {
                }

                @Override
                public void onError(ResponseInfo resApi, String msg)
                {
                    for (EmailConfigServicable o : getDelegates()) {
                        o.onError(resApi, msg);
                    }
                }

                @Override
                public void onResult(ResponseInfo error, String resp)
                {
                    Gson gson = getGsonBuilder().create();
                    ResponseDefaultEmail response = gson.fromJson(resp, ResponseDefaultEmail.class);

                    EmailConfig config = new EmailConfig(document);
                    // A null parse result, for example from an empty body, still yields a config
                    // for the document, just without server texts.
                    if (response != null) {
                        config.texts = response.texts;
                    }

                    for (EmailConfigServicable delegate : getDelegates()) {
                        delegate.onDefaultEmailConfigFetched(config);
                    }
                }
            });
            builder.setEndpoint(endpoint + "/emaildefaults");
            builder.addPathParam("id", String.valueOf(document.getId()));
            builder.setMethod(RequestMethod.GET);
            builder.build().execute();
        }
    }

    public static GsonBuilder getGsonBuilder()
    {
        if (mGsonBuilder == null) {
            mGsonBuilder = new GsonBuilder();
            mGsonBuilder.registerTypeAdapter(DocumentText.class, new EmailDocumentTextDeserializer());
        }
        return mGsonBuilder;
    }

    /**
     * Instances can only be created here, and each one adds its delegate to the shared set before
     * it is returned.
     */
    public static EmailConfigService createForDelegate(EmailConfigServicable delegate)
    {
        EmailConfigService ecs = new EmailConfigService();
        ecs.addCallback(delegate);
        return ecs;
    }

    private static NoNullSet<EmailConfigServicable> getDelegates()
    {
        return NoNullSet.withoutNullContexts(mDelegates);
    }

    /**
     * Creates the static set on first use. Delegates are only ever added here and never removed.
     */
    private void addCallback(EmailConfigServicable delegate)
    {
        if (mDelegates == null) {
            mDelegates = new NoNullSet<>();
        }
        mDelegates.add(delegate);
    }
}
