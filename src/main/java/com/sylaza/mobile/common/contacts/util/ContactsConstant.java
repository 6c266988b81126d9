/*
 * Shared constants for a contact-picker flow: a request and result code pair for starting and
 * returning from a screen, Intent extra keys for selected records, contact data and settings, two
 * display texts, two pairs of distinct int flags, and map keys for record lists, custom-ID and
 * image options and colors.
 */
package com.sylaza.mobile.common.contacts.util;

/**
 * Every member is public static final with a constant value, so callers get the values inlined at
 * compile time; a changed value needs every user recompiled, and each key string must match on
 * both the writing and reading side.
 */
public class ContactsConstant {

	/** 请求码 */
	public static final int REQUEST_CODE = 8001;

	/** 返回码 */
	public static final int RESULT_CODE = 80011;

	/** 已选中记录在Intent中的key */
	public static final String KEY_SELECT_RECORD = "KEY_SELECT_RECORD";

	/** 联系人数据信息在Intent中的key */
	public static final String KEY_CONTACTS_DATA = "KEY_CONTACTS_DATA";

	/** 联系人设置信息在Intent中的key */
	public static final String KEY_CONTACTS_SETTINGS = "KEY_CONTACTS_SETTINGS";

	/** 无头像类型默认所显示的text */
	public static final String NONE_TYPE_TEXT = "功能";

	/** CONTACTS_INFO 表示图片 用来区别数据类型*/
	public static final String IMG_INFO = "图片";

	/** 普通 */
	public static final int NORMAL = 0xf1;

	/** 微信 */
	public static final int WE_CHAT = 0xf2;

	/** 矩形 */
	public static final int RECT = 0xff1;

	/** 圆形 */
	public static final int ROUND = 0xff2;

	/** 无头像类型的 记录列表 */
	public static final String KEY_NONE_TYPE_RECORD_LIST = "noneTypeRecordList";

	/** 记录列表 */
	public static final String KEY_RECORD_LIST = "recordList";

	/** 无头像类型在界面上所显示的文本 */
	public static final String KEY_NONE_TYPE_TEXT = "noneTypeText";

	/** 是否有自定义的ID */
	public static final String KEY_HAS_CUSTOME_ID = "hasCustomeID";

	/** 联系人是否带图片 */
	public static final String KEY_WITH_IMAGE = "withImage";

	/** 子view的文本颜色 */
	public static final String KEY_CHILD_TEXT_COLOR = "childTextColor";

	/** 子view的背景色 */
	public static final String KEY_CHILD_VIEW_NORMAL_BG_COLOR = "childViewNormalBgColor";

	/** 分组视图的文本颜色 */
	public static final String KEY_GROUP_TEXT_COLOR = "groupTextColor";

	/** 分组视图的背景色 */
	public static final String KEY_GROUP_VIEW_BG_COLOR = "groupViewbgColor";

	/** 列表项的分割线颜色 */
	public static final String KEY_DIVIDER_COLOR = "dividerColor";

}
