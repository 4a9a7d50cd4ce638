package com.renvotro.nE2Link.parser.binary;

import com.renvotro.nE2Link.BSlotMetaDataFlags;

import java.util.Objects;

import javax.baja.sys.BFacets;

/**
 * A slot meta-data is a long (64 bits) which includes:
 * <ul>
 * <li><b>Bits 0..31:</b> Passed on to BSlotMetaDataFlags.
 * <li><b>Bit 8..11 :</b> The precision.
 * <li><b>Bit 16..23 : </b> A unsigned byte which contain the slotId.
 * </ul>
 */
public class SlotMetaData {

  /**
   * The slotMeta data as long
   */
  private final long metaData;

  /**
   * The slot precision
   */
  private final int precision;

  private final int slotId;

  /**
   * The meta data flags
   */
  private final BSlotMetaDataFlags metaDataFlags;

  /**
   * Example: 0x00A30500 gives precision 5 (bits 8..11) and slotId 163 (0xA3, bits 16..23), and the
   * flags get the low 32 bits. Precision ranges over 0..15 and slotId over 0..255.
   */
  public SlotMetaData(long slotMetaData) {
    this.metaData = slotMetaData;
    this.metaDataFlags = BSlotMetaDataFlags.make((int) (slotMetaData & 0xFFFFFFFF));
    this.precision = (int) ((slotMetaData >>> 8) & 0xF);
    this.slotId = (int) ((slotMetaData >>> 16) & 0xFF);

  }

  public long asLong() {
    return this.metaData;
  }

  /**
   * Keeps the full 64-bit value, not just the decoded fields.
   */
  public BFacets asFacets() {
    return BFacets.make("slotMetaData", this.metaData);
  }

  public int getPrecision() {
    return this.precision;
  }

  public int getSlotId() {
    return this.slotId;
  }

  public BSlotMetaDataFlags getMetaDataFlags() {
    return this.metaDataFlags;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    SlotMetaData that = (SlotMetaData) o;
    // Compares the decoded fields only, so values that differ only in bits 32..63 are equal.
    // hashCode uses the same fields.
    return precision == that.precision && slotId == that.slotId && metaDataFlags.equals(that.metaDataFlags);
  }

  @Override
  public int hashCode() {
    return Objects.hash(precision, slotId, metaDataFlags);
  }
}
