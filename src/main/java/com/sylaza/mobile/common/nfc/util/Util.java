package com.sylaza.mobile.common.nfc.util;

/**
 * 字节处理工具
 */
public class Util {

  /** 十六进制大写文本 */
  public static String toHexString(byte[] b, int offset, int length) {
    StringBuilder hex = new StringBuilder();
    // Example: {0x0A, 0xFF} gives "0AFF".
    for (int i = offset; i < offset + length; i++)
      hex.append(String.format("%02X", b[i] & 0xFF));
    return hex.toString();
  }

  /** 大端整数：b[offset]为最高字节 */
  public static int toInt(byte[] b, int offset, int length) {
    int ret = 0;
    for (int i = offset; i < offset + length; i++)
      ret = (ret << 8) | (b[i] & 0xFF);
    return ret;
  }

  /** 小端整数：存放在b[offset - length + 1]到b[offset]，b[offset]为最高字节 */
  public static int toIntR(byte[] b, int offset, int length) {
    int ret = 0;
    // Reads downward from offset: toIntR({0x01, 0x02}, 1, 2) gives 0x0201.
    for (int i = offset; i > offset - length; i--)
      ret = (ret << 8) | (b[i] & 0xFF);
    return ret;
  }

  /** 金额(元)，保留两位小数 */
  public static String toAmountString(float value) {
    // Uses the default locale, so the decimal separator can be a comma.
    return String.format("%.2f", value);
  }
}
