package com.cyrator.modes;

/**
 * One entry of a waybill's wbFlowList (fastjson bean). No screen reads its fields yet.
 */
public class FenDetail {
}
