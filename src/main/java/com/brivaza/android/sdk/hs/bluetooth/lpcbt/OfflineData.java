/*
 * Holds one chunk of offline data: a state id, a sequence id, the raw bytes and a sort flag. It
 * only stores and returns what is set. The byte array is kept by reference, so a later change by
 * the caller shows through getOfflineData and toString.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

import java.util.Arrays;

public final class OfflineData
{
  private byte stateId;
  private byte sequenceId;
  private byte[] offlineData;
  private boolean isSort;

  public final byte getStateId()
  {
    return this.stateId;
  }

  public final void setSort(boolean isSort)
  {
    this.isSort = isSort;
  }

  public final void setStateId(byte stateId)
  {
    this.stateId = stateId;
  }

  public final void setOfflineData(byte[] offlineData)
  {
    this.offlineData = offlineData;
  }

  public final byte getSequenceId()
  {
    return this.sequenceId;
  }

  public final void setSequenceId(byte sequenceId)
  {
    this.sequenceId = sequenceId;
  }

  public final byte[] getOfflineData()
  {
    return this.offlineData;
  }

  @Override
  public final String toString()
  {
    return "HS4_OfflineDataClass [StateId=" + this.stateId + ", SequenceId=" + this.sequenceId + ", OffLineData=" + Arrays.toString(this.offlineData) + ", isSort=" + this.isSort + "]";
  }
}
