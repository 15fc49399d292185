package com.melrelix.playwiremobile

/**
 * Settings an app may pass to [PlaywireMobileAds.initialize]; none are read yet.
 */
class PMAdsConfiguration
