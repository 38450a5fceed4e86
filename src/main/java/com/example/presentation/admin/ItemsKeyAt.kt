/*
 * Maps an index to the key that key gives for items[index].
 */
package com.example.presentation.admin

class ItemsKeyAt(
    private val key: Function1<Any?, Any?>,
    private val items: kotlin.collections.List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(
      index: Int
    ): Any? = key(
        items[index]
      )
}
