/*
 * Keeps ad targeting key-value pairs in a lock-guarded map; the client-tag and category helpers
 * build keys from the companion prefixes and go through add and remove, so every write takes the
 * same lock.
 */
package com.melrelix.playwiremobile.ads

class PMTargeting {
    private val targetingLock = Object()
    private val _targeting = HashMap<String, String>()

    fun getTargeting(): Map<String, String> {
        // Returns a copy, so callers can read it without holding the lock while other threads
        // change the map.
        synchronized(targetingLock) { return HashMap(_targeting) }
    }

    fun clear() {
        synchronized(targetingLock) { _targeting.clear() }
    }

    fun add(targets: Map<String, String>?) {
        synchronized(targetingLock) { targets?.let(_targeting::putAll) }
    }

    fun remove(keys: Array<String>) {
            synchronized(targetingLock) {
                keys.forEach(_targeting::remove)
            }
    }

    fun setClientTag(tag: String, at: Int) {
        // Tag at 2 becomes key cust_cli_tag_2, replacing any earlier value under that key.
        add(mapOf(Pair(clientTagBase + at, tag)))
    }

    fun removeClientTag(at: Int) {
        remove(arrayOf(clientTagBase + at))
    }

    // Client tag slots are numbered from 1; an empty tag clears its slot
    fun setClientTags(tags: Array<String>) {
        tags.forEachIndexed{ index, tag ->
            if (tag.isEmpty()) {
                removeClientTag(index + 1)
            } else {
                setClientTag(tag, index + 1)
            }
        }
    }

    fun setAppCategories(categories: Array<String>?) {
        // A null array leaves targeting unchanged; ["a","b"] is stored as "a,b".
        categories?.let { add(mapOf(Pair(categoriesTag, categories.joinToString(",")))) }
    }

    companion object {
        var clientTagBase = "cust_cli_tag_"
        var categoriesTag = "sitecont_cat"
    }
}
