/*
 * SearchMode variant that carries a query string, passing null to the SearchMode constructor.
 */
package lime.taxi.key.lib.ngui.suggest;

public final class SearchModeOne
        extends SearchMode {
    private final String query;

    public SearchModeOne(String paramString) {
        super(null);
        query = paramString;
    }

    public final String getQuery() {
        return query;
    }
}
