/*
 * Adds nothing to Declension; both declension classes extend it.
 */
package currency.russian;

abstract public class DeclensionBase implements Declension {

}
