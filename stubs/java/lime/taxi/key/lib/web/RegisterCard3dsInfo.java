// Stand-in for the bank's card gateway client (billing): a 3-D Secure page, loaded by POST with params.
package lime.taxi.key.lib.web;

import java.util.Map;

public class RegisterCard3dsInfo {
    public final String url;
    public final Map<String, String> params;

    public RegisterCard3dsInfo(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }
}
