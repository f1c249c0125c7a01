package com.ellera.clearview.gestures;

/**
 * Part of the small Tasker helper in stubs/ (see TaskerChecker): the state of Tasker as seen by
 * this app, checked in this order; OK when a task can be sent.
 */
enum TaskerStatus {
    NotInstalled, NoPermission, NotEnabled, AccessBlocked, NoReceiver, OK
}
