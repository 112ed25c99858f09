/*
 * Java builds INSTANCE once, when getInstance first touches this class.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

final class ManagerHolder
{
  static final LpcbtManager INSTANCE = new LpcbtManager((byte) 0);
}
