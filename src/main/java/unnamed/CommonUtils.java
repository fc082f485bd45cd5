package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public final class CommonUtils {
    private CommonUtils() {
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean areEqual(final Object first, final Object second) {
        return Objects.equals(first, second);
    }

    /** Copies the whole input stream to the output stream. */
    public static void copyTo(final InputStream in, final OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
    }
}
