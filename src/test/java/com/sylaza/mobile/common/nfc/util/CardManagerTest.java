package com.sylaza.mobile.common.nfc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardManagerTest.CardShadow.class)
public class CardManagerTest {

	/** The card: answers each APDU (hex) it knows, and "file not found" to the rest. */
	@Implements(IsoDep.class)
	public static class CardShadow extends ShadowIsoDep {
		static final Map<String, String> answers = new HashMap<String, String>();

		@Implementation
		@Override
		protected byte[] transceive(byte[] apdu) {
			String answer = answers.get(Util.toHexString(apdu, 0, apdu.length));
			return hex(answer == null ? "6A82" : answer);
		}
	}

	/**
	 * In LOG_1, 0x64 = 100 reads as cash 1.00, 0x1F4 = 500 appears as over, type 06 gives "-", and
	 * the time shows as 2024.01.02 03:04.
	 */
	private static final String LOG_1 = "0001" + "0001F4" + "00000064" + "06" + "112233445566" + "20240102030405";
	private static final String LOG_EMPTY = "0002" + "000258" + "00000000" + "02" + "000000000000" + "20240101000000";

	@Before
	public void beijingCard() {
		CardShadow.answers.clear();
		CardShadow.answers.put("00A404000E315041592E5359532E444446303100", "9000");
		// 0x0001E240 = 123456 is the expected serl, 02 is the version, 2015010120251231 is the
		// date range, and 9000 ends each answer.
		CardShadow.answers.put("00B0840000", "000000000000000000" + "02" + "000000000000" + "0001E240"
				+ "2015010120251231" + "0000" + "9000");
		CardShadow.answers.put("00A40000021001", "9000");
	}

	private static Tag tag(int tech) throws Exception {
		// createMockTag is reached by reflection because it is not in the public SDK.
		return (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
				.invoke(null, hex("04A1B2C3"), new int[] { tech }, new Bundle[] { new Bundle() }, 0L);
	}

	private static JSONObject cardOf(IData result) throws Exception {
		assertEquals("true", result.getString("isOk"));
		assertEquals("string", result.getString("type"));
		return new JSONObject(result.getString("msg"));
	}

	@Test
	public void beijingCardIsReadFromItsAnswers() throws Exception {
		// 0x1F4 = 500, read as cents, gives cash 5.00.
		CardShadow.answers.put("805C000204", "000001F4" + "9000");
		// Both records come in one read. LOG_EMPTY, with a zero amount, is left out, so the log
		// has one entry.
		CardShadow.answers.put("00B201C500", LOG_1 + LOG_EMPTY + "9000");

		JSONObject card = cardOf(CardManager.load(tag(TagTechnology.ISO_DEP), new DataMap()));
		assertEquals("123456", card.getString("serl"));
		assertEquals("2", card.getString("version"));
		assertEquals("2015.01.01 - 2025.12.31", card.getString("date"));
		assertEquals("5.00", card.getString("cash"));
		assertEquals("北京市政交通一卡通", card.getString("name"));
		assertEquals("04A1B2C3", card.getString("id"));
		JSONArray log = new JSONArray(card.getString("log"));
		assertEquals(1, log.length());
		assertEquals("2024.01.02 03:04 ", log.getJSONObject(0).getString("date"));
		assertEquals("-", log.getJSONObject(0).getString("cashType"));
		assertEquals("1.00", log.getJSONObject(0).getString("cash"));
		assertEquals("500", log.getJSONObject(0).getString("over"));
		assertEquals("112233445566", log.getJSONObject(0).getString("processNumber"));
	}

	@Test
	public void balanceSignRuleAndLogReadOneRecordAtATime() throws Exception {
		// There is no C5 answer here, so the log comes from C4 reads of records 1 and 2. Any
		// further record gets 6A82.
		CardShadow.answers.put("00B201C400", LOG_1 + "9000");
		CardShadow.answers.put("00B202C400", LOG_1.replace("06", "02") + "9000");
		// 0xFFFFFFCE is -50 as a signed 32-bit value, giving -0.50. 0x800001F4 gives 5.00, so the
		// top bit alone does not make a balance negative.
		String[][] balances = { { "FFFFFFCE", "-0.50" }, { "800001F4", "5.00" } };
		for (String[] balance : balances) {
			CardShadow.answers.put("805C000204", balance[0] + "9000");
			JSONObject card = cardOf(CardManager.load(tag(TagTechnology.ISO_DEP), new DataMap()));
			assertEquals(balance[1], card.getString("cash"));
			JSONArray log = new JSONArray(card.getString("log"));
			assertEquals(2, log.length());
			assertEquals("+", log.getJSONObject(1).getString("cashType"));
		}
	}

	@Test
	public void otherIsoDepTagAnswersTheCallersCommands() throws Exception {
		// Without an answer to this select, the tag is not read as the known card, and the
		// caller's commands run instead.
		CardShadow.answers.remove("00A404000E315041592E5359532E444446303100");
		CardShadow.answers.put("0084000004", "0A0B0C0D9000");
		IData commands = new DataMap();
		commands.put("random", "0084000004");
		IData cmds = new DataMap();
		// cmds maps a command key to named APDUs. Each answer comes back under its name, with
		// cmd_key set to the key.
		cmds.put("challenge", commands);

		IData result = CardManager.load(tag(TagTechnology.ISO_DEP), cmds);
		assertEquals("true", result.getString("isOk"));
		assertEquals("byte", result.getString("type"));
		assertEquals("challenge", result.getString("cmd_key"));
		JSONArray answer = new JSONObject(result.getString("msg")).getJSONArray("random");
		// Answers are signed bytes with the status word included: 0x90 is -112.
		assertEquals("[10,11,12,13,-112,0]", answer.toString());
	}

	@Test
	public void tagWithoutIsoDepGivesNull() throws Exception {
		// A tag offering only NFC-A gives null.
		assertNull(CardManager.load(tag(TagTechnology.NFC_A), new DataMap()));
	}

	private static byte[] hex(String text) {
		// Two hex digits make one byte. "FF" parses to 255, and the cast makes it -1.
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

}
