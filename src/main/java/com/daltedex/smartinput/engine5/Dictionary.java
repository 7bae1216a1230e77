/*
 * Wraps a native input-prediction engine from the daltedex_pte_oem library. The constructor locks
 * one or more image descriptors per language and passes their native handles to
 * jniCreateDictionary. The other methods turn Java lists and strings into primitive arrays for the
 * jni* calls. Every search, curve search or next-word call replaces the shared mActiveResult and
 * releases the one before it. Committed words go into a five-entry history that is pushed to the
 * engine after each change, and close unlocks the descriptors and releases the active result.
 */
package com.daltedex.smartinput.engine5;

import com.daltedex.smartinput.engine5.imagedescriptor.IImageDescriptor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Dictionary {

	static {
		System.loadLibrary("daltedex_pte_oem");
	}

	private long mJniHandle = 0;
	private long mJniDict = 0;
	/**
	 * Result of the latest search, curve search or next-word call; createResult releases it before
	 * replacing it, and close releases it too.
	 */
	private Result mActiveResult = null;

	/**
	 * Committed words with the newest first; addHistory keeps it at MAX_HISTORY_SIZE entries or
	 * fewer.
	 */
	private LinkedList<DictionaryItem> mHistory = new LinkedList<DictionaryItem>();

	private static final int MAX_HISTORY_SIZE = 5;

	public static final int LAYOUT_QWERTY = 0;
	public static final int LAYOUT_QWERTZ = 1;
	public static final int LAYOUT_AZERTY = 2;
	public static final int LAYOUT_CUSTOM = -1;

	public static final int MAX_DICTIONARY_SIZE = 3;

	private Dictionary mPrimaryDict = null;
	private LinkedList<Dictionary> mSecondaryDict = new LinkedList<Dictionary>();

	public static final int MAX_INPUTCODE_SIZE = 63;

	public static final int CURVE_MAX_POINTS_SIZE = 999;

	/**
	 * Union of the four public OPT_ flags (0x01 | 0x80 | 0x100 | 0x200 = 0x381); setOption rejects
	 * any mask with a bit outside it.
	 */
	private static final int OPT_ALLOWED = 0x381;

	public static final int OPT_ENABLE_SPELL_CORRECTION = 0x01;

	public static final int OPT_SENTENCE_AUTO_SPACING = 0x80;
	public static final int OPT_SENTENCE_AUTO_MERGING = 0x100;

	public static final int OPT_DISABLE_BACKWARD_CORRECTION = 0x200;

	// PY
	private static final int OPT_PY_ALLOWED = 0x10000fff;

	public static final int OPT_PY_ENABLE_WESTERN = 0x10000000;

	public static final int OPT_PY_AMBIGUOUSPINYIN_C_CH = 0x01;
	public static final int OPT_PY_AMBIGUOUSPINYIN_S_SH = 0x02;
	public static final int OPT_PY_AMBIGUOUSPINYIN_Z_ZH = 0x04;
	public static final int OPT_PY_AMBIGUOUSPINYIN_F_H = 0x08;
	public static final int OPT_PY_AMBIGUOUSPINYIN_L_N = 0x10;
	public static final int OPT_PY_AMBIGUOUSPINYIN_L_R = 0x20;
	public static final int OPT_PY_AMBIGUOUSPINYIN_N_R = 0x40;
	public static final int OPT_PY_AMBIGUOUSPINYIN_AN_ANG = 0x80;
	public static final int OPT_PY_AMBIGUOUSPINYIN_EN_ENG = 0x100;
	public static final int OPT_PY_AMBIGUOUSPINYIN_IN_ING = 0x200;
	public static final int OPT_PY_AMBIGUOUSPINYIN_IAN_IANG = 0x400;
	public static final int OPT_PY_AMBIGUOUSPINYIN_UAN_UANG = 0x800;

	public static final String InitialCharacter = "\uFEFF";

	public static final int CHARSET_GBK = 1;
	public static final int CHARSET_BIG5 = 2;

	public static final int CHARSET_GBK_HKSCS = 3;
	public static final int CHARSET_BIG5_HKSCS = 4;
	public static final int CHARSET_ALL = 5;

	public static final int DICT_TYPE_WESTERN = 0;
	public static final int DICT_TYPE_CHS_PINYIN = 1;
	public static final int DICT_TYPE_CHS_STROKE = 2;
	public static final int DICT_TYPE_CHT_BOPOMOFO = 3;
	public static final int DICT_TYPE_JAPANESE = 4;
	public static final int DICT_TYPE_ASPECT = 5;

	private static final int LTHINT_NAME = 0x00000040;
	private static final int LTHINT_OPTION_ADD_WORD = 0x00001000;

	/**
	 * Descriptor arrays from the constructor, one per language, kept so close can unlock every
	 * image this instance locked.
	 */
	private IImageDescriptor[][] mOpenedImages = null;
	/**
	 * Key inputs of the latest searchChinese call, read by the expand methods when they resolve an
	 * input position.
	 */
	private List<Input> inputs = null;
	private int dictType;

	public static final int SimpTradMode_Default = 0;
	public static final int SimpTradMode_Simple = 1;
	public static final int SimpTradMode_Traditional = 2;

	/**
	 * Accepts one to MAX_DICTIONARY_SIZE descriptor arrays and locks each image so that no second
	 * Dictionary can use it. If an image is already locked, every image this call has locked is
	 * unlocked again and the call throws. jniCreateDictionary runs only after all images are
	 * locked.
	 */
	public Dictionary(int dictType, IImageDescriptor[]... dicts) {
		mOpenedImages = dicts;

		if (dicts.length < 1) {
			throw new IllegalArgumentException("Need at least 1 language");
		}
		if (dicts.length > MAX_DICTIONARY_SIZE) {
			throw new IllegalArgumentException("Recommand not exceed 3 mixed languages");
		}
		this.dictType = dictType;
		// Has the same shape as dicts: row i holds the native handles of language i's images.
		long[][] nativeImages = new long[dicts.length][];
		List<IImageDescriptor> locked = new ArrayList<>();
		for (int i = 0; i < dicts.length; ++i) {
			if (dicts[i] == null)
				throw new IllegalArgumentException("NULL images input");
			nativeImages[i] = new long[dicts[i].length];
			for (int j = 0; j < dicts[i].length; ++j) {
				nativeImages[i][j] = dicts[i][j].getNativeDescriptor();
				// Rollback covers only images locked earlier in this call, so descriptors held by
				// another instance stay locked.
				if (dicts[i][j].doesImageDescriptorLocked()) {
					for (IImageDescriptor d : locked)
						d.unlockImageDescriptor();
					throw new IllegalArgumentException(
							"ImageDescriptor has been used by other Dictionary instance");
				} else {
					dicts[i][j].lockImageDescriptor();
					locked.add(dicts[i][j]);
				}
			}
		}
		jniCreateDictionary(dictType, nativeImages);
	}

	public static boolean checkUserImageMatch(int dictType, IImageDescriptor userDict) {
		return jniCheckImageMatch(dictType, userDict.getNativeDescriptor());
	}

	/**
	 * Key search with the defaults of this class: at most 5 results and language tag 0.
	 */
	public Result search(List<Input> inputs) {
		return searchChinese(inputs, null, null, 5, 0);
	}

	public Result searchChinese(List<Input> inputs, String surface, List<Integer> meta_index,
			int max_size, int lang_tag) {
		// Stored so the expand methods can look up the precise, correction and symbol characters
		// of each position.
		createResult(max_size, lang_tag);
		this.inputs = inputs;

		// Convert to an raw int array
		int[] raw_input = null;
		// Stroke dictionaries send each input's first precise character as its code; other types
		// send the positions 0..n-1. For example, three key inputs give {0, 1, 2}.
		if (dictType == DICT_TYPE_CHS_STROKE) {
			raw_input = new int[inputs.size()];
			for (int i = 0; i < raw_input.length; i++) {
				raw_input[i] = inputs.get(i).getPrecises().get(0);
			}
		} else {
			raw_input = new int[inputs.size()];
			for (int i = 0; i < raw_input.length; i++) {
				raw_input[i] = i;
			}
		}

		// A surface string, if given, travels as a one-element array; otherwise null is passed.
		String[] surfaces = null;
		if (surface != null) {
			surfaces = new String[1];
			surfaces[0] = surface;
		}

		int[] meta_indexes = null;
		// An empty meta-index list is sent as null, the same as no list.
		if (meta_index != null && meta_index.size() > 0) {
			meta_indexes = new int[meta_index.size()];
			for (int i = 0; i < meta_index.size(); i++) {
				meta_indexes[i] = meta_index.get(i);
			}
		}

		// JNI Search
		jniSearch(raw_input, surfaces, meta_indexes, mActiveResult);

		return mActiveResult;
	}

	public Result curveSearch(List<CurvePoint> curve, boolean is_start) throws IllegalArgumentException {
		return curveSearchChinese(curve, is_start, null, null, 5, 0);
	}

	private Result curveSearchChinese(List<CurvePoint> curve, boolean is_start, String surface,
			List<Integer> meta_index, int max_size, int lang_tag)
			throws IllegalArgumentException {
		createResult(max_size, lang_tag);

		short[] xs = null;
		short[] ys = null;
		// A null curve is passed on as null coordinate arrays rather than empty ones.
		if(curve != null) {
			xs = new short[curve.size()];
			ys = new short[curve.size()];
			for (int i = 0; i < curve.size(); i++) {
				xs[i] = curve.get(i).getX();
				ys[i] = curve.get(i).getY();
			}
		}

		String[] surfaces = null;
		if (surface != null) {
			surfaces = new String[1];
			surfaces[0] = surface;
		}

		int[] meta_indexes = null;
		if (meta_index != null && meta_index.size() > 0) {
			meta_indexes = new int[meta_index.size()];
			for (int i = 0; i < meta_index.size(); i++) {
				meta_indexes[i] = meta_index.get(i);
			}
		}

		jniCurveSearch(xs, ys, is_start, surfaces, meta_indexes, mActiveResult);
		return mActiveResult;
	}

	public Result retrieveNextWord() {
		return retrieveNextWordChinese(5, 0);
	}

	public Result retrieveNextWordChinese(int max_size, int lang_tag) {
		createResult(max_size, lang_tag);
		jniRetriveNextWord(mActiveResult);
		return mActiveResult;
	}

	public void addUserWord(String word) {
		jniAddUserWord(word, DictionaryItem.TAG_USER);
	}

	/**
	 * Western dictionaries learn the contact as a name and add it as a word; all other types store
	 * it as a user word tagged TAG_CONTACT.
	 */
	public void addContact(String word) {
		if (dictType == DICT_TYPE_WESTERN) {
			jniLearnText(word, (LTHINT_OPTION_ADD_WORD | LTHINT_NAME));
		} else {
			jniAddUserWord(word, DictionaryItem.TAG_CONTACT);
		}
	}

	public void removeUserWord(DictionaryItem item) {
		jniRemoveUserWord(item);
	}

	public void promotePriority(DictionaryItem item) {
		jniPromotePriority(item);
	}

	public void learnText(String text, boolean addToDic) {
		if (text == null || text.length() == 0)
			return;
		int option = 0;
		// Only the add-word hint (0x1000) can be set here; with addToDic false the text is learned
		// with option 0.
		option |= addToDic ? LTHINT_OPTION_ADD_WORD : 0;
		jniLearnText(text, option);
	}

	public void setWordCommitted(DictionaryItem item) {
		addHistory(item);
		jniSetWordCommitted(item);
	}

	public void setWordCommitted(String word_commited) {
		// The word enters history and is committed only when the engine reports that adding it
		// succeeded; otherwise nothing further happens.
		boolean flag = jniAddUserWord(word_commited, DictionaryItem.TAG_USER);
		if (flag) {
			DictionaryItem item = new DictionaryItem(word_commited);
			item.setTag(DictionaryItem.TAG_USER);
			setWordCommitted(item);
		}
	}

	public void clearHistory() {
		mHistory.clear();
		jniUpdateHistory();
	}

	public void addHistory(String word) {
		if (word == null || word.length() == 0)
			return;
		DictionaryItem item = new DictionaryItem(word);
		addHistory(item);
	}

	/**
	 * Drops the oldest entry before inserting once five are held. For example, after six commits
	 * the list holds words 6, 5, 4, 3, 2.
	 */
	private void addHistory(DictionaryItem item) {
		if (mHistory.size() >= MAX_HISTORY_SIZE)
			mHistory.removeLast();
		mHistory.addFirst(item);
		jniUpdateHistory();
	}

	// Dict Functions
	
	public native boolean doesWordExist(String word);

	// Options
	public void setOption(int mask, boolean flag) {
		// For example, mask 0x02 gives 0x02 & ~0x381 = 0x02, which is not zero, so the call throws
		// before reaching the engine.
		if ((mask & ~OPT_ALLOWED) != 0)
			throw new IllegalArgumentException("This option is not allowed");
		jniSetOption(mask, flag);
	}

	/**
	 * The allowed PY mask 0x10000fff covers OPT_PY_ENABLE_WESTERN and the twelve ambiguous-pinyin
	 * bits 0x01 to 0x800.
	 */
	public void setOptionPY(int mask, boolean flag) {
		if ((mask & ~OPT_PY_ALLOWED) != 0)
			throw new IllegalArgumentException("This py option is not allowed");
		jniSetPYOption(mask, flag);
	}

	public int importUserDictionary(IImageDescriptor image_descriptor) {
		return jniImportUserDictionary(image_descriptor.getNativeDescriptor());
	}

	public int exportUserDictionary(IImageDescriptor image_descriptor) {
		return jniExportUserDictionary(image_descriptor.getNativeDescriptor());
	}

	public void close() {
		// Descriptors are unlocked and jniClose runs only when the native handle is nonzero; the
		// active result is released either way.
		if (mJniHandle != 0) {
			for (int i = 0; i < mOpenedImages.length; ++i) {
				if (null != mOpenedImages[i]) {
					for (int j = 0; j < mOpenedImages[i].length; ++j) {
						mOpenedImages[i][j].unlockImageDescriptor();
					}
				}
			}
			jniClose();
			mOpenedImages = null;
		}
		if (mActiveResult != null){
			mActiveResult.release();
		}
	}

	public String[] simpToTrad(String simp) {
		// Null or text longer than MAX_INPUTCODE_SIZE (63) characters is rejected before the
		// native call.
		if (simp == null || simp.length() > MAX_INPUTCODE_SIZE)
			throw new IllegalArgumentException("");
		return jniSimpToTrad(simp);
	}

	public String[] tradToSimp(String trad) throws Exception {
		if (trad == null || trad.length() > MAX_INPUTCODE_SIZE)
			throw new IllegalArgumentException("");
		return jniTradToSimp(trad);
	}

	// private functions

	private char[] onPreciseExpandInputCode(int inputIndex) {
		// For stroke dictionaries the argument is returned as a one-character code, which matches
		// searchChinese sending stroke codes instead of positions. For other types the argument
		// indexes the stored inputs list, and a null precise list gives null.
		if(dictType == DICT_TYPE_CHS_STROKE){
			char[] precise = new char[1];
			precise[0] = (char)inputIndex;
			return precise;
		}
		List<Character> precise_list = inputs.get(inputIndex).getPrecises();
		if (precise_list == null) {
			return null;
		}
		char[] expanded_input_code = new char[precise_list.size()];
		for (int i = 0; i < expanded_input_code.length; i++) {
			expanded_input_code[i] = precise_list.get(i);
		}
		return expanded_input_code;
	}

	/**
	 * Stroke dictionaries have no correction characters, so the result is null; otherwise it is
	 * the input's correction list as a char array.
	 */
	private char[] onCorrectionExpandInputCode(int inputIndex) {
		if(dictType == DICT_TYPE_CHS_STROKE)
			return null;

		List<Character> correction_list = inputs.get(inputIndex).getCorrections();
		if (correction_list == null) {
			return null;
		}
		char[] expanded_input_code = new char[correction_list.size()];
		for (int i = 0; i < expanded_input_code.length; i++) {
			expanded_input_code[i] = correction_list.get(i);
		}
		return expanded_input_code;
	}

	private char[] onVerticalCorrectionExpandInputCode(int inputIndex) {
		if(dictType == DICT_TYPE_CHS_STROKE)
			return null;

		List<Character> correction_list = inputs.get(inputIndex).getVerticalCorrections();
		if (correction_list == null) {
			return null;
		}
		char[] expanded_input_code = new char[correction_list.size()];
		for (int i = 0; i < expanded_input_code.length; i++) {
			expanded_input_code[i] = correction_list.get(i);
		}
		return expanded_input_code;
	}

	private char[] onSymbolExpandInputCode(int inputIndex) {
		if(dictType == DICT_TYPE_CHS_STROKE)
			return null;

		List<Character> symbol_list = inputs.get(inputIndex).getSymbols();
		if (symbol_list == null) {
			return null;
		}
		char[] expanded_input_code = new char[symbol_list.size()];
		for (int i = 0; i < expanded_input_code.length; i++) {
			expanded_input_code[i] = symbol_list.get(i);
		}
		return expanded_input_code;
	}

	@Override
	protected void finalize() {
		// Runs close when the object is collected, so the descriptors and the active result are
		// still freed if close was never called.
		close();
	}

	// helper functions

	private native void jniCreateDictionary(int dict_type, long[][] descriptors);

	private static native boolean jniCheckImageMatch(int dict_type, long descriptor);

	private native void jniClose();

	private native void jniRemoveUserWord(DictionaryItem word);

	private native boolean jniPromotePriority(DictionaryItem word);

	private native boolean jniAddUserWord(String word, int tag);

	private native void jniSetPYOption(int mask, boolean flag);

	private native void jniSetOption(int mask, boolean flag);

	private native void jniSetWordCommitted(DictionaryItem word);

	private native void jniSearch(int[] input_code, String[] surface, int[] meta_index, Result result);

	private native void jniCurveSearch(short[] xs, short[] ys, boolean is_start, String[] surface,
			int[] meta_index, Result result);

	private native void jniRetriveNextWord(Result result);

	private native void jniSetCurrentLayout(int id);

	private native void jniUpdateHistory();

	private native String[] jniSimpToTrad(String simp);

	private native String[] jniTradToSimp(String trad) throws Exception;

	private native CharSequence[] jniQueryChinesePronunciation(String chinese);

	private native int jniImportUserDictionary(long descriptor);

	private native int jniExportUserDictionary(long descriptor);

    private native void jniLearnText(String text, int flag);

    private native String[] jniGetSpellCheckSuggestions(String originalWord, int maxResultSize);

    /**
     * Get the spell check suggestions for word
     * @param word: origin word to find the auto correction
     * @return the lower-cased suggestions, or null if the word is empty, has no suggestions
     *         or is itself among them
     */
    public List<String> spellChecker(String word) {
	if (word == null || word.length() == 0) {
	    return null;
	}
	// The word is lowercased before the search and every suggestion is lowercased before
	// comparison, so case is ignored; up to 100 suggestions are requested.
	word = word.toLowerCase();
	String[] result = jniGetSpellCheckSuggestions(word, 100);
	if(result == null){
		return null;
	}

	List<String> spellCheckWords = new ArrayList<String>();

	for(int i = 0; i < result.length; i++){
		String temp = result[i].toLowerCase();
		// A suggestion equal to the word itself makes the whole result null, even if other
		// suggestions came first.
		if(temp.equals(word)){
			return null;
		}
		// Duplicates are dropped and first-seen order is kept. For example, "Teh" with suggestions
		// {"The", "the", "ten"} gives ["the", "ten"].
		if(!spellCheckWords.contains(temp)){
			spellCheckWords.add(temp);
		}
	}
	return spellCheckWords;
    }

	public void setCurrentLayout(int layout) // QWERTY, QWERTZ, AZERTY - 0, 1, 2
	{
		jniSetCurrentLayout(layout);
	}

	public CharSequence[] queryChinesePronunciation(String chinese) {
		return jniQueryChinesePronunciation(chinese);
	}

	/**
	 * Releases the previous result before replacing it, so a Result returned earlier is released
	 * by the next search or next-word call.
	 */
	private void createResult(int buffer_size, int tag) {
		if (mActiveResult != null) {
			mActiveResult.release();
		}
		mActiveResult = new Result(buffer_size, tag);
	}
}
