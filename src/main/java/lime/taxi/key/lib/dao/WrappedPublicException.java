package lime.taxi.key.lib.dao;

import lime.taxi.taxiclient.webAPIv2.err.PublicException;

/**
 * Carries a server's user-facing error (HTTP 420) out of the REST client, whose handler may throw
 * no checked exceptions but I/O ones.
 */
public class WrappedPublicException extends RuntimeException {
    public WrappedPublicException(PublicException e) {
        super(e.getMessage(), e);
    }
}
