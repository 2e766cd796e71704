package com.pribevan.mars.core.common;

/**
 * Base of CommonDefine, the stored key names of the SDK. The core defines no keys of its own.
 */
public class CommonDefineBase
{
}
