/*
 * Checks ProtocolErrorHandler, an error handler for Spring REST client responses, against
 * hand-built responses. Status 418 must become WrongAPIProtocolVersionException, with the status
 * text at the end of its message. Status 420 has its JSON body read as PublicException and wrapped
 * in WrappedPublicException. Status 200 counts as no error. The response helper builds each
 * ClientHttpResponse from a status, a status text and a body.
 */
package lime.taxi.key.lib.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;

import lime.taxi.key.lib.dao.WrappedPublicException;
import lime.taxi.key.lib.dao.WrongAPIProtocolVersionException;
import lime.taxi.taxiclient.webAPIv2.err.PublicException;

public class ProtocolErrorHandlerTest {
    /**
     * Unknown properties are ignored, so fields the serialized exception carries that have no
     * matching property do not make reading it back fail.
     */
    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final ProtocolErrorHandler handler = new ProtocolErrorHandler(mapper);

    @Test
    public void wrongProtocolVersionIs418() throws Exception {
        ClientHttpResponse response = response(418, "Old client", "");
        assertTrue(handler.hasError(response));
        try {
            handler.handleError(response);
            // fail is reached only if handleError returns normally. Its AssertionError is not
            // caught by the handler below.
            fail();
        } catch (WrongAPIProtocolVersionException e) {
            // Only the ending is checked, so the message may begin with other text before the
            // status text.
            assertTrue(e.getMessage().endsWith("Old client"));
        }
    }

    @Test
    public void publicErrorIs420WithTheServersException() throws Exception {
        // The body is written with the same mapper the handler reads with, so the round trip
        // depends only on that mapper's settings.
        String body = mapper.writeValueAsString(new PublicException("Card declined"));
        ClientHttpResponse response = response(420, "Public error", body);
        assertTrue(handler.hasError(response));
        try {
            handler.handleError(response);
            fail();
        } catch (WrappedPublicException e) {
            assertTrue(e.getCause() instanceof PublicException);
            assertEquals("Card declined", e.getCause().getMessage());
        }
    }

    @Test
    public void successIsNoError() throws Exception {
        assertFalse(handler.hasError(response(200, "OK", "{}")));
    }

    /**
     * getBody builds a new stream on each call, so the body can be read more than once. An empty
     * body gives an empty stream, and the headers carry nothing.
     */
    private static ClientHttpResponse response(int status, String text, String body) {
        return new ClientHttpResponse() {
            public HttpStatus getStatusCode() {
                return HttpStatus.valueOf(status);
            }

            public int getRawStatusCode() {
                return status;
            }

            public String getStatusText() {
                return text;
            }

            public void close() {
            }

            public InputStream getBody() {
                return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
            }

            public HttpHeaders getHeaders() {
                return new HttpHeaders();
            }
        };
    }
}
