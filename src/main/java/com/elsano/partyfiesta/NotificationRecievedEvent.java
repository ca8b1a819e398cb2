/*
 * Carries a push message's intent over EventBus; MainActivity reads its title and body extras and
 * reuses it as the notification's tap intent.
 */
package com.elsano.partyfiesta;

import android.content.Intent;

public class NotificationRecievedEvent {
    public final Intent intent;

    public NotificationRecievedEvent(Intent intent) {
        this.intent = intent;
    }
}
