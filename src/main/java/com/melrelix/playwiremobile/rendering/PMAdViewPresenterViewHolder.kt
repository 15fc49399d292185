/*
 * A presenter calls these when it adds or removes an ad here; the flags mark one banner replacing
 * another.
 */
package com.melrelix.playwiremobile.rendering

interface PMAdViewPresenterViewHolder {
    fun willStartPresentingAd(presenter: PMAdViewPresenter, refresh: Boolean)
    fun didEndPresentingAd(presenter: PMAdViewPresenter, willRefresh: Boolean)
}
