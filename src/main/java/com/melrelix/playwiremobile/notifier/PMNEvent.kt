package com.melrelix.playwiremobile.notifier

/**
 * One occurrence of an event type, as handed to [PMNotifier.notify].
 */
class PMNEvent(val type: PMNEventType)
