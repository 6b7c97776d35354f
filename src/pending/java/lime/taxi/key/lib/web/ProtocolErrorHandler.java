package lime.taxi.key.lib.web;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import g.b.c.n.i;
import g.b.e.a.h;
import g.b.e.a.j;

import lime.taxi.key.lib.dao.WrappedPublicException;
import lime.taxi.key.lib.dao.WrongAPIProtocolVersionException;
import lime.taxi.taxiclient.webAPIv2.err.PublicException;

public class ProtocolErrorHandler implements h {
    private final ObjectMapper mapper;

    public ProtocolErrorHandler(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    private final g.b.e.a.a delegate = new g.b.e.a.a();

    @Override
    public boolean do__2(i response) {
        int status = response.class_();
        if (status == 418) {
            return true;
        }
        if (status == 420) {
            return true;
        }
        return delegate.do__2(response);
    }

    @Override
    public void if__2(i response)  {
        if (response.class_() == 418) {
            throw new WrongAPIProtocolVersionException("Неправильная версия протокола. " + response.transient_());
        }
        if (response.class_() == 420) {
            try {
                PublicException e = mapper.readValue(response.do__2(), PublicException.class);
                throw new WrappedPublicException(e);
            } catch (JsonProcessingException e) {
                throw new j("Can't parse json result", e);
            }
        }
        delegate.if__2(response);
    }
}
