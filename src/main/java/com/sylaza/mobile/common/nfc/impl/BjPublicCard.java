package com.sylaza.mobile.common.nfc.impl;

import com.sylaza.mobile.common.nfc.tech.Iso7816;
import com.sylaza.mobile.common.nfc.util.PublicCard;

/**
 * 北京市政交通一卡通
 */
public class BjPublicCard extends PublicCard {
  /** 卡片信息文件 */
  protected static final int SFI_INFO = 4;

  protected BjPublicCard(Iso7816.Tag tag) {
    super(tag);
  }

  /**
   * 读取卡片，不是北京市政交通一卡通时返回null
   */
  public static BjPublicCard load(Iso7816.Tag tag) {
    // Returns null as soon as any step's status word is not 90 00.
    if (!tag.selectByName(DFN_PSE).isOkey())
      return null;

    // Read while the PSE is selected, because the SFI refers to the current file. It must
    // therefore precede selecting DFI_EP.
    Iso7816.Response info = tag.readBinary(SFI_INFO);
    if (!info.isOkey() || !tag.selectByID(DFI_EP).isOkey())
      return null;

    BjPublicCard card = new BjPublicCard(tag);
    card.parseInfo(info, 4, false);
    // Balance and log are read after the EP is selected.
    card.parseBalance(tag.getBalance(true));
    card.parseLog(readLog(tag, SFI_LOG));
    card.name = "北京市政交通一卡通";
    return card;
  }
}
