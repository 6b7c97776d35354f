/*
 * Checks Russian currency formatting under a ru_RU default locale. It covers ruble output for
 * several counts, fixed decimals for BYN, KZT's own sign, and fallback for unknown currency codes
 * and languages.
 */
package currency.russian;

import static org.junit.Assert.assertEquals;

import currency.Currency;
import currency.CurrencyFormatter;
import currency.CurrencyRegistry;

import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RussianCurrencyFormatProviderTest {
    private static Locale saved;

    @BeforeClass
    public static void russianLocale() {
        // Saved before switching so restoreLocale can put back the JVM-wide default, which later
        // test classes would otherwise inherit.
        saved = Locale.getDefault();
        Locale.setDefault(new Locale("ru", "RU"));
    }

    @AfterClass
    public static void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void costIsWrittenWithTheUnitForEveryCount() {
        CurrencyFormatter rub = new RussianCurrencyFormatProvider().getFormatter(Currency.RUB);
        // Russian uses different plural forms for 1, 2, 5, 11 and 21, yet each count expects the
        // same "руб" unit. This asserts that the unit does not vary with the count.
        for (int units : new int[] {1, 2, 5, 11, 21}) {
            assertEquals(units + "\u00a0руб", rub.formatLong(units));
            assertEquals(units + "\u00a0р", rub.formatSymbol(units));
            assertEquals(String.valueOf(units), rub.formatNumber(units));
        }
        // 12.50 becomes "12,5": a comma is the decimal separator, and the trailing zero is dropped
        // for RUB, unlike BYN below.
        assertEquals("12,5\u00a0руб", rub.formatLong(12.50));
    }

    @Test
    public void bynAlwaysHasTwoDecimalsAndKztItsOwnSign() {
        CurrencyFormatter byn = new RussianCurrencyFormatProvider().getFormatter(Currency.BYN);
        // 5 is written as "5,00", so BYN keeps two decimals even for a whole amount.
        assertEquals("5,00\u00a0руб", byn.formatLong(5));
        CurrencyFormatter kzt = new RussianCurrencyFormatProvider().getFormatter(Currency.KZT);
        assertEquals("21\u00a0\u0422", kzt.formatSymbol(21));
    }

    @Test
    public void unknownCurrencyAndLanguageFallBack() {
        // Lowercase "rub" maps to UNKNOWN, so parseOrUnknown is case-sensitive; null also gives
        // UNKNOWN rather than throwing.
        assertEquals(Currency.UNKNOWN, Currency.parseOrUnknown("rub"));
        assertEquals(Currency.UNKNOWN, Currency.parseOrUnknown(null));
        CurrencyFormatter unknown = CurrencyRegistry.forLanguage("en").getFormatter(Currency.parseOrUnknown("XYZ"));
        // An unknown currency under an unsupported language formats as the bare number, with no
        // unit.
        assertEquals("11", unknown.formatLong(11));
    }
}
