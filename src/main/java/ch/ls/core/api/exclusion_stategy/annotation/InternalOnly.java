/*
 * Runtime-retained field marker that both exclusion strategies use to keep a field out of Gson.
 */
package ch.ls.core.api.exclusion_stategy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface InternalOnly {}
