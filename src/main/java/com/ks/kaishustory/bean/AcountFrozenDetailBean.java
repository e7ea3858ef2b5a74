package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Details the server sends when an account bind fails because the account is frozen.
 */
public class AcountFrozenDetailBean implements Serializable {
}
