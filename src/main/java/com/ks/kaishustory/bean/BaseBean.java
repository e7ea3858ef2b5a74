package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Base of the plain response beans; clone gives a shallow copy of the same class.
 */
public class BaseBean implements Serializable, Cloneable {

    private int errcode;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    @Override
    public BaseBean clone() {
        try {
            return (BaseBean) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
