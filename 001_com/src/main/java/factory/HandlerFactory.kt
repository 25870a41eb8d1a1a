package factory

import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps one handler of each kind (e.g. 1 the old phone's send handler), so the screens that come
 * and go during a transfer share the handler that drives it.
 */
object HandlerFactory {
    /**
     * putIfAbsent on a concurrent map is atomic, so two screens racing for one kind both get the
     * first handler stored.
     */
    private val handlers = ConcurrentHashMap<Int, Any>()

    /** The handler kept for the kind, or [handler], kept from now on when there was none. */
    @JvmStatic
    fun getOrCreate(kind: Int, handler: Any): Any = handlers.putIfAbsent(kind, handler) ?: handler

    /** Forgets the kind's handler, so the next transfer gets a new one. */
    @JvmStatic
    fun remove(kind: Int) {
        handlers.remove(kind)
    }
}
