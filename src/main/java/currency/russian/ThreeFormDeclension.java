/*
 * Stores three forms of a unit name as given; tenge and the blank no-unit case repeat one word for
 * all three.
 */
package currency.russian;

public class ThreeFormDeclension extends DeclensionBase {
    final String singular; // единственное число
    final String paucal; // мало 2-4
    final String plural; // много 5- 0

    public ThreeFormDeclension(String singular, String paucal, String plural) {
        this.singular = singular;
        this.paucal = paucal;
        this.plural = plural;
    }
}
