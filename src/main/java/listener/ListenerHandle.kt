package listener

/** Identifies one registered listener. */
class HandleKey

/** A listener's registration; a null key means it is no longer registered. */
class ListenerHandle(val key: HandleKey?)
