package com.melrelix.playwiremobile.config

/**
 * Internal class describing the app section of the config; no app settings are read yet.
 */
internal class PMConfigApp
