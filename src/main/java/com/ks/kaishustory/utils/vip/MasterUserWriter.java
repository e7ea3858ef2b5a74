package com.ks.kaishustory.utils.vip;

import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.utils.CommonUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Saves the user as the login to restore, on the scheduler it is subscribed on.
 */
public class MasterUserWriter implements ObservableOnSubscribe<Object> {

    private final MasterUser masterUser;

    public MasterUserWriter(MasterUser masterUser) {
        this.masterUser = masterUser;
    }

    @Override
    public void subscribe(ObservableEmitter<Object> e) {
        CommonUtils.writeObjectToFile(masterUser);
        // No item is emitted. Completion only tells that the write has returned.
        e.onComplete();
    }
}
