package unnamed;

public final class StringHelper {
    private StringHelper() {
    }

    /** True when the text is empty or holds only white space. */
    public static boolean isBlank(final String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
