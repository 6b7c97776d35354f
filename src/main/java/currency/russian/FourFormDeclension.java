/*
 * Stores four forms of a unit name, one more than ThreeFormDeclension, as given; the hryvnia and
 * kopeks declensions in RussianCurrencyFormatProvider use it.
 */
package currency.russian;

public class FourFormDeclension extends DeclensionBase {
    final String singular; // единственное число
    final String paucal; // мало 2-4
    final String plural; // много 5 - 0
    final String accusative; // винительный падеж

    public FourFormDeclension(String singular, String paucal, String plural, String accusative) {
        this.singular = singular;
        this.paucal = paucal;
        this.plural = plural;
        this.accusative = accusative;
    }
}
