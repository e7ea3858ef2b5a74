package com.youzan.sdk.web.event;

/**
 * Stand-in for the Youzan SDK's navigation event (com.youzan.sdk.web.event): the page reports a
 * navigation step (action "navigator"; "isFinished" and "exitFrame" in the sender).
 */
public abstract class YouzanNavigatorEvent extends Event {

    @Override
    public String subscribe() {
        return "navigator";
    }

    @Override
    public void call(EventSender sender) {
        navigatorEvent(sender, sender.getData().optBoolean("isFinished"));
    }

    public abstract void navigatorEvent(EventSender sender, boolean isFinished);
}
