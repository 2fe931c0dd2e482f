/*
 * Builds Gson instances for several model families, each with deserializers for dates, enum-like
 * statuses, booleans or currency values. Every factory call creates and configures a new Gson.
 * Most adapters return null for JSON that is not a primitive, and some also turn parse failures
 * into null, so callers must handle null fields.
 */
package ch.ls.si.utilities;

import ch.ls.core.model.Currency;
import ch.ls.si.module.categories.model.CategoryStatus;
import ch.ls.si.module.cost.recurring.model.RecurringCostStatus;
import ch.ls.si.module.cost.regular.model.CostStatus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GsonUtils {

    private static final String TAG = GsonUtils.class.getSimpleName();

    public static Gson gsonForDrafts() {
        GsonBuilder builder = new GsonBuilder();
        // Builds a Joda LocalDate from the string form of a primitive; other JSON gives null.
        builder.registerTypeAdapter(LocalDate.class, new JsonDeserializer<LocalDate>() {
            @Override
            public LocalDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                if (json.isJsonPrimitive()) {
                    return new LocalDate(json.getAsString());
                }
                return null;
            }
        });
        return builder.create();
    }

    public static Gson gsonForCategories() {
        GsonBuilder builder = new GsonBuilder();
        // Parses the pattern "yyyy-MM-dd HH:mm:ss"; a string that does not match makes
        // parseDateTime throw, and nothing here catches it.
        builder.registerTypeAdapter(DateTime.class, new JsonDeserializer<DateTime>() {
            @Override
            public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                DateTime dateTime = null;
                if (json.isJsonPrimitive()) {
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                    dateTime = fmt.parseDateTime(json.getAsString());
                }
                return dateTime;
            }
        });

        builder.registerTypeAdapter(CategoryStatus.class, new JsonDeserializer<CategoryStatus>() {
            @Override
            public CategoryStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                // Any failure, whether a non-numeric value or an id that fromId rejects, is
                // swallowed and yields null.
                try {
                    if (json.isJsonPrimitive()) {
                        return CategoryStatus.fromId(json.getAsInt());
                    }
                } catch (Exception e) {
                    // ignored
                }
                return null;
            }
        });
        return builder.create();
    }


    public static Gson gsonForCost() {
        GsonBuilder builder = new GsonBuilder();

        // Registered for primitive boolean fields only. The strings "true", "1", "TRUE" and "True"
        // give true, and everything else gives false, including "false", "0", "yes" and any
        // non-primitive.
        builder.registerTypeAdapter(boolean.class, new JsonDeserializer<Boolean>() {
            @Override
            public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                if (json.isJsonPrimitive()) {
                    String str = json.getAsString();
                    switch (str) {
                        case "true":
                        case "1":
                        case "TRUE":
                        case "True":
                            return true;
                    }
                }

                return false;
            }
        });

        builder.registerTypeAdapter(LocalDate.class, new JsonDeserializer<LocalDate>() {

            @Override
            public LocalDate deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
                if (json.isJsonPrimitive()) {
                    return new LocalDate(json.getAsString());
                }
                return null;
            }
        });

        // A primitive that is not numeric makes getAsInt throw, and unlike the category status
        // adapter this one does not catch it.
        builder.registerTypeAdapter(CostStatus.class, new JsonDeserializer<CostStatus>() {
            @Override
            public CostStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                if (json.isJsonPrimitive()) {
                    return CostStatus.fromInt(json.getAsInt());
                }
                return null;
            }
        });
        return builder.create();
    }

    public static Gson gsonForRecurringCost() {
        GsonBuilder builder = new GsonBuilder();

        // Same lenient boolean mapping as in gsonForCost: "1" is true, and "0" or "yes" are false.
        builder.registerTypeAdapter(boolean.class, new JsonDeserializer<Boolean>() {
            @Override
            public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                if (json.isJsonPrimitive()) {
                    String str = json.getAsString();
                    switch (str) {
                        case "true":
                        case "1":
                        case "TRUE":
                        case "True":
                            return true;
                    }
                }

                return false;
            }
        });

        builder.registerTypeAdapter(RecurringCostStatus.class, new JsonDeserializer<RecurringCostStatus>() {
            @Override
            public RecurringCostStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

                RecurringCostStatus status = null;
                // getAsInt on an object or array throws as well, so any bad or non-primitive value
                // ends up as null here.
                try {
                    status = RecurringCostStatus.fromId(json.getAsInt());
                } catch (Exception e) {
                    // ignored
                }
                return status;
            }
        });

        builder.registerTypeAdapter(LocalDate.class, new JsonDeserializer<LocalDate>() {

            @Override
            public LocalDate deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
                if (json.isJsonPrimitive()) {
                    return new LocalDate(json.getAsString());
                }
                return null;
            }
        });

        // Currency values are read through Currency.fromString from the primitive's string; other
        // JSON gives null.
        builder.registerTypeAdapter(Currency.class, new JsonDeserializer<Currency>() {

            @Override
            public Currency deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
                if (json.isJsonPrimitive()) {
                    return Currency.fromString(json.getAsString());
                }
                return null;
            }
        });

        return builder.create();
    }

    public static Gson gsonForCurrency() {
        GsonBuilder builder = new GsonBuilder();

        // Standalone Gson that only adds the Currency string mapping, for payloads that need
        // nothing else.
        builder.registerTypeAdapter(Currency.class, new JsonDeserializer<Currency>() {
            @Override
            public Currency deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                if (json.isJsonPrimitive()) {
                    return Currency.fromString(json.getAsString());
                }
                return null;
            }
        });
        return builder.create();
    }
}
