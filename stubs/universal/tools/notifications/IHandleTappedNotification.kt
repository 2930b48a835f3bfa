// Stand-in for the notifications plug-in's IHandleTappedNotification (outside code that can't be had), written from
// its callers in universal/tools/notifications; it does the real work with Android's APIs.
package universal.tools.notifications

/**
 * Marks an activity that passes every intent it handles to [Manager.trySetNotificationTappedIntent],
 * so that a tapped notification reaches Unity.
 */
interface IHandleTappedNotification
