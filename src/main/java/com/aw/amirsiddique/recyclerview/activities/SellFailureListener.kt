/*
 * A failure listener that ignores the exception it receives.
 */
package com.aw.amirsiddique.recyclerview.activities

import com.google.android.gms.tasks.OnFailureListener

internal object SellFailureListener : OnFailureListener {
    override fun onFailure(exception: Exception) {
    }
}
