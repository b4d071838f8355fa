package com.cyrator.modes;

/**
 * Unloading place of a waybill (fastjson bean): the same fields as the loading place.
 */
public class EndLoc extends StartLoc {
}
