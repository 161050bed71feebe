package unnamed;

/**
 * The status code and body of one answer from a server.
 */
public class HttpResponse {
    public int statusCode;
    public String body;
}
