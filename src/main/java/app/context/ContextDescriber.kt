package app.context

import kotlin.coroutines.CoroutineContext

internal object ContextDescriber {
    /** The fold step behind ContextNode.toString: the elements joined by ", ". */
    val describe: (String, CoroutineContext.Element) -> String = { acc, element ->
        if (acc.isEmpty()) element.toString() else "$acc, $element"
    }
}
