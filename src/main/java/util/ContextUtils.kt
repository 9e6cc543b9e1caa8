package util

import app.context.ContextNode
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object ContextUtils {
    /** ContextNode's plus: each element of [right] replaces the element of the same key in [left]. */
    fun plusContexts(left: CoroutineContext, right: CoroutineContext): CoroutineContext =
        if (right === EmptyCoroutineContext) left else right.fold(left) { acc, element ->
            val removed = acc.minusKey(element.key)
            if (removed === EmptyCoroutineContext) element else ContextNode(element, removed)
        }
}
