/*
 * Checks the two Emoji lookups against known entries, their Unicode text, two- or four-byte
 * carrier codes, null results and out-of-range exceptions, then runs the example in a child JVM
 * and compares its printed lines. runExample passes target/classes as classpath, so the classes
 * must be built and the working directory must be the project root.
 */
package org.weltaren.mobile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Tests of the {@link Emoji} lookups and conversions, and of the example that uses them.
 */
class EmojiTest {

    /**
     * Lets expected bytes above 0x7F be written unsigned; the cast keeps only the low eight bits.
     */
    private static byte[] bytes(final int... values) {
        final byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    void charOfFindsTheEntryOfACodePoint() {
        assertSame(Emoji.BLACK_SUN_WITH_RAYS, Emoji.charOf(0x2600));
        assertSame(Emoji.BATH, Emoji.charOf(0x1F6C0));
    }

    @Test
    void capsCharOfFindsTheKeycapOfABaseCharacter() {
        assertSame(Emoji.NUMBER_SIGN_WITH_KEYCAP, Emoji.capsCharOf('#'));
        assertSame(Emoji.EIGNT_WITH_KEYCAP, Emoji.capsCharOf('8'));
    }

    @Test
    void toCharsAndToStringGiveTheUnicodeText() {
        assertArrayEquals(new char[] {0x2600}, Emoji.BLACK_SUN_WITH_RAYS.toChars());
        assertEquals("\u2600", Emoji.BLACK_SUN_WITH_RAYS.toString());
        assertArrayEquals(new char[] {0xD83D, 0xDEC0}, Emoji.BATH.toChars());
        assertEquals("\uD83D\uDEC0", Emoji.BATH.toString());
        assertArrayEquals(new char[] {'#', 0x20E3}, Emoji.NUMBER_SIGN_WITH_KEYCAP.toChars());
        assertEquals("#\u20E3", Emoji.NUMBER_SIGN_WITH_KEYCAP.toString());
    }

    @Test
    void carrierCodesTakeTheTwoByteForm() {
        assertArrayEquals(bytes(0xF8, 0x9F), Emoji.BLACK_SUN_WITH_RAYS.toDocomoCode());
        assertArrayEquals(bytes(0xF6, 0x60), Emoji.BLACK_SUN_WITH_RAYS.toKddiCode());
        assertArrayEquals(bytes(0xF9, 0x8B), Emoji.BLACK_SUN_WITH_RAYS.toSoftbankCode());
    }

    @Test
    void fallbackTextIsSetOnlyByTheFiveArgumentEntries() {
        assertEquals("[\u96ea\u7d50\u6676]", Emoji.SNOWFLAKE.fallbackText());
        assertEquals("[]", Emoji.BATH.fallbackText());
        assertNull(Emoji.BLACK_SUN_WITH_RAYS.fallbackText());
        assertNull(Emoji.NUMBER_SIGN_WITH_KEYCAP.fallbackText());
    }

    @Test
    void exampleListsTheEmojiOfItsText() throws Exception {
        // Letters a, b and x print nothing, while the keycap and the surrogate pair each give one
        // line, so multi-char sequences must be consumed whole and in order.
        assertEquals("BLACK_SUN_WITH_RAYS \u2600 docomo=F89F kddi=F660 softbank=F98B\n"
                + "NUMBER_SIGN_WITH_KEYCAP #\u20E3 docomo=F985 kddi=F489 softbank=F7B0\n"
                + "SNOWFLAKE \u2744 docomo=- kddi=F662 softbank=- fallback=[\u96ea\u7d50\u6676]\n"
                + "BATH \uD83D\uDEC0 docomo=- kddi=F34B softbank=F780 fallback=[]\n",
                runExample("a\u2600b#\u20E3\u2744\uD83D\uDEC0x"));
        // The U+FE0F between base and mark has to be skipped for the keycap to be found.
        assertEquals("THREE_WITH_KEYCAP 3\u20E3 docomo=F989 kddi=F740 softbank=F7BE\n",
                runExample("3\uFE0F\u20E3"));
        // '*' plus the mark goes to capsCharOf, which gives null, and the trailing lone U+20E3
        // goes to charOf, also null, so only the fallback message appears.
        assertEquals("no emoji in the text\n", runExample("a*\u20E3\u20E3"));
    }

    private static String runExample(final String text) throws Exception {
        final String java = System.getProperty("java.home") + File.separator + "bin"
                + File.separator + "java";
        // UTF-8 is forced on file and stdout encoding so the emoji bytes decode alike on every
        // platform; stderr is merged so a compile error shows up in the compared text.
        final ProcessBuilder builder = new ProcessBuilder(java, "-Dfile.encoding=UTF-8",
                "-Dstdout.encoding=UTF-8", "-cp", "target/classes",
                "example/EmojiExample.java", text).redirectErrorStream(true);
        final Process process = builder.start();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output is drained before waitFor, so a child that fills the pipe cannot block with
        // no reader.
        try (InputStream in = process.getInputStream()) {
            final byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        }
        assertEquals(0, process.waitFor());
        // Separators are normalised so the expected strings hold on any platform.
        return new String(out.toByteArray(), StandardCharsets.UTF_8)
                .replace(System.lineSeparator(), "\n");
    }

    @Test
    void everyEntryIsFoundAgainByItsOwnLookup() {
        for (Emoji e : Emoji.values()) {
            final char[] chars = e.toChars();
            // A two-char entry ending in U+20E3 is a keycap found by its base; every other entry,
            // surrogate pairs included, by charOf of its first code point.
            if (chars.length == 2 && chars[1] == 0x20E3) {
                assertSame(e, Emoji.capsCharOf(chars[0]), e.name());
            } else {
                assertSame(e, Emoji.charOf(Character.codePointAt(chars, 0)), e.name());
            }
        }
    }

    @Test
    void joinedCodesTakeTheFourByteForm() {
        assertArrayEquals(bytes(0xF8, 0x9F, 0xF8, 0xA0), Emoji.SUN_BEHIND_CLOUD.toDocomoCode());
        assertArrayEquals(bytes(0xF6, 0x66), Emoji.SUN_BEHIND_CLOUD.toKddiCode());
        assertArrayEquals(bytes(0xF9, 0x8B, 0xF9, 0x8A), Emoji.SUN_BEHIND_CLOUD.toSoftbankCode());
    }

    @Test
    void carrierWithoutTheEmojiGivesNull() {
        assertNull(Emoji.SNOWFLAKE.toDocomoCode());
        assertNull(Emoji.SNOWFLAKE.toSoftbankCode());
        assertNull(Emoji.WAVY_DASH.toKddiCode());
    }

    @Test
    void valuesWithoutAnEntryGiveNull() {
        assertNull(Emoji.charOf('A'));
        // Zero lies inside both ranges but has no entry, so it gives null rather than throwing.
        assertNull(Emoji.charOf(0));
        assertNull(Emoji.charOf(0x20E3));
        assertNull(Emoji.capsCharOf('*'));
        assertNull(Emoji.capsCharOf(0));
    }

    @Test
    void valuesOutOfRangeThrow() {
        // Just past each range, at 0x1FFFF and 58, and at -1, the lookups throw
        // ArrayIndexOutOfBoundsException instead of returning null, which is why the example
        // checks ranges first.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> Emoji.charOf(-1));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> Emoji.charOf(0x1FFFF));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> Emoji.capsCharOf(-1));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> Emoji.capsCharOf(58));
    }
}
