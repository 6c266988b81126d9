/*
 * Reads a contactless card from an Android NFC tag and returns an IData with isOk, type and msg.
 * load first tries PublicCard.load on the IsoDep tech. When that yields no text,
 * getMsgInfoByInitNfc connects by itself, sends every hex command in the cmds map and collects the
 * raw responses. Tags without IsoDep give null.
 */
package com.sylaza.mobile.common.nfc.util;

import android.annotation.SuppressLint;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Parcelable;

import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.IOException;
import java.util.Iterator;

/**
 * 公交卡的读取调用
 */
@SuppressLint("NewApi")
public class CardManager {

    /**
     * 解析标签信息
     */
    public static IData load(Parcelable parcelable, IData cmds) throws IOException {
        //公交读取类型
        Tag tag = (Tag) parcelable;

        //是否是ISO 14443-4 (T=CL)标签
        IsoDep isoDep = IsoDep.get(tag);
        // A null IsoDep means the tag is not ISO 14443-4, so no reading is tried.
        if (isoDep != null) {
            String msgInfo = PublicCard.load(isoDep);
            if (msgInfo != null) {
                IData data = new DataMap();
                data.put("isOk", "true");
                data.put("type", "string");
                data.put("msg", msgInfo);
                return data;
            }
            //初始化设备通过命令获取
            return getMsgInfoByInitNfc(isoDep, cmds);
        }
        return null;
    }

    //初始化设备通过命令获取
    private static IData getMsgInfoByInitNfc(IsoDep isoDep, IData cmds) throws IOException {
        IData dataRtn = new DataMap();
        try {
            isoDep.connect();//连接
            IData cmdRespData = new DataMap();
            // cmds maps a group key to an IData of name to hex command. All responses land in one
            // shared map, so a name repeated in two groups keeps only the later reply.
            Iterator<?> iterator = cmds.keySet().iterator();
            while (iterator.hasNext()) {
                //获取命令Key值
                String key = (String) iterator.next();
                //获取命令
                IData cmdData = cmds.getData(key);
                Iterator<?> cmdIterator = cmdData.keySet().iterator();
                while (cmdIterator.hasNext()) {
                    String sendKey = (String) cmdIterator.next();
                    String sendCmd = cmdData.getString(sendKey);
                    //发送json中的命令
                    cmdRespData.put(sendKey, isoDep.transceive(getCmd(sendCmd)));
                }
                // This is overwritten for each group, so it ends up holding the last key iterated.
                dataRtn.put("cmd_key", key);
            }
            dataRtn.put("isOk", "true");
            dataRtn.put("type", "byte");
            dataRtn.put("msg", cmdRespData.toString());
        } finally {
            if (isoDep.isConnected()) {
                try {
                    isoDep.close();//关闭
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dataRtn;
    }

    //16进制字符串转byte[]
    private static byte[] getCmd(String str) {
        // Each byte comes from two hex digits, so "00A4" becomes {0x00, (byte) 0xA4}, where 0xA4
        // is stored as -92. An odd-length string makes the last substring call throw.
        byte[] bytes = new byte[str.length() / 2];
        int pos = 0;
        int i = 0;
        while (pos < str.length()) {
            String substring = str.substring(pos, pos + 2);
            Integer integer = Integer.valueOf(substring, 16);
            pos += 2;
            bytes[i] = (byte) integer.intValue();
            i++;
        }
        return bytes;
    }
}
