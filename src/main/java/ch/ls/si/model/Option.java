/*
 * Holds one workflow option that is either a speed or a recipient client, with speed taking
 * precedence in every accessor. The value is rendered as a title resource, as display text or as a
 * JSON object. It can be built through a constructor, the Builder, or from the speed key of a
 * process option response piece.
 */
package ch.ls.si.model;

import android.content.Context;
import android.support.annotation.NonNull;

import ch.dorroria.basecore.R;
import ch.ls.core.model.Speed;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.service.recurring.response_piece.ResponsePieceProcessOption;
import ch.ls.si.view.helpers.Recipientable;

import com.google.gson.JsonObject;

import java.io.Serializable;

public final class Option implements Serializable
{
    public Speed speed;
    public Recipientable client;

    public Option()
    {
    }

    /**
     * Maps the numeric key to a Speed through Speed.fromKey.
     */
    public Option(int id)
    {
        this.speed = Speed.fromKey(id);
    }

    public Option(Speed speed)
    {
        this.speed = speed;
    }

    public Option(Recipientable client)
    {
        this.client = client;
    }

    private Option(final Builder builder)
    {
        this.speed = builder.speed;
        this.client = builder.client;
    }

    public void setClient(Client client)
    {
        this.client = client;
    }

    /**
     * Throws ClientNotSetException rather than returning null.
     */
    @NonNull
    public Recipientable getClient() throws ClientNotSetException
    {
        if (client == null) {
            throw new ClientNotSetException("option does not have a client");
        }
        return client;
    }

    public static Option create(final ResponsePieceProcessOption option)
    {
        return new Option(Speed.fromKey(option.getSpeed()));
    }

    /**
     * Gives the speed label when a speed is set, otherwise the email label, even when the client
     * is also null.
     */
    public int getTitle()
    {
        return speed != null ? R.string.speed : R.string.email;
    }

    @NonNull
    public String valueAsString(Context ctx)
    {
        // Returns "" only when both speed and client are null.
        return speed != null ? speed.getTitle(ctx) : client == null ? "" : client.getEmail();
    }

    /**
     * Speed wins: an option holding both yields only a speed property, and one holding neither
     * gives an empty object.
     */
    public JsonObject asJsonValue()
    {
        final JsonObject optionJS = new JsonObject();
        if (speed != null) {
            optionJS.addProperty("speed", speed.id());
        } else if (client != null) {
            optionJS.addProperty("client_email", client.getEmail());
        }
        return optionJS;
    }

    public static final class Builder
    {
        private Speed speed;
        private Recipientable client;

        public Builder()
        {
        }

        public Builder speed(final Speed val)
        {
            this.speed = val;
            return this;
        }

        public Builder client(final Recipientable val)
        {
            this.client = val;
            return this;
        }

        public Option build()
        {
            return new Option(this);
        }
    }
}
