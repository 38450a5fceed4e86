/*
 * Maps an index to the content type that contentType gives for items[index].
 */
package com.example.presentation.admin

class ItemsContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: kotlin.collections.List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(
      index: Int
    ): Any? = contentType(
        items[index]
      )
}
