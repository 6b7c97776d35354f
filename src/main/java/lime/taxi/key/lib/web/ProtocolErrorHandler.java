/*
 * Replaces Spring's default REST error handling with rules for three statuses and passes every
 * other response to DefaultResponseErrorHandler. hasError flags 418 and 420 in addition to the
 * statuses the default handler already treats as errors. handleError then turns 418 into a
 * protocol-version exception, 420 into a wrapped server-side PublicException read from the JSON
 * body, and 401 into a relogin error.
 */
package lime.taxi.key.lib.web;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestClientException;

import lime.taxi.key.lib.dao.WrappedPublicException;
import lime.taxi.key.lib.dao.WrongAPIProtocolVersionException;
import lime.taxi.taxiclient.webAPIv2.err.NeedReloginError;
import lime.taxi.taxiclient.webAPIv2.err.PublicException;

public class ProtocolErrorHandler implements ResponseErrorHandler {
    private final ObjectMapper mapper;

    public ProtocolErrorHandler(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    private final DefaultResponseErrorHandler delegate = new DefaultResponseErrorHandler();

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        int status = response.getRawStatusCode();
        // 418 and 420 are not reported by the default handler, so they must be flagged here or
        // handleError would never see them.
        if (status == 418) {
            return true;
        }
        if (status == 420) {
            return true;
        }
        // Falls back to Spring's usual 4xx/5xx check, which also covers 401.
        return delegate.hasError(response);
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        if (response.getRawStatusCode() == 418) {
            throw new WrongAPIProtocolVersionException("Неправильная версия протокола. " + response.getStatusText());
        }
        if (response.getRawStatusCode() == 420) {
            try {
                // The response body is read as JSON into PublicException with the injected mapper.
                PublicException e = mapper.readValue(response.getBody(), PublicException.class);
                throw new WrappedPublicException(e);
            } catch (JsonProcessingException e) {
                // Malformed JSON in a 420 body is reported as a RestClientException that keeps the
                // parse error as its cause.
                throw new RestClientException("Can't parse json result", e);
            }
        }
        if (response.getRawStatusCode() == 401) {
            throw new NeedReloginError(response.getStatusText());
        }
        // Statuses not handled above fall back to Spring's standard HTTP error exceptions.
        delegate.handleError(response);
    }
}
