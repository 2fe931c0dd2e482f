package ch.ls.si.model.service;

import ch.ls.core.model.service.LayoutService;
import ch.ls.si.api.SIRequestBuilder;

public class SILayoutService extends LayoutService {

    /**
     * create a custom configured Request object, without assigning it to any endpoint (since it's dependent on the
     * api). Therefore the custom classes should only contain instantiation of that specific sub-class of RequestBuilder
     */
    @Override
    protected SIRequestBuilder getNewRequestBuilder() {
        return SIRequestBuilder.create();
    }

    /**
     * Private so that instances come only from create() or createForDelegate().
     */
    private SILayoutService() {
    }


    public static LayoutService create() {
        return new SILayoutService();
    }

    /**
     * Same as create(), but the given servicable is already registered as a callback when the
     * service is returned.
     */
    public static LayoutService createForDelagate(LayoutServicable servicable) {
        LayoutService ls = create();
        ls.addCallback(servicable);
        return ls;
    }


}
