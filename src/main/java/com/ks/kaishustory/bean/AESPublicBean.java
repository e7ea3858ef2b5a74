package com.ks.kaishustory.bean;

/**
 * Response of the token and mobile-login calls: the result arrives as one AES-encrypted string.
 */
public class AESPublicBean extends PublicUseBean<String> {
}
