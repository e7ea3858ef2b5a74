package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Account handed to a login callback once the sign-in succeeded.
 */
public class AccountBean implements Serializable {
}
