/*
 * Runtime-retained field marker; the creating exclusion strategy omits fields carrying it from
 * Gson output.
 */
package ch.ls.core.api.exclusion_stategy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface EditOnly {}
