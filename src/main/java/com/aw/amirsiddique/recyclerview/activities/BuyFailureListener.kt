package com.aw.amirsiddique.recyclerview.activities

import com.google.android.gms.tasks.OnFailureListener

/**
 * Failure listener that ignores the error
 */
internal object BuyFailureListener: OnFailureListener {
    /**
     * Empty body: an exception passed here is neither reported nor retried.
     */
    override fun onFailure(exception: Exception) {
    }

}
