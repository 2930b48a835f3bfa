package universal.tools.notifications

/**
 * Marks an activity that passes every intent it handles to [Manager.trySetNotificationTappedIntent],
 * so that a tapped notification reaches Unity.
 */
interface IHandleTappedNotification
