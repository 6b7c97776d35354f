package lime.taxi.key.lib.dao;

/**
 * The server does not accept this app's protocol version (HTTP 418): the app has to be updated.
 */
public class WrongAPIProtocolVersionException extends RuntimeException {
    public WrongAPIProtocolVersionException(String message) {
        super(message);
    }
}
