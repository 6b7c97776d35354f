package currency.russian;

/**
 * The word forms of a currency unit.
 */
public interface Declension {
}
