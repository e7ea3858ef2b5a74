package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Base of the raw responses: the error code and message; subclasses add the payload. clone gives
 * a shallow copy of the same class, so a callback can cast it back to the subclass it received.
 */
public class BaseBean implements Serializable, Cloneable {

    public int errcode;
    public String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    @Override
    public Object clone() {
        // Object.clone keeps the runtime class and copies field by field, so subclasses need no
        // override; their lists stay shared.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // cannot happen: this class is Cloneable
            throw new AssertionError(e);
        }
    }
}
