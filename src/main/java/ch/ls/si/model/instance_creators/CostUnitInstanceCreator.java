/*
 * Gson InstanceCreator that returns a fresh CostUnit from its no-argument constructor whenever
 * Gson must build one, ignoring the requested type.
 */
package ch.ls.si.model.instance_creators;

import ch.ls.si.model.CostUnit;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public final class CostUnitInstanceCreator implements InstanceCreator<CostUnit> {
    @Override
    public CostUnit createInstance(Type type) {

        CostUnit cu = new CostUnit();
        return cu;
    }
}
