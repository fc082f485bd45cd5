package unnamed;

import java.util.Collections;
import java.util.List;

public final class EmptyList {
    /** An empty, unmodifiable list, raw so that it stands for a list of any element type. */
    @SuppressWarnings("rawtypes")
    public static final List INSTANCE = Collections.emptyList();

    private EmptyList() {
    }
}
