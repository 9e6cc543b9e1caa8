/*
 * Implements a coroutine context as a linked chain in which each node holds one element and a tail
 * that is either another node or a single element. Lookup and removal walk the chain from head to
 * tail. Fold visits the innermost tail first, and equality compares element counts before checking
 * each element of this chain against the other context.
 */
package app.context

import util.ContextUtils
import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal class ContextNode(
    @JvmField
    val head: CoroutineContext.Element,
    @JvmField
    val tail: CoroutineContext
) : CoroutineContext, Serializable {

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        val element = head.get(key)
        if (element != null) return tail
        val newTail = tail.minusKey(key)
        // If the key was absent the same node is returned unchanged; if removal leaves nothing,
        // the head alone is returned, so a node is never built over an empty tail.
        return if (newTail === tail) this else if (newTail === EmptyCoroutineContext) head else ContextNode(head, newTail)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is ContextNode) {
            // Counting starts at 2 because the last node contributes both its head and its element
            // tail; for example, a chain of two nodes counts 3.
            var otherSize = 2
            var current: ContextNode = other
            while (true) {
                val tailNode = current.tail as? ContextNode
                if (tailNode == null) {
                    break
                }
                otherSize++
                current = tailNode
            }
            var thisSize = 2
            var currentNode: ContextNode? = this
            while (true) {
                val tailNode = currentNode?.tail as? ContextNode
                if (tailNode == null) {
                    break
                }
                thisSize++
                currentNode = tailNode
            }
            // With equal counts, finding each of this chain's elements in other is taken as
            // equality, so element order does not matter.
            if (thisSize == otherSize) {
                var element = this
                var all = true
                while (true) {
                    val key = element.head.key
                    if (other.get(key) != element.head) {
                        all = false
                        break
                    }
                    val nextNode = element.tail as? ContextNode
                    if (nextNode == null) {
                        val finalElement = element.tail as CoroutineContext.Element
                        val finalKey = finalElement.key
                        if (other.get(finalKey) != finalElement) {
                            all = false
                        }
                        break
                    }
                    element = nextNode
                }
                return all
            }
        }
        return false
    }

    override fun hashCode(): Int {
        // Summing head and tail hashes ignores element order, matching equals.
        return tail.hashCode() + head.hashCode()
    }

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R {
        // The tail is folded first, so operation sees the innermost element first and this head
        // last.
        val mapped = tail.fold(initial, operation)
        return operation.invoke(mapped, head)
    }

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var current = this
        while (true) {
            val element = current.head.get(key)
            if (element != null) return element
            val next = current.tail as? ContextNode
            if (next == null) {
                // At the last node the tail is not a node, and its own get ends the search.
                return current.tail.get(key)
            }
            current = next
        }
    }

    override fun plus(context: CoroutineContext): CoroutineContext {
        return ContextUtils.plusContexts(this, context)
    }

    override fun toString(): String {
        val describedString = fold("", ContextDescriber.describe)
        return "[$describedString]"
    }
}
