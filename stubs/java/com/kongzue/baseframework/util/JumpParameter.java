// Stand-in for kongzue BaseFramework's JumpParameter (not served): handed to initDatas, which never reads it.
package com.kongzue.baseframework.util;

/**
 * This class holds no values here, unlike BaseFramework's, which carries a jump's data.
 */
public class JumpParameter {
}
