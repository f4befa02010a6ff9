/*
 * Walks the first argument code point by code point, looks each up in the Emoji tables and prints
 * a line per match with its name, text, hex carrier codes and any fallback text. A base followed
 * by U+20E3, optionally with U+FE0F between, goes to capsCharOf and consumes the mark; everything
 * else goes to charOf. Values outside each lookup's range are skipped, since the lookups throw on
 * them.
 */
import org.weltaren.mobile.Emoji;

/**
 * Lists the emoji in the text it is given, with their carrier codes.
 * <p>
 * Run after the build: {@code java -cp target/classes example/EmojiExample.java TEXT}
 */
public class EmojiExample {

    /**
     * Prints one line for each emoji found in the first argument.
     *
     * @param args the text to walk
     */
    public static void main(final String[] args) {
        if (args.length == 0) {
            System.out.println("usage: java -cp target/classes example/EmojiExample.java TEXT");
            return;
        }
        final String text = args[0];
        boolean found = false;
        int i = 0;
        while (i < text.length()) {
            final int c = text.codePointAt(i);
            // charCount steps over both halves of a surrogate pair, so a code point such as
            // U+1F6C0 is read once.
            final int next = i + Character.charCount(c);
            // A keycap typed today carries U+FE0F between its base and the keycap mark.
            final int mark = next < text.length() && text.charAt(next) == '\uFE0F'
                    ? next + 1 : next;
            Emoji emoji = null;
            if (mark < text.length() && text.charAt(mark) == '\u20E3') {
                // capsCharOf takes values 0 to 57; the keycap mark is consumed with its base.
                if (c < 58) {
                    emoji = Emoji.capsCharOf(c);
                }
                i = mark + 1;
            } else {
                // charOf takes values 0 to 0x1FFFE.
                if (c < 0x1FFFF) {
                    emoji = Emoji.charOf(c);
                }
                i = next;
            }
            if (emoji != null) {
                found = true;
                final String fallback = emoji.fallbackText();
                System.out.println(emoji.name() + " " + emoji
                        + " docomo=" + hex(emoji.toDocomoCode())
                        + " kddi=" + hex(emoji.toKddiCode())
                        + " softbank=" + hex(emoji.toSoftbankCode())
                        + (fallback != null ? " fallback=" + fallback : ""));
            }
        }
        if (!found) {
            System.out.println("no emoji in the text");
        }
    }

    /**
     * Prints each byte as two uppercase hex digits, masking with 0xFF so bytes above 0x7F are not
     * shown negative; a null code, where the carrier lacks the emoji, prints as a dash.
     */
    private static String hex(final byte[] code) {
        if (code == null) {
            return "-";
        }
        final StringBuilder sb = new StringBuilder();
        for (byte b : code) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
