package lime.taxi.taxiclient.webAPIv2.err;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An error the user should see, sent by the server as the JSON body of an HTTP 420 reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PublicException extends Exception {
    public PublicException() {
    }

    public PublicException(String message) {
        super(message);
    }
}
