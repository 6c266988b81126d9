package com.sylaza.mobile.common.nfc.tech;

import android.nfc.tech.IsoDep;

import com.sylaza.mobile.common.nfc.util.Util;

import java.io.IOException;
import java.util.Arrays;

/**
 * ISO 7816-4 命令与应答
 */
public class Iso7816 {

  /**
   * 卡片应答：数据加两字节状态字
   */
  public static class Response {
    private final byte[] raw;

    public Response(byte[] raw) {
      // A null reply from a failed exchange becomes empty, so isOkey is false and size is 0.
      this.raw = raw != null ? raw : new byte[0];
    }

    /** 状态字为 90 00 */
    public boolean isOkey() {
      int len = raw.length;
      return len >= 2 && raw[len - 2] == (byte) 0x90 && raw[len - 1] == 0x00;
    }

    /** 数据长度(不含状态字) */
    public int size() {
      // Clamped so a one-byte reply gives 0, not -1.
      return Math.max(raw.length - 2, 0);
    }

    /** 数据(不含状态字) */
    public byte[] getBytes() {
      // Drops the trailing status word, e.g. 01 02 90 00 gives 01 02.
      return Arrays.copyOf(raw, size());
    }
  }

  /**
   * 基于IsoDep的卡片
   */
  public static class Tag {
    private final IsoDep nfcTag;

    public Tag(IsoDep nfcTag) {
      this.nfcTag = nfcTag;
    }

    /** 卡片UID的十六进制文本 */
    public String getID() {
      byte[] id = nfcTag.getTag().getId();
      return Util.toHexString(id, 0, id.length);
    }

    public void connect() {
      try {
        // IOException is printed, not thrown.
        nfcTag.connect();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    public void close() {
      try {
        nfcTag.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    /** 发送命令，交互失败时应答为空(非成功) */
    private Response transceive(byte... cmd) {
      try {
        // IOException becomes an empty, non-OK response, so callers only check isOkey.
        return new Response(nfcTag.transceive(cmd));
      } catch (IOException e) {
        return new Response(null);
      }
    }

    private static byte[] command(int cla, int ins, int p1, int p2, byte[] data, boolean le) {
      // Header CLA INS P1 P2 Lc, then the data, then an optional Le left as 00.
      byte[] cmd = new byte[5 + data.length + (le ? 1 : 0)];
      cmd[0] = (byte) cla;
      cmd[1] = (byte) ins;
      cmd[2] = (byte) p1;
      cmd[3] = (byte) p2;
      // Lc is one byte, so data over 255 bytes wraps. Example: selectByID(0x10, 0x01) sends 00 A4
      // 00 00 02 10 01.
      cmd[4] = (byte) data.length;
      System.arraycopy(data, 0, cmd, 5, data.length);
      return cmd;
    }

    /** SELECT 按文件标识 */
    public Response selectByID(byte... id) {
      return transceive(command(0x00, 0xA4, 0x00, 0x00, id, false));
    }

    /** SELECT 按名称 */
    public Response selectByName(byte... name) {
      return transceive(command(0x00, 0xA4, 0x04, 0x00, name, true));
    }

    /** READ BINARY 短文件标识的整个文件 */
    public Response readBinary(int sfi) {
      // Bit 0x80 marks P1 as a short file identifier held in its low five bits. sfi 4 gives P1 84,
      // offset 0, Le 00.
      return transceive((byte) 0x00, (byte) 0xB0, (byte) (0x80 | (sfi & 0x1F)), (byte) 0x00, (byte) 0x00);
    }

    /** READ RECORD 短文件标识的全部记录 */
    public Response readRecord(int sfi) {
      // P2 holds the SFI shifted left by 3 plus mode 05 (records from P1 onward); sfi 4 gives 25.
      return transceive((byte) 0x00, (byte) 0xB2, (byte) 0x01, (byte) ((sfi << 3) | 0x05), (byte) 0x00);
    }

    /** READ RECORD 短文件标识的第index条记录 */
    public Response readRecord(int sfi, int index) {
      // Mode 04 reads only record number index; sfi 4 gives P2 24.
      return transceive((byte) 0x00, (byte) 0xB2, (byte) index, (byte) ((sfi << 3) | 0x04), (byte) 0x00);
    }

    /** GET BALANCE 电子钱包(isEP)或电子存折的余额 */
    public Response getBalance(boolean isEP) {
      // Proprietary class 80 with Le 4 for a four-byte balance.
      return transceive((byte) 0x80, (byte) 0x5C, (byte) 0x00, (byte) (isEP ? 0x02 : 0x01), (byte) 0x04);
    }
  }
}
