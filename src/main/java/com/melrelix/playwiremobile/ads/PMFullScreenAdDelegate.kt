package com.melrelix.playwiremobile.ads

/**
 * Adds no members; it names the delegate type for full-screen ads.
 */
interface PMFullScreenAdDelegate : PMAdDelegate
