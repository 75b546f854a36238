package ae.bravirix.broker

class JSInterfaceMessage {
    companion object {
        /**
         * JSInterface calls this directly on the bridge thread.
         */
        fun registerForRemoteNotifications(context: Bravirix) {
        }
    }
}
