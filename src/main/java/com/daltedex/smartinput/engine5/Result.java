/*
 * Walks dictionary items produced by native code and drops any item whose word was already handed
 * out by this Result. hasNext and next both call trySetItem, which fetches and buffers at most one
 * item. next returns that buffered item and clears it, so each word appears at most once per
 * Result.
 */
package com.daltedex.smartinput.engine5;

import java.util.HashSet;

public class Result {
	private Dictionary mDict = null;
	private int mIndex = 0;
	private int mCharset = 5;
	private int mSimpTradMode = 0;
	private DictionaryItem item;
	private HashSet<String> appearWord = new HashSet<String>();

	protected Result(int charset, int simpTradMode) {
		mCharset = charset;
		mSimpTradMode = simpTradMode;
	}

	public boolean hasNext() {
		trySetItem();
		return item != null;
	}

	/**
	 * Fetches on its own, so it works without a prior hasNext call, and it returns null once the
	 * native side has no more items.
	 */
	public DictionaryItem next() {
		trySetItem();
		DictionaryItem result = item;
		item = null;
		return result;
	}

	// Fetches the next item from native code, skipping words already returned.
	private void trySetItem() {
		if(item !=null)
			return;
		while(jniHasNext()){
			DictionaryItem tmp = new DictionaryItem();
			jniNext(tmp);
			if(appearWord.contains(tmp.getWord()))
				continue;
			item = tmp;
			appearWord.add(item.getWord());
			break;
		}
	}

	protected void release() {
		mDict = null;
	}

	private native boolean jniHasNext();

	private native DictionaryItem jniNext(DictionaryItem dictionaryItem);

	public native String[] getDisplayEvidence();

	public native String[] getFilterList();

	public native char[] getNextBoPoMoFoTone();
}
