/*
 * Wraps NewsActivity's commentAdapter as a bound, mutable property reference whose receiver is the
 * activity passed in; get and set go straight to that field.
 */
package com.aw.amirsiddique.recyclerview.activities

import com.aw.amirsiddique.recyclerview.adapters.CommentAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class FilterByStockSymbolCommentAdapterReference(activity: NewsActivity): MutablePropertyReference0(activity) {
    override fun get(): Any {
        return (receiver as NewsActivity).commentAdapter
    }

    /**
     * The cast and !! make a null value throw a NullPointerException, so the field is never set to
     * null.
     */
    override fun set(value: Any?) {
        (receiver as NewsActivity).commentAdapter = (value as CommentAdapter?)!!
    }

    override val name: String
        get() = "commentAdapter"

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(NewsActivity::class.java)

    override fun getSignature(): String =
        "getCommentAdapter()Lcom/aw/amirsiddique/recyclerview/adapters/CommentAdapter;"
}
