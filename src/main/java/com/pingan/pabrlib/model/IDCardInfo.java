package com.pingan.pabrlib.model;

/**
 * ID card of the user, sent (encrypted) with startPaPhone.
 */
public class IDCardInfo {
}
