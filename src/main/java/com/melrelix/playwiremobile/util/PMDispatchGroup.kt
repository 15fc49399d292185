package com.melrelix.playwiremobile.util

class PMDispatchGroup {
    private var count = 0
    private var runnable: (()->Unit)? = null

    @Synchronized
    fun enter() {
        count += 1
    }

    @Synchronized
    fun leave() {
        count -= 1
        notifyGroup()
    }

    /**
     * Runs r at once if count is already zero or below; r stays set and runs again on each later
     * leave.
     */
    @Synchronized
    fun notify(r: () -> Unit) {
        runnable = r
        notifyGroup()
    }

    private fun notifyGroup() {
        val runnable = runnable ?: return
        // Copied into a local val so the null check and the call use the same reference,
        // even if the field is reassigned in between.
        if (count <= 0) {
            runnable()
        }
    }
}
