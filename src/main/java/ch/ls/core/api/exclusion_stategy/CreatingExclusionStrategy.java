package ch.ls.core.api.exclusion_stategy;

import ch.ls.core.api.exclusion_stategy.annotation.EditOnly;

import com.google.gson.FieldAttributes;

/*
    only exclude if @EditOnly annotation is applied or if super would also want to exclude (InternalOnly)
 */


public class CreatingExclusionStrategy extends EditingExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        boolean skipOurself = f.getAnnotation(EditOnly.class) != null;
        boolean superThinksToSkip = super.shouldSkipField(f);
        return skipOurself || superThinksToSkip;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
