package ch.ls.si.model.service;

import ch.ls.core.model.service.SignatureService;
import ch.ls.si.api.SIRequestBuilder;

public class SISignatureService extends SignatureService {
	/**
	 * creates a {@link SISignatureService} object, which is a subclass of {@link
	 * SignatureService}.
	 */
	public static SISignatureService create() {
		return new SISignatureService();
	}

	/**
	 * create a custom configured Request object, without assigning it to any endpoint (since it's dependent on the
	 * api). Therefore the custom classes should only contain instantiation of that specific sub-class of RequestBuilder
	 */
	@Override
	protected SIRequestBuilder getRequestBuilder() {
		return SIRequestBuilder.create();
	}

	/**
	 * Same as create(), but the callback is set before returning. Unlike create(), it returns the
	 * base type SignatureService.
	 */
	public static SignatureService create(SignatureServiceCallback callback) {
		SignatureService signatureService = create();
		signatureService.setCallback(callback);
		return signatureService;
	}
}
