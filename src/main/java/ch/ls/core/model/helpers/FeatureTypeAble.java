/*
 * Contract for feature types that expose only an int id.
 */
package ch.ls.core.model.helpers;

public interface FeatureTypeAble {

    int getId();
}
