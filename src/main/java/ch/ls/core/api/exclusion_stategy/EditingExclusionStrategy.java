/*
 * Gson exclusion strategy that omits fields annotated InternalOnly and never skips whole classes.
 */
package ch.ls.core.api.exclusion_stategy;

import ch.ls.core.api.exclusion_stategy.annotation.InternalOnly;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/*
    only exclude if @InternalOnly annotation is applied
 */


public class EditingExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // Works only because InternalOnly has runtime retention; otherwise getAnnotation would
        // find nothing.
        return f.getAnnotation(InternalOnly.class) != null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
