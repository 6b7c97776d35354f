/*
 * Pairs the main unit's declension with the minor unit's, which is null for tenge and unknown
 * currencies.
 */
package currency.russian;

public class Denomination {
    private final Declension major;
    private final Declension minor;

    public Denomination(Declension major, Declension minor) {
        this.major = major;
        this.minor = minor;
    }
}
