package navigation

import io.flutter.plugin.common.MethodChannel
import messaging.MethodCall

/** Acknowledges the route updates sent on "flutter/navigation"; the host keeps no route of its own. */
class NavigationHandler : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        result.success(null)
    }
}
