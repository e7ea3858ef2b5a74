package com.youzan.sdk.web.event;

/**
 * Stand-in for the Youzan SDK's share event (com.youzan.sdk.web.event): the page asks the app to
 * share it (action "share", the share data in the sender).
 */
public abstract class YouzanShareEvent extends Event {

    @Override
    public String subscribe() {
        return "share";
    }

    @Override
    public void call(EventSender sender) {
        share(sender);
    }

    public abstract void share(EventSender sender);
}
