package keyboard

import app.bridge.CompositeHandler
import io.flutter.plugin.common.MethodChannel
import messaging.MethodCall

/** Answers "getKeyboardState" with the pressed keys (physical to logical) the owner's target maps, or none without one. */
class KeyboardMethodHandler(private val owner: CompositeHandler) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "getKeyboardState") {
            result.success(owner.target as? Map<*, *> ?: emptyMap<Any?, Any?>())
        } else {
            result.notImplemented()
        }
    }
}
