/*
 * Stand-in for the game's native engine library (renderer and game), which is not rebuilt here.
 * The shadows beside this file take the native calls of XQGESurfaceView and GameActivity; each
 * call is recorded with its arguments, where a test can read it, and printed. It computes nothing.
 */
package engine;

import java.util.ArrayList;
import java.util.List;

public final class Engine {
    private static final List<Object[]> calls = new ArrayList<>();

    static synchronized void record(String method, Object... args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof byte[]) {
                args[i] = ((byte[]) args[i]).clone();
            }
        }
        calls.add(new Object[] {method, args});
        StringBuilder line = new StringBuilder("engine: ").append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            line.append(i > 0 ? ", " : "");
            line.append(args[i] instanceof byte[] ? ((byte[]) args[i]).length + " bytes" : args[i]);
        }
        System.out.println(line.append(')'));
    }

    /** The arguments of each call made so far to the native method of that name. */
    public static synchronized List<Object[]> callsTo(String method) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] call : calls) {
            if (call[0].equals(method)) {
                found.add((Object[]) call[1]);
            }
        }
        return found;
    }

    public static synchronized void reset() {
        calls.clear();
    }
}
