/*
 * Holds one candidate word and the bit-packed tag that describes it. The low four bits carry the
 * TAG_ type (0 to 9), and higher bits carry flags such as backward correction and capitalize-last.
 * Items built from a string keep mNativeData at 0, so finalize skips the native close for them.
 * toString adds the native display-evidence strings after the fields.
 */
package com.daltedex.smartinput.engine5;

public class DictionaryItem {
	private long mNativeData = 0;
	private String mWord;
	private int mTag = 0;
	private long mSourceDicHandle;
	private int mEvidenceCount;
	private int mNCorrection;

	public static final int TAG_NIL = 0;

	public static final int TAG_COMPOSE = 1;

	public static final int TAG_DEFAULT = 2;

	public static final int TAG_USER = 3;

	public static final int TAG_CONTACT = 4;

	public static final int TAG_ASSOCIATION = 5;

	public static final int TAG_ADS = 6;
	
	public static final int TAG_HOT = 7;

	public static final int TAG_EMOTION = 8;

	public static final int TAG_CELL = 9;


	// tag bit 17
	private static final int TAG_CORRECT_LAST = 0x20000;
	// tag bit 13
	private static final int TAG_CAPITALIZE_LAST = 0x2000;

	protected DictionaryItem(){}

	protected DictionaryItem(String word) throws IllegalArgumentException {
		// Rejects null, empty and over-63-character words, the same limit Dictionary uses for
		// input codes.
		if (word == null || word.length() == 0 || word.length() > Dictionary.MAX_INPUTCODE_SIZE)
			throw new IllegalArgumentException();
		mWord = word;
	}

	public String getWord() {
		return mWord;
	}

	// backward correction is true when this DI generate by backward correction

	public boolean isBackwardCorrection() {
		return (mTag & TAG_CORRECT_LAST) != 0;
	}

	public boolean isCapitalizeLast() {
		return (mTag & TAG_CAPITALIZE_LAST) != 0;
	}

	public long getSourceDicHandle() {
		return mSourceDicHandle;
	}


	public int getEvidenceCount() {
		return mEvidenceCount;
	}

	public int getTag() {
		return mTag;
	}

	public int getTagType() {
		// Keeps the low four bits. For example, tag 0x20003 gives 3 (TAG_USER), while
		// isBackwardCorrection reports true for the same tag.
		return (mTag & 0x0000000F);
	}

	public int getNCorrection() {
		return mNCorrection;
	}

	@Override
	protected void finalize() {
		// Native close is called only for items that carry native data; string-built items never
		// do.
		if (mNativeData != 0) {
			close();
		}

	}

	@Override
	public String toString() {
		String re = "DictionaryItem [mNativeData=" + mNativeData + ", mWord=" + mWord + ", mTag="
				+ mTag + ", mSourceDicHandle=" + mSourceDicHandle + ", mEvidenceCount="
				+ mEvidenceCount + ", mNCorrection=" + mNCorrection + "]";
		String[] evidenceStrings = getDisplayEvidence();
		// Each evidence string is appended after a single space.
		for(int i = 0; i< evidenceStrings.length; i++) {
			re += " " + evidenceStrings[i];
		}
		return re;
	}

	protected void setTag(int tag) {
		this.mTag = tag;
	}

	private void setData(String mWord, long mNativeData, int mTag, long mSourceDicHandle,
			int mEvidenceCount, int mNCorrection) {
		this.mWord = mWord;
		this.mNativeData = mNativeData;
		this.mTag = mTag;
		this.mSourceDicHandle = mSourceDicHandle;
		this.mEvidenceCount = mEvidenceCount;
		this.mNCorrection = mNCorrection;

	}

	// helper functions

	private native void close();
	public native String[] getDisplayEvidence();

}
