/*
 * Holds the fields read from a transit card and renders the non-null ones as an IData string. load
 * wraps the IsoDep in an Iso7816.Tag and lets BjPublicCard.load build the card between connect and
 * close. It then returns the card's toString, or null. The protected parse helpers fill the fields
 * from raw APDU responses: parseInfo needs at least 30 bytes, parseBalance reads a 4-byte value,
 * and parseLog reads the 23-byte records gathered by readLog.
 */
package com.sylaza.mobile.common.nfc.util;

import android.annotation.SuppressLint;
import android.nfc.tech.IsoDep;

import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;
import com.ailk.common.data.impl.DatasetList;
import com.sylaza.mobile.common.nfc.impl.BjPublicCard;
import com.sylaza.mobile.common.nfc.tech.Iso7816;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressLint("NewApi")
public class PublicCard {
  protected static final byte[] DFI_MF   = { 0x3F, 0x00 };
  protected static final byte[] DFI_EP   = { 0x10, 0x01 };
  protected static final byte[] DFN_PSE  = { '1', 'P', 'A', 'Y', '.', 'S', 'Y', 'S', '.', 'D', 'D', 'F', '0', '1' };
  protected static final byte[] DFN_PXX  = { 0x50 };

  protected static final byte TRANS_CSU = 6;
  protected static final byte TRANS_CSU_CPX = 9;

  protected static final int MAX_LOG = 10;
  protected static final int SFI_EXTRA = 21;
  protected static final int SFI_LOG = 24;

  protected String id;
  protected String serl;
  protected String cash;
  protected String date;
  protected String count;
  protected String name;
  protected String version;
  protected String log;


  public static String load(IsoDep isoDep) {
    Iso7816.Tag tag = new Iso7816.Tag(isoDep);
    tag.connect();
    PublicCard card = BjPublicCard.load(tag);
    tag.close();
    return card != null ? card.toString() : null;
  }

  protected PublicCard(Iso7816.Tag tag) {
    id = tag.getID().toString();
  }

  protected void parseInfo(Iso7816.Response data, int len, boolean le) {
    if(!data.isOkey() || data.size() < 30) {
      date = version = serl = count = null;
    } else {
      byte buf[] = data.getBytes();

      // A len outside 1 to 10 falls back to hex of bytes 10 to 19. Otherwise the len bytes ending
      // at index 19 (read through toIntR when le is set) are masked to an unsigned 32-bit number.
      if(len < 1 || len > 10)
        serl = Util.toHexString(buf, 10, 10);
      else
        serl = String.format("%d", 0xffffffffL & (le ? Util.toIntR(buf, 19, len) : Util.toInt(buf, 20 - len, len)));

      version = buf[9] == 0 ? null : String.valueOf(buf[9]);

      // Bytes 20 to 23 and 24 to 27 print as two dotted hex groups, so 12 34 56 78 gives
      // "1234.56.78".
      date = String.format("%02X%02X.%02X.%02X - %02X%02X.%02X.%02X",
          buf[20], buf[21], buf[22], buf[23], buf[24], buf[25], buf[26], buf[27]);

      count = null;
    }
  }

  protected static boolean addLog(Iso7816.Response data, ArrayList<byte[]> logs) {
    if(!data.isOkey())
      return false;

    byte[] buf = data.getBytes();
    // Splits the payload into 23-byte records and drops any shorter tail. For 50 bytes, last is
    // 27, records start at 0 and 23, and 4 bytes are left unused.
    int last = buf.length - 23;
    if(last < 0)
      return false;

    for(int start = 0; start <= last; ) {
      int end = start + 23;
      logs.add(Arrays.copyOfRange(buf, start, end));
      start = end;
    }

    return true;
  }

  protected static ArrayList<byte[]> readLog(Iso7816.Tag tag, int sfi) {
    ArrayList<byte[]> logs = new ArrayList<byte[]>(MAX_LOG);
    Iso7816.Response response = tag.readRecord(sfi);
    // When the read without an index fails, records 1 to MAX_LOG are read one by one, stopping at
    // the first failure.
    if(!response.isOkey()) {
      for(int index = 1; index <= MAX_LOG; index++)
        if(!addLog(tag.readRecord(sfi, index), logs))
          break;
    } else {
      addLog(response, logs);
    }

    return logs;
  }

  protected void parseLog(ArrayList<byte[]> ...recordSets) {
    IDataset loglist = new DatasetList();
    IData logdata = null;
    for(ArrayList<byte[]> records : recordSets)
      if(records != null)
        for(byte[] buf : records) {
          logdata = new DataMap();
          // Records with a zero or negative amount are skipped. The amount is divided by 100, so
          // 1250 becomes 12.5, and a type byte of 6 or 9 is marked with '-'.
          int amount = Util.toInt(buf, 5, 4);
          if(amount <= 0)
            continue;

          logdata.put("date", String.format("%02X%02X.%02X.%02X %02X:%02X ",
                  buf[16], buf[17], buf[18], buf[19], buf[20], buf[21], buf[22]));
          logdata.put("cashType", buf[9] == TRANS_CSU || buf[9] == TRANS_CSU_CPX ? '-' : '+');
          logdata.put("cash", Util.toAmountString(amount / 100f));
          logdata.put("over", String.valueOf(Util.toInt(buf, 2, 3)));
          logdata.put("processNumber", Util.toHexString(buf, 10, 6));
          loglist.add(logdata);
        }

    log = loglist.toString();
  }


  protected void parseBalance(Iso7816.Response response) {
    if(!response.isOkey() || response.size() < 4) {
      cash = null;
    } else { 
      int v = Util.toInt(response.getBytes(), 0, 4);
      // Subtracting Integer.MIN_VALUE adds 2^31 with int wraparound, so 0x80000064 (-2147483548)
      // becomes 100 before the division by 100.
      if(v > 100000 || v < -100000)
        v -= Integer.MIN_VALUE;

      cash = Util.toAmountString(v / 100f);
    }
  }


  @Override
  public String toString() {
    IData json = new DataMap();
    if(serl != null)
      json.put("serl", serl);

    if(version != null)
      json.put("version", version);

    if(date != null)
      json.put("date", date);

    if(count != null)
      json.put("count", count);

    // A cash string of one character or less is left out.
    if(cash != null && cash.length() > 1)
      json.put("cash", cash);

    if(name != null)
      json.put("name", name);

    if(id != null)
      json.put("id", id);

    if(log != null)
      json.put("log", log);

    return json.toString();
  }
}
