package ch.ls.core.api;

import com.android.volley.Request;

/**
 * HTTP methods a request can be sent with, as Volley's Request.Method numbers.
 */
public enum RequestMethod {
    GET(Request.Method.GET),
    POST(Request.Method.POST);

    private final int method;

    RequestMethod(int method) {
        this.method = method;
    }

    public int getMethod() {
        return method;
    }
}
