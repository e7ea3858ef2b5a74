package com.youzan.sdk.web.event;

/**
 * Stand-in for the Youzan SDK's page event (com.youzan.sdk.web.event): subscribed on a
 * YouzanClient, called when a page sends the action named by subscribe().
 */
public abstract class Event {

    public abstract String subscribe();

    public abstract void call(EventSender sender);
}
