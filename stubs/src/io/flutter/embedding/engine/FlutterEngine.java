/*
 * Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine, which no reachable registry
 * serves. It runs no Dart: it only holds the DartExecutor that the app asks to run its entrypoint.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    /** Holds no isolate or native resources, so there is nothing to release. */
    public void destroy() {
    }
}
