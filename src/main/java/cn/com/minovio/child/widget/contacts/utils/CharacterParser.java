/*
 * Converts names to toneless lowercase pinyin so contacts can be sorted by initial letter. It uses
 * pinyin4j and a table of surname readings that applies only to the first character. Characters
 * with a code of 128 or less, and characters pinyin4j does not know, are kept as they are. One
 * shared instance is created eagerly and reused.
 */
package cn.com.minovio.child.widget.contacts.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.HashMap;
import java.util.Map;

/**
 * 汉字转换为拼音（用于通讯录按首字母排序），非汉字原样保留
 */
public class CharacterParser {

	/**
	 * Created at class load. The private constructor makes this the only instance.
	 */
	private static CharacterParser characterParser = new CharacterParser();

	// 作姓氏时读音与常用读音不同的字（姓名的第一个字）
	private static final Map<Character, String> SURNAMES = new HashMap<Character, String>();

	static {
		SURNAMES.put('曾', "zeng");
		SURNAMES.put('单', "shan");
		SURNAMES.put('解', "xie");
		SURNAMES.put('查', "zha");
		SURNAMES.put('仇', "qiu");
		SURNAMES.put('朴', "piao");
		SURNAMES.put('区', "ou");
		SURNAMES.put('乐', "yue");
		SURNAMES.put('缪', "miao");
		SURNAMES.put('翟', "zhai");
		SURNAMES.put('覃', "qin");
		SURNAMES.put('盖', "ge");
		SURNAMES.put('尉', "yu");
		SURNAMES.put('燕', "yan");
	}

	private HanyuPinyinOutputFormat format;

	public static CharacterParser getInstance() {
		return characterParser;
	}

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 吕 becomes lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 取得一个汉字的拼音（多音字取第一个读音），不是汉字时返回 null
	 */
	private String convert(char c) {
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			// For a character with several readings, the first array entry is taken.
			return pinyins == null || pinyins.length == 0 ? null : pinyins[0];
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 把一个字符串（姓名）转换成拼音
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			// Position 0 checks the surname table first. Later characters, and first characters
			// not in the table, go through convert. For example, 曾小明 gives zengxiaoming, and Tom
			// stays Tom.
			String pinyin = i == 0 && SURNAMES.containsKey(c) ? SURNAMES.get(c) : c > 128 ? convert(c) : null;
			buffer.append(pinyin == null ? String.valueOf(c) : pinyin);
		}
		return buffer.toString();
	}
}
