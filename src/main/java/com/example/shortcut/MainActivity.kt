package com.example.shortcut

import androidx.annotation.NonNull
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugins.GeneratedPluginRegistrant
import java.io.File

class MainActivity : FlutterActivity() {
    /**
     * The Dart side must open a MethodChannel with this exact name, or its calls never reach the
     * handler registered below.
     */
    private val CHANNEL: String = "com.create.shortcut"

    override fun configureFlutterEngine(@NonNull flutterEngine: FlutterEngine) {
        // Registers the generated plugins on this engine before the custom channel is set up on
        // the same messenger.
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        val methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
        methodChannel.setMethodCallHandler(object : MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                when {
                    // Each argument is read by key, and a key missing from the call yields null.
                    // Dart gets success with a null value once createShortcutAndroid returns.
                    call.method == "createShortcut" -> {
                        createShortcutAndroid(
                            call.argument<String>("PATH"),
                            call.argument<String>("NAME"),
                            call.argument<Boolean>("IS_SHAPE_CIRCLE")
                        )
                        result.success(null)
                    }
                    call.method == "shareFile" -> {
                        // Utils.shareFile receives the whole MethodCall and reads its own
                        // arguments from it.
                        Utils.shareFile(this@MainActivity, call)
                        result.success(null)
                    }
                    else -> {
                        // Any other method name reports notImplemented back to the Dart caller.
                        result.notImplemented()
                    }
                }
            }
        })
    }

    fun createShortcutAndroid(path: String?, name: String?, isCircleShape: Boolean?) {
        // A null IS_SHAPE_CIRCLE argument falls back to false before reaching Utils.addShortCut.
        Utils.addShortCut(this,File(path),isCircleShape ?: false);
    }
}
