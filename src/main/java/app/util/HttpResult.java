package app.util;

/**
 Class used to return the content of a web response
 */
public class HttpResult {

    /**
     * Empty string when fetch skipped the request or it threw.
     */
    public final String body;    // web page content

    public HttpResult(String body, int responseCode) {
        this.body = body;
    }
}
