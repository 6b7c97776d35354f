package lime.taxi.taxiclient.webAPIv2.err;

/**
 * The server no longer accepts the client's phone and PIN: the client has to register again.
 */
public class NeedReloginError extends RuntimeException {
    public NeedReloginError(String message) {
        super(message);
    }
}
