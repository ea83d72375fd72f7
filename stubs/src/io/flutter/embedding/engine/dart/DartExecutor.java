/*
 * Stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor, which no reachable
 * registry serves. There is no Dart VM here: executing an entrypoint only logs its name.
 */
package io.flutter.embedding.engine.dart;

import android.util.Log;

public class DartExecutor {
    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        Log.i("DartExecutor", "stand-in engine, Dart entrypoint not run: " + dartEntrypoint.dartEntrypointFunctionName);
    }

    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String dartEntrypointFunctionName) {
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }
}
