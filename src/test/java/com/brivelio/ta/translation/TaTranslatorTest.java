package com.brivelio.ta.translation;

import static org.testng.Assert.assertEquals;

import com.brivelio.ta.test.TATestRunner;

import org.testng.annotations.Test;

/**
 * Translation through TaTranslator with the translator the configuration names (category Translation, absent in
 * TestGarage.xml, so the default TranslatorImpl): texts pass through, with defaults and substitutions applied.
 */
public class TaTranslatorTest extends TATestRunner {

    @Test
    public void translatesWithTheDefaultTranslator() {
        assertEquals(TaTranslator.translate("Claim"), "Claim");
        // A null text gives back the default passed with it.
        assertEquals(TaTranslator.translate(null, "No text"), "No text");
        // Placeholders take the arguments by index: {0} is 7, {1} is "Ann".
        assertEquals(TaTranslator.translate("Claim {0} of {1}", new Object[] {7, "Ann"}), "Claim 7 of Ann");
    }
}
