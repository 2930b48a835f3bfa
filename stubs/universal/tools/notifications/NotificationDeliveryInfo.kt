// Stand-in for the notifications plug-in's NotificationDeliveryInfo (outside code that can't be had), written from
// its callers in universal/tools/notifications; it does the real work with Android's APIs.
package universal.tools.notifications

/** How and when a notification was delivered; stored with it as received. */
internal class NotificationDeliveryInfo(
    val triggerAtSystemTimeMillis: Long,
    val receivedAtSystemTimeMillis: Long,
    val shouldBeSeen: Boolean,
    val imageName: String?,
    val channelId: String?,
    val screenInteractive: Boolean,
    val style: UTNotificationStyle,
    val notShownReason: ManagerExt.NotShownReason?
)
