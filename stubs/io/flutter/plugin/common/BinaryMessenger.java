// Stand-in for Flutter's BinaryMessenger, with no codec: it keeps the handler set on each channel
// name and hands a call sent from the Dart side's part to it.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /**
     * The Dart side's part: sends call on the named channel. With no handler there, the reply is
     * notImplemented, as the Dart side gets a MissingPluginException either way.
     */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            // Runs synchronously here; Flutter delivers messages asynchronously.
            handler.onMethodCall(call, result);
        }
    }
}
