package net.zalvovan;

import com.zalvovan.TestHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the listeners of a test were handed, one call's arguments at a time. */
final class Answers {
    private final List<Object[]> got = Collections.synchronizedList(new ArrayList<Object[]>());

    void add(Object... arguments) {
        got.add(arguments);
    }

    /** The arguments of the next listener call. */
    Object[] next() throws Exception {
        TestHost.await(() -> !got.isEmpty());
        return got.remove(0);
    }

    static int code(Object[] answer) {
        return ((Result) answer[0]).getCode();
    }
}
