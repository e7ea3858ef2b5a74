package com.youzan.sdk.web.event;

/**
 * Stand-in for the Youzan SDK's login event (com.youzan.sdk.web.event): the page asks the app to
 * sign the user in (action "login").
 */
public abstract class YouzanLoginEvent extends Event {

    @Override
    public String subscribe() {
        return "login";
    }

    @Override
    public void call(EventSender sender) {
        login(sender);
    }

    public abstract void login(EventSender sender);
}
